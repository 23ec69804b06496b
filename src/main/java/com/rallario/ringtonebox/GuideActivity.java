/*
 * Shows the guide layout under a DoodleActionBar whose icon and second button both close the
 * screen through one listener.
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;

/**
 * Tells how to use the app; opened from the options menu of RingtoneBoxActivity.
 */
public class GuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so the title bar is
		// dropped and the RGBA_8888 format set ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		DoodleActionBar doodleActionBar = (DoodleActionBar) findViewById(R.id.actionbar);
		doodleActionBar.setActionBarTitle(R.string.title_activity_guide);
		ImageButton backButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_icon);
		ImageButton backIButton = (ImageButton) doodleActionBar.findViewById(R.id.actionbar_i);
		backButton.setOnClickListener(mBackButtonListener);
		backIButton.setOnClickListener(mBackButtonListener);
	}

	/**
	 * Both action bar buttons share this listener, so either one finishes the screen and returns
	 * to the one below it.
	 */
	private View.OnClickListener mBackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			finish();
		}
	};
}
