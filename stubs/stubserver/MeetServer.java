/*
 * Stand-in for the real meeting-management web server that the app talks to over HTTP.
 * A JDK com.sun.net.httpserver server on 127.0.0.1 with in-memory state (MeetState) built from
 * stubs/stubserver/seed.json and from the calls it receives. It answers:
 *  - every API method the app calls, chosen by the last path segment, from a GET query
 *    or a POST form (UTF-8): always HTTP 200 with a JSON object whose int "return" is the business code;
 *  - /acenter/dbcall.action: method 14116 gives this server's own address behind 18 filler characters;
 *  - /liveupdate: "name|a.b.c.N|notes|apkUrl" from the seed, and /download/<apkName>, the file it names.
 * Run alone: java -cp <classes>:fastjson.jar stubserver.MeetServer <port>  (-Dstubserver.seed=<path>).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MeetServer implements HttpHandler {

	/** MeetManagerParser drops the first 18 characters of the dbcall answer. */
	static final String DBCALL_FILLER = String.format("%-18s", "DBCALL/1.0 200");

	private final HttpServer server;
	private final ExecutorService pool;
	private final MeetState state;
	private final byte[] apk;

	private MeetServer(int port, JSONObject seed) throws IOException {
		state = new MeetState(seed);
		apk = updatePackage(state.liveUpdate.getString("version"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the seed file's state. */
	public static MeetServer start(int port) {
		try {
			return new MeetServer(port, loadSeed());
		} catch (IOException e) {
			throw new IllegalStateException("stubserver cannot start on port " + port, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		MeetServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[stubserver] listening on http://127.0.0.1:" + s.getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String last = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = params(ex);
			String base = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":" + getPort();
			if ("dbcall.action".equals(last)) {
				int method = 0;
				try {
					method = JSON.parseObject(p.get("data")).getIntValue("method");
				} catch (RuntimeException e) {
					// no or bad data: method 0
				}
				JSONObject rt = new JSONObject(true).fluentPut("method", method).fluentPut("address", method == 14116 ? base : "");
				send(ex, 200, "text/plain; charset=utf-8", (DBCALL_FILLER + rt.toJSONString()).getBytes("UTF-8"));
			} else if ("liveupdate".equals(last)) {
				JSONObject lu = state.liveUpdate;
				String line = MeetState.s(lu.getString("appName")) + "|" + lu.getString("version") + "|" + MeetState.s(lu.getString("notes"))
						+ "|" + base + "/download/" + lu.getString("apkName");
				send(ex, 200, "text/plain; charset=utf-8", line.getBytes("UTF-8"));
			} else if (path.startsWith("/download/")) {
				boolean found = last.equals(state.liveUpdate.getString("apkName"));
				send(ex, found ? 200 : 404, "application/vnd.android.package-archive", found ? apk : new byte[0]);
			} else {
				JSONObject rt = state.call(last, p);
				send(ex, 200, "application/json; charset=utf-8", rt.toJSONString().getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", "{\"return\":500}".getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	/** The GET query and, for a POST, the form body (application/x-www-form-urlencoded, UTF-8). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
			parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
		return p;
	}

	static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.length() == 0)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() == 0)
				continue;
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** The package the live update offers: a small zip naming the offered version. */
	static byte[] updatePackage(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(MeetState.s(version).getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** -Dstubserver.seed=<path>, else stubs/stubserver/seed.json under the working dir, else the class-path resource. */
	static JSONObject loadSeed() throws IOException {
		String path = System.getProperty("stubserver.seed");
		File file = new File(path != null ? path : "stubs/stubserver/seed.json");
		byte[] text = null;
		if (file.isFile()) {
			text = Files.readAllBytes(file.toPath());
		} else if (path != null) {
			throw new IOException("seed file not found: " + path);
		} else {
			InputStream in = MeetServer.class.getResourceAsStream("/stubserver/seed.json");
			if (in != null)
				text = readAll(in);
		}
		return text == null ? new JSONObject() : JSON.parseObject(new String(text, "UTF-8"));
	}
}
