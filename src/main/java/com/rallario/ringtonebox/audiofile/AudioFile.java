/*
 * Loads the ffmpeg and doodle-ringtone native libraries once, when the class loads, and runs a
 * native probe on the given path whenever an instance is constructed.
 */
package com.rallario.ringtonebox.audiofile;

public class AudioFile {
	
	static {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("doodle-ringtone");
	}
	
	private String audioFilePath;
	private int audioFileSamplerate;
	private int audioFileBitrate;
	
	private native int getAudioFileInfo(String filePath);
	
	public AudioFile(String filePath) {
		this.audioFilePath = filePath;
		// The probe's int result is discarded; samplerate and bitrate change only through the
		// setters below.
		getAudioFileInfo(audioFilePath);
	}
	
	public void setAudioFileSamplerate(int samplerate) {
		this.audioFileSamplerate = samplerate;
	}
	
	public void setAudioFileBitrate(int bitrate) {
		this.audioFileBitrate = bitrate;
	}
	
	
}
