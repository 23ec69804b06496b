/*
 * Shows the device's audio in swipeable list pages and lets the user search, sort, preview and
 * open files in RingtoneEditActivity. On API 9 and up there are three pages (downloaded, all,
 * history); below that there are two (all, history). onCreate runs initPager, then initUI, which
 * wires AudioInfoList models and their adapters into those pages, and then binds
 * AudioPlayerService. onStart reloads every list through refreshList, which posts REFRESH_FINISHED
 * to scanHandler. Previews go from playingAudio to startPlaying, where a polling thread drives
 * PlayingProgressHandler every 100 ms until stopPlaying or the end of playback. Media-scanner and
 * download-complete receivers, and the volume keys through a seek bar, feed the same UI.
 */
package com.rallario.ringtonebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.custom.doodleappactionbar.DoodleActionBarException;
import com.rallario.custom.doodleappactionbar.DoodleActionBarItemMenu;
import com.rallario.ringtonebox.audiolist.AudioInfoItem;
import com.rallario.ringtonebox.audiolist.AudioInfoList;
import com.rallario.ringtonebox.audiolist.AudioInfoScanner;
import com.rallario.ringtonebox.custom.AudioInfoListAdapter;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.custom.DoodleActionBarRingtoneItem;
import com.rallario.ringtonebox.custom.PopupInternetGuide;
import com.rallario.ringtonebox.dialog.AboutDialog;
import com.rallario.ringtonebox.dialog.LoadingAudioDialog;
import com.rallario.ringtonebox.misc.D;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.misc.ScaleWidth;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.rallario.ringtonebox.service.AudioPlayerService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives taps from the custom action bar items (callbackMethod), from the popup menu
 * (onMenuItemClick) and scan completion from AudioInfoScanner (onScanDone), plus touches and
 * clicks used to hide the keyboard.
 */
