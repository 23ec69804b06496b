package com.doodlemobile.appcenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.doodlemobile.appcenter.utils.DGlobalParams;
import com.doodlemobile.appcenter.utils.DGlobalPrefences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Records which app hosts the app center and reports its events to the analytics server.
 */
public class DoodleMobileAnaylise {

	/** The host app's package name; null until onCreate runs. */
	public static String gPackageName = null;

	private static boolean mIsInitialized = false;

	/**
	 * Loads the preferences and stores the host app's version code and name in them, where
	 * DoodleMobilePublic reads them.
	 */
	public static void onCreate(Context context) {
		gPackageName = context.getPackageName();
		new DGlobalPrefences(context);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(gPackageName, 0);
			DGlobalPrefences.setAppVersionCode(info.versionCode);
			DGlobalPrefences.setAppVersionName(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mIsInitialized = true;
	}

	public static boolean getIsInitialized() {
		return mIsInitialized;
	}

	/**
	 * Posts one event to the analytics server on a background thread. A failed report is only
	 * printed; nothing is retried.
	 */
	public static void logEvent(final int type, final String category, final String action, final String label,
			final boolean flag) {
		final String pkg = gPackageName;
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String body = "pkg=" + encode(pkg) + "&type=" + type + "&category=" + encode(category)
							+ "&action=" + encode(action) + "&label=" + encode(label) + "&flag=" + flag;
					conn = (HttpURLConnection) new URL(DGlobalParams.SERVER_ANALYTICS_URL).openConnection();
					conn.setConnectTimeout(4000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
