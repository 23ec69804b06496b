/*
 * TextView whose isFocused returns a flag set through setIsFocused rather than real focus, letting
 * the adapter start marquee scrolling.
 */
package com.rallario.ringtonebox.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {
	
	private boolean isFocused;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isFocused = false;
	}
	
	@Override
	public boolean isFocused() {
		return isFocused;
	}
	
	public void setIsFocused(boolean is){
		isFocused = is;
	}
}
