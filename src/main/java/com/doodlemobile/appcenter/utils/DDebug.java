/*
 * Writes messages to the Android log under one shared tag at verbose, warning, error or debug
 * level. Every method does nothing while the public DEBUG flag is false.
 */
package com.doodlemobile.appcenter.utils;

import android.util.Log;

public class DDebug {
	public static boolean DEBUG = true;

	private static final String GENERIC_TAG = "AppCenter";

	public static void trace(String msg) {
		if (DEBUG) {
			Log.v(GENERIC_TAG, msg);
		}
	}

	public static void warn(String msg) {
		if (DEBUG) {
			Log.w(GENERIC_TAG, "Warning: " + msg);
		}
	}

	public static void error(String msg) {
		if (DEBUG) {
			Log.e(GENERIC_TAG, msg);
		}
	}

	public static void debug(String msg) {
		if (DEBUG) {
			Log.d(GENERIC_TAG, msg);
		}
	}
}
