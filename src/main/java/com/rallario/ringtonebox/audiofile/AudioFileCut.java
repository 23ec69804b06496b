package com.rallario.ringtonebox.audiofile;

import com.rallario.ringtonebox.misc.ScaleString;

public class AudioFileCut{
	
	static {
		System.loadLibrary("ffmpeg");
		System.loadLibrary("doodle-ringtone");
	}
	
	// Native ffmpeg cut
	public native static int ffmpegCut(String inputPath, String outputPath, String startTimeString, String lenTimeString);
	
	/**
	 * Start time is formatted by ScaleString, length is sent as raw seconds, e.g. 12.5 becomes
	 * "12.5". Returns the native result code, 0 when the cut succeeded.
	 */
	public static int CutFile(String filePath, String fileOutPath, float startTime, float lenTime) {
		String startTimeString = ScaleString.scaleAudioTime(startTime, true);
		return AudioFileCut.ffmpegCut(filePath, fileOutPath, startTimeString, String.valueOf(lenTime));
	}

}
