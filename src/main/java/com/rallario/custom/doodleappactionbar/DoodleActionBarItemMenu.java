/*
 * Action item whose tap shows a popup menu below its button. showMenu inflates the menu layout and
 * builds the PopupWindow on the first tap only, then reuses them; each child of the menu root gets
 * a listener that dismisses the popup and passes the chosen child view to
 * OnDoodleMenuItemClickListener.
 */
package com.rallario.custom.doodleappactionbar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class DoodleActionBarItemMenu implements DoodleActionBar.DoodleActionBarItem, View.OnClickListener{

	private static final String CLASS_TAG = DoodleActionBarItemMenu.class.getSimpleName();

	private Context mContext;
	private PopupWindow popupWindow;
	private View menuView;

	// Call Back Interface
	public interface OnDoodleMenuItemClickListener {
		public void onMenuItemClick(View menuItem);
	}
	
	private OnDoodleMenuItemClickListener mOnMenuItemClickListener;


	private int mIconResid;
	private int mMenuResid;

	public DoodleActionBarItemMenu(Context context, int iconResid, int menuLayoutResid, OnDoodleMenuItemClickListener onClickListener) {
		mContext = context;
		mIconResid = iconResid;
		mMenuResid = menuLayoutResid;
		mOnMenuItemClickListener = onClickListener;

	}

	@Override
	public int getDrawable() {
		return mIconResid;
	}

	@Override
	public void setItemDrawable(int iconResid) {
		mIconResid = iconResid;
	}

	@Override
	public void onClick(View view) {
		Log.d(CLASS_TAG, "onClick");
		showMenu(view);
	}

	/**
	 * The null check limits menu wiring to a single pass; later taps only reapply the background
	 * and focus settings and show the same window again.
	 */
	private void showMenu(View parent) {
		// Create popup window

		if (popupWindow==null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menuView = layoutInflater.inflate( mMenuResid, null);
			// The menu layout's root must be a LinearLayout, since setOnClickListener casts it;
			// only direct children get listeners.
			this.setOnClickListener(menuView);

			popupWindow = new PopupWindow( menuView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
			
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.actionbar_menu_shape));

		// Closes the popup window when touch outside of it - when looses focus
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// Offsets are in dp and shift the popup up and to the left of the button's bottom-left
		// corner.
		popupWindow.showAsDropDown(parent, dip2px(
				mContext,-120), dip2px(mContext,-50));
	}



	/**
	 * Rounds by adding 0.5 before the int cast, which truncates toward zero: at density 2.0, -120
	 * dp gives (int)(-239.5) = -239 px, and 60 dp gives 120 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same rounding: 300 px at density 2.0 gives (int)150.5 = 150 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	// Sets a click listener on each child of the menu layout
	private void setOnClickListener(View view)
	{
		 LinearLayout parentView = (LinearLayout) view ; 
		 int count = parentView.getChildCount();
		 
		// Loop
		 View childView;
		 for (int i=0; i < count; i++)
		 {	
			childView= parentView.getChildAt(i);
			childView.setOnClickListener(new onMenuItemClick());

		 }
	}
	
	 
	//Dismisses the menu, then forwards the click
	private class onMenuItemClick implements View.OnClickListener{


		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			if (mOnMenuItemClickListener != null) {
				mOnMenuItemClickListener.onMenuItemClick(v);
			}
			
		}

	}

}
