/*
 * Screen shown after a ringtone is saved: it keeps the saved file's path from the AUDIO_SAVE_PATH
 * extra and offers actions on it. It can open the multi-setting screen, share the file through a
 * chooser, open the store page or run a store search. Layout buttons reach onClick and action bar
 * items reach callbackMethod, and each tap logs a Flurry event before acting. The back key and
 * both action bar back icons go through onBack, which starts RingtoneBoxActivity and finishes this
 * screen.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.custom.doodleappactionbar.DoodleActionBarException;
import com.rallario.ringtonebox.custom.DoodleActionBarRingtoneItem;
import com.rallario.ringtonebox.misc.ScaleWidth;
import com.flurry.android.FlurryAgent;

import java.io.File;

public class RingtoneShareActivity extends Activity implements
		View.OnClickListener,
		DoodleActionBarRingtoneItem.OnClickCallBackInterface {

	/**
	 * Stays null when the launching intent had no extras; shareFile builds a File from it, so the
	 * share action needs it set.
	 */
	private String audioSavePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so these two calls run
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_share);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			this.audioSavePath = bundle.getString("AUDIO_SAVE_PATH");
		}
		
		initUI();

		// Paired with DoodleHelper.onDoodleStop in onStop.
		DoodleHelper.onDoodleCreate(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		DoodleHelper.onDoodleStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true just accepts the empty menu.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
		// Back is consumed here and never reaches the default handler, so the screen does not
		// simply close; onBack reopens the main screen instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			re = true;
		} else {
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}

	private void initUI() {
		View setMulti 	 = findViewById(R.id.set_multi);
		View scrollTips  = findViewById(R.id.scroll_tips);
		
		ScaleWidth.fixBackgroundRepeat(scrollTips); 
		setMulti.setOnClickListener(this);
		
		
		Button moreApps = (Button)findViewById(R.id.more_apps);
		moreApps.setOnClickListener(this);
		
		// If the action bar throws DoodleActionBarException, the trace is printed and the back
		// icons stay without listeners, while the two layout buttons above are already wired.
		try {
			DoodleActionBar doodleActionBar = (DoodleActionBar) findViewById(R.id.actionbar);
			DoodleActionBarRingtoneItem doodleActionBarShareItem = new DoodleActionBarRingtoneItem(
					R.drawable.actionbar_share_selector,
					DoodleActionBarRingtoneItem.SHARE, this);
						
			DoodleActionBarRingtoneItem doodleActionBarAboutItem = new DoodleActionBarRingtoneItem(
					R.drawable.actionbar_about_selector,
					DoodleActionBarRingtoneItem.ABOUT, this);
					
			// Both items call back into this activity's callbackMethod with their SHARE or ABOUT
			// id.
			doodleActionBar.addActionItem(doodleActionBarAboutItem);
			doodleActionBar.addActionItem(doodleActionBarShareItem);
			
			ImageButton backButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_icon);
			ImageButton backIButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_i);
			backButton.setOnClickListener(mBackButtonListener);
			backIButton.setOnClickListener(mBackButtonListener);
		} catch (DoodleActionBarException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();

		switch (viewID) {
		case R.id.set_multi:
			FlurryAgent.logEvent(DoodleFlurry.set_btn_set);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// AUDIO_SET_STATE false is passed along with the path; how it is read is up to
			// RingtoneMultiSettingActivity.
			bundle.putString("AUDIO_SAVE_PATH", audioSavePath);
			
			bundle.putBoolean("AUDIO_SET_STATE", false);
			intent.putExtras(bundle);
			intent.setClass(this, RingtoneMultiSettingActivity.class);
			
			startActivity(intent);
			break;
	
		case R.id.more_apps:
			FlurryAgent.logEvent(DoodleFlurry.set_btn_apps);
			
			moreApps();

			break;
		}

	}

	@Override
	public void callbackMethod(View view, int itemId) {
		switch (itemId) {
		case DoodleActionBarRingtoneItem.SHARE:
			FlurryAgent.logEvent(DoodleFlurry.set_btn_share);

			shareFile();
			break;

		case DoodleActionBarRingtoneItem.ABOUT:
			// The about icon logs the rate event and opens the store page.
			FlurryAgent.logEvent(DoodleFlurry.set_btn_rate);

			showAbout();
			break;
		}

	}

	private void shareFile() {
		String shareString = getResources().getString(R.string.share);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(audioSavePath)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareString);

		shareIntent.setType("audio/*");
		startActivity(Intent.createChooser(shareIntent, shareString));
	}

	private void showAbout() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.rallario.ringtonebox"));
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.device_market),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void moreApps() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Same store-or-toast pattern as showAbout, but with a search query in place of a
			// details page.
			intent.setData(Uri.parse("market://search?q=Sample Studio"));
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.device_market),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void onBack() {
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this, RingtoneBoxActivity.class);
			startActivity(intent);

			// finish runs only if startActivity returned; any exception is swallowed and the
			// screen stays open.
			this.finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the back key, taps on the icons log a Flurry home event before going back.
	 */
	private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View sender) {
			FlurryAgent.logEvent(DoodleFlurry.set_btn_home);
			
			onBack();
		}
	};
}
