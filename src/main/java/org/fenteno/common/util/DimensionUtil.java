/*
 * Converts between dp and pixels using the display density, and reports the screen size in pixels.
 */
package org.fenteno.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DimensionUtil {

	/**
	 * dp --> px
	 */
	public static float dpToPx(Context context, float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// At density 2.0, 10 dp gives 20 px.
		return dp * dm.density;
	}

	/**
	 * px --> dp
	 */
	public static float pxToDp(Context context, int px) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// At density 1.5, 15 px gives 10 dp; the result stays fractional.
		return px / dm.density;
	}

	/**
	 * 获取屏幕大小. new Rect(0,0,width,height)
	 */
	public static Rect getSreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// left and top are 0, so right and bottom equal the width and height.
		return new Rect(0, 0, width, height);
	}

}
