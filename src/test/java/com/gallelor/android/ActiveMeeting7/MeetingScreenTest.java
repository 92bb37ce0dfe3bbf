package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import com.belrelor.android.Natives.NativeCallback;
import com.jaldevel.android.ActiveMeeting7_cug.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;

/** The meeting screen: connects through the engine stand-in, lists the users UserList holds, leaves through exit(). */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {
	private MeetServer server;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		if (ActiveMeeting7Activity.m_ActiveMeeting7Activity != null)
			ActiveMeeting7Activity.m_ActiveMeeting7Activity.exit();
		server.stop();
	}

	@Test
	public void leavingByButtonOrBackEndsTheMeetingAndQuickJoinWorksAgain() {
		Activity join = driver.open(new Intent(AppDriver.app(), MainActivity.class));
		Activity meeting = quickJoin(join);
		meeting.findViewById(R.id.imm_inmeeting_leave).performClick();
		assertLeft(meeting, join);

		meeting = quickJoin(join);
		meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertLeft(meeting, join);
	}

	@Test
	public void userListReadsLoginAndListBuffersAndDropsUsersOfStatusZero() {
		Activity meeting = startMeeting();
		engine(3, user(2001, 0x3, "王五", 4).putInt(1).array()); // details flag 1
		byte[] one = user(2002, 0x3, "赵六", 0).array(), zero = user(2003, 0, "钱七", 0).array();
		engine(14, ByteBuffer.allocate(4 + one.length + zero.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(2).put(one).put(zero).array());

		assertEquals(3, ActiveMeeting7Activity.mUserList.m_usermap.size());
		assertEquals(1, ActiveMeeting7Activity.mUserList.getUserById(1000).collection);
		assertEquals("W", ActiveMeeting7Activity.mUserList.getUserById(2001).sortLetters);
		List<String> texts = AppDriver.texts(meeting);
		assertTrue(texts.toString(), texts.contains("王五") && texts.contains("赵六"));
		assertFalse(texts.contains("钱七"));
		assertTrue(texts.contains(meeting.getString(R.string.imm_inmeeting_users, 3)));
	}

	@Test
	public void lectureModeFlipsOnlyOnAChange() {
		startMeeting();
		engine(10, roomStatus(20, 1));
		assertTrue(UserStatus.bAdminMode && ActiveMeeting7Activity.m_firstIsAdmin);
		ActiveMeeting7Activity.m_firstIsAdmin = false;
		UserStatus.bCanUseWb = true;
		engine(10, roomStatus(20, 1));
		assertFalse(ActiveMeeting7Activity.m_firstIsAdmin);
		assertTrue(UserStatus.bCanUseWb);
		engine(10, roomStatus(20, 2));
		assertTrue(UserStatus.bAdminMode);
		engine(10, roomStatus(20, 0));
		assertFalse(UserStatus.bAdminMode);
	}

	private Activity quickJoin(Activity join) {
		((EditText) join.findViewById(R.id.imm_editroomid)).setText("1276");
		((EditText) join.findViewById(R.id.imm_editroompass)).setText("123456");
		((EditText) join.findViewById(R.id.imm_username_et)).setText("张三");
		((MainActivity) join).joinmeetingclick(null);
		return waitForMe(driver.settle(300, 5000));
	}

	private Activity startMeeting() {
		MeetingInfo mi = new MeetingInfo();
		mi.roomId = 1276;
		mi.roompass = "123456";
		mi.isAnonymous = 1;
		mi.nickname = "张三";
		new StartMeeting().start(AppDriver.app(), mi);
		return waitForMe(driver.settle(300, 5000));
	}

	private static Activity waitForMe(Activity meeting) {
		assertEquals(ActiveMeeting7Activity.class, meeting.getClass());
		String me = "张三" + meeting.getString(R.string.imm_inmeeting_me_suffix);
		long end = System.currentTimeMillis() + 10000;
		while (!AppDriver.texts(meeting).contains(me) && System.currentTimeMillis() < end) {
			AppDriver.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(AppDriver.texts(meeting).toString(), AppDriver.texts(meeting).contains(me));
		assertEquals(1000, UserStatus.mMyUserID);
		return meeting;
	}

	private void assertLeft(Activity meeting, Activity join) {
		assertTrue(meeting.isFinishing());
		assertNull(ActiveMeeting7Activity.m_ActiveMeeting7Activity);
		assertEquals(join, driver.settle(300, 3000));
	}

	/** What the engine does: a status callback from another thread, handled on the UI thread. */
	private static void engine(final int status, final byte[] buf) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				NativeCallback.callbackStatus(buf, buf.length, status);
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** userID, status, vidCapStatus, nCapCount, type 2, utpEx 53, nameLen, name (GBK: the server is not UTF-8), room for tail bytes */
	private static ByteBuffer user(int id, int status, String name, int tail) {
		byte[] n = name.getBytes(Charset.forName("GBK"));
		ByteBuffer bb = ByteBuffer.allocate(28 + n.length + tail).order(ByteOrder.LITTLE_ENDIAN);
		return bb.putInt(id).putInt(status).putInt(0).putInt(0).putInt(2).putInt(53).putInt(n.length).put(n);
	}

	private static byte[] roomStatus(int status, int value) {
		return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(status).putInt(value).putInt(0).array();
	}
}
