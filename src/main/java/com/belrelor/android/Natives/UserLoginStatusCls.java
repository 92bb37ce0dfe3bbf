/*
 * Turns a MeetingInfo into engine calls: parse the port text, use the account name when the
 * nickname is empty, log in, and when the room id is positive call nativeEnterRoom straight after
 * without waiting for the login result.
 */
package com.belrelor.android.Natives;

import android.content.Context;
import android.os.Handler;

import cn.com.lanrator.vo.MeetingInfo;

/**
 * 把一次入会请求交给引擎：先登录 MCU（srvIP[:servertcpport]），房间号大于 0 时再进入房间。
 * 结果全部由引擎通过 NativeCallback.callbackStatus 返回（1 失败，31 地址信息，12 登录成功，其后是房间内的状态）。
 */
public class UserLoginStatusCls {

	private static UserLoginStatusCls m_UserLoginStatusCls = null;
	private Context m_context = null;
	private Handler m_handler = null;

	public UserLoginStatusCls(Context context, Handler handler) {
		m_context = context;
		m_handler = handler;
	}

	public static void SetUserLoginStatusCls(UserLoginStatusCls userLoginStatusCls) {
		m_UserLoginStatusCls = userLoginStatusCls;
	}

	public static void StartMeetingStatus(MeetingInfo mi) {
		// 端口为空时由引擎使用 Web 端口；无法识别的端口让登录失败
		int port = 0;
		if (mi.servertcpport != null && mi.servertcpport.trim().length() > 0) {
			try {
				port = Integer.parseInt(mi.servertcpport.trim());
			} catch (NumberFormatException e) {
				// For example "80a" becomes -1 while blank text leaves 0; a number outside the int
				// range also throws and becomes -1.
				port = -1;
			}
		}
		String nickname = mi.nickname;
		if (nickname == null || nickname.length() == 0) {
			nickname = mi.username;
		}
		NativeFuncs.nativeLoginServer(mi.head, mi.srvIP, port, mi.username, mi.userpass,
				nickname, mi.isAnonymous, mi.serverUTF8);
		// A room id of 0 or below makes this a login-only call.
		if (mi.roomId > 0) {
			NativeFuncs.nativeEnterRoom(mi.roomId, mi.roompass, mi.userType);
		}
	}
}
