/*
 * Search screen that runs music searches, lists the results and queues downloads. onCreate starts
 * and binds DownloadingService, and the UI is built only in onServiceConnected, so the widget
 * fields stay null until the service connects. MusicSearcherHolder fills the list the adapter
 * shows and reports progress through the SearchListener methods, which only post codes to mHandler
 * for the view updates. Row actions come back through ResultAdapter.ItemClickListener, and new
 * downloads from the service are passed on with a count to OnNewDownloadListener.
 */
package com.rallario.mp3searcher.fragment;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallario.downloadermin.Downloader;
import com.rallario.downloadermin.DownloaderManagerListener;
import com.rallario.downloadermin.misc.NetworkMisc;
import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.mp3searcher.core.MusicSearcherHolder;
import com.rallario.mp3searcher.core.SearchListener;
import com.rallario.mp3searcher.custom.ResultAdapter;
import com.rallario.mp3searcher.custom.XListView;
import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.misc.ScaleWidth;
import com.rallario.ringtonebox.service.DownloadingService;

public class SearchListFragment extends Fragment implements SearchListener, XListView.IXListViewListener, ResultAdapter.ItemClickListener, DownloaderManagerListener {

	private static final int LAYOUT_ID = R.layout.fragment_searchlist;
	public static final String ATTR_SEARCH_STRING = "ATTR_SEARCH_STRING";

	private View mainView;

	private MusicSearcherHolder musicSearcherHolder;
	private ImageButton searchButton;
	private ProgressBar progressLoading;

	private ClearableEditText inputSearch;
	private XListView searchResult;
	private ResultAdapter resultAdapter;

	/**
	 * Read from the host activity's intent; when non-empty, initUI searches for it and puts it in
	 * the input box.
	 */
	private String searchString;// 第一次搜索的时候可能会用到

	private DownloadingService.DownloadingServiceBinder downloadingServiceBinder;
	private DownloadingServiceConnection downloadingServiceConnection;
	/**
	 * True only if bindService succeeded, and releaseService unbinds only in that case.
	 */
	private boolean binded;
	private OnNewDownloadListener onNewDownloadListener;

	/**
	 * Search callbacks may come from other threads, so UI updates go through this Handler, with the
	 * SearchListener codes as messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// START shows the spinner, PROCESS and END refresh the list, and END and FAILED hide
			// the spinner.
			switch (msg.what) {
			case SearchListener.START:
				progressLoading.setVisibility(View.VISIBLE);
				break;
			case SearchListener.PROCESS:
				resultAdapter.notifyDataSetChanged();
				checkToShowProgress();
				break;
			case SearchListener.END:
				resultAdapter.notifyDataSetChanged();
				if (progressLoading != null) {
					progressLoading.setVisibility(View.GONE);
				}
				break;
			case SearchListener.FAILED:
				if (progressLoading != null) {
					progressLoading.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	public static SearchListFragment newInstance() {
		SearchListFragment fragment = new SearchListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initService();
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			searchString = intent.getStringExtra(ATTR_SEARCH_STRING);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(LAYOUT_ID, container, false);

		return mainView;
	}

	/**
	 * Back key handling: a running search is stopped and the key is consumed; otherwise, or before
	 * the service has connected and the UI is built, it is passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (musicSearcherHolder != null && !musicSearcherHolder.getIsStop()) {
			musicSearcherHolder.stop();
			progressLoading.setVisibility(View.GONE);

			return true;
		}
		return false;
	}

	public void setListener(OnNewDownloadListener l) {
		this.onNewDownloadListener = l;
	}

	private void initService() {

		Intent intent = new Intent(getActivity(), DownloadingService.class);
		getActivity().startService(intent);
		downloadingServiceConnection = new DownloadingServiceConnection();
		binded = getActivity().bindService(intent, downloadingServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void releaseService() {
		if (binded) {
			getActivity().unbindService(downloadingServiceConnection);
		}
		// The started service outlives the fragment, so it must stop calling back into it.
		if (downloadingServiceBinder != null) {
			downloadingServiceBinder.getDownloaders().removeListener(this);
		}
	}

	public int getDownloadCount() {
		// Returns 0 until the service has connected.
		return downloadingServiceBinder != null ? downloadingServiceBinder.getDownloaders().getDownloaders().size() : 0;
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// The adapter wraps the holder's own music list, so results the holder adds appear at each
		// notifyDataSetChanged.
		musicSearcherHolder = new MusicSearcherHolder(this);
		searchResult = (XListView) mainView.findViewById(R.id.list_search_result);
		resultAdapter = new ResultAdapter(getActivity(), musicSearcherHolder.getMusicList(), this);
		searchResult.setAdapter(resultAdapter);
		searchResult.setXListViewListener(this);
		searchResult.setPullLoadEnable(true);// 表示是否上拉更新
		View v = mainView.findViewById(R.id.list_empty_layout);
		TextView tv = (TextView) mainView.findViewById(R.id.list_empty);
		ScaleWidth.fixBackgroundRepeat(tv);
		ScaleWidth.fixBackgroundRepeat(v);
		tv.setText(R.string.no_audio);
		searchResult.setEmptyView(v);

		progressLoading = (ProgressBar) mainView.findViewById(R.id.progress_loading);
		if (searchString != null && !searchString.equals("")) {
			search(searchString);
		}

		inputSearch = (ClearableEditText) mainView.findViewById(R.id.audio_search);

		searchButton = (ImageButton) mainView.findViewById(R.id.actionbar_search);
		searchButton.setOnClickListener(new OnSearchClickListener());

		if (searchString != null && !searchString.equals("")) {
			inputSearch.setText(searchString);
			inputSearch.showClear(true);
		}

		inputSearch.requestEditTextFocus();
		showInput();

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// An empty text hides the clear button, and any edit closes an expanded row;
					// if either step throws, the text is cleared.
					inputSearch.showClear(!s.toString().equals(""));
					collapseAll();
				} catch (Exception e) {
					TextKeyListener.clear(inputSearch.getText());
					e.printStackTrace();
				}
			}
		});

		inputSearch.getEditText().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int KeyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search and is consumed, and every other
				// event is passed on.
				if (KeyEvent.KEYCODE_ENTER == KeyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					search(inputSearch.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Reports the download count once the view is built, so a listener set after the service
		// connects never gets this call.
		if (onNewDownloadListener != null) {
			onNewDownloadListener.onInitViewDone(getDownloadCount());
		}
	}

	private void showInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputSearch.getEditText(), InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputSearch != null && imm != null && imm.isActive(inputSearch.getEditText())) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing -1 closes the open row without animation; the rows change at their next bind, for
	 * example after a search update.
	 */
	public void collapseAll() {
		resultAdapter.setClickMoreVisiblePosition(-1);
	}

