/*
 * Tests the screens opened from the settings tab: profile, default room, recharge, recharge
 * records and the invitation preference. setUp starts the server and signs in the seed user "test"
 * on the settings tab, keeping that hub. Every screen is reached through open, which taps a row
 * and returns the activity the driver recorded as newly started. Follow-on screens are reached the
 * same way through openAfterClick. Calendar picks are handed back with Steps.returnResult, and
 * values are read back from views, the shared preferences or ConfigService.
 */
package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.click;
import static testsupport.Steps.str;
import static testsupport.Steps.text;
import static testsupport.Steps.toastAfterClick;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.gallelor.android.domain.ConfigService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/**
 * The screens the settings tab opens: profile and balance, default room, recharge, recharge records and the
 * invitation preference, each opened from its row for the personal seed user "test" (balance 100), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndRechargeTest {
	private MeetServer server;
	private AppDriver driver;
	private SharedPreferences sp;
	/**
	 * The signed-in settings tab whose rows open is tapped; it stays open for the whole test.
	 */
	private Activity hub;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		sp = SpUtil.getSharePerference(AppDriver.app());
		hub = Steps.signInOnTab(driver, R.id.imm_buttom_user_setting, "test");
	}

	@After
	public void tearDown() {
		// The null check is needed because rechargeShowsWhyACardIsRefused stops the server itself
		// and clears this field.
		if (server != null) StandIns.stop(server);
	}

	@Test
	public void profileShowsTheUserAndBalanceAndSavesAnEdit() {
		final Activity profile = open(R.id.imm_user_info_rl);
		// Profile data is loaded after the screen opens, so the test waits until the nickname
		// field is filled.
		waitFor(() -> text(profile, R.id.imm_user_info_nickname).length() > 0);
		assertEquals("测试用户", text(profile, R.id.imm_user_info_nickname));
		assertEquals("test@example.com", text(profile, R.id.imm_user_info_email));
		assertEquals("test", text(profile, R.id.imm_user_info_username));
		// The password field is expected to show the password the app saved in the preferences at
		// sign-in.
		assertEquals(sp.getString("password", ""), text(profile, R.id.imm_user_info_pass));
		// The seed balance of 100 is shown with one decimal place, as "100.0".
		assertEquals("100.0", text(profile, R.id.imm_user_info_banlance));

		type(profile, R.id.imm_user_info_nickname, "测试员");
		assertEquals(str(R.string.imm_setting_ok), toastAfterClick(profile, R.id.imm_edit_userinfo_btn));
		// A successful edit also updates the nickname in the preferences. Reopening the screen
		// then shows the new name loaded again.
		assertEquals("测试员", sp.getString("nickname", ""));
		final Activity again = open(R.id.imm_user_info_rl);
		waitFor(() -> text(again, R.id.imm_user_info_nickname).length() > 0);
		assertEquals("测试员", text(again, R.id.imm_user_info_nickname));
	}

	@Test
	public void profileRefusesAnEmptyPasswordOrNicknameAndSpecialCharacters() {
		final Activity profile = open(R.id.imm_user_info_rl);
		waitFor(() -> text(profile, R.id.imm_user_info_nickname).length() > 0);
		// Checks run in this order: empty password, then a nickname of a single space (treated as
		// empty), then a nickname containing angle brackets. Each case keeps the earlier fields
		// valid so only one check fails.
		type(profile, R.id.imm_user_info_pass, "");
		assertEquals(str(R.string.imm_setting_userinfo_pass_isnull), toastAfterClick(profile, R.id.imm_edit_userinfo_btn));
		type(profile, R.id.imm_user_info_pass, "654321");
		type(profile, R.id.imm_user_info_nickname, " ");
		assertEquals(str(R.string.imm_setting_userinfo_nickname_isnull), toastAfterClick(profile, R.id.imm_edit_userinfo_btn));
		type(profile, R.id.imm_user_info_nickname, "测试<员>");
		assertEquals(str(R.string.imm_setting_userinfo_nickname_not_specialcharl), toastAfterClick(profile, R.id.imm_edit_userinfo_btn));
	}

	@Test
	public void defaultRoomShowsAndSavesItsNameAndPassword() {
		final Activity room = open(R.id.imm_room_info_rl);
		waitFor(() -> text(room, R.id.imm_room_info_id).length() > 0);
		assertEquals("test的会议室", text(room, R.id.imm_room_info_name));
		String roomId = text(room, R.id.imm_room_info_id);

		// Same ordering for the room: the empty password is reported before the empty name.
		type(room, R.id.imm_room_info_pass, "");
		assertEquals(str(R.string.imm_setting_roominfo_pass_isnull), toastAfterClick(room, R.id.imm_edit_roominfo_btn));
		type(room, R.id.imm_room_info_pass, "654321");
		type(room, R.id.imm_room_info_name, "");
		assertEquals(str(R.string.imm_setting_roominfo_name_isnull), toastAfterClick(room, R.id.imm_edit_roominfo_btn));
		type(room, R.id.imm_room_info_name, "周会");
		assertEquals(str(R.string.imm_setting_ok), toastAfterClick(room, R.id.imm_edit_roominfo_btn));

		// Reopening must show the unchanged room id together with the saved name and password.
		final Activity again = open(R.id.imm_room_info_rl);
		waitFor(() -> text(again, R.id.imm_room_info_id).length() > 0);
		assertEquals(roomId, text(again, R.id.imm_room_info_id));
		assertEquals("周会", text(again, R.id.imm_room_info_name));
		assertEquals("654321", text(again, R.id.imm_room_info_pass));
	}

	@Test
	public void rechargeAddsTheCardToTheBalance() {
		Activity recharge = open(R.id.imm_recharge_rl);
		type(recharge, R.id.imm_recharge_sid, "100001");
		type(recharge, R.id.imm_recharge_pass, "111111");
		// Card 100001 takes the balance from 100 to 200. The toast appends the new balance "200.0"
		// to the success text, and the screen closes.
		assertEquals(str(R.string.imm_setting_recharge_ok) + "200.0", toastAfterClick(recharge, R.id.imm_recharge_btn));
		assertTrue(recharge.isFinishing());
	}

	@Test
	public void rechargeShowsWhyACardIsRefused() {
		Activity recharge = open(R.id.imm_recharge_rl);
		// Each row is card number, card password and expected toast. The rows go from empty fields
		// to seed cards in different states, then a known card with the wrong password. c[0] + "/"
		// + c[1] identifies the case when an assertion fails.
		String[][] cases = { { "", "111111", str(R.string.imm_setting_recharge_sid_hint) },
				{ "100001", "", str(R.string.imm_setting_recharge_pass_hint) },
				{ "999999", "111111", str(R.string.imm_setting_recharge_noexist) },
				{ "100004", "444444", str(R.string.imm_setting_recharge_novalid) },
				{ "100003", "333333", str(R.string.imm_setting_recharge_passd) },
				{ "100001", "000000", str(R.string.imm_setting_recharge_passerror) } };
		for (String[] c : cases) {
			type(recharge, R.id.imm_recharge_sid, c[0]);
			type(recharge, R.id.imm_recharge_pass, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], toastAfterClick(recharge, R.id.imm_recharge_btn));
		}
		// With the server gone the request fails, so the generic failure toast is expected and the
		// screen must stay open for a retry. Nulling the field keeps tearDown from stopping the
		// server twice.
		server.stop();
		server = null;
		type(recharge, R.id.imm_recharge_sid, "100001");
		type(recharge, R.id.imm_recharge_pass, "111111");
		assertEquals(str(R.string.imm_setting_recharge_fail), toastAfterClick(recharge, R.id.imm_recharge_btn));
		assertTrue(!recharge.isFinishing());
	}

	@Test
	public void rechargeRecordsListTheDaysPickedInTheCalendarOrNone() {
		Activity search = open(R.id.imm_recharge_record_rl);
		long now = System.currentTimeMillis();
		// The default range starts at getEndValidDate4Day(now, -30) and ends today. A search over
		// it before any recharge must show the empty-result view.
		assertEquals(DateUtils.long2DateString(DateUtils.getEndValidDate4Day(now, -30)), text(search, R.id.imm_startDate));
		assertEquals(DateUtils.long2DateString(now), text(search, R.id.imm_endDate));
		Activity list = openAfterClick(search, R.id.imm_recharge_search_btn);
		waitFor(() -> list.findViewById(R.id.imm_recharge_none).getVisibility() == View.VISIBLE);

		Activity recharge = open(R.id.imm_recharge_rl);
		// Card 100002 adds 50, taking the balance from 100 to 150. The one record listed later
		// must show 50.0, 150.0 and today's date.
		type(recharge, R.id.imm_recharge_sid, "100002");
		type(recharge, R.id.imm_recharge_pass, "222222");
		toastAfterClick(recharge, R.id.imm_recharge_btn);

		search = open(R.id.imm_recharge_record_rl);
		// The start is moved one day later (-29 instead of -30) through the calendar, which proves
		// that picking a day changes the field rather than leaving the default.
		String dayAfterStart = DateUtils.long2DateString(DateUtils.getEndValidDate4Day(now, -29));
		pickInCalendar(search, R.id.imm_startDate, dayAfterStart);
		pickInCalendar(search, R.id.imm_endDate, DateUtils.long2DateString(now));
		assertEquals(dayAfterStart, text(search, R.id.imm_startDate));
		final ListView rows = (ListView) openAfterClick(search, R.id.imm_recharge_search_btn).findViewById(R.id.imm_recharge_list);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		List<String> row = AppDriver.texts(rows.getAdapter().getView(0, null, rows));
		assertTrue(row.toString(), row.contains(str(R.string.imm_setting_recharge_type_2)) && row.contains("50.0") && row.contains("150.0")
				&& row.toString().contains(DateUtils.long2DateString(now)));
	}

	@Test
	public void rechargeSearchChecksTheDates() {
		Activity search = open(R.id.imm_recharge_record_rl);
		// Each row is start, end and expected toast: empty start, empty end, start one day after
		// end, then a span longer than the screen accepts. After all four, no result screen may
		// have been started.
		String[][] cases = { { "", "2024-03-10", str(R.string.imm_setting_recharge_sc_startdate_hint) },
				{ "2024-03-10", "", str(R.string.imm_setting_recharge_sc_enddate_hint) },
				{ "2024-03-11", "2024-03-10", str(R.string.imm_setting_recharge_sc_ebs) },
				{ "2024-02-08", "2024-03-10", str(R.string.imm_setting_recharge_sc_time_big) } };
		for (String[] c : cases) {
			type(search, R.id.imm_startDate, c[0]);
			type(search, R.id.imm_endDate, c[1]);
			assertEquals(c[0] + ".." + c[1], c[2], toastAfterClick(search, R.id.imm_recharge_search_btn));
		}
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void invitePreferenceIsSavedByTheBackArrow() {
		Activity notify = open(R.id.imm_notify_setting);
		// By default only the "only" marker is shown. Choosing the other row shows its tip, and
		// the back arrow must store agree_type 1. After reopening, choosing "only" and going back
		// stores 0.
		assertEquals(View.VISIBLE, notify.findViewById(R.id.imm_notify_only_img).getVisibility());
		click(notify, R.id.notify_select_layout);
		assertEquals(str(R.string.imm_setting_notify_select_tip), text(notify, R.id.imm_notify_tip));
		click(notify, R.id.imm_title_come_back);
		assertTrue(notify.isFinishing());
		assertEquals(1, ConfigService.LoadConfig(AppDriver.app()).agree_type);

		notify = open(R.id.imm_notify_setting);
		assertEquals(View.VISIBLE, notify.findViewById(R.id.imm_notify_select_img).getVisibility());
		assertEquals(View.GONE, notify.findViewById(R.id.imm_notify_only_img).getVisibility());
		click(notify, R.id.imm_notify_only_layout);
		click(notify, R.id.imm_title_come_back);
		assertEquals(0, ConfigService.LoadConfig(AppDriver.app()).agree_type);
	}

	/** Taps a row of the settings tab and follows the screen it starts. */
	private Activity open(int row) {
		return openAfterClick(hub, row);
	}

	private Activity openAfterClick(Activity from, int id) {
		// The new activity is expected at the index the stack had before the click. If the click
		// started nothing, the size check fails with "nothing started".
		int before = driver.stack.size();
		click(from, id);
		// Gives the click's asynchronous work time to finish and any started activity time to be
		// recorded.
		driver.settle(300, 5000);
		assertTrue("nothing started", driver.stack.size() > before);
		return driver.stack.get(before);
	}

	/** Opens the calendar from a date field, taps the given day and hands the calendar's result back. */
	private void pickInCalendar(Activity search, int field, String day) {
		// The calendar opens from the date field itself. Clicking a day cell must finish it, and
		// returnResult delivers its result so the field shows the picked day.
		Activity calendar = openAfterClick(search, field);
		Steps.dayCell(calendar, day).performClick();
		assertTrue(calendar.isFinishing());
		Steps.returnResult(search, calendar);
		assertEquals(day, text(search, field));
	}
}
