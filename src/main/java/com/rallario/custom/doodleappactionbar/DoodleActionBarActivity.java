/*
 * Activity base that removes the window title bar, requesting the feature before super.onCreate
 * because the platform requires it before content is set.
 */
package com.rallario.custom.doodleappactionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

public class DoodleActionBarActivity extends Activity {
	
	//Components
	protected DoodleActionBar doodleActionBar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	
}
