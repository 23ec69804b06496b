package com.rallario.ringtonebox.audiolist;

/**
 * Holds the callback a screen implements to reload its audio lists when a media scan is done.
 */
public class AudioInfoScanner {

	public interface OnScanDoneCallBackInterface {
		void onScanDone();
	}
}
