/*
 * Passes the network check to DNetworkStatus for the Context given at construction.
 */
package com.ai.feedbacklib.util;

import android.content.Context;

import com.doodlemobile.appcenter.net.DNetworkStatus;

public class NetworkUtil {

	private Context context;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		return DNetworkStatus.isNetworkAvailable(context);
	}
}
