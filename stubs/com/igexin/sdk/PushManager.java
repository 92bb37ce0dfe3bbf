/*
 * Stand-in for the Getui (个推) push SDK entry point com.igexin.sdk.PushManager: only the members the app
 * calls. initialize() gives this installation a client id, generated once and kept in the app's
 * SharedPreferences so it stays the same across runs; registerPushIntentService() records the service
 * that receives the SDK callbacks, which is told the client id. Delivering a payload is a call of that
 * service's onReceiveMessageData(context, new GTTransmitMessage(payload)).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS = "igexin_sdk";
	private static final String KEY_CLIENT_ID = "clientid";
	private static final PushManager INSTANCE = new PushManager();

	private Class<?> mServiceClass = null;
	private boolean mInitialized = false;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context, Class userServiceClass) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY_CLIENT_ID, null) == null) {
			sp.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		mInitialized = true;
		notifyClientId(context);
	}

	public synchronized void registerPushIntentService(Context context, Class userIntentServiceClass) {
		mServiceClass = userIntentServiceClass;
		notifyClientId(context);
	}

	/** null until initialize has run */
	public synchronized String getClientid(Context context) {
		if (!mInitialized)
			return null;
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}

	private void notifyClientId(Context context) {
		if (!mInitialized || mServiceClass == null)
			return;
		try {
			GTIntentService service = (GTIntentService) mServiceClass.newInstance();
			service.onReceiveClientId(context, getClientid(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
