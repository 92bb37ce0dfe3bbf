package cn.com.lanrator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.lanrator.vo.MeetingInfo;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

/**
 * Opens the meeting screen (ActiveMeeting7Activity) with a MeetingInfo as the Serializable extra
 * "data". Fills what callers leave out: a blank srvIP comes from SP mcu_ip; a "host:port" address
 * is split into srvIP and servertcpport; a blank head gets head/serverUTF8 the way
 * UserLoginTool.Loginmcu sets them.
 */
public class StartMeeting {
	private Intent intent;

	public void start(Context context, MeetingInfo info) {
		init(context, info);
		context.startActivity(intent);
	}

	/**
	 * 从Service等非Activity环境启动会议
	 */
	public void startByService(Context context, MeetingInfo info) {
		init(context, info);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void init(Context context, MeetingInfo info) {
		if (CommonUtil.isBlank(info.srvIP)) {
			SharedPreferences sp = SpUtil.getSharePerference(context);
			info.srvIP = sp.getString("mcu_ip", "");
		}
		if (info.srvIP != null && info.srvIP.contains(":")) {
			String[] str = info.srvIP.split(":");
			if (str.length == 2) {
				info.srvIP = str[0];
				if (CommonUtil.isBlank(info.servertcpport)) {
					info.servertcpport = str[1];
				}
			}
		}
		if (CommonUtil.isBlank(info.head)) {
			if ("master.liveuc.net".equals(info.srvIP)) {
				info.head = "liveuc";
				info.serverUTF8 = 1;
			} else {
				info.head = "activemeeting";
				info.serverUTF8 = 0;
			}
		}
		intent = new Intent(context, ActiveMeeting7Activity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", info);
		intent.putExtras(bundle);
	}

	public Intent getIntent() {
		return intent;
	}
}
