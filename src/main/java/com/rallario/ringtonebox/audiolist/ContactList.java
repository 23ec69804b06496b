/*
 * Builds a public list of ContactItem from the contacts provider as soon as it is constructed,
 * looking up each contact's custom ringtone URI to store that sound's title, then sorts the list
 * by name. refreshCotactInfo can be called again to clear and rebuild the same list object.
 */
package com.rallario.ringtonebox.audiolist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore.Audio;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ContactList {

	private Context mCtx;
	public ArrayList<ContactItem> contactList;

	public ContactList( Context ctx) {
		mCtx = ctx;
		contactList = new ArrayList<ContactItem>();
		refreshCotactInfo();
	}
	
	public void refreshCotactInfo()
	{
	 	// Columns are read by position, so getString(0), (1) and (2) depend on the ID, ringtone,
	 	// name order of contactColums.
	 	Cursor exCursor = mCtx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,ContactItem.contactColums, null, null, null);
		if(exCursor!=null)
		{			
			contactList.clear();
			try{
				while(exCursor.moveToNext())
				{	
					ContactItem contactInfoItem = new ContactItem();
					try{
						contactInfoItem.contactID = exCursor.getString(0);
						String ringtoneString = exCursor.getString(1);
						contactInfoItem.contactName = exCursor.getString(2);
						Uri uri = null;
						if(ringtoneString != null )
						{
							uri = Uri.parse(ringtoneString);
						}
						Cursor tmpcursor = null;
						if(uri != null )
						{				
							// The ringtone value is treated as a content URI and queried with all
							// columns to find the sound's TITLE.
							tmpcursor = mCtx.getContentResolver().query(uri, null, null,  null, null);					
						}
						if( tmpcursor != null )
						{		
							try{
								// If the URI yields no rows, moveToFirst returns false and the
								// read throws; the inner catch prints it and the ringtone stays
								// null.
								tmpcursor.moveToFirst();
								int index = tmpcursor.getColumnIndexOrThrow(Audio.AudioColumns.TITLE);
								String setString = tmpcursor.getString(index);
								//设置铃声
								contactInfoItem.contactRintone = setString;
							}finally{
								tmpcursor.close();
							}
						}		
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Adding in finally keeps every contact row, even when its fields or
						// ringtone lookup failed part way.
						contactList.add(contactInfoItem);
					}
			
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The sort runs even after a failure in the loop, so whatever rows were read still
				// end up ordered.
				sortByName();
				if(exCursor!=null)
					exCursor.close();
			}
			
		}
		
	}
	/**
	 * Orders contacts in place by name with a Collator for the default locale; an empty list is
	 * left alone.
	 */
	public void sortByName()
	{
		try {
			if(!contactList.isEmpty())
			{
				Collections.sort(contactList, new Comparator<ContactItem>(){
					private Collator collator = Collator.getInstance(Locale.getDefault());
					@Override
					public int compare(ContactItem object1,ContactItem object2)
					{
						// A contact without a display name sorts as an empty name.
						CollationKey key1 = collator.getCollationKey(object1.contactName == null ? "" : object1.contactName);
						CollationKey key2 = collator.getCollationKey(object2.contactName == null ? "" : object2.contactName);
						return key1.compareTo(key2);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
