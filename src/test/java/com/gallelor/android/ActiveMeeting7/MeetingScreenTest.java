package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Steps.engine;
import static testsupport.Steps.roomStatus;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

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
import testsupport.Steps;

/** The meeting screen: connects through the engine stand-in, lists the users UserList holds, leaves through exit(). */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {
	private MeetServer server;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	/**
	 * Order matters: the meeting is ended first, so its static state is cleared before the server
	 * is stopped.
	 */
	@After
	public void tearDown() {
		Steps.endMeeting();
		StandIns.stop(server);
	}

	@Test
	public void leavingByButtonOrBackEndsTheMeetingAndQuickJoinWorksAgain() {
		Activity join = driver.open(new Intent(AppDriver.app(), MainActivity.class));
		Activity meeting = quickJoin(join);
		// Leaving is tried twice on the same join screen, first by the leave button and then by a
		// Back key press, to show that a second quick join still works after the first leave.
		meeting.findViewById(R.id.imm_inmeeting_leave).performClick();
		assertLeft(meeting, join);

		meeting = quickJoin(join);
		// Both the down and the up events are sent, as a real Back press would send them.
		meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertLeft(meeting, join);
	}

	@Test
	public void userListReadsLoginAndListBuffersAndDropsUsersOfStatusZero() {
		Activity meeting = startMeeting();
		// The tail of 4 bytes holds the trailing int 1. In GBK "王五" is 2 characters of 2 bytes
		// each, so the buffer is 28 + 4 + 4 = 36 bytes.
		engine(3, user(2001, 0x3, "王五", 4).putInt(1).array()); // details flag 1
		// With a tail of 0 each array holds exactly the 7 header ints and the GBK name, 28 + 4 =
		// 32 bytes, so the two records can be laid end to end.
		byte[] one = user(2002, 0x3, "赵六", 0).array(), zero = user(2003, 0, "钱七", 0).array();
		// The list buffer is a little-endian count of 2 followed by the two user records.
		engine(14, ByteBuffer.allocate(4 + one.length + zero.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(2).put(one).put(zero).array());

		// Three users: 1000 (this client), 2001 and 2002. User 2003, with status 0, is expected
		// not to be stored.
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
		// Status value 1 is expected to switch lecture mode on and set m_firstIsAdmin.
		engine(10, roomStatus(20, 1));
		assertTrue(UserStatus.bAdminMode && ActiveMeeting7Activity.m_firstIsAdmin);
		// Both flags are reset by hand, so the repeated status below can show that an unchanged
		// value triggers no handling.
		ActiveMeeting7Activity.m_firstIsAdmin = false;
		UserStatus.bCanUseWb = true;
		engine(10, roomStatus(20, 1));
		assertFalse(ActiveMeeting7Activity.m_firstIsAdmin);
		assertTrue(UserStatus.bCanUseWb);
		// A change from 1 to 2 is expected to keep lecture mode on, while 0 turns it off.
		engine(10, roomStatus(20, 2));
		assertTrue(UserStatus.bAdminMode);
		engine(10, roomStatus(20, 0));
		assertFalse(UserStatus.bAdminMode);
	}

	private Activity quickJoin(Activity join) {
		Steps.type(join, R.id.imm_editroomid, "1276");
		Steps.type(join, R.id.imm_editroompass, "123456");
		Steps.type(join, R.id.imm_username_et, "张三");
		((MainActivity) join).joinmeetingclick(null);
		// Settles once the app has been quiet for 300 ms, waiting at most 5 s, then checks that
		// the meeting screen is in front.
		return waitForMe(driver.settle(300, 5000));
	}

	private Activity startMeeting() {
		return waitForMe(Steps.startMeeting(driver, "张三"));
	}

	private static Activity waitForMe(Activity meeting) {
		assertEquals(ActiveMeeting7Activity.class, meeting.getClass());
		// The user's own row carries the "me" suffix; the test waits for it because the list fills
		// in asynchronously.
		Steps.waitForText(meeting, "张三" + meeting.getString(R.string.imm_inmeeting_me_suffix));
		assertEquals(1000, UserStatus.mMyUserID);
		return meeting;
	}

	private void assertLeft(Activity meeting, Activity join) {
		assertTrue(meeting.isFinishing());
		// The static activity reference is expected to be cleared on leaving, which a second join
		// depends on.
		assertNull(ActiveMeeting7Activity.m_ActiveMeeting7Activity);
		assertEquals(join, driver.settle(300, 3000));
	}

	/** userID, status, vidCapStatus, nCapCount, type 2, utpEx 53, nameLen, name (GBK: the server is not UTF-8), room for tail bytes */
	private static ByteBuffer user(int id, int status, String name, int tail) {
		byte[] n = name.getBytes(Charset.forName("GBK"));
		ByteBuffer bb = ByteBuffer.allocate(28 + n.length + tail).order(ByteOrder.LITTLE_ENDIAN);
		// The header holds 7 little-endian ints, 28 bytes in all. Room for the tail is allocated
		// but left unwritten, so callers append to it.
		return bb.putInt(id).putInt(status).putInt(0).putInt(0).putInt(2).putInt(53).putInt(n.length).put(n);
	}
}
