package com.rallario.mp3searcher.misc;

import com.rallario.ringtonebox.misc.SupportedFile;

/**
 * Where searched music is downloaded to.
 */
public class DownloadPath {

	private static final String DEFAULT_DIR = "/doodle_downloads";

	/**
	 * The external storage root, or "" when no storage is mounted.
	 */
	public static String getSDPath() {
		return SupportedFile.getSDPath();
	}

	/**
	 * The downloads folder on that storage, with no trailing slash, so it can be compared with a
	 * file's folder.
	 */
	public static String getDefaultFolder() {
		return getSDPath() + DEFAULT_DIR;
	}
}
