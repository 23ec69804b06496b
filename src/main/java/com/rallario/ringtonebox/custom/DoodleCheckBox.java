package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The toggle on a download row: checked while the download runs, and checking it starts the
 * download again (see DownloadingAdapter).
 */
public class DoodleCheckBox extends CheckBox {

	public DoodleCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
