/*
 * Hosts the search list fragment under a custom action bar and sends back navigation to the main
 * screen. onCreate wires the back icons, then installs a SearchListFragment with this activity as
 * its listener. The fragment's onNewDownload and onInitViewDone callbacks post NEW_DOWNLOAD or
 * INIT_DOWN to mHandler, which handles them on the main thread. Key presses go to the fragment
 * first, and only keys it does not handle reach this activity's own back or default handling.
 */
package com.rallario.ringtonebox;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.mp3searcher.fragment.SearchListFragment;
import com.rallario.ringtonebox.custom.DoodleActionBarRingtoneItem;
import com.flurry.android.FlurryAgent;

public class SearchActivity extends  FragmentActivity implements DoodleActionBarRingtoneItem.OnClickCallBackInterface,
		SearchListFragment.OnNewDownloadListener{
	
	private DoodleActionBar doodleActionBar;
	
	/**
	 * Created in initUI during onCreate; onKeyDown calls into it, so it has to exist before any
	 * key event arrives.
	 */
	private SearchListFragment mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initActionbar();
		initUI();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		showCount();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so a key the fragment consumes is reported as handled.
		boolean re = true;
		
		if( !mContent.onKeyDown(keyCode, event) ){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBack();
				re = true;
			} else {
				re = super.onKeyDown(keyCode, event);
			}
		}
		return re;
	}
	
	private void initActionbar() {
		// Any exception, such as a missing back icon, is printed and leaves the back icons
		// unwired.
		try {
			doodleActionBar = (DoodleActionBar) findViewById(R.id.actionbar);
			ImageButton backButton 	= (ImageButton) doodleActionBar.findViewById(R.id.actionbar_icon);
			ImageButton backIButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_i);
			
			backButton.setOnClickListener(mBackButtonListener);
			backIButton.setOnClickListener(mBackButtonListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initUI() {
		mContent = new SearchListFragment();
		mContent.setListener(this);
		
		// replace drops whatever fragment sits in main_fragment, so a recreated activity ends up
		// showing the fresh fragment made here.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, mContent)
				.commit();		
	}
	
	private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View sender) {
			onBack();
		}
	};
	
	private void onBack() {
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, RingtoneBoxActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
		}
	}


	@Override
	public void callbackMethod(View view, int itemId) {
		switch (itemId) {
		// Only DOWNLOADING is handled; other ids do nothing.
		case DoodleActionBarRingtoneItem.DOWNLOADING:
			FlurryAgent.logEvent(DoodleFlurry.search_btn_downloading);
			
			Intent searchIntent = new Intent();
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			searchIntent.setClass(this, DownloadingActivity.class);
			startActivity(searchIntent);
			break;
		}
		
	}
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it binds to
	 * the main looper and fragment callbacks reach the UI there.
	 */
	private Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		     super.handleMessage(msg);
		     switch (msg.what) {
		     case NEW_DOWNLOAD:
		    	// NEW_DOWNLOAD shows the count and a toast; INIT_DOWN only reaches the showCount
		    	// after the switch.
		    	showCount();
		    	
		    	Toast.makeText(SearchActivity.this, R.string.downloading_new, Toast.LENGTH_SHORT).show();

		    	
		    	break;
		     }
		     showCount();
		 }
		};

	@Override
	public void onNewDownload(int count) {
		// The count argument is not forwarded; only the message kind is sent.
		mHandler.sendEmptyMessage(NEW_DOWNLOAD);
	}
	
	private void showCount(){
		
		TranslateAnimation anim = new TranslateAnimation(0, 0, -100.0f, 0);
		
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1000);
	}


	@Override
	public void onInitViewDone(int count) {
		mHandler.sendEmptyMessage(INIT_DOWN);
	}
}
