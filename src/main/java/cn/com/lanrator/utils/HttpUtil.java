/*
 * Sends form-encoded HTTP requests described by a Request and fills a Response: each public entry
 * calls request, which builds the address with getUrl and the parameters with getParams, reads the
 * reply with readText, then runs the request's parser. getUrl keeps the last host and port a
 * request named in static fields, reused by later requests until clearMcuParames; failing both, it
 * reads saved preferences. Connection and parse errors are caught and reported through status and
 * result.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 会议管理服务器http接口工具类
 */
public class HttpUtil {

	/**
	 * Ten seconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 10000;

	/** 重连服务器地址：登录时请求中指定的服务器地址和端口 */
	private static String mMcuIp = null;
	/**
	 * Static, so one remembered server is shared by every request in the process.
	 */
	private static String mMcuPort = null;

	/**
	 * 是否有可用网络
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 清空重连服务器地址
	 */
	public static void clearMcuParames() {
		mMcuIp = null;
		mMcuPort = null;
	}

	/**
	 * POST请求，结果写入response：status为http状态码（连接失败为-1），info为返回文本，result为解析结果
	 */
	public static void submitPostData(Request request, Response response, String encoding) {
		request(request, response, encoding, true);
	}

	/**
	 * POST请求，返回解析结果，失败时返回null
	 */
	public static Object submitPostData(Request request, String encoding) {
		Response response = new Response();
		request(request, response, encoding, true);
		return response.result;
	}

	/**
	 * GET请求（参数拼在地址后），返回解析结果，失败时返回null
	 */
	public static Object onGetData(Request request, String encoding) {
		Response response = new Response();
		request(request, response, encoding, false);
		return response.result;
	}

	private static void request(Request request, Response response, String encoding, boolean post) {
		// Cleared first so a reused Response never keeps an earlier call's result.
		response.result = null;
		HttpURLConnection conn = null;
		try {
			String params = getParams(request.requestDataMap, encoding);
			String url = getUrl(request);
			if (!post && params.length() > 0) {
				// Uses & when the address already has a query string, otherwise ?.
				url += (url.indexOf("?") >= 0 ? "&" : "?") + params;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (post) {
				// The body is encoded in the same charset named in Content-Type; the fixed length
				// lets the connection send a Content-Length header instead of chunking.
				byte[] body = params.getBytes(encoding);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			response.status = conn.getResponseCode();
			// For status 400 and above the error stream is read, so the server's error text still
			// reaches info; a missing error stream gives "".
			InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			response.info = in == null ? "" : readText(in, encoding);
		} catch (Exception e) {
			//无法连接服务器
			response.status = -1;
			response.info = e.toString();
			// Returning here skips parsing, so result stays null; the finally block still
			// disconnects.
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The parser also runs on error-status bodies; if it throws, only result is nulled and
		// status and info keep the reply.
		if (request.jsonParser != null) {
			try {
				response.result = request.jsonParser.parseJSON(response.info);
			} catch (Exception e) {
				response.result = null;
			}
		}
	}

	/**
	 * 请求地址：mStrRequestUrl，或 http://服务器[:端口]/接口方法名
	 */
	private static String getUrl(Request request) {
		if (!CommonUtil.isBlank(request.mStrRequestUrl)) {
			return request.mStrRequestUrl;
		}
		String host;
		String port;
		if (!CommonUtil.isBlank(request.mMcuIpStr)) {
			// The chained assignments remember this server; a blank port is stored as given, and
			// later URLs then have no port.
			host = mMcuIp = request.mMcuIpStr;
			port = mMcuPort = request.mMcuPortStr;
		} else if (!CommonUtil.isBlank(mMcuIp)) {
			host = mMcuIp;
			port = mMcuPort;
		} else {
			SharedPreferences sp = SpUtil.getSharePerference(request.context);
			host = sp.getString("join_et_server1", "");
			port = sp.getString("join_et_server1_port", "");
		}
		String url = "http://" + host.trim();
		if (!CommonUtil.isBlank(port)) {
			url += ":" + port.trim();
		}
		// requestUrl is a string resource id naming the interface method.
		return url + "/" + request.context.getString(request.requestUrl);
	}

	/**
	 * 按map的顺序拼接参数 k1=v1&k2=v2，值按encoding编码，null值为空
	 */
	private static String getParams(Map<String, String> map, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			// Parameter order follows the map's own iteration order.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder encodes both key and value, turning a space into +.
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=').append(URLEncoder.encode(value, encoding));
			}
		}
		return sb.toString();
	}

	private static String readText(InputStream in, String encoding) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		// Decoding the whole body at once keeps multibyte characters split across 4096-byte reads
		// intact.
		return new String(out.toByteArray(), encoding);
	}
}
