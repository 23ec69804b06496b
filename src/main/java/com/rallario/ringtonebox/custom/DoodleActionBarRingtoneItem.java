/*
 * Action-bar item that holds an icon resource and an integer id, and forwards clicks to a callback
 * together with that id, so one callback can serve several items. The constants are id values that
 * callers can pass as itemID.
 */
package com.rallario.ringtonebox.custom;

import android.view.View;

import com.rallario.custom.doodleappactionbar.DoodleActionBar;

public class DoodleActionBarRingtoneItem implements DoodleActionBar.DoodleActionBarItem {
    private static final String CLASS_TAG = "DoodleActionBarRecordItem";
    public static final int DOODLE_RECORD = 1987;
    public static final int RECORD = 0;
    public static final int SEARCH = 1;
    public static final int RESET = 3;
    public static final int SHARE = 4;
    public static final int ABOUT = 5;
    public static final int FEEDBACK = 6;
    public static final int INTERNET = 7;
    public static final int DOWNLOADING = 8;
    public static final int SAVE = 2;


    private int mIconResid;
    private int mItemID;
    private OnClickCallBackInterface mCallbackInterface;

    /**
     * This constructor leaves mItemID at 0, the same value as RECORD.
     */
    public DoodleActionBarRingtoneItem(int iconResid, OnClickCallBackInterface onClickCallBack) {
        mIconResid = iconResid;
        mCallbackInterface = onClickCallBack;
    }

    public DoodleActionBarRingtoneItem(int iconResid, int itemID, OnClickCallBackInterface onClickCallBack) {
        mIconResid = iconResid;
        mItemID = itemID;
        mCallbackInterface = onClickCallBack;
    }

    @Override
    public int getDrawable() {
        return mIconResid;
    }

    public int getItemID() {
        return mItemID;
    }

    @Override
    public void setItemDrawable(int iconResid) {
        mIconResid = iconResid;
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked view and this item's id to the callback; a null callback throws here.
        mCallbackInterface.callbackMethod(view, mItemID);
    }

    public interface OnClickCallBackInterface {
        void callbackMethod(View view, int itemID);
    }

}
