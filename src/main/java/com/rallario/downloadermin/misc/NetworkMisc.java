package com.rallario.downloadermin.misc;

import android.content.Context;
import android.widget.Toast;

import com.doodlemobile.appcenter.net.DNetworkStatus;
import com.rallario.ringtonebox.R;

public class NetworkMisc {

	/**
	 * True when a network is up; otherwise tells the user so with a toast and returns false.
	 */
	public static boolean toastIsConnected(Context context) {
		if (DNetworkStatus.isNetworkAvailable(context)) {
			return true;
		}
		Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		return false;
	}
}