public class RingtoneBoxActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		DoodleActionBarRingtoneItem.OnClickCallBackInterface, DoodleActionBarItemMenu.OnDoodleMenuItemClickListener,
		AudioInfoScanner.OnScanDoneCallBackInterface {
	/**
	 * Request code passed on every launch of RingtoneEditActivity, whether recording or editing an
	 * existing file.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	/**
	 * Backs the "all" page.
	 */
	private AudioInfoList audioInfoList;
	private View actionbarLayout;
	private View actionbarSearchLayout;
	private AudioInfoListAdapter audioInfoListAdapter;
	private ListView audioInfoListView;

	/**
	 * Created on every API level, so methods can call it unconditionally even when no downloaded
	 * page or ListView exists.
	 */
	private AudioInfoList audioDownloadedList;
	private AudioInfoListAdapter audioDownloadedListAdapter;
	private ListView audioDownloadedListView;

	private AudioInfoList audioHistoryList;
	private AudioInfoListAdapter audioHistoryListAdapter;
	private ListView audioHistoryListView;

	private ClearableEditText inputSearch;
	private PopupInternetGuide popupInternetGuide;

	private DoodleActionBar doodleActionBar;

	/**
	 * Shown by refreshList and dismissed only when scanHandler handles REFRESH_FINISHED.
	 */
	private LoadingAudioDialog loadingAudio;
	private LayoutInflater mInflater;
	private ViewPager audioListPager;
	/**
	 * Root views of the pager pages, in the same order as the titles in AudioListPagerAdapter;
	 * initPager fills it and initUI looks the ListViews up by index.
	 */
	private List<View> mListViews;
	/**
	 * Initial page index. The field initializer runs before onCreate; with three pages, 1 selects
	 * "all", and with two pages, 0 selects "all". onCreate resets it to 0 when the OPEN_DOWNLOADED
	 * extra is true.
	 */
	private int currentItem = largeThan9()?1:0;
	private DownloadReceiver downloadReceiver;
	private ScanSdFilesReceiver scanReceiver;

	public static final String AUDIO_FILE_PATH = "AUDIO_FILE_PATH";
	public static final String AUDIO_FILE_TITLE = "AUDIO_FILE_TITLE";
	public static final String AUDIO_FILE_DURATION = "AUDIO_FILE_DURATION";
	/**
	 * Boolean intent extra read in onCreate to open on page 0 instead of the default page.
	 */
	public static final String OPEN_DOWNLOADED = "OPEN_DOWNLOADED";

	/**
	 * Result of bindService; unbindService is called only when binding succeeded.
	 */
	private boolean binded;
	private AudioPlayerServiceConnection audioPlayerServiceConnection;
	private AudioListPagerAdapter audioListPagerAdapter;
	private AudioOnPageChangeListener audioOnPageChangeListener;

	/**
	 * Set to true by doScanner and cleared when its scan starts or a media-scanner-started
	 * broadcast arrives; the 10-second timer checks it to decide whether to report a timeout.
	 */
	private boolean isClickScan = false;

	private PlayingProgressHandler mPlayingProgressHandler = null;
	private CheckPlayingStateThread mCheckPlayingStateThread = null;
	/**
	 * Stays null until onServiceConnected runs, so every playback call checks it first.
	 */
	private AudioPlayerService.AudioPlayerServiceBinder audioPlayerServiceBinder;

	private AudioManager mAudioManager;

	private SeekBar mSeekBarVolume;

	private View volumeLayout;

	/**
	 * One listener per list, kept so notifyScroller can reset all their visible flags at once.
	 */
	private ArrayList<ListScrollListener> listScrollListeners;

	private TextView listTips;
	/**
	 * Generation counter for the volume overlay; only the timer that captured the latest value may
	 * hide it.
	 */
	private int indexToDismiss = 0;

	private AdView adView;
	
	/**
	 * SharedPreferences file name and key read by showAds to detect the first launch.
	 */
	static String packageName = "com.rallario.ringtonebox" ;
	static String key = "first";
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_box);
		Intent intent = getIntent();

		if(intent.getBooleanExtra(OPEN_DOWNLOADED, false))
			currentItem = 0;

		// Order matters: initUI reads mAudioManager for the seek bar and looks up ListViews in
		// mListViews, so initVolumeManager and initPager must run first.
		initVolumeManager();
		initPager();
		initUI();
		initService();

		DoodleHelper.onDoodleCreate(this);
        // Ads are set up only when DoodleHelper.IsHigherThan23 returns true. The banner and the
        // interstitial each catch their own exceptions, so an ad failure cannot abort onCreate.
        if(DoodleHelper.IsHigherThan23()){
            try {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		// The banner's parent is made visible only in onAdLoaded; a failed load leaves its
		// visibility unchanged.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.adView_parent);
		layout.addView(adView, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

			adView.setAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					layout.setVisibility(View.VISIBLE);
				}
			});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
            }catch(Exception e){
                e.printStackTrace();
            }
			
			try{
				// The interstitial is requested only when showAds returns true, which means never
				// on the first launch, and it is shown as soon as it loads.
				if(showAds()){
					final InterstitialAd interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
					interstitialAd.setAdListener(new AdListener(){
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							interstitialAd.show();
						}
					});
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
}
	
	/**
	 * Returns false the first time it is ever called and stores the key as true, so every later
	 * call returns true. commit writes synchronously, so the flag is saved before the method
	 * returns.
	 */
	private boolean showAds (){
		SharedPreferences sp = getSharedPreferences(packageName, MODE_PRIVATE);
		boolean sign = sp.getBoolean(key, false);
		if(!sign){			
			sp.edit().putBoolean(key, true).commit();
			return false;
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible again, for example on return from the
		// editor, so the lists pick up new or changed files.
		refreshList();
		DoodleHelper.onDoodleStart(this,DoodleFlurry.FLURRY_ID);		
		FlurryAgent.logEvent(DoodleFlurry.slct_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview so audio does not keep playing while the activity is in the
		// background.
		stopPlaying();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DoodleHelper.onDoodleStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listTips was added straight to the WindowManager in initTextTips rather than to the
		// layout, so it has to be removed explicitly here.
		unregisterReceiver();
		releaseService();
		getWindowManager().removeView(listTips);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the soft keyboard and the floating letter tip, whose position may no longer fit
		// the new configuration.
		hideInput();
		hideTips();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves search mode when the search bar is showing (the normal bar is GONE) instead
		// of finishing the activity. Volume keys are consumed and routed through the seek bar so
		// the overlay appears. Every other key goes to super, and returning true marks the key as
		// handled.
		boolean customKeyDown = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && actionbarLayout.getVisibility() == View.GONE){
			backSearch();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			setVolumeProgressByKey(false);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			setVolumeProgressByKey(true);
		}else {
			customKeyDown = super.onKeyDown(keyCode, event);
		}
		return customKeyDown;
	}

	/**
	 * Clearing the text fires the TextWatcher with an empty string, which resets all three filters
	 * to show every item before the bar swaps back.
	 */
	private void backSearch() {
		if(inputSearch != null){
			hideInput();
			TextKeyListener.clear(inputSearch.getText());
		}
		actionbarLayout.setVisibility(View.VISIBLE);
		actionbarSearchLayout.setVisibility(View.GONE);

		// Slides the normal bar in from the left; for a 720-pixel-wide bar it starts at x = -720
		// and eases to 0 over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(-actionbarLayout.getWidth(), 0f, 0f, 0f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		actionbarLayout.startAnimation(anim);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ringtone_box, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_refresh:
			scan();
			break;
		case R.id.menu_guide:
			try {
				Intent i = new Intent();
				i.setClass(this, GuideActivity.class);
				this.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_rate:
			FlurryAgent.logEvent(DoodleFlurry.set_btn_rate);
			showRate();
			break;
		case R.id.menu_about:
			try {
				new AboutDialog(this).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_privacypolicy:
			privacyPolicy();
			break;
		}
		// Always returns false, even for items handled above.
		return false;
	}

	private void scan(){
		try {
			// An empty path from SupportedFile.getSDPath is treated as no card, and only a toast
			// is shown.
			if(!SupportedFile.getSDPath().equals("")) {
				doScanner(SupportedFile.getSDPath());
			}else {
				Toast.makeText(this,R.string.no_sd,Toast.LENGTH_LONG).show();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store listing through a market URI; if no app can handle it,
	 * ActivityNotFoundException is caught and a toast is shown instead.
	 */
	private void showRate(){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.rallario.ringtonebox"));
			startActivity(intent);
		}catch (ActivityNotFoundException anfe){
			Toast.makeText(this, getResources().getString(R.string.device_market), Toast.LENGTH_SHORT).show();
		}
	}

	private void registerReceiver() {
		IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media-scanner broadcasts carry a file: data URI, and a filter without a matching data
		// scheme would not match them. The download-complete action carries no data, so it gets
		// its own filter.
		scanFilter.addDataScheme("file");
		// Each receiver is registered once, on the first resume, and unregistered in onDestroy.
		if (scanReceiver == null) {
			scanReceiver = new ScanSdFilesReceiver();
			registerReceiver(scanReceiver, scanFilter);
		}

		IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver();
			registerReceiver(downloadReceiver, downloadFilter);
		}
	}

	/**
	 * what codes handled by scanHandler; SCAN_STARTED is received but does nothing.
	 */
	public static final int SCAN_STARTED = 0;
	public static final int SCAN_FINISHED = 1;
	public static final int REFRESH_FINISHED = 2;
	public static final int SCAN_TIMEOUT = 3;
	public static final int DOWNLOAD_DONE = 5;

	/**
	 * Created while the activity is constructed on the main thread, so messages from the Timer
	 * thread and the receivers are handled on the UI thread.
	 */
	private Handler scanHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SCAN_STARTED:
				break;
			case SCAN_FINISHED:
				onScanDone();
				Toast.makeText(RingtoneBoxActivity.this, R.string.scan_done,Toast.LENGTH_LONG).show();
				break;
			// Redraws each adapter from its freshly reloaded list; the history ListView also gets
			// its adapter set again.
			case REFRESH_FINISHED:
				if(audioDownloadedList != null){
					audioDownloadedListAdapter.notifyDataSetChangedWithRefresh();
				}
				if(audioInfoList != null){
					audioInfoListAdapter.notifyDataSetChangedWithRefresh();
				}
				if(audioHistoryList != null){
					audioHistoryListView.setAdapter(audioHistoryListAdapter);
					audioHistoryListAdapter.notifyDataSetChangedWithRefresh();
				}
				// Reapplies the current search text to all three adapters so a refresh does not
				// discard an active filter.
				if(inputSearch != null && (inputSearch.getText() != null || !inputSearch.getText().equals(""))){
					audioDownloadedListAdapter.getFilter().filter(inputSearch.getText().toString());
					audioInfoListAdapter.getFilter().filter(inputSearch.getText().toString());
					audioHistoryListAdapter.getFilter().filter(inputSearch.getText().toString());
				}
				// Closes the dialog that refreshList opened.
				loadingAudio.dismiss();
				break;
			case SCAN_TIMEOUT:
				Toast.makeText(RingtoneBoxActivity.this, R.string.scan_time_out,Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_DONE:
				refreshList();
				break;
			}
		}
	};

	/**
	 * Asks the media scanner to scan the path through a MediaScannerConnection, since apps may not
	 * send ACTION_MEDIA_MOUNTED; the end of the scan posts SCAN_FINISHED. If the scan has not
	 * started and cleared isClickScan within 10,000 ms, the timer posts SCAN_TIMEOUT through
	 * scanHandler, because it runs on its own thread.
	 */
	public void doScanner(final String filePath) {
		final MediaScannerConnection[] scanner = new MediaScannerConnection[1];
		scanner[0] = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				scanner[0].scanFile(filePath, null);
				isClickScan = false;
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				scanner[0].disconnect();
				scanHandler.sendEmptyMessage(SCAN_FINISHED);
			}
		});
		Toast.makeText(this,R.string.scan_start,Toast.LENGTH_LONG).show();
		isClickScan = true;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isClickScan){
					Message msg = new Message();
					msg.what = SCAN_TIMEOUT;
					scanHandler.sendMessage(msg);
				}
			}

		}, 10000);
		scanner[0].connect();
	}

	private void initVolumeManager(){
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}

	private void unregisterReceiver() {
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed. The binder arrives asynchronously in
	 * onServiceConnected, so playback requested before then does nothing.
	 */
	private void initService() {
		Intent intent = new Intent(this, AudioPlayerService.class);
		this.audioPlayerServiceConnection = new AudioPlayerServiceConnection();
		binded = bindService(intent, audioPlayerServiceConnection, BIND_AUTO_CREATE);
	}

	private void releaseService() {
		if (binded)
			unbindService(audioPlayerServiceConnection);
	}

	/**
	 * Page mapping depends on the API level. With three pages, downloaded is 0, all is 1 and
	 * history is 2. With two pages, all is 0 and history is 1, and audioDownloadedListView stays
	 * null. The last adapter argument is its type, which PlayingProgressHandler maps back to a
	 * ListView.
	 */
	private void initUI(){

		actionbarLayout = findViewById(R.id.actionbar);
		actionbarSearchLayout = findViewById(R.id.actionbar_search_layout);

		audioDownloadedList = new AudioInfoList(this, AudioInfoList.TYPE_DOWNLOADED);
		audioDownloadedListAdapter = new AudioInfoListAdapter(this, getApplicationContext(),
				R.layout.audioinfo_item, audioDownloadedList.audioInfoList,AudioInfoListAdapter.TYPE_DOWNLOADED);

		audioInfoList = new AudioInfoList(this, AudioInfoList.TYPE_ALL);
		audioInfoListAdapter = new AudioInfoListAdapter(this, getApplicationContext(), R.layout.audioinfo_item,
				audioInfoList.audioInfoList,AudioInfoListAdapter.TYPE_ALL);

		audioHistoryList = new AudioInfoList(this, AudioInfoList.TYPE_HISTORY);
		audioHistoryListAdapter = new AudioInfoListAdapter(this, getApplicationContext(), R.layout.audioinfo_item,
				audioHistoryList.audioInfoList,AudioInfoListAdapter.TYPE_HISTORY);

		if(largeThan9()) {
			audioDownloadedListView = (ListView) mListViews.get(0).findViewById(R.id.audio_info_listview);
			audioDownloadedListView.setAdapter(audioDownloadedListAdapter);
			setEmptyView(audioDownloadedListView, mListViews.get(0));
			audioInfoListView = (ListView) mListViews.get(1).findViewById(R.id.audio_info_listview);
			audioInfoListView.setAdapter(audioInfoListAdapter);
			setEmptyView(audioInfoListView, mListViews.get(1));
			audioHistoryListView = (ListView) mListViews.get(2).findViewById(R.id.audio_info_listview);
			audioHistoryListView.setAdapter(audioHistoryListAdapter);
			setEmptyView(audioHistoryListView, mListViews.get(2));
		}else{
			audioInfoListView = (ListView) mListViews.get(0).findViewById(R.id.audio_info_listview);
			audioInfoListView.setAdapter(audioInfoListAdapter);
			setEmptyView(audioInfoListView, mListViews.get(0));
			audioHistoryListView = (ListView) mListViews.get(1).findViewById(R.id.audio_info_listview);
			audioHistoryListView.setAdapter(audioHistoryListAdapter);
			setEmptyView(audioHistoryListView, mListViews.get(1));
		}

		// Must exist before onStart calls refreshList.
		loadingAudio = new LoadingAudioDialog(this, R.style.CustomLoadingDialog);

		try{
			// The second argument of each DoodleActionBarRingtoneItem is the itemID that
			// callbackMethod switches on. The internet button
			// appears only on API 9 and up. On API 14 and up the popup menu, which also offers
			// record, replaces the record button.
			doodleActionBar = (DoodleActionBar)findViewById(R.id.actionbar);

			DoodleActionBarRingtoneItem doodleActionBarRecordItem = new DoodleActionBarRingtoneItem(
					R.drawable.actionbar_record_selector, DoodleActionBarRingtoneItem.RECORD,this);
			DoodleActionBarRingtoneItem doodleActionBarSearchItem = new DoodleActionBarRingtoneItem(
					R.drawable.actionbar_search_selector, DoodleActionBarRingtoneItem.SEARCH,this);
			if(largeThan9()) {
				DoodleActionBarRingtoneItem doodleActionBarInternetItem = new DoodleActionBarRingtoneItem(
						R.drawable.actionbar_internet_selector, DoodleActionBarRingtoneItem.INTERNET, this);
				doodleActionBar.addActionItem(doodleActionBarInternetItem);
			}
			DoodleActionBarItemMenu doodleActionBarMenItem = new DoodleActionBarItemMenu(
					this, R.drawable.actionbar_menu_selector,R.layout.actionbar_ringtone_box_menu, this);

			doodleActionBar.addActionItem(doodleActionBarSearchItem);

			if(largeThan14())
				doodleActionBar.addActionItem(doodleActionBarMenItem);
			else
				doodleActionBar.addActionItem(doodleActionBarRecordItem);

		}catch (DoodleActionBarException e) {
			e.printStackTrace();
		}
		// The root gets a click listener and each direct child a touch listener, so a tap anywhere
		// outside the search field hides the keyboard.
		ViewGroup vg = (ViewGroup) findViewById(R.id.activity_ringtone_layout);
		vg.setOnClickListener(this);
		for (int i = 0; i < vg.getChildCount(); i++) {
			vg.getChildAt(i).setOnTouchListener(this);
		}

		// audioDownloadedListView exists only on API 9 and up, so it is skipped otherwise.
		if(largeThan9())
			setFastScroll(audioDownloadedListView);
		setFastScroll(audioInfoListView);
		setFastScroll(audioHistoryListView);

		// Creates the tip view before the scroll listeners that write to it; onScroll also
		// recreates it if it is null.
		initTextTips();
		listScrollListeners = new ArrayList<ListScrollListener>();
		if(largeThan9())
			setScroller(audioDownloadedListView);
		setScroller(audioInfoListView);
		setScroller(audioHistoryListView);

		volumeLayout = findViewById(R.id.volume_layout);

		mSeekBarVolume = (SeekBar)findViewById(R.id.seekbar_volume);
		// The bar's maximum equals the stream's maximum, so progress values match volume steps one
		// to one.
		mSeekBarVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mSeekBarVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The listener is attached after the initial setProgress, so opening the screen does not
		// flash the volume overlay.
		mSeekBarVolume.setOnSeekBarChangeListener(mSeekVolumeListener);

		ImageButton actionbarBack = (ImageButton)actionbarSearchLayout.findViewById(R.id.actionbar_back);
		actionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(DoodleFlurry.slct_btn_search_back);
				backSearch();
			}
		});

		inputSearch = (ClearableEditText)actionbarSearchLayout.findViewById(R.id.audio_search);
		popupInternetGuide = new PopupInternetGuide(RingtoneBoxActivity.this, inputSearch);
		// Each change stops playback and clears expanded and playing rows on all adapters, because
		// filtering moves positions. It then filters all three lists with the same text. On API 9
		// and up, the internet guide popup is shown for non-empty text and dismissed otherwise.
		inputSearch.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
            @Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try{
					stopPlaying();
					audioDownloadedListAdapter.setClickMoreVisiblePosition(-1);
					audioDownloadedListAdapter.setPlayingPosition(-1);
					audioInfoListAdapter.setClickMoreVisiblePosition(-1);
					audioInfoListAdapter.setPlayingPosition(-1);
					audioHistoryListAdapter.setClickMoreVisiblePosition(-1);
					audioHistoryListAdapter.setPlayingPosition(-1);

					audioDownloadedListAdapter.getFilter().filter(s.toString());
					audioInfoListAdapter.getFilter().filter(s.toString());
					audioHistoryListAdapter.getFilter().filter(s.toString());

					if(largeThan9()) {
						if (popupInternetGuide != null && s != null && !s.toString().equals("")) {
							popupInternetGuide.showMenu(s.toString());
						} else if (popupInternetGuide != null) {
							popupInternetGuide.dismiss();
						}
					}
				}catch(Exception e){
					// Any failure clears the query, which runs this watcher again with an empty
					// string.
					TextKeyListener.clear(inputSearch.getText()) ;
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while there is text.
				inputSearch.showClear(!s.toString().equals(""));
			}
		});
	}

	/**
	 * Drives the floating letter tip. visible turns on when the user drags or flings, and onScroll
	 * shows the tip only while it is on.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener{

		public boolean visible;
		private ListView mScrollingListView;

		public ListScrollListener(ListView scrollingListView){
			mScrollingListView = scrollingListView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				visible = true;
			// The tip is hidden when scrolling goes idle or when this listener's list shows its
			// first row.
			if(mScrollingListView.getFirstVisiblePosition() == 0 || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				listTips.setVisibility(View.GONE);
				visible = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			try{
				if(visible){
					if(listTips == null)
						initTextTips();
					// Uses the item near the middle of the visible range: with firstVisibleItem 10
					// and visibleItemCount 8, it reads position 10 - 1 + 4 = 13 and shows the
					// first character of its title. An empty title or out-of-range position
					// throws, the exception is caught, and the tip keeps its old text.
					listTips.setText(((AudioInfoItem)mScrollingListView.getItemAtPosition(firstVisibleItem - 1 + visibleItemCount/2))
							.getAudioTitle().substring(0, 1));
					listTips.setVisibility(View.VISIBLE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers the listener both on the list and in listScrollListeners, so hideTips can reset it
	 * later.
	 */
	private void setScroller(ListView listView){
		ListScrollListener scrollListener = new ListScrollListener(listView);
		listScrollListeners.add(scrollListener);
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * The empty-state text is chosen once at setup, from whether an SD path is found, and is not
	 * updated later.
	 */
	private void setEmptyView(ListView listView,View layoutView){
		View v = layoutView.findViewById(R.id.list_empty_layout);
		TextView tv = (TextView) layoutView.findViewById(R.id.list_empty);
		ScaleWidth.fixBackgroundRepeat(tv);
		ScaleWidth.fixBackgroundRepeat(v);
		if(SupportedFile.getSDPath().equals(""))
			tv.setText(R.string.no_sd);
		else
			tv.setText(R.string.no_audio);
		listView.setEmptyView(v);
	}

	/**
	 * Replaces the fast-scroll thumb by reflection on AbsListView's private mFastScroller and its
	 * mThumbDrawable field. If a field is missing or no fast scroller exists, the exception is
	 * caught and the list keeps its default thumb.
	 */
	private void setFastScroll(ListView listView){
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(listView);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			Drawable drawable1 = getResources().getDrawable(R.drawable.list_tips_scrollbar);
			f.set(o, drawable1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tip is a separate application window that is neither focusable nor touchable, so it
	 * floats over the lists without taking input; onDestroy removes it.
	 */
	private void initTextTips(){
		listTips = (TextView)View.inflate(this, R.layout.list_tips, null);
		listTips.setFocusable(false);
		listTips.setFocusableInTouchMode(false);
		getWindowManager().addView(listTips, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));
	}

	/**
	 * Inflates one identical page layout per list: three on API 9 and up, two below. The title
	 * indicator starts on currentItem.
	 */
	private void initPager() {
		audioListPagerAdapter = new AudioListPagerAdapter();
		audioListPager = (ViewPager) findViewById(R.id.audiolistpager);
		audioListPager.setAdapter(audioListPagerAdapter);
		audioOnPageChangeListener = new AudioOnPageChangeListener();
		audioListPager.setOnPageChangeListener(audioOnPageChangeListener);
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();

		if(largeThan9())
			mListViews.add(mInflater.inflate(R.layout.list_audio_default,null));
		mListViews.add(mInflater.inflate(R.layout.list_audio_default,null));
		mListViews.add(mInflater.inflate(R.layout.list_audio_default,null));
		audioListPager.setOffscreenPageLimit(mListViews.size() - 1);
		TitlePageIndicator titlePageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		titlePageIndicator.setViewPager(audioListPager,currentItem);
		titlePageIndicator.setOnPageChangeListener(audioOnPageChangeListener);
	}

	/**
	 * itemID is the ID given to each DoodleActionBarRingtoneItem in initUI.
	 */
	@Override
	public void callbackMethod(View view,int itemID) {

		switch (itemID) {
		case DoodleActionBarRingtoneItem.RECORD:
			FlurryAgent.logEvent(DoodleFlurry.slct_btn_record);
			try {
				// The "record" URI opens the editor in recording mode; the same launch is used
				// from the popup menu.
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
				intent.putExtra("was_get_content_intent", false);
				intent.setClass(this, RingtoneEditActivity.class);
				startActivityForResult(intent, REQUEST_CODE_EDIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DoodleActionBarRingtoneItem.SEARCH:
			FlurryAgent.logEvent(DoodleFlurry.slct_btn_search);
			actionbarLayout.setVisibility(View.GONE);
			actionbarSearchLayout.setVisibility(View.VISIBLE);

			// Swaps in the search bar, slides it in from the right (from x = bar width to 0 over
			// 500 ms), then focuses the field and shows the keyboard.
			TranslateAnimation anim = new TranslateAnimation(actionbarLayout.getWidth(), 0f, 0f, 0f);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(500);
			actionbarSearchLayout.startAnimation(anim);
			inputSearch.requestEditTextFocus();
			showInput();
			break;
		case DoodleActionBarRingtoneItem.INTERNET:
			FlurryAgent.logEvent(DoodleFlurry.slct_btn_internet);
			Intent searchIntent = new Intent();
			// Opens SearchActivity in a new task.
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			searchIntent.setClass(this, SearchActivity.class);
			this.startActivity(searchIntent);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		 // Keeps the keyboard open only when the tap lands on the search field itself.
		 if(v.getId() != R.id.audio_search){
			 hideInput();
		 }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 if(v.getId() != R.id.audio_search){
			 hideInput();
		 }
		 // Returns false so the touch still reaches the view's normal handling.
		 return false;
	}

	public void showInput(){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(inputSearch.getEditText(), InputMethodManager.SHOW_IMPLICIT);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard only when the search field is the active input target. It uses the
	 * focused view's window token; with no focused view, the exception is caught.
	 */
	public void hideInput(){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputSearch != null && inputMethodManager != null) {
				if(inputMethodManager.isActive(inputSearch.getEditText())){
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The adapter's playing position decides the action: -1 means the tap turned playback off, so
	 * it stops; any other value starts playing the given path.
	 */
	public void playingAudio(AudioInfoListAdapter playingAudioInfoListAdapter, String audioPath,
			String audioName) {
		if (playingAudioInfoListAdapter.getPlayingPosition() != -1){
			FlurryAgent.logEvent(DoodleFlurry.slct_item_play,true);
			startPlaying(playingAudioInfoListAdapter, audioPath, audioName);
		}else{
			FlurryAgent.logEvent(DoodleFlurry.slct_item_play,false);
			stopPlaying();
		}
	}

	/**
	 * Collapses every expanded row and stops any preview first. The editor opens only when
	 * SupportedFile.isEditable accepts the path and duration.
	 */
	public void startEditActivity(String audioPath, String audioTitle, float audioDuration){
		audioDownloadedListAdapter.setClickMoreVisiblePosition(-1);
		audioInfoListAdapter.setClickMoreVisiblePosition(-1);
		audioHistoryListAdapter.setClickMoreVisiblePosition(-1);
		stopPlaying();
		if (SupportedFile.isEditable(this, audioPath, audioDuration)) {
			// Go to edit screen
			try {
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(audioPath));
				intent.putExtra("was_get_content_intent", false);
				intent.setClass(this, RingtoneEditActivity.class);
				startActivityForResult(intent,REQUEST_CODE_EDIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps progress onto the music stream: max * progress / bar max. With a stream max of 15 and
	 * progress 7, that gives 15 * 7 / 15 = 7. Flag 0 shows no system volume UI. Every change,
	 * including programmatic ones from the volume keys, shows the overlay.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekVolumeListener= new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress
					/seekBar.getMax(),0);
			showVolume();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * Posts what 0 to mPlayingProgressHandler every interval until runningState is cleared, then
	 * posts what 1 once, unless startPlaying has replaced this thread, so that an old thread does
	 * not reset the new playing row or stop the new thread.
	 */
	private class CheckPlayingStateThread extends Thread {
		/** 间隔多久检测一次 */
		private int milliseconds;
		/** 检测播放状态的开关 */
		public boolean runningState = true;

		public CheckPlayingStateThread(int milliseconds) {
			this.milliseconds = milliseconds;
		}

		@Override
		public void run() {
			while (runningState) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop keeps running until
					// runningState is false.
					e.printStackTrace();
				}
				if (mPlayingProgressHandler == null)
					break;
				mPlayingProgressHandler.sendEmptyMessage(0);
			}

			if (mPlayingProgressHandler != null && mCheckPlayingStateThread == this)
				mPlayingProgressHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Binds a new progress handler to the adapter whose row is playing. If the service is not yet
	 * connected, nothing plays, and the first poll finds it not playing and resets the row. The
	 * previous polling thread is told to stop before a new one polls every 100 ms.
	 */
	private void startPlaying(AudioInfoListAdapter mAudioInfoListAdapter, String audioPath, String audioTitle){
		if (mPlayingProgressHandler != null)
			mPlayingProgressHandler = null;
		mPlayingProgressHandler = new PlayingProgressHandler(mAudioInfoListAdapter);

		if(audioPlayerServiceBinder != null){
			audioPlayerServiceBinder.initPlayer(audioPath, audioTitle);
			audioPlayerServiceBinder.startPlayer();
		}

		// stop thread if it is running
		if (mCheckPlayingStateThread != null) {
			mCheckPlayingStateThread.runningState = false;
			mCheckPlayingStateThread = null;
		}
		mCheckPlayingStateThread = new CheckPlayingStateThread(100);
		mCheckPlayingStateThread.start();
	}

	/**
	 * Clears playing state on all three adapters, stops the polling thread and releases the
	 * player. The thread then posts what 1, which resets the playing row in the handler's adapter.
	 */
	public void stopPlaying() {
		audioDownloadedListAdapter.setPlayingState(-1);
		audioInfoListAdapter.setPlayingState(-1);
		audioHistoryListAdapter.setPlayingState(-1);
		if (mCheckPlayingStateThread != null) {
			mCheckPlayingStateThread.runningState = false;
		}

		if(audioPlayerServiceBinder != null){
			audioPlayerServiceBinder.releasePlayer();
		}

	}

	/**
	 * Updates one adapter's playing row. what 0 is a progress tick; what 1 is the thread's final
	 * message and resets the row.
	 */
	private class PlayingProgressHandler extends Handler {
		private AudioInfoListAdapter mAudioInfoListAdapter;

		public PlayingProgressHandler(AudioInfoListAdapter audioInfoListAdapter) {
			this.mAudioInfoListAdapter = audioInfoListAdapter;
		}

		@Override
		public void handleMessage(Message msg) {
			ListView tmpAudioInfoListView = null;
			switch (msg.what) {
			case 0:
				if(audioPlayerServiceBinder != null && audioPlayerServiceBinder.getIsPlaying()){
					// Position and duration are in milliseconds. At 30,000 of 120,000, the row
					// shows 30 seconds and progress 1000 * 30000 / 120000 = 250 out of 1000. A
					// zero duration gives 0 instead of dividing by zero.
					int playPosition = audioPlayerServiceBinder.getCurrentPosition();
					int mMax = audioPlayerServiceBinder.getDuration();
					int sMax = 1000;
					mAudioInfoListAdapter.setAudioCurrentPosition(playPosition / 1000);
					mAudioInfoListAdapter.setPlayingProgress((mMax == 0) ? 0 : sMax * playPosition / mMax);
				}else {
					mAudioInfoListAdapter.setPlayingPosition(-1);
					mAudioInfoListAdapter.setAudioCurrentPosition(-1);
					mAudioInfoListAdapter.setPlayingProgress(0);
					if (mCheckPlayingStateThread != null) {
						mCheckPlayingStateThread.runningState = false;
					}
				}
				break;
			case 1:
				mAudioInfoListAdapter.setPlayingPosition(-1);
				mAudioInfoListAdapter.setAudioCurrentPosition(-1);
				mAudioInfoListAdapter.setPlayingProgress(0);
				if (mCheckPlayingStateThread != null) {
					mCheckPlayingStateThread.runningState = false;
				}
				break;
			}
			// While a row is playing, only that row's visible view is updated instead of rebinding
			// the whole list every 100 ms. Otherwise notifyDataSetChanged redraws the rows in
			// their idle state.
			int playingPosition = mAudioInfoListAdapter.getPlayingPosition();
			if (playingPosition != -1) {
				switch(mAudioInfoListAdapter.getType()){
				case AudioInfoListAdapter.TYPE_ALL:tmpAudioInfoListView = audioInfoListView;break;
				case AudioInfoListAdapter.TYPE_HISTORY:tmpAudioInfoListView = audioHistoryListView;break;
				case AudioInfoListAdapter.TYPE_DOWNLOADED:tmpAudioInfoListView = audioDownloadedListView;break;
				}
				if(tmpAudioInfoListView != null){
					int firstVisible = tmpAudioInfoListView.getFirstVisiblePosition();
					int lastVisible = tmpAudioInfoListView.getLastVisiblePosition();
					View v = null;
					if(firstVisible <= playingPosition && playingPosition <= lastVisible) {
						// Row views are indexed from the first visible row: a playing position of
						// 12 with first visible 9 gives child 3.
						v = tmpAudioInfoListView.getChildAt(playingPosition - firstVisible);
					}
					if (v != null && v.isShown()) {
						TextView audioDuration = (TextView) v.findViewById(R.id.audio_duration);
						ProgressBar audioPlayProgressBar = (ProgressBar) v.findViewById(R.id.play_audio_progress);
						audioDuration.setText(ScaleString.scaleAudioTime(
								mAudioInfoListAdapter.getAudioCurrentPosition(), false));
						audioPlayProgressBar.setProgress(mAudioInfoListAdapter.getPlayingProgress());
					}
				}
			} else {
				mAudioInfoListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Stores the binder when the bound service connects; it is the only link the activity uses to
	 * control playback.
	 */
	public class AudioPlayerServiceConnection implements ServiceConnection {

		public AudioPlayerServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioPlayerServiceBinder = (AudioPlayerService.AudioPlayerServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	/**
	 * Reloads each existing list from its source and redraws its adapter. It runs from the scanner
	 * callback and from SCAN_FINISHED.
	 */
	@Override
	public void onScanDone() {
		if(audioDownloadedList != null){
			audioDownloadedList.refreshAudioInfo();
			audioDownloadedListAdapter.notifyDataSetChangedWithRefresh();
		}
		if(audioInfoList != null){
			audioInfoList.refreshAudioInfo();
			audioInfoListAdapter.notifyDataSetChangedWithRefresh();
		}
		if(audioHistoryList != null){
			audioHistoryList.refreshAudioInfo();
			audioHistoryListAdapter.notifyDataSetChangedWithRefresh();
		}
	}

	/**
	 * Shows the loading dialog and reloads all three lists synchronously. The adapter update and
	 * the dialog dismissal are posted as REFRESH_FINISHED, even after an exception, so the dialog
	 * always closes. An exception in an early list skips the later ones.
	 */
	public void refreshList(){
		loadingAudio.show();
		try{
			audioDownloadedList.refreshAudioInfo();
			audioInfoList.refreshAudioInfo();
			audioHistoryList.refreshAudioInfo();
			scanHandler.sendEmptyMessage(REFRESH_FINISHED);
		}catch(Exception e){
			e.printStackTrace();
			scanHandler.sendEmptyMessage(REFRESH_FINISHED);
		}
	}


	/**
	 * Pages are the views inflated in advance in mListViews. Each view is added to the pager and
	 * returned as its own key, so isViewFromObject is an identity check. The titles use the same
	 * API check as initPager, so both arrays have the same length.
	 */
	private class AudioListPagerAdapter extends PagerAdapter implements IconPagerAdapter{

		private String[] mTitles;

		public AudioListPagerAdapter() {
			if(largeThan9()) {
				mTitles = new String[]{
						getResources().getString(R.string.view_pager_downloaded),
						getResources().getString(R.string.view_pager_all),
						getResources().getString(R.string.view_pager_history)
				};
			}else{
				mTitles = new String[]{
						getResources().getString(R.string.view_pager_all),
						getResources().getString(R.string.view_pager_history)
				};
			}
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {

			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so the pager restores nothing from this adapter.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getIconResId(int index) {
			// No page uses an icon.
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
	}

	/**
	 * Any page movement hides the letter tip, so a tip from one list never stays over another
	 * page.
	 */
	private class AudioOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			hideTips();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			hideTips();
		}

		@Override
		public void onPageSelected(int arg0) {
			// Hides the tip without resetting the listeners' visible flags, unlike hideTips.
			if(listTips != null && listTips.getVisibility() == View.VISIBLE)
				listTips.setVisibility(View.GONE);
		}

	}

	/**
	 * Each call bumps indexToDismiss, and its TimerTask captures the new value. After 1000 ms the
	 * task posts that value, and the handler hides the overlay only if no later call has bumped
	 * the counter. Calls at 0 s and 0.5 s capture 1 and 2: message 1 at 1.0 s is ignored, and
	 * message 2 at 1.5 s hides the overlay.
	 */
	private void showVolume(){
		volumeLayout.setVisibility(View.VISIBLE);
		Timer timer = new Timer();
		indexToDismiss ++;
		timer.schedule(new TimerTask() {
			private int index = indexToDismiss;
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = index;
				dismissVolumeHandler.sendMessage(msg);
			}

		}, 1000);
	}

	/**
	 * Created on the main thread, so the Timer thread's messages change visibility on the UI
	 * thread.
	 */
	private Handler dismissVolumeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == indexToDismiss)
				volumeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * At 0 or at maximum the bar cannot move further, so setProgress changes nothing and the
	 * listener would not fire; showVolume is called directly so the overlay still appears.
	 * Otherwise the bar moves one step and its listener applies the volume.
	 */
	private void setVolumeProgressByKey(boolean isIncrease){

		if(mAudioManager != null && mSeekBarVolume != null){
			int curr = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(curr == mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					|| curr == 0) {
				showVolume();
			}
			int i = isIncrease ? 1 : -1;
			mSeekBarVolume.setProgress(mSeekBarVolume.getProgress() + i);
		}
	}

	/**
	 * View IDs come from the popup menu layout. Record repeats the action bar's record launch; the
	 * sort items map to the AudioInfoList sort modes.
	 */
	@Override
	public void onMenuItemClick(View view) {
		int viewId = view.getId();
		switch (viewId){
		case R.id.menu_record:
			FlurryAgent.logEvent(DoodleFlurry.slct_btn_record);

			try {
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
				intent.putExtra("was_get_content_intent", false);
				intent.setClass(this, RingtoneEditActivity.class);
				startActivityForResult(intent,REQUEST_CODE_EDIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_sort_music_name:
			sortAs(AudioInfoList.SORT_BY_NAME);
			break;
		case R.id.menu_sort_music_artist:
			sortAs(AudioInfoList.SORT_BY_ARTIST);
			break;
		case R.id.menu_sort_music_album:
			sortAs(AudioInfoList.SORT_BY_ALBUM);
			break;
		case R.id.menu_privacy:
			privacyPolicy();
			break;
		}
	}

	private void privacyPolicy(){
		Uri uri = Uri.parse("http://www.policy-site.example/policy.htm");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}


	/**
	 * Stops playback and clears expanded and playing rows, because sorting moves positions. Then
	 * it sorts all three lists the same way; only album order turns on the album display. Finally
	 * it redraws the adapters.
	 */
	private void sortAs(int sortState){
		stopPlaying();
		audioDownloadedListAdapter.setClickMoreVisiblePosition(-1);
		audioDownloadedListAdapter.setPlayingPosition(-1);
		audioInfoListAdapter.setClickMoreVisiblePosition(-1);
		audioInfoListAdapter.setPlayingPosition(-1);
		audioHistoryListAdapter.setClickMoreVisiblePosition(-1);
		audioHistoryListAdapter.setPlayingPosition(-1);
		switch (sortState){
			case AudioInfoList.SORT_BY_NAME:audioDownloadedList.sortByName();audioInfoList.sortByName();audioHistoryList.sortByName();setIsShowAlbum(false);break;
			case AudioInfoList.SORT_BY_ARTIST:audioDownloadedList.sortByArtist();audioInfoList.sortByArtist();audioHistoryList.sortByArtist();setIsShowAlbum(false);break;
			case AudioInfoList.SORT_BY_ALBUM:audioDownloadedList.sortByAlbum();audioInfoList.sortByAlbum();audioHistoryList.sortByAlbum();setIsShowAlbum(true);break;
		}
		audioDownloadedListAdapter.notifyDataSetChangedWithRefresh();
		audioInfoListAdapter.notifyDataSetChangedWithRefresh();
		audioHistoryListAdapter.notifyDataSetChangedWithRefresh();
	}

	public void setIsShowAlbum(boolean is){
		audioDownloadedListAdapter.setIsShowAlbum(is);
		audioInfoListAdapter.setIsShowAlbum(is);
		audioHistoryListAdapter.setIsShowAlbum(is);
	}

	/**
	 * Lists the file in MediaStore as music by the app, so the Downloaded and History pages show it.
	 */
	static void addToMediaStore(Context context, File downloadFile) {
		long fileSize = downloadFile.length();

		String mimeType = "audio/mpeg";
		String artist = "" + context.getResources().getText(R.string.app_name);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, downloadFile.getPath());
		values.put(MediaStore.MediaColumns.TITLE, downloadFile.getName());
		values.put(MediaStore.MediaColumns.SIZE, fileSize);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);

		// getContentUriForPath picks the internal or external audio table from
		// the file's path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(downloadFile.getPath());
		D.log(uri.toString());
		Uri newUri = context.getContentResolver().insert(uri, values);
		D.log(newUri.toString());
	}

	/**
	 * When a download completes, it looks up the download by ID. If the status is successful, it
	 * registers the file in MediaStore as music, then posts DOWNLOAD_DONE so refreshList shows it.
	 * The MIME type is always "audio/mpeg" and the artist is always the app name; the file name
	 * becomes the title.
	 */
	@SuppressLint("NewApi")
    private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long reference = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				DownloadManager.Query downloadQuery = new DownloadManager.Query();

				downloadQuery.setFilterById(reference);

				Cursor downloadCursor = null;
				try {
					downloadCursor = downloadManager.query(downloadQuery);
					// An ID with no matching row leaves the cursor empty and the broadcast is
					// ignored.
					if (downloadCursor.moveToFirst()) {
						int statusIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = downloadCursor.getInt(statusIndex);
						if(status == DownloadManager.STATUS_SUCCESSFUL){
							int fileNameIndex = downloadCursor
									.getColumnIndex(DownloadManager.COLUMN_TITLE);
							int fileUriIndex = downloadCursor
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
							String fileName = downloadCursor
									.getString(fileNameIndex);
							String fileUriStr = downloadCursor
									.getString(fileUriIndex);
							D.log("fileUriStr:" + fileUriStr);
							D.log("fileName:" + fileName);
							Uri fileUri = Uri.parse(fileUriStr);

							File downloadFile = new File(fileUri.getPath());
							D.log("downloadFile.getPath():" + downloadFile.getPath());
							addToMediaStore(RingtoneBoxActivity.this, downloadFile);
							scanHandler.sendEmptyMessage(DOWNLOAD_DONE);
						}
					}
				} catch (Exception e) {
					// Any failure, such as a missing local URI, is logged and nothing is inserted.
					// The cursor is still closed in finally.
					e.printStackTrace();
				}finally{
					if (downloadCursor != null && !downloadCursor.isClosed())
						downloadCursor.close();
				}
			}
		}
	}
	/**
	 * Reacts to the system's scanner broadcasts, which doScanner's own scans do not send.
	 */
	private class ScanSdFilesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				// The scanner has started, so the pending 10-second timer no longer reports a
				// timeout.
				isClickScan = false;
				scanHandler.sendEmptyMessage(SCAN_STARTED);
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				scanHandler.sendEmptyMessage(SCAN_FINISHED);
			}
		}
	}

	/**
	 * Also resets every listener's visible flag, so onScroll does not show the tip again until the
	 * next drag or fling.
	 */
	private void hideTips(){
		if(listTips != null && listTips.getVisibility() == View.VISIBLE) {
			listTips.setVisibility(View.GONE);
			notifyScroller();
		}
	}

	private void notifyScroller(){
		for(ListScrollListener l : listScrollListeners){
			l.visible = false;
		}
	}

	/**
	 * API 14 (Ice Cream Sandwich) and up gets the popup menu button instead of the record button.
	 */
	@SuppressLint("NewApi")
    private static boolean largeThan14(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	/**
	 * API 9 (Gingerbread) and up gets the downloaded page, the internet button and the internet
	 * guide popup.
	 */
	private static boolean largeThan9(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
