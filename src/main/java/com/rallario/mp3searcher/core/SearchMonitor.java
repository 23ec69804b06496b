/*
 * Runs a search across three scraping sources on a background thread, gathering their MusicItems
 * into one synchronized list that every source shares. search, searchMore and searchRefresh set
 * stop flags and adjust page numbers. They then start a SearchTask, which joins any previous task
 * before it queries the sources in order. The listener is told of start, progress, end or failure,
 * and the static HttpClient set up here serves every source's page fetches.
 */
package com.rallario.mp3searcher.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class SearchMonitor{

	/**
	 * Shared by all sources; Searcher.getContent locks on it, so only one request runs at a time
	 * across tasks.
	 */
	static final HttpClient gHttpClient;

	static {
		gHttpClient = new DefaultHttpClient();
		gHttpClient
				.getParams()
				.setParameter(
						CoreProtocolPNames.USER_AGENT,
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; .NET CLR 3.5.30729)");
		gHttpClient.getParams().setParameter("http.connection-manager.timeout",
				(long) 15000);
		gHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		gHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		gHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
	}
	/**
	 * Sources are queried in this order, so their results land in the list in this order too.
	 */
	private final Searcher[] mSearcherList = new Searcher[] {new SearcherSoso(),new SearcherSogou(),new SearcherTop100()};
	/**
	 * Synchronized because the task thread appends while callers read or clear it.
	 */
	private List<MusicItem> musicList = Collections
			.synchronizedList(new ArrayList<MusicItem>());
	private boolean mIsStop = true;
	private volatile SearchTask mSearchTask = null;
	private SearchListener mSearchListener;
	private String mSearchString;

	public SearchMonitor() {
		for (int i = 0; i < mSearcherList.length; i++) {
			mSearcherList[i].setMusicList(musicList);
		}

	}

	private void start() {

		// Kept before the field is cleared, so the new task can join the old one.
		final SearchTask previous = mSearchTask;
		if(mSearchTask!=null){
			// The old task ends at its next source, as it is no longer mSearchTask, and the new
			// thread waits for it to end before searching.
			mSearchTask = null;
		}
		// mSearchTask is null at this point, so every call starts a new task.
		if (mSearchTask == null || !mSearchTask.isAlive() || mSearchTask.isEnd()) {
			mSearchTask = new SearchTask(previous);
			mSearchTask.start();
		}

	}

	public void search(String searchString) {
		// stop() only sets flags; start() makes a running task end before the new one searches.
		clearList();
		stop();
		mSearchString = searchString;
		for (int i = 0; i < mSearcherList.length; i++) {
			// A new search restarts every source at page 1.
			mSearcherList[i].mPageIndex = 1;
		}
		mIsStop = false;
		start();

	}

	public final void stop() {
		mIsStop = true;

		for (int i = 0; i < mSearcherList.length; i++) {

			mSearcherList[i].stop();
		}

	}
	public boolean getIsStop() {
		return mIsStop;
	}
	public void searchMore() {

		stop();

		// The list is not cleared, so each source's next page is appended after the current
		// results.
		for (int i = 0; i < mSearcherList.length; i++) {

			mSearcherList[i].nextPage();
		}
		mIsStop = false;
		start();

	}

	public void searchRefresh(){
		clearList();
		stop();
		mIsStop = false;
		// search() repeats the clear and stop and resets pages to 1, so a refresh reruns the last
		// query from its first page; with no query yet it only clears.
		if(mSearchString!=null)
		search(mSearchString);
	}
	
	private void clearList() {
		if(musicList!=null){
			musicList.clear();
		}
		if (mSearchListener != null) {
			mSearchListener.onSearchProcess();
		}
	}
	public List<MusicItem> getMusicList() {
		return musicList;
	}

	/**
	 * onSearchEnd fires at once, before any search has run.
	 */
	public void setListener(SearchListener listener) {
		mSearchListener = listener;
		for (int i = 0; i < mSearcherList.length; i++) {
			mSearcherList[i].setListener(listener);
		}
		if (mSearchListener != null) {
			mSearchListener.onSearchEnd();
		}
	}

	private class SearchTask extends Thread {

		private boolean end = false;
		private final SearchTask previous;

		SearchTask(SearchTask previous) {
			this.previous = previous;
		}

		public boolean isEnd() {
			return end;
		}

		public void run() {
			end = false;
			try {
				if (previous != null) {
					previous.join();
				}

				if (mSearchListener != null) {
					mSearchListener.onSearchStart();

				}

				for (int i = 0; i < mSearcherList.length && mSearchTask == this; i++) {
					Searcher s = mSearcherList[i];
					s.createRequest(mSearchString);
					final String requestUrl = mSearcherList[i]
							.createRequest(mSearchString);
					mSearcherList[i].dealResult(requestUrl);

					if (mIsStop) {
						break;
					}
				}
				// Marks the monitor stopped once every source has finished, so getIsStop reports
				// the search as done; a task replaced by a newer search leaves the flags to it.
				if (mSearchTask == this) {
					SearchMonitor.this.stop();
				}

				if (mSearchListener != null) {
					mSearchListener.onSearchEnd();
				}

			} catch (Exception e) {
				// Reached, for example, when the join is interrupted or a null query makes URL
				// encoding throw.
				if (mSearchListener != null) {
					mSearchListener.onSearchFailed();
				}
				e.printStackTrace();
			}

			// isEnd() reports true after either outcome.
			end = true;
		}

	}

}
