/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). It serves no ad:
 * every load reports failure through the listener, so the banner's parent stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/** The error code a load reports when there is no ad to show. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}
}
