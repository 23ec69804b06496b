package com.doodlemobile.appcenter;

import android.os.Build;

/**
 * The Class DVersionurl.
 *	
 *获取Url
 */
public class DVersionurl {

	
	/**
	 * Gets the Url.
	 *
	 * @param url the url
	 * @return 对应的url地址
	 */
	static public String getUrl(String url){
		String sdkVersionStr = Build.VERSION.SDK;
		// Build.VERSION.SDK is a string, so it is parsed here to compare API levels.
		int sdkVersion = Integer.valueOf(sdkVersionStr).intValue();
		
			
		if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Keeps only the text after the first "//" and forces the http scheme; a url without
			// "//" throws ArrayIndexOutOfBoundsException.
			url = "http://"+url.split("//")[1];
		}
		
		return url;
	}
}
