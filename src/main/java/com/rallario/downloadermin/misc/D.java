/*
 * Debug log helpers: each call writes to the Android debug log only when DEBUG is true, and does
 * nothing otherwise.
 */
package com.rallario.downloadermin.misc;

import android.util.Log;

public class D {
	
	private static final boolean DEBUG = false;
	private static final String PACKAGE = "com.rallario.downloader";

	public static void doodleLog(String log) {
		if (DEBUG) {
			Log.d(PACKAGE, log);
		}
	}
	
	public static void doodleLog(String tag, String log) {
		if (DEBUG) {
			Log.d(tag, log);
		}
	}
}
