/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads.AdListener); no ad is served,
 * so the stand-in views only ever call onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
