/*
 * On any broadcast it receives, starts DemoIntentService, then opens the launcher activity of a
 * fixed package, skipping that step when the package manager returns no launch intent.
 */
package cn.com.weldetix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p/>
 * 描述: 监听开机广播启动服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent pushService = new Intent(ctx, DemoIntentService.class);
        ctx.startService(pushService);
        //启动后自动打开主界面
        Intent LaunchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.gallelor.android.ActiveMeeting7");
        if (LaunchIntent != null) {
            ctx.startActivity(LaunchIntent);
        }
    }
}
