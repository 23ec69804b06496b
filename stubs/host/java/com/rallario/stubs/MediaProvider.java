/*
 * Host stand-in for the device's media provider (the "media" authority): its audio table only,
 * content://media/<volume>/audio/media and .../media/<id>, in an in-memory SQLite table with
 * query, insert, update and delete. All volumes share the one table: on this host the external
 * storage is not under /storage, so getContentUriForPath names the internal volume for files that
 * a device would put on the external one.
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

public class MediaProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
				+ " album TEXT, year INTEGER, _data TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
				+ " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
				+ " date_added INTEGER)");
		return true;
	}

	/** Adds "_id = <id>" to the selection for an item URI (.../audio/media/<id>). */
	private static String where(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 3 || !"audio".equals(segments.get(1)) || !"media".equals(segments.get(2))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (segments.size() == 3) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** The item URI's id goes first among the selection's values. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() == 3) {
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
		return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		ContentValues row = new ContentValues(values);
		row.put("date_added", System.currentTimeMillis() / 1000);
		long id = db.insertOrThrow("audio", null, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
	}
}
