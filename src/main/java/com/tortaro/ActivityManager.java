/*
 * Keeps one shared list of registered activities; close finishes them from the last added to the
 * first and then ends the process.
 */
package com.tortaro;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理Activity类
 */
public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();
	/**
	 * Duplicates are allowed; removeActivity drops only the first match.
	 */
	private List<Activity> list = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	public void removeActivity(Activity activity) {
		list.remove(activity);
	}

	public void close() {
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).finish();
		}
		System.exit(0);
	}
}
