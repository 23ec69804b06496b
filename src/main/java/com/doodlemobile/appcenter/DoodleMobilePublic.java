package com.doodlemobile.appcenter;

import com.doodlemobile.appcenter.utils.DGlobalPrefences;

/**
 * The Class DoodleMobilePublic.
 */
public class DoodleMobilePublic {

	/**
	 * Gets the app version code.
	 *
	 * @return the app version code
	 */
	public static int getAppVersionCode() {
		// Delegates to the shared preferences helper, with no value of its own.
		return DGlobalPrefences.getAppVersionCode();
	}

	/**
	 * Gets the app version name.
	 *
	 * @return app version name
	 */
	public static String getAppVersionName() {
		return DGlobalPrefences.getAppVersionName();
	}

	/**
	 * Sets the feature view refresh time.
	 * 当前view能在重新切换的时候 会去判断是否刷新
	 * @param refreshTime 刷新时间
	 */
	public static void setFeatureViewRefreshTime(int refreshTime) {
		// The refresh time is static, so it applies to every FeatureView instance, including ones
		// already showing; it is given in seconds.
		FeatureView.setRefreshTime(refreshTime);
	}
}
