/*
 * Holds one contact's ID, name, ringtone title and a checked flag starting false; ContactList
 * reads contactColums by position.
 */
package com.rallario.ringtonebox.audiolist;

import android.provider.Contacts.People;

public class ContactItem {

	public String contactID;
	public String contactName;
	public String contactRintone;
	public boolean isChecked;
	
	public ContactItem() {
		isChecked = false;
	} 
	public static final String[] contactColums = {People._ID, People.CUSTOM_RINGTONE ,People.DISPLAY_NAME};
}
