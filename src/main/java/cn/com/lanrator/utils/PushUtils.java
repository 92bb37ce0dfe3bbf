/*
 * Wraps the PushManager singleton: init starts the SDK and routes its callbacks to
 * DemoIntentService, and getClientId retries initialization once when no client id is available.
 */
package cn.com.lanrator.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class PushUtils {

    public static void init(Context context) {
        PushManager.getInstance().initialize(context, null);
        PushManager.getInstance().registerPushIntentService(context, DemoIntentService.class);
    }
    
    public static String getClientId(Context context) {
    	PushManager pushM = PushManager.getInstance();
    	String clientid = pushM.getClientid(context);
    	// On a blank id the SDK is initialized again and read once more; the returned value can
    	// still be blank.
    	if ( StringUtils.isBlank(clientid) ){
    		pushM.initialize(context, null);
    		clientid = pushM.getClientid(context);
    	}
        return clientid;
    }
    
}
