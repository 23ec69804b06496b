package com.rallario.downloadermin;

/**
 * A snapshot of one download: its address, the file it writes, the file's size and how many bytes
 * are done, and whether it is still waiting to start.
 */
public class DownloadingInfo {

	private String urlStr;
	private String filePath;
	private int fileSize;
	private int completeSize;
	private boolean isWaiting;

	public DownloadingInfo(String urlStr, String filePath, int fileSize, int completeSize, boolean isWaiting) {
		this.urlStr = urlStr;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.isWaiting = isWaiting;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getCompleteSize() {
		return completeSize;
	}
}
