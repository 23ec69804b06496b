/*
 * Action item holding an icon resource id and an integer id; a tap forwards the button and that id
 * to an optional OnItemClickListener.
 */
package com.rallario.custom.doodleappactionbar;

import android.view.View;

public class DoodleActionBarItemDefault implements DoodleActionBar.DoodleActionBarItem{

	private static final String CLASS_TAG = DoodleActionBarItemDefault.class.getSimpleName();

	private OnItemClickListener mCallbackInterface;

	//Attributes
	private int mIconResid;
	private int mItemID;


	public interface OnItemClickListener {
		public void onItemClick(View button, int itemID);
	}

	public DoodleActionBarItemDefault(int iconResid, int itemID, OnItemClickListener onClickCallBack) {
		mIconResid = iconResid;
		mItemID = itemID;
		mCallbackInterface = onClickCallBack;
	}

	/**
	 * Without a callback, clicks on this item do nothing.
	 */
	public DoodleActionBarItemDefault(int iconResid, int itemID) {
		mIconResid = iconResid;
		mItemID = itemID;
	}

	@Override
	public int getDrawable() {
		return mIconResid;
	}

	public int getItemID() {
		return mItemID;
	}

	/**
	 * Changes only the stored id; a button already added keeps its image.
	 */
	@Override
	public void setItemDrawable(int iconResid) {
		mIconResid = iconResid;
	}

	@Override
	public void onClick(View view) {

		if (mCallbackInterface != null ) {
			mCallbackInterface.onItemClick(view, mItemID);
		}

	}



}
