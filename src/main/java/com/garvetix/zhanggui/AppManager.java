package com.garvetix.zhanggui;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈，退出时关闭所有界面
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	public void AppExit(Context context) {
		for (Activity activity : new java.util.ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
