package cn.com.lanrator.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			// Runs for any delivered intent, whatever its action. It opens this app's launcher.
			context.startService(new Intent(context,DemoIntentService.class));
			Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(intent1);
	}

}
