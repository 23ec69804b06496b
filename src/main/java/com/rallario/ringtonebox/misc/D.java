package com.rallario.ringtonebox.misc;

import android.util.Log;

/**
 * Debug logging. All logging goes through Log.d and is gated by the isDebug constant.
 */
public final class D {
	public static final String APP_NAME = "RingtoneMaker";
	private final static boolean isDebug = true;

	/**
	 * Prints debug message to logcat
	 */
	public static void log(String content) {
		// Uses APP_NAME plus a run of dots as the logcat tag, so these lines are easy to spot.
		if (isDebug) {
			Log.d(APP_NAME + "....................................",content);
		}
	}

	/**
	 * Prints debug message to logcat
	 */
	public static void log(String TAG, String content) {
		if (isDebug) {
			Log.d(TAG, content);
		}
	}

	public static void log(String TAG, String content, Exception e) {
		if (isDebug) {
			Log.d(TAG, content, e);
		}
	}




}
