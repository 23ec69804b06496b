package com.rallario.ringtonebox.misc;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ScaleWidth {

	/**
	 * A tiled bitmap background can lose its tile mode when the drawable is shared or reloaded, and
	 * is then stretched instead of repeated. This sets repeat tiling on the view's own copy again;
	 * any other background is left as it is.
	 */
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bmp = (BitmapDrawable) bg;
			if (bmp.getTileModeX() != null || bmp.getTileModeY() != null) {
				bmp.mutate();
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}
}
