/*
 * Exercises quick join into the meeting screen under Robolectric with a local MeetServer, ending
 * any meeting and stopping the server after each test. The first test goes from the launcher
 * through the join form into the meeting. The second opens the join form directly and checks each
 * refusal in turn: no stored mcu_ip, then each empty field. assertRefused ties each refusal toast
 * to the form staying in front with ActiveMeeting7Activity's static instance still null.
 */
package cn.com.lanrator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Steps.type;

import android.app.Activity;
import android.content.Intent;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.jaldevel.android.ActiveMeeting7_cug.MainActivity;
import com.jaldevel.android.ActiveMeeting7_cug.R;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** Quick join (jaldevel MainActivity): UserLoginTool.JoinMeeting + StartMeeting open the meeting screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingStartTest {
	private MeetServer server;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		// Ends any meeting the test left open before the server goes.
		Steps.endMeeting();
		StandIns.stop(server);
	}

	@Test
	public void quickJoinOpensTheMeetingWithMeInItsUserList() {
		driver.launcher();
		Activity login = driver.settle(3000, 15000);
		assertEquals(UserLoginActivity.class, login.getClass());
		click(login, R.string.imm_join_meet_quick);
		Activity join = driver.settle(500, 5000);
		assertEquals(MainActivity.class, join.getClass());

		fill(join, "1276", "123456", "张三");
		click(join, R.string.imm_la_join_meeting);
		// The auth-success toast is read right after the click, before settle moves on to the
		// meeting screen.
		assertEquals(join.getString(R.string.imm_meet_auth_success), ShadowToast.getTextOfLatestToast());
		Activity meeting = driver.settle(500, 5000);
		assertEquals(ActiveMeeting7Activity.class, meeting.getClass());
		// The user list marks the joiner with the me suffix after the nickname.
		Steps.waitForText(meeting, "张三" + meeting.getString(R.string.imm_inmeeting_me_suffix));
		assertTrue(AppDriver.texts(meeting).contains(meeting.getString(R.string.imm_inmeeting_room, "1276")));
	}

	@Test
	public void eachEmptyFieldShowsItsOwnToastAndStartsNothing() {
		// An empty mcu_ip refuses the join even with every field filled.
		SpUtil.getSharePerference(AppDriver.app()).edit().putString("mcu_ip", "").commit();
		Activity join = driver.open(new Intent(AppDriver.app(), MainActivity.class));
		fill(join, "1276", "123456", "张三");
		assertRefused(join, R.string.imm_get_mcu_server_failed);

		SpUtil.getSharePerference(AppDriver.app()).edit().putString("mcu_ip", "127.0.0.1").commit();
		join = driver.open(new Intent(AppDriver.app(), MainActivity.class));
		// The later cases reuse this form and refill all three fields each time, so exactly one is
		// empty.
		fill(join, "", "123456", "张三");
		assertRefused(join, R.string.imm_input_room_id);
		fill(join, "1276", "", "张三");
		assertRefused(join, R.string.imm_input_room_pass);
		fill(join, "1276", "123456", "");
		assertRefused(join, R.string.imm_input_join_nick);
	}

	private void assertRefused(Activity join, int toast) {
		click(join, R.string.imm_la_join_meeting);
		driver.settle(300, 3000);
		assertEquals(join.getString(toast), ShadowToast.getTextOfLatestToast());
		// The join form must still be in front and no meeting instance may exist, which shows that
		// nothing was started.
		assertEquals(MainActivity.class, driver.foreground().getClass());
		assertNull(ActiveMeeting7Activity.m_ActiveMeeting7Activity);
	}

	private static void fill(Activity join, String room, String pass, String nick) {
		type(join, R.id.imm_editroomid, room);
		type(join, R.id.imm_editroompass, pass);
		type(join, R.id.imm_username_et, nick);
	}

	private static void click(Activity a, int text) {
		// Buttons are found by their label, so the string resource picks the button; idle then
		// runs the work the click posted.
		Steps.button(a, a.getString(text)).performClick();
		Steps.idle();
	}
}
