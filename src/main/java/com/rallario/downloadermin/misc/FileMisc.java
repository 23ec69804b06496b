/*
 * Splits a path at its last '/' and last '.', so "/sd/Song.MP3" gives the name "Song" and the
 * format "mp3"; a path without '.' makes the name and path methods throw.
 */
package com.rallario.downloadermin.misc;

public class FileMisc {

	public static String getFileName(String filePath){
		final String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
		return fileName;
	}

	public static String getFileFormat(String filePath){
		final String fileFormat = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
		return fileFormat;
	}
	
	public static String getFilePathWisthoutFormat(String filePath){
		final String fileName = filePath.substring(0, filePath.lastIndexOf('.'));
		return fileName;
	}
}
