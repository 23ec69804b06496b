/*
 * Shows a cancelable dialog with a progress bar; callers set its progress and read its maximum so
 * they can scale their values.
 */
package com.rallario.ringtonebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.rallario.ringtonebox.R;

public class LoadingProgressDialog extends Dialog{
	private ProgressBar	mProgressbar			= null;
	
	public LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading_progress);
		this.setCancelable(true);
		mProgressbar = (ProgressBar) findViewById(R.id.loading_progress);
	}
	
	public void setProgress(int progress){
		if (mProgressbar != null) {
			mProgressbar.setProgress(progress);
		}
	}
	
	public int getMax(){
		// Returns 0 when the layout has no progress bar, so callers dividing by this must allow
		// for zero.
		return mProgressbar != null ? mProgressbar.getMax() : 0;
	}
}
