/*
 * Shows the about layout in a dialog with a fixed custom style, and the dialog can be cancelled.
 */
package com.rallario.ringtonebox.dialog;

import android.app.Dialog;
import android.content.Context;

import com.rallario.ringtonebox.R;

public class AboutDialog extends Dialog{
   public AboutDialog(Context context) {
		super(context, R.style.CustomDeletDialog);
		setContentView(R.layout.dialog_about);
		this.setCancelable(true);
	}
}
