/*
 * Registers audio files in the Android media store and makes them the default ringtone,
 * notification or alarm sound, or a contact's own ringtone. Each lookup searches the external
 * audio table by absolute path, takes the first matching row's id, may rewrite that row's
 * metadata, and builds a content Uri from the id. The isDefault checks compare that Uri's string
 * with the current system default of one kind. No method inserts rows, so a file unknown to the
 * media store yields false or null.
 */
package com.rallario.ringtonebox.audiofile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.rallario.ringtonebox.misc.SupportedFile;

import java.io.File;

public class RingtoneSetter {
	
	/**
	 * These values equal RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, so
	 * setMyRingtone hands type straight to setActualDefaultRingtoneUri.
	 */
	public static final int TYPE_RINGTONE 			= 1;
	public static final int TYPE_NOTIFICATION 	= 2;
	public static final int TYPE_ALARM 				= 4;
	
	/**
	 * Returns true only when the tone was set: false when the file is absent, not yet in the media
	 * store, or on an exception.
	 */
	public static boolean setMyRingtone(String title, String filePath, Context context, int type, boolean isSingle, Uri contactUri) {
		Cursor cursor = null;
		try{
			File file = new File(filePath);
			// file cannot be null after new, so the real guards are a non-null context and an
			// existing file; a null filePath throws inside the try and yields false.
			if (file != null && context != null && file.exists()){
				ContentResolver contentResolver = context.getContentResolver();
				// The DATA column is matched against the absolute path, so a relative filePath is
				// resolved before it is compared.
				cursor = contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA  + " = ?", new String[]{file.getAbsolutePath()}, null);
				
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					// Column 0 of the first matching row is taken as the row id; any further
					// matching rows are ignored.
					int id = cursor.getInt(0);
					
					ContentValues values = new ContentValues();
					values.put(Audio.Media.DATA, file.getAbsolutePath());
					// A null title falls back to the file name, extension included.
					if ( title == null ) {
						values.put(Audio.Media.TITLE, file.getName());
					} else {
						values.put(Audio.Media.TITLE, title);
					}
					values.put(Audio.Media.SIZE, file.length());

					values.put(Audio.Media.MIME_TYPE, "audio/mpeg");
					// Each flag is put only when type equals that single constant; flags not put
					// keep their stored values.
					if ( type == TYPE_RINGTONE ) values.put(Audio.Media.IS_RINGTONE, true);
					if ( type == TYPE_NOTIFICATION ) values.put(Audio.Media.IS_NOTIFICATION, true);
					if ( type == TYPE_ALARM ) values.put(Audio.Media.IS_ALARM, true);
					values.put(Audio.Media.IS_MUSIC, true);
					contentResolver.update(Audio.Media.EXTERNAL_CONTENT_URI, values, Audio.Media._ID + " = ?", new String[]{""+id});
					
					Uri ringtoneUri = Uri.withAppendedPath(Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
					// isSingle picks the target: false sets the system default of this type, true
					// writes the ringtone onto the contact at contactUri.
					if ( !isSingle ) {
						RingtoneManager.setActualDefaultRingtoneUri(context, type, ringtoneUri);						
					} else {
						setToContact(context, contactUri,ringtoneUri);
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, including the returns inside the try, so the cursor is always
			// closed.
			if (cursor != null) cursor.close();
		}
		
		return false;
	}
	
	/**
	 * Stores the ringtone Uri as a string in CUSTOM_RINGTONE for every row that contactUri
	 * addresses.
	 */
	public static synchronized void setToContact(Context context, Uri contactUri, Uri ringtoneUri) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
				ringtoneUri.toString());
		context.getContentResolver().update(contactUri, values, null, null);
	}
	
	public static Uri getRingtoneUri(String filePath, Context context) {
		// This overload always marks the row as a ringtone.
		return getRingtoneUri(filePath, context, true);
	}
	
	/**
	 * With mark false the row is only looked up and left as it is.
	 */
	public static Uri getRingtoneUri(String filePath, Context context, boolean mark) {
		Uri ringtoneUri = null;
		Cursor cursor = null;
		try{
			File file = new File(filePath);
			if (file != null && context != null && file.exists()){
				ContentResolver contentResolver = context.getContentResolver();
				cursor = contentResolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA  + " = ?", new String[]{file.getAbsolutePath()}, null);
				
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					int id = cursor.getInt(0);
					
					if (mark) {
						ContentValues values = new ContentValues();
						values.put(Audio.Media.DATA, file.getAbsolutePath());
						// The title here comes from SupportedFile.getFileName, unlike
						// setMyRingtone, which uses the raw file name.
						values.put(Audio.Media.TITLE, SupportedFile.getFileName(filePath));
						values.put(Audio.Media.SIZE, file.length());

						values.put(Audio.Media.MIME_TYPE, "audio/mpeg");
						values.put(Audio.Media.IS_RINGTONE, true);
						values.put(Audio.Media.IS_MUSIC, true);
						contentResolver.update(Audio.Media.EXTERNAL_CONTENT_URI, values, Audio.Media._ID + " = ?", new String[]{""+id});
					}
					
					ringtoneUri = Uri.withAppendedPath(Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
				}
			}
		} catch (Exception e) {
			// An exception gives null, the same result as a file that is not in the media store.
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		return ringtoneUri;
	}
	
	public static boolean isDefaultRingtone(Context context, String filePath) {
		try {
			// mark false keeps this check from rewriting the row; if the lookup gives null or no
			// default is set, toString throws and the catch returns false.
			Uri fileUri = getRingtoneUri(filePath, context, false);
			String fileUriStr = fileUri.toString();
			
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_RINGTONE);
			
			String defaultUriStr = defaultUri.toString();
			
			// Equal only when the default points at this same row, for example when both Uris end
			// in /audio/media/42.
			if (defaultUriStr.equals(fileUriStr))
				return true;
			else
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isDefaultNotification(Context context, String filePath) {

		try {
			// Same lookup and comparison as isDefaultRingtone, but against the notification
			// default.
			Uri fileUri = getRingtoneUri(filePath, context, false);
			String fileUriStr = fileUri.toString();
			
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_NOTIFICATION);
			
			String defaultUriStr = defaultUri.toString();
			
			if (defaultUriStr.equals(fileUriStr)) 
				return true;
			else
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	public static boolean isDefaultAlarm(Context context, String filePath) {
		try {
			// Same lookup and comparison as isDefaultRingtone, but against the alarm default.
			Uri fileUri = getRingtoneUri(filePath, context, false);
			String fileUriStr = fileUri.toString();
			
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_ALARM);
			
			String defaultUriStr = defaultUri.toString();
			
			if (defaultUriStr.equals(fileUriStr)) 
				return true;
			else
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
}
