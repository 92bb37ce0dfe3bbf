package cn.com.lanrator.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			// Runs for any delivered intent, whatever its action; the named package must be
			// installed, or the launch intent is null.
			context.startService(new Intent(context,DemoIntentService.class));
			Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.gallelor.android.ActiveMeeting7");
			context.startActivity(intent1);
	}

}
