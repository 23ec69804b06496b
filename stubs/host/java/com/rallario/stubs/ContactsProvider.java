/*
 * Host stand-in for the device's contacts provider: ContactsContract.Contacts only
 * (content://com.android.contacts/contacts and .../contacts/<id>) with _id, display_name and
 * custom_ringtone, in an in-memory SQLite table. Insert stands in for the device's contacts app.
 */
package com.rallario.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " custom_ringtone TEXT)");
		return true;
	}

	private static String where(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !"contacts".equals(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (segments.size() == 1) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** The item URI's id goes first among the selection's values. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() == 1) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		args.add("" + ContentUris.parseId(uri));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("contacts", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		return ContentUris.withAppendedId(uri, db.insertOrThrow("contacts", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("contacts", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("contacts", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/contact" : "vnd.android.cursor.dir/contact";
	}
}
