/*
 * Posts login requests through HttpUtil.submitPostData to a local MeetServer and checks the status
 * and the parsed result. A host and port set on the Request override the stored join_et_server1
 * settings and stay in use until clearMcuParames; a request that names neither goes to the stored
 * ones. login builds the request, and post runs it into a fresh Response that is read right after
 * the call returns.
 */
package cn.com.lanrator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import com.bravino.android.ActiveMeeting7.R;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;

/** Where HttpUtil sends a request, and a parser's result through it. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private MeetServer server;
	private SharedPreferences sp;
	private String port;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		sp = SpUtil.getSharePerference(AppDriver.app());
		port = String.valueOf(server.getPort());
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void requestNamingHostIsUsedAndKeptUntilClearMcuParames() throws IOException {
		// The stored settings point at a port with nothing listening, so only the named host can
		// answer.
		storeServer(StandIns.deadPort());
		Request named = login("admin", "123456");
		named.mMcuIpStr = "127.0.0.1";
		named.mMcuPortStr = port;
		assertEquals(200, post(named).status);
		// This second request names no host yet still reaches the server, so the named one was
		// kept.
		assertEquals(200, post(login("admin", "123456")).status);

		HttpUtil.clearMcuParames();
		Response gone = post(login("admin", "123456"));
		// After clearing, the request falls back to the dead stored port, giving status -1 and no
		// parsed result.
		assertEquals(-1, gone.status);
		assertNull(gone.result);
	}

	@Test
	public void requestWithoutHostGoesToStoredServer() {
		storeServer(port);
		assertEquals(200, post(login("admin", "123456")).status);
	}

	@Test
	public void loginParserReadsSuccessAndFailureCode() {
		Response ok = post(login("demo|admin", "123456"));
		LoginInfo info = (LoginInfo) ok.result;
		assertEquals(200, ok.status);
		assertEquals(200, info.requestCode);
		assertEquals(1, info.userId);
		assertEquals("admin", info.loginname);

		// A wrong password still returns HTTP 200; the refusal shows only in the parsed
		// requestCode 405, with userId and loginname unset.
		Response wrong = post(login("admin", "654321"));
		LoginInfo refused = (LoginInfo) wrong.result;
		assertEquals(200, wrong.status);
		assertEquals(405, refused.requestCode);
		assertEquals(0, refused.userId);
		assertNull(refused.loginname);
	}

	private Request login(String username, String password) {
		Request request = new Request();
		request.context = AppDriver.app();
		request.requestUrl = R.string.imm_api_method_login;
		request.jsonParser = new LoginParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		// clientId is sent as a null entry; TreeMap accepts a null value, though not a null key.
		map.put("clientId", null);
		request.requestDataMap = map;
		return request;
	}

	private static Response post(Request request) {
		Response response = new Response();
		HttpUtil.submitPostData(request, response, "utf-8");
		return response;
	}

	private void storeServer(String serverPort) {
		sp.edit().putString("join_et_server1", "127.0.0.1").putString("join_et_server1_port", serverPort).commit();
	}
}
