/*
 * Holds shared constants for the app center code: server endpoints, the preferences file name, the
 * external storage directory name, client result codes and the keys of a server response. It also
 * has two lookups that match a package name against fixed lists.
 */
package com.doodlemobile.appcenter.utils;

import android.content.Context;

public class DGlobalParams {
	public static final String SERVER_ANALYTICS_URL = "http://analytics.example:8080/dmdata/ReceiveServlet";

	// 默认配置文件名称
	public static final String FILE_GLOBALPREFENCES = ".appcenter_prefs";

	/**
	 * DFillPro.SDCard.hasSDCard uses this name to build the external storage directory path.
	 */
	public static final String DIR_PLATFORM_APPS = ".doodlemobile_platform_apps";

	// 返回码
	public static int Client_SUCCESS = 0;
	public static int Client_ERROR = 1;
	public static int Client_NONETWORK = 2;

	// server端响应参数
	public static final String Server_CODE = "code";
	public static final String Server_MSG = "msg";
	public static final String Server_DATA = "data";

	// featureapp信息
	public static final String SERVER_APPS_URL = "http://featured.appserver.example:8080/feature_appserver/recommands";
	// moregames信息
	public static final String SERVER_MOREGAMES_URL = "http://featured.appserver.example:8080/moregames/";

	// 判断旧游戏版本
	public static boolean isOldGames(Context context) {
		// Returns true only when this app's own package name is in the fixed list. Any other name
		// gives false.
		String pkg = context.getPackageName();
		try {
			if (pkg.equals("com.wordsmobile.slot") || pkg.equals("com.kiwifruitmobile.sudoku")
					|| pkg.equals("com.candydroid.breakblock") || pkg.equals("com.forthblue.pool")
					|| pkg.equals("com.wordsmobile.hunterville") || pkg.equals("com.shootbubble.bubbledexlue")
					|| pkg.equals("com.sniper.activity") || pkg.equals("com.wordsmobile.rugby")
					|| pkg.equals("com.sword.game.bubble") || pkg.equals("com.baileyz.bluppypro")
					|| pkg.equals("com.threed.bowling") || pkg.equals("com.doodle.restaurant")
					|| pkg.equals("com.tapglider") || pkg.equals("com.leagem.chesslive"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Matches the given package name against a separate fixed list. A null argument throws
	 * NullPointerException, because nothing here catches it.
	 */
	public static boolean isInstalledTheseGames(String pkg) {
		if (pkg.equals("com.tapglider") || pkg.equals("x.JewelsDeluxe") || pkg.equals("com.threed.bowling")
				|| pkg.equals("com.wordsmobile.RollerBall") || pkg.equals("com.a1.game.vszombies")
				|| pkg.equals("com.sniper.activity") || pkg.equals("com.shootbubble.bubbledexlue")
				|| pkg.equals("com.forthblue.pool") || pkg.equals("com.candydroid.breakblock")
				|| pkg.equals("com.junerking.ninjia"))
			return true;

		return false;
	}
}
