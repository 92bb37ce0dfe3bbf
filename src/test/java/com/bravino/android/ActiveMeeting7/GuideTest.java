package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.assertStarted;
import static testsupport.Steps.click;
import static testsupport.Steps.idle;
import static testsupport.Steps.meetingStarted;
import static testsupport.Steps.str;
import static testsupport.Steps.text;
import static testsupport.Steps.toastAfterClick;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;

/** Guide, guest join, firm login and the start screen, from their launcher entries, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private MeetServer server;
	/**
	 * Preferences from SpUtil, where the screens store the sign-in and the guide flag; the tests
	 * read and seed them directly.
	 */
	private SharedPreferences sp;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
		sp = SpUtil.getSharePerference(AppDriver.app());
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void guideShowsItsPagesAndTheDemoJoinsAsGuest() {
		// For a signed-out user, the splash forwards to the guide.
		driver.launcher(SplashActivity.class);
		Activity what = driver.settle(500, 5000);
		assertEquals(WhatActivity.class, what.getClass());
		assertTrue(AppDriver.texts(what).contains(what.getString(R.string.imm_la_what_title1)));

		((ViewPager) what.findViewById(R.id.imm_whatsnew_viewpager)).setCurrentItem(2, false);
		idle();
		assertEquals(R.drawable.imm_what_circle_gery, dot(what, R.id.imm_what_circle1));
		assertEquals(R.drawable.imm_what_circle_blue, dot(what, R.id.imm_what_circle3));

		click(what, R.id.imm_what_footer_join);
		assertStarted(JoinAnyoneRoomActivity.class);
		click(what, R.id.imm_what_footer_login);
		assertStarted(LoginActivity.class);
		// The start control is found by its visible text; it opens the guest join and sets isWhats
		// in preferences.
		viewWithText(what, what.getString(R.string.imm_la_what_start)).performClick();
		assertStarted(JoinAnyoneRoomActivity.class);
		assertTrue(sp.getBoolean("isWhats", false));

		// The demo footer joins room 1276 anonymously with a nickname made of guest plus four
		// digits.
		click(what, R.id.imm_what_footer_demo);
		MeetingInfo info = meetingStarted();
		assertEquals(1276, info.roomId);
		assertEquals("123456", info.roompass);
		assertEquals(1, info.isAnonymous);
		assertTrue(info.nickname, info.nickname.matches("guest\\d{4}"));
		assertEquals("127.0.0.1", info.srvIP);
	}

	@Test
	public void guestJoinStartsTheMeetingAndRemembersTheRoom() {
		Activity join = openGuestJoin();
		// On a first visit the room id field starts at 1276.
		assertEquals("1276", text(join, R.id.imm_room_id));
		type(join, R.id.imm_room_id, "1275");
		type(join, R.id.imm_room_nickname, "小王");
		click(join, R.id.imm_login);
		MeetingInfo info = meetingStarted();
		assertEquals(1275, info.roomId);
		assertEquals("小王", info.nickname);
		assertEquals(1, info.isAnonymous);
		assertEquals("127.0.0.1", info.srvIP);
		// The joined room is stored first in the JSON array under LOGED_ROOM_INFOS.
		JSONArray history = JSONArray.parseArray(sp.getString(JoinAnyoneRoomActivity.LOGED_ROOM_INFOS, "[]"));
		assertEquals(1275, history.getJSONObject(0).getIntValue("room_id"));

		// Reopening the join screen fills both the id and the nickname from that history.
		Activity again = openGuestJoin();
		assertEquals("1275", text(again, R.id.imm_room_id));
		assertEquals("小王", text(again, R.id.imm_room_nickname));
	}

	@Test
	public void firmLoginSignsInAndTheGuideForwards() {
		Activity what = guide();
		Activity login = driver.tap(what.findViewById(R.id.imm_what_footer_login), LoginActivity.class);
		// The guide is paused and stopped while the login screen is in front, so its later restart
		// and resume run with a user stored.
		driver.controller(what).pause().stop();
		assertEquals("企业登录", text(login, R.id.imm_title_bar_text));
		type(login, R.id.imm_firmName, "demo");
		type(login, R.id.imm_firmUsername, "zhangsan");
		type(login, R.id.imm_firmPassword, "123456");
		click(login, R.id.imm_firm_login);
		// A successful sign-in finishes the login screen; waitFor polls until it does.
		waitFor(login::isFinishing);
		// The login stores id 2, type 1, the login name, the firm name and the nickname in
		// preferences.
		assertEquals(2, sp.getInt("userId", 0));
		assertEquals(1, sp.getInt("userType", 0));
		assertEquals("zhangsan", sp.getString("loginname", ""));
		assertEquals("demo", sp.getString("enterprisename", ""));
		assertEquals("张三", sp.getString("nickname", ""));

		// Resuming the guide with a user stored forwards to the host and finishes the guide.
		driver.controller(what).restart().start().resume();
		assertStarted(JoinRoomActivity.class);
		assertTrue(what.isFinishing());
	}

	@Test
	public void startScreenOpensItsScreensAndForwardsASignedInUser() {
		Activity main = driver.launcher(MainActivity.class);
		click(main, R.id.imm_btn_reg);
		assertStarted(RegisterActivity.class);
		click(main, R.id.imm_btn_login);
		assertStarted(LoginActivity.class);
		// The join-meeting button is the one of the three that also finishes the start screen.
		click(main, R.id.imm_btn_join_meet);
		assertStarted(JoinRoomActivity.class);
		assertTrue(main.isFinishing());

		// With userId 5 stored, launching the start screen again forwards straight to the host and
		// finishes it.
		sp.edit().putInt("userId", 5).commit();
		Activity signedIn = driver.launcher(MainActivity.class);
		assertStarted(JoinRoomActivity.class);
		assertTrue(signedIn.isFinishing());
	}

	@Test
	public void guestJoinRefusesEachBadEntryWithItsMessage() {
		Activity join = openGuestJoin();
		// Each row holds room id, password, nickname and expected toast: empty fields, a nickname
		// with &, a wrong password, an unknown room, an 11-digit id and room 1277 each give their
		// own message.
		String[][] cases = {
				{ "", "123456", "小王", str(R.string.imm_join_roomid_meeting_isnull) },
				{ "1275", "", "小王", str(R.string.imm_join_roompass_isnull) },
				{ "1275", "123456", "a&b", str(R.string.imm_join_nickname_is_error) },
				{ "1275", "123456", "", str(R.string.imm_join_nickname_isnull) },
				{ "1275", "654321", "小王", str(R.string.imm_join_roompass_error) },
				{ "4321", "123456", "小王", str(R.string.imm_join_room_notexist) },
				{ "12345678901", "123456", "小王", str(R.string.imm_join_room_notexist) },
				{ "1277", "123456", "小王", str(R.string.imm_join_room_no_rule) } };
		for (String[] c : cases) {
			type(join, R.id.imm_room_id, c[0]);
			type(join, R.id.imm_room_pwd, c[1]);
			type(join, R.id.imm_room_nickname, c[2]);
			assertEquals(c[3], toastAfterClick(join, R.id.imm_login));
		}
		// No refusal started any activity.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void firmLoginShowsTheMessageOfEachRefusal() {
		Activity login = driver.tap(driver.launcher(MainActivity.class).findViewById(R.id.imm_btn_login), LoginActivity.class);
		// Each row holds firm name, user name, password and expected toast, covering an empty
		// firm, a wrong password, an unknown user, two invalid users and a password containing a
		// space.
		String[][] cases = {
				{ "", "zhangsan", "123456", str(R.string.imm_login_firm_name_isnull) },
				{ "demo", "zhangsan", "654321", str(R.string.imm_login_password_error) },
				{ "demo", "nobody", "123456", str(R.string.imm_login_user_notexist) },
				{ "legacy", "olduser", "123456", str(R.string.imm_login_user_isnotvalid) },
				{ "legacy", "blocked", "123456", str(R.string.imm_login_user_isnotvalid) },
				{ "demo", "zhangsan", "12 34", str(R.string.imm_login_pass_is_only_number_or_char) } };
		for (String[] c : cases) {
			type(login, R.id.imm_firmName, c[0]);
			type(login, R.id.imm_firmUsername, c[1]);
			type(login, R.id.imm_firmPassword, c[2]);
			assertEquals(c[3], toastAfterClick(login, R.id.imm_firm_login));
		}
		// After every refusal the login screen is still open and no userId was stored.
		assertFalse(login.isFinishing());
		assertEquals(0, sp.getInt("userId", 0));
	}

	/** The guide that the guide's launcher entry (its splash) opens for a signed-out user. */
	private Activity guide() {
		// The stack size before launching lets opened look only at activities started after it.
		int from = driver.stack.size();
		driver.launcher(SplashActivity.class);
		return driver.opened(WhatActivity.class, from, null);
	}

	private Activity openGuestJoin() {
		return driver.tap(guide().findViewById(R.id.imm_what_footer_join), JoinAnyoneRoomActivity.class);
	}

	/**
	 * Returns the resource id the dot's drawable was created from, which tells the grey dot from
	 * the blue one.
	 */
	private static int dot(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns the first view in the window whose text matches, failing with the text as message if
	 * none does.
	 */
	private static View viewWithText(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(text, found.isEmpty());
		return found.get(0);
	}
}
