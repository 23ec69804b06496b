package com.rallario.mp3searcher.core;

public interface SearchListener {
	/**
	 * The listener methods are called by SearchMonitor and Searcher. The constants name the
	 * callbacks, one each, for a listener that passes them on as messages.
	 */
	public static final int START = 0;
	public static final int PROCESS = 1;
	public static final int END = 2;
	public static final int FAILED = 3;

	public abstract void onSearchStart();


	public abstract void onSearchProcess();

	public abstract void onSearchEnd();


	public abstract void onSearchFailed();
}
