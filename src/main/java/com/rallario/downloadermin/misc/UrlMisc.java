package com.rallario.downloadermin.misc;

import android.os.Environment;

import java.io.File;

public class UrlMisc {

	private static final String DEFAULT_DIR = "/doodle_downloads/";

	
	public static String getUrlFormat(String downloadUrl){
		// The letters and digits after the last dot, for example ".../a.mp3?x=1" gives "mp3" and
		// ".../a.flac" gives "flac". Empty when there is no dot.
		final String fileFormat = downloadUrl.lastIndexOf(".") < 0 ? "" : downloadUrl.substring(downloadUrl.lastIndexOf(".") + 1).replaceFirst("[^A-Za-z0-9].*", "").toLowerCase();
		return fileFormat;
		
	}
	
	public static String getUrlName(String downloadUrl) {
		// Text between the last '/' and the last '.'. This throws if the dot comes before the
		// slash.
		final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1, downloadUrl.lastIndexOf('.'));
		return fileName;
	}
	
	public static String getUrlNameWithoutFormat(String downloadUrl) {
		// Everything after the last '/', extension included.
		final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		return fileName;
	}
	
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		// Falls back to "/" when external storage is not mounted.
		return sdCardExist ? sdDir.getAbsolutePath() : "/";
	}

	/**
	 * 获取默认路径
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public static String getDefaultPath(String downloadUrl) {
		// The downloadUrl argument is ignored. The result always ends with "/".
		return UrlMisc.getSDPath() + DEFAULT_DIR;
	}
	
	public static void checkDir(String fileDir) {

		try {
			File f = new File(fileDir);
			if (!f.exists()) {
				// mkdir creates only the last level, so the parent must already exist.
				f.mkdir();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends "(n)" before the extension until the name is free. For example, if "a.mp3" and
	 * "a(1).mp3" both exist, the result is "a(2).mp3".
	 */
	public static String checkPath(String originalFilePath) {
		int tmpCount = 0;
		String tmpFilePath = originalFilePath + "";
		File f = new File(tmpFilePath);
		while (f.exists()) {
			tmpCount++;
			tmpFilePath = FileMisc.getFilePathWisthoutFormat(originalFilePath)
					+ "(" + tmpCount + ")"
					+ "." + FileMisc.getFileFormat(originalFilePath);
			f = new File(tmpFilePath);
		}
		return tmpFilePath;
	}
	/**
	 * get file path
	 * 
	 * @param downloadUrl
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static String getPath(String downloadUrl, String filePath, String fileName){
		if (filePath.endsWith("/")) {
			filePath = filePath + fileName;
		} else {
			filePath = filePath + "/" + fileName;
		}

		// A file name without a format takes the download address's one.
		String fileFormat = UrlMisc.getUrlFormat(fileName);
		if ((fileFormat == null) || (fileFormat.equals(""))) {
			fileFormat = UrlMisc.getUrlFormat(downloadUrl);
			filePath = filePath + "." + fileFormat;
		}
		return filePath;

	}
}
