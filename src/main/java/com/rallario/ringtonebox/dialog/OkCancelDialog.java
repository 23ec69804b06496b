/*
 * Builds a confirmation dialog with a title, a guide message and OK and Cancel buttons, and
 * reports OK to a listener. The path and position given at construction are captured by the OK
 * handler and passed back unchanged, so the listener knows which item was confirmed.
 */
package com.rallario.ringtonebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallario.ringtonebox.R;

public class OkCancelDialog extends Dialog{
   
   private OnOkCancelDialogListener mDialogListener;
   
	public OkCancelDialog(Context context, int theme, int titleId, int guideId, OnOkCancelDialogListener deleteDialogListener, final String audioTitle, final String audioPath, final int clickPosition, boolean isGoBack) {
		super(context, theme);
		setContentView(R.layout.dialog_ok_cancel);
		this.setCancelable(true);
		// Only when isGoBack is set is the header background swapped for the go-back drawable;
		// otherwise the layout's own background stays.
		if(isGoBack)
			findViewById(R.id.dialog_i).setBackgroundResource(R.drawable.dialog_goback);
		
		mDialogListener = deleteDialogListener;
		
		TextView audioT = (TextView) findViewById(R.id.dialog_t);
		TextView audioGuide = (TextView) findViewById(R.id.dialog_guide);
		audioT.setText(titleId);
		// With a title, the guide reads as the guide text, a space, the quoted title and a
		// question mark; e.g. guide "Delete" and title Song give Delete "Song" ?.
		if(audioTitle!=null)
		audioGuide.setText(context.getResources().getString(guideId)+" \""+audioTitle+"\" ?");
		else
		audioGuide.setText(context.getResources().getString(guideId));
		Button audioOK = (Button) findViewById(R.id.audio_ok);
		Button audioCancel = (Button) findViewById(R.id.audio_cancel);
		
		audioOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK only calls the listener and does not dismiss the dialog itself; with a null
				// listener OK does nothing.
				if(mDialogListener != null ){
					mDialogListener.onOKClick(audioPath, clickPosition); 
				}
			}
		});
		
		audioCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface OnOkCancelDialogListener {
		public void onOKClick(String audioPath, int clickPosition);
	}
}
