/*
 * Hosts a DownloadFragment in a title-less activity whose action bar has two buttons that both
 * close the screen. onCreate sets up the window, inflates the layout, wires the buttons and then
 * swaps the fragment into the main_fragment container.
 */
package com.rallario.ringtonebox;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;
import com.rallario.ringtonebox.custom.DownloadFragment;

public class DownloadingActivity extends FragmentActivity {
	private Fragment mContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, because Android throws if it
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading);
		initActionbar();
		initUI();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initUI(){
		mContent = new DownloadFragment();
		// replace() puts in a new DownloadFragment on every onCreate, including after a
		// configuration change.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment,mContent).commit();
	}
	
	@SuppressWarnings("deprecation")
	private void initActionbar() {
		DoodleActionBar mActionBar = (DoodleActionBar) findViewById(R.id.actionbar);
		ImageButton actionBtn = (ImageButton) mActionBar.findViewById(R.id.actionbar_icon);
		ImageButton backBtn = (ImageButton) mActionBar.findViewById(R.id.actionbar_i);
		actionBtn.setOnClickListener(mBackButtonListener);
		backBtn.setOnClickListener(mBackButtonListener);
	}
	
	/**
	 * Shared by the icon and the back button, so either one ends the activity.
	 */
	private OnClickListener mBackButtonListener = new OnClickListener() {
		@Override
		public void onClick(View sender) {
			onBack();
		}
	};
	
	private void onBack() {
		try {
			finish();
		} catch (Exception e) {
		}
	}
	
}
