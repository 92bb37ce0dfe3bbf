package com.jaldevel.android.ActiveMeeting7_cug;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The application. It records the launcher's activities so that exit() can close them all at
 * once (SetServerActivity does so on back with no server address).
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * 记录Activity，退出时一并关闭
	 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
