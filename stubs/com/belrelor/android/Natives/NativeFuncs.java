/*
 * Stand-in for the native meeting engine (the JNI library behind com.belrelor.android.Natives.NativeFuncs)
 * and for the media server (MCU) it talks to. Plain Java, no JNI.
 *
 * Connecting: a TCP connection to srvIP at the given TCP port, or at the web port when none is given.
 * The web port is the Java system property "nativefuncs.webport" (default 80); runs and tests set it to
 * the port of the stand-in web server. The connection only proves the server is reachable and is closed.
 *
 * Everything is reported through NativeCallback.callbackStatus(buf, len, status) from one engine thread,
 * in call order (ints are 4-byte little-endian):
 *   login failed   status 1  [errcode]   1 = no server address, 2 = connection failed
 *   login ok       status 31 [n][n bytes http://<srvIP>:<webport>/liveupdate][m][m bytes http://<srvIP>:<webport>/acenter/dbcall.action]
 *                  status 12 (empty)
 *   enter room     status 2  [my user id]                (this stand-in's way to tell the screen who I am)
 *                  status 10 [39][1][0]                   (room status: free-speak mode on)
 *                  status 3  my login buffer, details flag 1
 *                  status 14 [1] + my user-list entry
 *   nativeChangeStatus / nativeCastVoice: status 5 [my id][status bits][value byte]
 *   nativeAskUserDetails(my id): status 3 again.
 *   nativeUploadDoc(path, name): the document server's upload and conversion, status 22 [state][value][total][n][n bytes path UTF-8]:
 *                  state 1 uploading (value = percent read so far), 2 converting (value = page, total = pages),
 *                  3 converted (total = pages: a PDF's page objects, 1 for other files), 4 failed (unreadable or empty file).
 *   nativeShareDoc(path): status 8 [page][pages][n][n bytes path]: page 1 of a document converted in this room, or 0/0
 *                  when the room has no such document.
 * The room holds only this client: the stand-in has no other participants. Account fields and the
 * room password are accepted as given (the web server checks them before a meeting starts).
 */
