package com.rallario.mp3searcher.core;

/**
 * One search result: a song found by a Searcher, with the page it came from and the address its
 * file is downloaded from.
 */
public class MusicItem {

	private String title;
	private String artist;
	private String album;
	private String dialogUrl;
	private String downloadUrl;
	/**
	 * The size as the result page prints it, for example "3.5M".
	 */
	private String size;

	public MusicItem(String title, String artist, String album, String dialogUrl, String downloadUrl, String size) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.dialogUrl = dialogUrl;
		this.downloadUrl = downloadUrl;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getSizeMB() {
		return size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
