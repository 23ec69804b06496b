/*
 * Base for each music source: a subclass builds a page URL from the query and mPageIndex, parses
 * the fetched page and passes each found item to addmusic. addmusic appends to the list shared
 * through SearchMonitor and reports progress, but only while this source is not stopped.
 * getContent fetches a page through the monitor's shared client, one request at a time.
 */
package com.rallario.mp3searcher.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

public abstract class Searcher {
	private List<MusicItem> musicList;

	protected static final String ERROR = "ERROR";
	/**
	 * Reset to 1 by SearchMonitor.search and raised by one on each nextPage.
	 */
	protected int mPageIndex = 1;
	/**
	 * Set by stop(); each subclass clears it when its dealResult starts.
	 */
	protected boolean mIsStop = false;
	private SearchListener mSearchListener;

	void nextPage() {
		mPageIndex++;

	}

	/**
	 * create the request
	 * 
	 * @param music
	 * @return
	 */
	abstract String createRequest(String music);

	/**
	 * deal the result
	 * 
	 * @param requestUrl
	 */
	abstract void dealResult(final String requestUrl);

	final void setListener(SearchListener searchListener) {
		mSearchListener = searchListener;

	}

	final void setMusicList(List<MusicItem> mlist) {
		musicList = mlist;

	}

	/**
	 * Items arriving after stop() are dropped, so a stopped search adds nothing more to the list.
	 */
	final void addmusic(final MusicItem item) {
		if (!mIsStop) {
			if (musicList != null) {
				musicList.add(item);
			}

			if (mSearchListener != null) {
				mSearchListener.onSearchProcess();
			}
		}
	}

	void stop() {
		mIsStop = true;
	}

	final String getContent(String url) {
		String result = null;
		// A null url (a row without a link) fetches nothing and is no failure.
		if (url != null && SearchMonitor.gHttpClient != null) {
			// 同步
			synchronized (SearchMonitor.gHttpClient) {
				HttpGet httpget = null;
				try {
					
					httpget = new HttpGet(url);
					HttpConnectionParams.setSoTimeout(httpget.getParams(), 15000);
					HttpConnectionParams.setConnectionTimeout(httpget.getParams(), 15000);
					
					// 得到返回的内容
					HttpResponse response = SearchMonitor.gHttpClient
							.execute(httpget);
					Header contentTypeHeader = response.getEntity().getContentType();
					String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
					String charset = null;
					// For "text/html; charset=GBK" the text after "charset=" gives "GBK"; without
					// a charset the body is read as UTF-8.
					if (contentType != null && !contentType.equals("")
							&& contentType.indexOf("charset") > 0) {
						charset = contentType.substring(contentType
								.indexOf("charset=") + "charset=".length());
					}

					if (charset == null || charset.equals("")) {
						charset = "UTF-8";
					}
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), charset));
					String line = null;

					while ((line = br.readLine()) != null) {
						// readLine strips line breaks, so the page comes back as one line.
						sb.append(line);
					}
					br.close();
					result = sb.toString();

				} catch (Exception e) {
					// On any error the listener is told the search failed and null is returned. The
					// request is aborted so that the shared client's connection is released.
					if (httpget != null) {
						httpget.abort();
					}
					if (mSearchListener != null) {
						mSearchListener.onSearchFailed();
					}
				}
			}
		}

		return result;
	}


}
