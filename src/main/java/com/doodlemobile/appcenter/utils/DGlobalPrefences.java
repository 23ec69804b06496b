/*
 * Caches app center settings in static fields backed by a private SharedPreferences file.
 * Constructing an instance stores the Context and reloads every field from that file. The
 * constructor must run before any setter, because each setter reaches the file through the stored
 * Context. Getters called before that return the field defaults. Each setter updates its static
 * field and commits the same value under its key, so the cache and the file stay in step.
 */
package com.doodlemobile.appcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.appcenter.DVersionurl;

public class DGlobalPrefences {
	/**
	 * These are the preference keys. Each one pairs with the static field of the same name without
	 * the String suffix.
	 */
	private static final String mIsFirstOpenString = "isfirstopen";

	private static final String mFeatureFileNameString = "featurefilename";

	private static final String mGameNameString = "gamename";

	private static final String mCompanyNameString = "companyname";

	private static final String mImageuriString = "imageuri";

	private static final String mMarketuriString = "marketuri";

	private static final String mAppVersionCodeString = "appversioncode";

	private static final String mAppVersionNameString = "appversionname";

	private static final String mMoreGamesCacheTimeString = "moregamescachetime";

	/**
	 * Each default here matches the fallback the constructor uses when its key is missing from the
	 * file.
	 */
	private static boolean mIsFirstOpen = true;

	private static String mFeatureFileName = "https://s3.amazonaws.com/dm-games/feature1";

	private static String mGameName = null;

	private static String mCompanyName = null;

	private static String mImageuri = null;

	private static String mMarketuri = null;

	/**
	 * Boxed, then unboxed by getAppVersionCode. It holds -1 until a version code is loaded or set.
	 */
	private static Integer mAppVersionCode = -1;

	private static String mAppVersionName = null;

	/**
	 * -1 means no cache time has been stored.
	 */
	private static long mMoreGamesCacheTime = -1;

	/**
	 * Only the constructor sets this. Every setter dereferences it, so calling a setter before any
	 * instance exists throws NullPointerException.
	 */
	private static Context mContext = null;

	// 创建mContext值
	public DGlobalPrefences(Context context) {
		// Reloading overwrites every cached field.
		mContext = context;
		SharedPreferences settings = context.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// A missing key yields true, so a fresh install reads as a first open until setIsFirstOpen
		// stores false.
		mIsFirstOpen = settings.getBoolean(mIsFirstOpenString, true);

		// 一些不许网络的配置信息
		mFeatureFileName = DVersionurl.getUrl(settings.getString(mFeatureFileNameString,
				"https://s3.amazonaws.com/dm-games/feature1"));
		mGameName = settings.getString(mGameNameString, null);
		mCompanyName = settings.getString(mCompanyNameString, null);
		mImageuri = settings.getString(mImageuriString, null);
		mMarketuri = settings.getString(mMarketuriString, null);
		mAppVersionCode = settings.getInt(mAppVersionCodeString, -1);
		mAppVersionName = settings.getString(mAppVersionNameString, null);
		// -1 is the fallback here as well, so a file without this key reads as no cache time
		// stored.
		mMoreGamesCacheTime = settings.getLong(mMoreGamesCacheTimeString, -1);
	}

	public static int getAppVersionCode() {
		return mAppVersionCode;
	}

	public static String getAppVersionName() {
		return mAppVersionName;
	}

	public static String getCompanyName() {
		return mCompanyName;
	}

	/**
	 * Returns the value as transformed by DVersionurl.getUrl at load time, or exactly as last
	 * passed to setFeatureFileName.
	 */
	public static String getFeatureFileName() {
		return mFeatureFileName;
	}

	public static String getGameName() {
		return mGameName;
	}

	public static String getImageuri() {
		return mImageuri;
	}

	/**
	 * Stays true until false is stored, including when no instance has loaded the file yet.
	 */
	public static boolean getIsFirstOpen() {
		return mIsFirstOpen;
	}

	public static String getMarketuri() {
		return mMarketuri;
	}

	/**
	 * Returns -1 until a cache time has been stored.
	 */
	public static long getMoreGamesCacheTime() {
		return mMoreGamesCacheTime;
	}

	public static void setAppVersionCode(int mAppVersionCode) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mAppVersionCode = mAppVersionCode;
		// commit writes synchronously on the calling thread. Its boolean result is ignored, so the
		// field keeps the new value even if the write fails.
		settings.edit().putInt(DGlobalPrefences.mAppVersionCodeString, DGlobalPrefences.mAppVersionCode).commit();
	}

	public static void setAppVersionName(String mAppVersionName) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mAppVersionName = mAppVersionName;
		settings.edit().putString(DGlobalPrefences.mAppVersionNameString, DGlobalPrefences.mAppVersionName).commit();
	}

	public static void setCompanyName(String mCompanyName) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mCompanyName = mCompanyName;
		settings.edit().putString(DGlobalPrefences.mCompanyNameString, DGlobalPrefences.mCompanyName).commit();
	}

	public static void setFeatureFileName(String mFeatureFileName) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mFeatureFileName = mFeatureFileName;
		// The value is stored without passing through DVersionurl.getUrl; it is transformed only
		// when the next instance reloads the file.
		settings.edit().putString(DGlobalPrefences.mFeatureFileNameString, DGlobalPrefences.mFeatureFileName).commit();
	}

	public static void setGameName(String mGameName) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mGameName = mGameName;
		settings.edit().putString(DGlobalPrefences.mGameNameString, DGlobalPrefences.mGameName).commit();
	}

	public static void setImageuri(String mImageuri) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mImageuri = mImageuri;
		settings.edit().putString(DGlobalPrefences.mImageuriString, DGlobalPrefences.mImageuri).commit();
	}

	public static void setIsFirstOpen(boolean mIsFirstOpen) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mIsFirstOpen = mIsFirstOpen;
		// The cached flag changes first, so getIsFirstOpen reflects the new value even before the
		// commit finishes.
		settings.edit().putBoolean(DGlobalPrefences.mIsFirstOpenString, DGlobalPrefences.mIsFirstOpen).commit();
	}

	public static void setMarketuri(String mMarketuri) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mMarketuri = mMarketuri;
		settings.edit().putString(DGlobalPrefences.mMarketuriString, DGlobalPrefences.mMarketuri).commit();
	}

	public static void setMoreGamesCacheTime(long mMoreGamesCacheTime) {
		// respectively get settings and editor
		SharedPreferences settings = mContext.getSharedPreferences(DGlobalParams.FILE_GLOBALPREFENCES,
				Context.MODE_PRIVATE);
		// edit
		DGlobalPrefences.mMoreGamesCacheTime = mMoreGamesCacheTime;
		// Storing -1 makes the cache time read as unset again, both now and after the next reload.
		settings.edit()
				.putLong(DGlobalPrefences.mMoreGamesCacheTimeString, DGlobalPrefences.mMoreGamesCacheTime).commit();
	}

}
