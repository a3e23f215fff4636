/*
 * A lazily created singleton that keeps activities by name in insertion order. closeAllActivity
 * finishes them in that order and empties the map.
 */
package com.allenex.mainclient.util;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录打开的 activity，退出程序或注销时一起关闭
 */
public class ActivityTaskManager {

	private static ActivityTaskManager mInstance;

	private final Map<String, Activity> mActivities = new LinkedHashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	/**
	 * Synchronized, so two threads calling first at the same time cannot create two instances.
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityTaskManager();
		}
		return mInstance;
	}

	public void putActivity(String name, Activity activity) {
		// Reusing a name replaces the earlier activity, which closeAllActivity will then no longer
		// finish.
		mActivities.put(name, activity);
	}

	public void closeAllActivity() {
		for (Activity activity : mActivities.values()) {
			activity.finish();
		}
		mActivities.clear();
	}
}
