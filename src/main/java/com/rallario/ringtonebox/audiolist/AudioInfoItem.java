/*
 * Holds one MediaStore audio row as plain values: an ID, text tags and a file path, a duration and
 * a size kept as floats, and three flags for ringtone, notification and alarm use. The static
 * column array is the projection the list loader queries with, and that loader reads each column
 * back by its index in this array, so the order here and the indices used there must change
 * together. Fields are only set and read through their getters and setters; nothing is validated.
 */
package com.rallario.ringtonebox.audiolist;

import android.provider.MediaStore.Audio.Media;

public class AudioInfoItem {
	
	private String audioID;
	private String audioTitle;
	private String audioArtist; 
	private String audioAlbum;
	/**
	 * File path on external storage; the list loader filters downloaded and history tracks by the
	 * directory of this path.
	 */
	private String audioData;
	private String audioYear;
	/**
	 * Size in megabytes as the loader stores it: 3145728 bytes / (1024*1024) gives 3.0; stays 0
	 * until set.
	 */
	private float audioSize = 0;
	/**
	 * Duration in seconds as the loader stores it, e.g. a 183500 ms row becomes 183.5.
	 */
	private float audioDuration;
	
	/**
	 * The three flags start false and are turned on by the loader only when the matching column
	 * text equals "true".
	 */
	private boolean isRingtone = false;
	private boolean isNotification = false;
	private boolean isAlarm = false;
	
	public static String audioColums[] = {
															Media._ID,  //0
															Media.TITLE,
															Media.ARTIST,
															Media.ALBUM,
															Media.YEAR,
															Media.DATA, // sdcard path
															Media.DURATION,
															Media.SIZE, //7
															Media.IS_RINGTONE,
															Media.IS_NOTIFICATION,
															Media.IS_ALARM//10
																};

	public String getAudioID() {
		return audioID;
	}

	public void setAudioID(String audioID) {
		this.audioID = audioID;
	}

	public String getAudioTitle() {
		return audioTitle;
	}

	public void setAudioTitle(String audioTitle) {
		this.audioTitle = audioTitle;
	}

	public String getAudioArtist() {
		return audioArtist;
	}

	public void setAudioArtist(String audioArtist) {
		this.audioArtist = audioArtist;
	}

	public String getAudioAlbum() {
		return audioAlbum;
	}

	public void setAudioAlbum(String audioAlbum) {
		this.audioAlbum = audioAlbum;
	}

	public String getAudioYear() {
		return audioYear;
	}

	public void setAudioYear(String audioYear) {
		this.audioYear = audioYear;
	}
	
	public String getAudioData() {
		return audioData;
	}

	public void setAudioData(String audioData) {
		this.audioData = audioData;
	}

	public float getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(float audioDuration) {
		this.audioDuration = audioDuration;
	}

	public float getAudioSize() {
		return audioSize;
	}

	public void setAudioSize(float audioSize) {
		this.audioSize = audioSize;
	}
	
	public void setIsNotification(boolean isNotification)
	{
		this.isNotification = isNotification;
	}
	public boolean getIsNotification()
	{
		return this.isNotification;
	}
	
	public void setIsRingtone(boolean isRingtone)
	{
		this.isRingtone = isRingtone;
	}
	public boolean getIsRingtone()
	{
		return this.isRingtone;
	}
	
	public void setIsAlarm(boolean isAlarm)
	{
		this.isAlarm = isAlarm;
	}
	public boolean getIsAlarm()
	{
		return this.isAlarm;
	}
	
}
