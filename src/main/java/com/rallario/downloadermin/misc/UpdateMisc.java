/*
 * Registers a downloaded audio file as a music row in the Android media store, and reads this
 * app's label, which is stored as the row's artist.
 */
package com.rallario.downloadermin.misc;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UpdateMisc {

	/**
	 * 将下载好的音乐更新到Media库中
	 * @param filePath
	 * @param context
	 * @return ringtoneUri
	 */
	public static Uri updateRingtoneUri(String filePath, Context context) {
		Uri ringtoneUri = null;
		try {
			File file = new File(filePath);
			// A path that does not exist skips the insert and leaves the null result.
			if (file != null && context != null && file.exists()) {
				final ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, filePath);
				values.put(MediaStore.MediaColumns.TITLE,
							FileMisc.getFileName(filePath));
				values.put(MediaStore.MediaColumns.SIZE, file.length());
				values.put(MediaStore.MediaColumns.MIME_TYPE,
							"audio/*");
				values.put(MediaStore.Audio.Media.ARTIST,
							readAppName(context));
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);
				// getContentUriForPath picks the internal or external audio table from where the
				// path lies.
				final Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
				ringtoneUri = context.getContentResolver().insert(uri, values);
			}
		} catch (Exception e) {
			// Any exception while building or inserting the row reaches the caller only as a null
			// URI.
			ringtoneUri = null;
		}
		return ringtoneUri;
	}
	
	/**
	 * Returns the label of this app's own package, or null if the lookup fails, in which case the
	 * artist value put into the row is null.
	 */
	public static String readAppName(Context context) {
		String versionName = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pinfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("could not find the app name");
		}
		return versionName;
	}
}
