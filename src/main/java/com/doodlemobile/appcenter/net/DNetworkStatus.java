/*
 * Holds two independent static network helpers. One shows a Yes/No dialog and, on Yes, opens a
 * settings screen chosen by API level. The other reports whether the active network is available.
 */
package com.doodlemobile.appcenter.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class DNetworkStatus {
	private static final String TAG = "DNetWorkStatus";

	public static void OpenNetWork(final Activity activity) {
		AlertDialog.Builder building = new AlertDialog.Builder(activity);
		building.setTitle("No network").setMessage("Do you want to setup network?");

		building.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent;
					// Build.VERSION.SDK is a string, so it is parsed here. API 14 and above opens
					// general settings, 10 to 13 opens wireless settings, and anything older
					// targets the WirelessSettings activity by explicit component with
					// ACTION_VIEW.
					if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					} else if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);

					} else {
						intent = new Intent();
						ComponentName com = new ComponentName("com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(com);
						intent.setAction(Intent.ACTION_VIEW);
					}

					// A missing settings activity or any other start failure is caught below and
					// only logged, so the user sees no error.
					activity.startActivity(intent);
				} catch (Exception e1) {
					Log.w(TAG, "open network settings failed, please check...");
					e1.printStackTrace();
				}

			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		building.show();
	}

	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netAvil = false;
		// With no active network the result stays false. Otherwise it is that network's
		// isAvailable flag.
		if (cm.getActiveNetworkInfo() != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				netAvil = ni.isAvailable();
			}
		}
		return netAvil;
	}
}
