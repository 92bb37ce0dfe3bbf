package com.jaldevel.android.ActiveMeeting7_cug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The application. It records the launcher's activities so that exit() can close them all at
 * once (SetServerActivity does so on back with no server address).
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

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
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			Activity recorded = it.next().get();
			if (recorded == null) {
				it.remove();
			} else if (recorded == activity) {
				return;
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
