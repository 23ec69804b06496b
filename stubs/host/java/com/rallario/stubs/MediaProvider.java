/*
 * Host stand-in for the device's media provider (the "media" authority): its audio table only,
 * content://media/<volume>/audio/media and .../media/<id>, in an in-memory SQLite table with
 * query, insert, update and delete. All volumes share the one table: on this host the external
 * storage is not under /storage, so getContentUriForPath names the internal volume for files that
 * a device would put on the external one. Its "scan_file" call, which MediaScannerConnection makes,
 * scans the file or folder as MediaScanner does.
 */
package com.rallario.stubs;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProvider extends TableProvider {
	public MediaProvider() {
		super("audio", 3, "audio", "media");
	}

	@Override
	public boolean onCreate() {
		return create("title TEXT, artist TEXT, album TEXT, year INTEGER, _data TEXT, duration INTEGER, _size INTEGER,"
				+ " mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER,"
				+ " date_added INTEGER");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("date_added", System.currentTimeMillis() / 1000);
		return super.insert(uri, row);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("scan_file".equals(method)) {
			MediaScanner.scan(getContext(), new File(arg));
		}
		return new Bundle();
	}
}