package com.belrelor.android.Natives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NativeFuncs {

	public static final String WEBPORT_PROPERTY = "nativefuncs.webport";

	private static final int ERR_NO_SERVER = 1;
	private static final int ERR_CONNECT = 2;
	private static final int CONNECT_TIMEOUT_MS = 3000;

	private static final int MY_USER_ID = 1000;
	private static final int ST_LOGINSRV = 0x01;
	private static final int ST_LOGINCLS = 0x02;
	private static final int USER_TYPE_TEACHER = 1;
	private static final int USER_TYPE_STUDENT = 2;
	private static final int USER_EX_TYPE_EX_ANDROID = 53;
	private static final int TUT_SPEAKFREE_MODE = 39;
	private static final int DOC_UPLOADING = 1;
	private static final int DOC_CONVERTING = 2;
	private static final int DOC_READY = 3;
	private static final int DOC_FAILED = 4;
	private static final int UPLOAD_CHUNK = 64 * 1024;

	private static ExecutorService sEngine = null;
	// 每次登录或断开都换一个会话号，旧会话排队中的任务不再回调
	private static int sSession = 0;

	// 以下只在引擎线程上读写
	private static boolean sLoggedIn = false;
	private static boolean sInRoom = false;
	private static String sNickname = "";
	private static boolean sUtf8 = false;
	private static int sMyType = USER_TYPE_STUDENT;
	private static int sMyStatus = 0;
	private static int sRoomId = 0;
	// 文档服务器：会议号 + 路径 -> 转换后的页数（保留到进程结束）
	private static final Map<String, Integer> sDocs = new HashMap<String, Integer>();

	public static synchronized int init() {
		if (sEngine == null) {
			sEngine = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "NativeFuncs");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return 0;
	}

	public static int nativeLoginServer(final String head, final String srvIP, final int port,
			final String username, final String userpass, final String nickname,
			final int isAnonymous, final int serverUTF8) {
		final int session = newSession();
		post(new Runnable() {
			@Override
			public void run() {
				sLoggedIn = false;
				sInRoom = false;
				sNickname = nickname == null ? "" : nickname;
				sUtf8 = serverUTF8 == 1;
				String host = srvIP == null ? "" : srvIP.trim();
				if (host.length() == 0) {
					loginFailed(session, ERR_NO_SERVER);
					return;
				}
				int webPort = Integer.getInteger(WEBPORT_PROPERTY, 80);
				int tcpPort = port == 0 ? webPort : port;
				if (tcpPort <= 0 || tcpPort > 65535) {
					loginFailed(session, ERR_CONNECT);
					return;
				}
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(host, tcpPort), CONNECT_TIMEOUT_MS);
				} catch (IOException e) {
					loginFailed(session, ERR_CONNECT);
					return;
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				if (!isCurrent(session))
					return;
				sLoggedIn = true;
				String base = "http://" + host + ":" + webPort;
				byte[] live = (base + "/liveupdate").getBytes(Charset.forName("US-ASCII"));
				byte[] dbcall = (base + "/acenter/dbcall.action").getBytes(Charset.forName("US-ASCII"));
				ByteBuffer bb = le(8 + live.length + dbcall.length);
				bb.putInt(live.length).put(live).putInt(dbcall.length).put(dbcall);
				report(bb.array(), ConfigInfo.CNT_LiveUpdateUrl);
				report(new byte[0], ConfigInfo.CNTS_RoomList);
			}
		});
		return 0;
	}

	public static int nativeEnterRoom(final int roomId, final String roompass, final int userType) {
		final int session = currentSession();
		post(new Runnable() {
			@Override
			public void run() {
				if (!isCurrent(session) || !sLoggedIn)
					return;
				sInRoom = true;
				sRoomId = roomId;
				sMyType = userType == 1 ? USER_TYPE_TEACHER : USER_TYPE_STUDENT;
				sMyStatus = ST_LOGINSRV | ST_LOGINCLS;
				report(le(4).putInt(MY_USER_ID).array(), ConfigInfo.CNTS_LoginInit);
				report(le(12).putInt(TUT_SPEAKFREE_MODE).putInt(1).putInt(0).array(), ConfigInfo.CNTS_ClassStatus);
				report(myLoginBuffer(), ConfigInfo.CNTS_UserLogin);
				report(myUserList(), ConfigInfo.CNTS_USERLIST);
			}
		});
		return 0;
	}

	public static int nativeChangeStatus(int statusBit, int value) {
		return echoStatus(statusBit, value);
	}

	public static int nativeCastVoice(int statusBit, int value) {
		return echoStatus(statusBit, value);
	}

	public static int nativeAskUserDetails(final int userId) {
		post(new RoomTask() {
			@Override
			void inRoom() {
				if (userId == MY_USER_ID)
					report(myLoginBuffer(), ConfigInfo.CNTS_UserLogin);
			}
		});
		return 0;
	}

	/** 接收某用户的视频：本替身没有媒体流，只接受请求 */
	public static int nativeOpenCloseVideo(int userId, int open) {
		return 0;
	}

	public static int nativeDisconnectServer() {
		newSession();
		post(new Runnable() {
			@Override
			public void run() {
				sLoggedIn = false;
				sInRoom = false;
				sMyStatus = 0;
			}
		});
		return 0;
	}

	public static int nativeUploadDoc(final String filePath, final String fileName) {
		post(new RoomTask() {
			@Override
			void inRoom() {
				File file = new File(filePath);
				long size = file.length();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					byte[] buf = new byte[UPLOAD_CHUNK];
					int n;
					reportDoc(DOC_UPLOADING, 0, 0, filePath);
					while ((n = in.read(buf)) > 0) {
						content.write(buf, 0, n);
						if (!isCurrent(session))
							return;
						reportDoc(DOC_UPLOADING, (int) (content.size() * 100L / Math.max(size, content.size())), 0, filePath);
					}
				} catch (IOException e) {
					content.reset();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				if (content.size() == 0) {
					reportDoc(DOC_FAILED, 0, 0, filePath);
					return;
				}
				int pages = countPages(content.toByteArray(), fileName);
				for (int page = 1; page <= pages; page++) {
					if (!isCurrent(session))
						return;
					reportDoc(DOC_CONVERTING, page, pages, filePath);
				}
				sDocs.put(sRoomId + ":" + filePath, pages);
				reportDoc(DOC_READY, pages, pages, filePath);
			}
		});
		return 0;
	}

	public static int nativeShareDoc(final String filePath) {
		post(new RoomTask() {
			@Override
			void inRoom() {
				Integer pages = sDocs.get(sRoomId + ":" + filePath);
				byte[] path = filePath.getBytes(Charset.forName("UTF-8"));
				ByteBuffer bb = le(12 + path.length);
				bb.putInt(pages == null ? 0 : 1).putInt(pages == null ? 0 : pages).putInt(path.length).put(path);
				report(bb.array(), ConfigInfo.CNTS_EWBPage);
			}
		});
		return 0;
	}

	private static void reportDoc(int state, int value, int total, String filePath) {
		byte[] path = filePath.getBytes(Charset.forName("UTF-8"));
		ByteBuffer bb = le(16 + path.length);
		bb.putInt(state).putInt(value).putInt(total).putInt(path.length).put(path);
		report(bb.array(), ConfigInfo.CNT_SEND_FILE);
	}

	// 页数：PDF 数它的页对象（"/Type /Page"，不含 "/Pages"），其他文件算 1 页
	private static int countPages(byte[] content, String fileName) {
		if (fileName == null || !fileName.toLowerCase().endsWith(".pdf"))
			return 1;
		String text = new String(content, Charset.forName("ISO-8859-1"));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
		int pages = 0;
		while (m.find())
			pages++;
		return Math.max(pages, 1);
	}

	private static int echoStatus(final int statusBit, final int value) {
		post(new RoomTask() {
			@Override
			void inRoom() {
				if (value == 1)
					sMyStatus |= statusBit;
				else
					sMyStatus &= ~statusBit;
				ByteBuffer bb = le(9);
				bb.putInt(MY_USER_ID).putInt(statusBit).put((byte) value);
				report(bb.array(), ConfigInfo.CNTS_UserStatus);
			}
		});
		return 0;
	}

	/** 引擎线程上的任务：排队时的会话仍有效且仍在会议室里时才运行 inRoom() */
	private abstract static class RoomTask implements Runnable {
		final int session = currentSession();

		@Override
		public void run() {
			if (isCurrent(session) && sInRoom)
				inRoom();
		}

		abstract void inRoom();
	}

	private static byte[] myName() {
		return sNickname.getBytes(Charset.forName(sUtf8 ? "UTF-8" : "GBK"));
	}

	// userID, status, vidCapStatus, nCapCount, type, utpEx, nameLen, name, bHaveGetDetailsInfo, usergrade(2)
	private static byte[] myLoginBuffer() {
		byte[] name = myName();
		ByteBuffer bb = le(28 + name.length + 4 + 2);
		bb.putInt(MY_USER_ID).putInt(sMyStatus).putInt(0).putInt(0).putInt(sMyType)
				.putInt(USER_EX_TYPE_EX_ANDROID).putInt(name.length).put(name).putInt(1).putShort((short) 0);
		return bb.array();
	}

	// count, then userID, status, vidCapStatus, nCapCount, type, utpEx, nameLen, name
	private static byte[] myUserList() {
		byte[] name = myName();
		ByteBuffer bb = le(4 + 28 + name.length);
		bb.putInt(1).putInt(MY_USER_ID).putInt(sMyStatus).putInt(0).putInt(0).putInt(sMyType)
				.putInt(USER_EX_TYPE_EX_ANDROID).putInt(name.length).put(name);
		return bb.array();
	}

	private static void loginFailed(int session, int errcode) {
		if (isCurrent(session))
			report(le(4).putInt(errcode).array(), ConfigInfo.CNTS_LoginFailed);
	}

	private static void report(byte[] buf, int status) {
		NativeCallback.callbackStatus(buf, buf.length, status);
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void post(Runnable task) {
		init();
		sEngine.execute(task);
	}

	private static synchronized int newSession() {
		return ++sSession;
	}

	private static synchronized int currentSession() {
		return sSession;
	}

	private static synchronized boolean isCurrent(int session) {
		return session == sSession;
	}
}
