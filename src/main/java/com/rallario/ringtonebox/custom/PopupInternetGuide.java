/*
 * Shows a full-width popup over a parent view that, when tapped, opens the search screen with a
 * search string. The window is built once in the constructor. showMenu shows or refreshes it and
 * stores the string. The click listener reads that field only at tap time, so the intent carries
 * whatever showMenu last received.
 */
package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.rallario.mp3searcher.fragment.SearchListFragment;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.SearchActivity;

public class PopupInternetGuide {
	private static final int LAYOUT_ID = R.layout.popup_internet_guide;
	private Context mContext = null;
	private PopupWindow mPopupWindow = null;
	private View mParent = null;
	private String mSearchString = null;
   
	public PopupInternetGuide(Context context, View parent) {
		mContext = context;
		mParent = parent;
		initPopupWindow();
	}

   private void initPopupWindow() {
		if (mPopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mainView = mLayoutInflater.inflate(LAYOUT_ID, null);
         // The whole inflated view is the tap target, so a tap anywhere inside the popup starts
         // the search.
         mainView.setOnClickListener(new OnSearchClickListener());
			mPopupWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_internet_guide_shape));
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
		}
	}
	
	public void showMenu(String searchString) {
		// if already been showed,update it
		if (mPopupWindow.isShowing()) {
			mPopupWindow.update();
		} else {
			mPopupWindow.showAsDropDown(mParent);
			mPopupWindow.showAtLocation(mParent,Gravity.CENTER, 0, 0);
		}
		// Stored after showing, but read only when the popup is tapped, so a tap still sees the
		// new value.
		mSearchString = searchString;
	}
	
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
	private class OnSearchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent searchIntent= new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not
			// itself an Activity.
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			searchIntent.setClass(mContext, SearchActivity.class);
			searchIntent.putExtra(SearchListFragment.ATTR_SEARCH_STRING, mSearchString);
			mContext.startActivity(searchIntent);
		}
	}
}
