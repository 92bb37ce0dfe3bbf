/*
 * Opens the app's private preferences file and writes or removes one key per call, each committed
 * before the method returns.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. SettingDialog opens the same file by name.
 */
public class SpUtil {
	private static final String SP_NAME = "loginInfo";

	public static SharedPreferences getSharePerference(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void removeSharedPerference(SharedPreferences sp, String key) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	public static void setStringSharedPerference(SharedPreferences sp, String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
