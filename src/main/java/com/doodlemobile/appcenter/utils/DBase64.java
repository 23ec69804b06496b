package com.doodlemobile.appcenter.utils;

import android.util.Base64;

public class DBase64 {

	/**
	 * Base64 in the URL-safe alphabet on one line, so the result can name a cache file.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
