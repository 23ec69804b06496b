/*
 * Shows a small text tip above a parent view, centred horizontally on a given x coordinate, and
 * lets callers change its text or remove it. showTips creates or moves the window. refreshText
 * writes into the text view kept from that window's layout. dismissTips drops both references so
 * the next showTips builds a fresh window.
 */
package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallario.ringtonebox.R;

public class PopupTips{
	private static final  String CLASS_TAG = "PopupTips"; 
	private PopupWindow popupTips;
	private TextView popupTipsText;
	
	public void showTips(final Context context, View parent,int tx,int TY, String title){
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int height = (int) context.getResources().getDimension(R.dimen.popup_tips_height);
		int width = (int) context.getResources().getDimension(R.dimen.popup_tips_width);
		// The first call, or one after the window was dismissed, creates and shows the window;
		// later calls only move it and change its text, keeping the first size.
		if(popupTips==null || !popupTips.isShowing()){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.popup_tips, null);
			popupTipsText = (TextView) menuView.findViewById(R.id.popup_tips_text);
			refreshText(title);
			popupTips = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			popupTips.setBackgroundDrawable(null);
			popupTips.setFocusable(false);
			popupTips.setOutsideTouchable(true);
			// The left edge is tx minus half the tip width, and the bottom sits 10 pixels above
			// the parent's top on screen; e.g. tx 300, width 120, parent top 500, height 40 gives
			// (240, 450).
			popupTips.showAtLocation(parent, Gravity.NO_GRAVITY, tx-width/2, location[1]-height-10);
		}else{
			refreshText(title);
			popupTips.update(tx-width/2, location[1]-height-10, popupTips.getWidth(), popupTips.getHeight());
		}
	}
	
	public void dismissTips(){
		if(popupTips!=null){
			popupTips.dismiss();
		}
		popupTipsText = null;
		popupTips = null;
	}
	
	public void refreshText(String text){
		// Null before the first show or after dismissTips; in that case the text is silently
		// dropped.
		if ( popupTipsText != null )
			popupTipsText.setText(text);
	}
}
