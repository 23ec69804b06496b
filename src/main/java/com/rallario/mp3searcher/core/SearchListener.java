package com.rallario.mp3searcher.core;

public interface SearchListener {
	/**
	 * The listener methods are called by SearchMonitor and Searcher. None of these constants are
	 * read in the code shown here.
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