	/**
	 * Any running search is stopped first, so an empty string only stops it. Nothing at all
	 * happens when NetworkMisc.toastIsConnected returns false.
	 */
	public void search(String searchString) {
		if (NetworkMisc.toastIsConnected(getActivity())) {
			musicSearcherHolder.stop();
			if (searchString != null && !searchString.equals("")) {
				musicSearcherHolder.search(searchString);
			}
		}
	}

	@Override
	public void onSearchStart() {
		// The search callbacks only post the matching code, so every view change runs on
		// mHandler's thread.
		mHandler.sendEmptyMessage(SearchListener.START);
	}

	@Override
	public void onSearchProcess() {
		mHandler.sendEmptyMessage(SearchListener.PROCESS);
	}

	@Override
	public void onSearchEnd() {
		mHandler.sendEmptyMessage(SearchListener.END);
	}

	@Override
	public void onSearchFailed() {
		mHandler.sendEmptyMessage(SearchListener.FAILED);
	}

	/**
	 * The spinner shows while a search is running but is hidden once 6 or more results are listed.
	 * For example, 6 items while still searching hides it.
	 */
	private void checkToShowProgress() {
		if (musicSearcherHolder.getIsStop()) {
			progressLoading.setVisibility(View.GONE);
		} else {
			progressLoading.setVisibility(View.VISIBLE);
		}

		if (musicSearcherHolder.getMusicList().size() >= 6) {
			progressLoading.setVisibility(View.GONE);
		}
	}

	// XListView 回调
	@Override
	public void onRefresh() {
		if (NetworkMisc.toastIsConnected(getActivity())) {

			// The work runs 500 ms later on mHandler's thread, and onDone follows searchRefresh
			// right away.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					musicSearcherHolder.searchRefresh();
					onDone();
				}
			}, 500);

		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkMisc.toastIsConnected(getActivity())) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					musicSearcherHolder.searchMore();
					onDone();
				}
			}, 500);

		}
	}

	/**
	 * Shared end of refresh and load-more: it stops the pull indicator, redraws the rows and hides
	 * the spinner.
	 */
	private void onDone() {
		searchResult.stopLoadMore();
		resultAdapter.notifyDataSetChanged();

		progressLoading.setVisibility(View.GONE);
	}

	// ResultAdapter.ItemClickListener 回调
	@Override
	public void onPlayingClick(String audioUrl) {
		// Opens the URL in an app that views audio; a failure, such as no matching app, is printed
		// and ignored.
		try {
			Uri uri = Uri.parse(audioUrl);
			Intent intent = new Intent();
			intent.setDataAndType(uri, "audio/*");
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadClick(String downloadUrl, String fileName, String fileDir) {
		// The download is queued with the system DownloadManager, not DownloadingService. The file
		// goes to DownloadPath.getDefaultFolder() plus fileName, normalized by UrlMisc.checkPath,
		// and the entry shows the file name with the URL as its description.
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(downloadUrl);
		Uri destUri = Uri.parse("file://" + UrlMisc.checkPath(DownloadPath.getDefaultFolder() + "/" + fileName));
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setTitle(fileName);
		request.setDescription(downloadUrl);

		request.setDestinationUri(destUri);

		request.setShowRunningNotification(true);

		downloadManager.enqueue(request);
	}

	@Override
	public void onDownloaderRefresh() {
	}

	@Override
	public void onDownloaderError(Downloader dl) {
	}

	@Override
	public void onDownloaderStart() {
	}

	@Override
	public void onDownloaderComplete(Downloader dl) {
	}

	@Override
	public void onDownloaderMax() {
	}

	@Override
	public void onDownloaderAllStop() {
	}

	@Override
	public void onDownloaderNew() {
		// Passes the service's current download count to the host listener, if one is set.
		if (onNewDownloadListener != null) {
			onNewDownloadListener.onNewDownload(getDownloadCount());
		}
	}

	@Override
	public void onDownloaderDelete() {
	}

	private class DownloadingServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The UI is built only once the binder is held, so getDownloadCount in initUI already
			// sees the service's list.
			downloadingServiceBinder = ((DownloadingService.DownloadingServiceBinder) service);
			downloadingServiceBinder.addListener(SearchListFragment.this);
			{
				initUI();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private class OnSearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			search(inputSearch.getText().toString());
		}
	}

	/**
	 * Host callbacks that receive the current download count after the UI is built and on each new
	 * download.
	 */
	public interface OnNewDownloadListener {
		int NEW_DOWNLOAD = 0;
		int INIT_DOWN = 1;

		void onNewDownload(int count);

		void onInitViewDone(int count);
	}
}
