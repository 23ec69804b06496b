/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.InterstitialAd). It
 * serves no ad: every load reports failure through the listener, and show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	/** The error code a load reports when there is no ad to show. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void show() {
	}
}
