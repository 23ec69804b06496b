/*
 * Shows a loading layout in a dialog with the caller's theme; it cannot be cancelled, so code must
 * dismiss it.
 */
package com.rallario.ringtonebox.dialog;

import android.app.Dialog;
import android.content.Context;

import com.rallario.ringtonebox.R;

public class LoadingAudioDialog extends Dialog{
	public LoadingAudioDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading_audio);
		this.setCancelable(false);
	}
}
