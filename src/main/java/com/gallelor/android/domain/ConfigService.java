/*
 * Reads and writes the eleven ConfigEntity fields in the SharedPreferences that SpUtil returns,
 * each under "config_" plus the field name. LoadConfig starts from a new ConfigEntity and passes
 * each field's current value as the fallback. SaveConfig writes all eleven fields in one editor
 * and commits them.
 */
package com.gallelor.android.domain;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.lanrator.utils.SpUtil;

/**
 * Reads and writes ConfigEntity in the app's SharedPreferences; a key never written keeps the
 * ConfigEntity default.
 */
public class ConfigService {
	/**
	 * For example, flow is stored as "config_flow" and isupnet as "config_isupnet".
	 */
	private static final String PREFIX = "config_";

	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences sp = SpUtil.getSharePerference(context);
		ConfigEntity config = new ConfigEntity();
		// A key stored earlier with a different type makes SharedPreferences throw
		// ClassCastException here instead of using the default.
		config.agree_type = sp.getInt(PREFIX + "agree_type", config.agree_type);
		config.flow = sp.getInt(PREFIX + "flow", config.flow);
		config.frameRate = sp.getInt(PREFIX + "frameRate", config.frameRate);
		// previewSize keeps the "width*height" text as written, for example "352*288"; it is not
		// parsed here.
		config.previewSize = sp.getString(PREFIX + "previewSize", config.previewSize);
		config.protocol = sp.getInt(PREFIX + "protocol", config.protocol);
		config.protocolsend = sp.getInt(PREFIX + "protocolsend", config.protocolsend);
		config.open_hard_solution = sp.getInt(PREFIX + "open_hard_solution", config.open_hard_solution);
		config.open_gl = sp.getInt(PREFIX + "open_gl", config.open_gl);
		config.isShowVideoInfo = sp.getBoolean(PREFIX + "isShowVideoInfo", config.isShowVideoInfo);
		config.isupnet = sp.getBoolean(PREFIX + "isupnet", config.isupnet);
		config.isdownnet = sp.getBoolean(PREFIX + "isdownnet", config.isdownnet);
		return config;
	}

	public static void SaveConfig(Context context, ConfigEntity config) {
		SharedPreferences.Editor editor = SpUtil.getSharePerference(context).edit();
		editor.putInt(PREFIX + "agree_type", config.agree_type);
		editor.putInt(PREFIX + "flow", config.flow);
		editor.putInt(PREFIX + "frameRate", config.frameRate);
		editor.putString(PREFIX + "previewSize", config.previewSize);
		editor.putInt(PREFIX + "protocol", config.protocol);
		editor.putInt(PREFIX + "protocolsend", config.protocolsend);
		editor.putInt(PREFIX + "open_hard_solution", config.open_hard_solution);
		editor.putInt(PREFIX + "open_gl", config.open_gl);
		editor.putBoolean(PREFIX + "isShowVideoInfo", config.isShowVideoInfo);
		editor.putBoolean(PREFIX + "isupnet", config.isupnet);
		editor.putBoolean(PREFIX + "isdownnet", config.isdownnet);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}
}
