/*
 * Wraps the push SDK's PushManager singleton: init starts it and routes callbacks to
 * DemoIntentService, while getClientId initializes once more on a blank ID and returns the result,
 * possibly still blank.
 */
package cn.com.weldetix.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class PushUtils {
    public static void init(Context cxt) {
        PushManager.getInstance().initialize(cxt, null);
        PushManager.getInstance().registerPushIntentService(cxt, DemoIntentService.class);
    }

    public static String getClientId(Context cxt) {
        PushManager instance = PushManager.getInstance();

        String clientid = instance.getClientid(cxt);
        if (StringUtils.isBlank(clientid)) {
            instance.initialize(cxt, null);
            clientid = instance.getClientid(cxt);
        }
        return clientid;
    }

}
