/*
 * Base of the host stand-ins for the device's content providers: one in-memory SQLite table,
 * reached through its list URI and the item URIs below it (.../<id>), with query, insert, update
 * and delete; values go to SQLite as parameters.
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

public abstract class TableProvider extends ContentProvider {
	protected SQLiteDatabase db;
	private final String table;
	/** How many path segments the list URI has, and the ones it ends with. */
	private final int listSize;
	private final List<String> listTail;

	protected TableProvider(String table, int listSize, String... listTail) {
		this.table = table;
		this.listSize = listSize;
		this.listTail = Arrays.asList(listTail);
	}

	/** Creates the table with the given columns after an _id column. */
	protected boolean create(String columns) {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
		return true;
	}

	/** Adds "_id = <id>" to the selection for an item URI. */
	private String where(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < listSize || !segments.subList(listSize - listTail.size(), listSize).equals(listTail)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (segments.size() == listSize) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** The item URI's id goes first among the selection's values. */
	private String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() == listSize) {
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
		return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table, values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return (uri.getPathSegments().size() > listSize ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table;
	}
}
