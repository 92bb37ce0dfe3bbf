package testsupport;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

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

	/** Lets the app's requests still running end against the server, then stops it, so no late network failure reaches the next test. */
	public static void stop(MeetServer server) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !Steps.tasksDone();)
			AppDriver.sleep(20);
		server.stop();
	}

	/** Stops the server and starts it again on its port with a seed whose live update offers that version. */
	public static MeetServer restartOffering(MeetServer old, String version) throws Exception {
		int port = old.getPort();
		old.stop();
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/stubserver/seed.json").toPath()), "UTF-8"));
		seed.getJSONObject("liveUpdate").put("version", version);
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toJSONString().getBytes("UTF-8"));
		System.setProperty("stubserver.seed", file.getPath());
		try {
			return MeetServer.start(port);
		} finally {
			System.clearProperty("stubserver.seed");
		}
	}

	/** A local port where nothing listens. */
	public static String deadPort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return String.valueOf(s.getLocalPort());
	}

	/** Calls a method of the stand-in web server directly (to set up or read its state, as another client would); its JSON answer. */
	public static String call(MeetServer server, String method, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/c/" + method + q).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Changes a rule of a user on the server, as its administrator would. */
	public static void rule(MeetServer server, int userId, String key, int value) throws Exception {
		Object user = ((Map<?, ?>) field(field(server, "state"), "users")).get(userId);
		((JSONObject) field(user, "rules")).put(key, value);
	}

	/** A field of the stand-in (its state, a user's data), read by reflection. */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}
}
