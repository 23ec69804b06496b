/*
 * Wraps one SearchMonitor, hands it the listener at construction and forwards every search,
 * paging, stop and list call to it unchanged.
 */
package com.rallario.mp3searcher.core;

import java.util.List;

public class MusicSearcherHolder {

	private  SearchMonitor searcher = new SearchMonitor();

	/**
	 * setListener also fires onSearchEnd right away, during this constructor.
	 */
	public MusicSearcherHolder(SearchListener searchListener){
		searcher.setListener(searchListener);
	}
	public List<MusicItem> getMusicList(){
		return searcher.getMusicList();
	}
	public void search(String searchString) {
		searcher.search(searchString);
		
	}
	public void searchRefresh(){
		searcher.searchRefresh();
	}
	public void searchMore() {
		searcher.searchMore();
		
	}
	public void stop() {
		searcher.stop();
		
	}
	public boolean getIsStop() {
		return searcher.getIsStop();
	}
}
