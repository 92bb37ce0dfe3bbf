/*
 * Stand-in for the Getui (个推) push SDK's com.igexin.sdk.GTIntentService: the service an app extends to
 * receive the SDK's callbacks. Only the abstract callbacks the app implements; the stand-in SDK
 * (PushManager) calls them.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	public GTIntentService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
