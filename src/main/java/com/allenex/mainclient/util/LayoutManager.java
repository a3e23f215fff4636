/*
 * Converts dip to pixels using the display density, and stores the screen width in a static field
 * for other code to read.
 */
package com.allenex.mainclient.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class LayoutManager {

	/** 屏幕尺寸，由 getScreenConstant 填写 */
	public static class ScreenConstant {
		public static int displayWidth;
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dip at density
		// 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void getScreenConstant(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// displayWidth stays 0 until this method has run once.
		ScreenConstant.displayWidth = dm.widthPixels;
	}
}
