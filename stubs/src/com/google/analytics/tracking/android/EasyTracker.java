// Stand-in for Google Analytics v2's EasyTracker (outside code: the analytics service is not rebuilt).
// Only the members the app calls; it records and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/** 统计：页面开始（不做任何事） */
	public void activityStart(Activity activity) {
	}

	/** 统计：页面结束（不做任何事） */
	public void activityStop(Activity activity) {
	}
}
