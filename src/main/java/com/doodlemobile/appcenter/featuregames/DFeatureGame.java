/*
 * Holds one recommended game: its company, name, store URI, image URI and image bytes.
 * DFeatureGamesFactory.parse creates these, and getOneGame hands them out.
 */
package com.doodlemobile.appcenter.featuregames;

public class DFeatureGame {

    public String mCompanyName;
    public String mGameName;
    /**
     * getOneGame reads the text after the first "=" here as the package name to check.
     */
    public String mMarketUri;
    public String mImageuri;
    /**
     * Holds the image bytes, read from the local cache or downloaded.
     */
    public byte[] mImage = null;

    public DFeatureGame(String companyName, String gamename, String marketuri, String imageuri, byte[] image) {
        mGameName = gamename;
        mCompanyName = companyName;
        mMarketUri = marketuri;
        mImageuri = imageuri;
        mImage = image;

    }
    public DFeatureGame(String companyName, String gamename, String marketuri, String imageuri, byte[] image, String iconuri) {
    	mCompanyName = companyName;
        mGameName = gamename;
        mMarketUri = marketuri;
        mImageuri = imageuri;
        mImage = image;

    }

}
