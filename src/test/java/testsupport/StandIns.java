package testsupport;

import android.content.SharedPreferences;

import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.SpUtil;
import stubserver.MeetServer;

/** Starts the stand-in web server on a free port and points the app (settings, engine web port) at it. */
public final class StandIns {
	private StandIns() {
	}

	public static MeetServer startServer() {
		MeetServer server = MeetServer.start(0);
		System.setProperty("nativefuncs.webport", String.valueOf(server.getPort()));
		HttpUtil.clearMcuParames();
		SharedPreferences.Editor ed = SpUtil.getSharePerference(AppDriver.app()).edit();
		ed.putString("mcu_ip", "127.0.0.1");
		ed.putString("mcu_port", String.valueOf(server.getPort()));
		ed.putString("join_et_server1", "127.0.0.1");
		ed.putString("join_et_server1_port", String.valueOf(server.getPort()));
		ed.commit();
		return server;
	}
}
