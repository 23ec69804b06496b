package com.ai.feedbacklib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Reads the app and device details sent with a first feedback.
 */
public class PhoneAnalyser {

	/**
	 * The app's label, or null when the package cannot be read.
	 */
	public static String readAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The app's version name, or null when the package cannot be read.
	 */
	public static String readAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The phone's model name.
	 */
	public static String readDeviceVersion() {
		return Build.MODEL;
	}

	public static String readAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String readSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
