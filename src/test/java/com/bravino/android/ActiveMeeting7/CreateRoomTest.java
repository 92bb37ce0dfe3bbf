package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.meetingStarted;
import static testsupport.Steps.returnResult;
import static testsupport.Steps.text;
import static testsupport.Steps.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** Personal rooms: my rooms, creating a room with its fee, the form's checks, room members. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {
	/**
	 * Started anew before each test; these tests rely on starting with no room that has a future
	 * end, so the create footer opens the form.
	 */
	private MeetServer server;
	private AppDriver driver;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void myRoomsListsOwnRoomStartsItAsOwnerAndFooterOpensForm() {
		// Signs in as the personal user, so the list holds the default-room entry and the user's
		// own room.
		Activity host = myRooms();
		List<String> texts = AppDriver.texts(host);
		// The message argument prints every visible text, which shows what the list held when the
		// own room is missing.
		assertTrue(texts.toString(), texts.contains("test的会议室"));
		assertTrue(texts.contains(host.getString(R.string.imm_defRoom)));

		ListView list = (ListView) host.findViewById(R.id.imm_lv_join_roomList);
		// Position 1 holds the user's own Room; the meeting that the tap starts is compared with
		// its id and password.
		Room room = (Room) list.getAdapter().getItem(1);
		// performItemClick runs the list's item listener as a tap would, given the child view, its
		// position and the adapter's id.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		MeetingInfo info = meetingStarted();
		assertEquals(room.roomId, info.roomId);
		assertEquals(room.roomPass, info.roompass);
		assertEquals(0, info.isAnonymous);
		assertEquals("test", info.username);
		assertEquals(1, info.userType);
		assertEquals("127.0.0.1", info.srvIP);

		// No room with a future end yet: room_exists_course answers 405 and the form opens.
		host.findViewById(R.id.imm_create_list_item_footer_layout).performClick();
		// The activity that settle returns after the tap must be the create form.
		assertEquals(CreateRoomActivity.class, driver.settle(1000, 8000).getClass());
	}

	@Test
	public void leavingMyRoomsWhileTheRoomCheckRunsOpensNothing() {
		Activity host = myRooms();
		// Holds background tasks behind a latch so the room check is still pending while the host
		// is paused, stopped and destroyed; releasing it afterwards checks that its answer starts
		// nothing.
		java.util.concurrent.CountDownLatch gate = Steps.holdTasks();
		host.findViewById(R.id.imm_create_list_item_footer_layout).performClick();
		driver.controller(host).pause().stop().destroy();
		gate.countDown();
		// Both waiting for the tasks and Steps.idle come before the check, so a start that the
		// task's answer triggered could not slip in after it.
		Steps.waitFor(Steps::tasksDone);
		Steps.idle();
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void createRoomWithCalendarAndTimeDialogsThenConfirmFee() {
		myRooms().findViewById(R.id.imm_create_list_item_footer_layout).performClick();
		Activity form = driver.settle(1000, 8000);
		// Standard index 1 shows as the text checked on the fee screen; user-count index 1 gives a
		// fee of 20.0 against a balance of 100.0.
		choose(form, R.id.imm_create_room_standard, 1);
		choose(form, R.id.imm_create_room_usercount, 1);
		// Start at 20:00 on today's date, which the fee screen shows as today plus " 20:00".
		pickTime(form, R.id.imm_create_room_startTime, 20, 0);
		// Tomorrow in the date format DateUtils writes, used both to find the calendar cell and to
		// check the end date field.
		String tomorrow = DateUtils.long2DateString(DateUtils.getEndValidDate4Day(System.currentTimeMillis(), 1));
		form.findViewById(R.id.imm_create_room_endDate).performClick();
		Activity calendar = driver.settle(500, 5000);
		assertEquals(CalendarActivity.class, calendar.getClass());
		tapDay(calendar, tomorrow);
		// The calendar finishes on the tap, and returnResult hands its result to the form so the
		// end date field shows the chosen day.
		returnResult(form, calendar);
		assertEquals(tomorrow, text(form, R.id.imm_create_room_endDate));
		// 9:05 shows on the fee screen as "9:05", with no leading zero on the hour.
		pickTime(form, R.id.imm_create_room_endTime, 9, 5);
		type(form, R.id.imm_create_room_name, "周会");
		// A phone number and an e-mail address separated by a space; the form accepts this invitee
		// format.
		type(form, R.id.imm_create_room_invited, "13800000002 lisi@demo.example");
		form.findViewById(R.id.imm_create_room_btn).performClick();

		Activity info = driver.settle(1000, 8000);
		assertEquals(CreateRoomInfoActivity.class, info.getClass());
		String today = DateUtils.long2DateString(System.currentTimeMillis());
		assertEquals(today + " 20:00", text(info, R.id.imm_create_room_startTime));
		assertEquals(tomorrow + " 9:05", text(info, R.id.imm_create_room_endTime));
		assertEquals("高清", text(info, R.id.imm_create_room_standard));
		// With 100.0 in the account and a fee of 20.0, the balance covers the room, so the confirm
		// row stays visible.
		assertEquals("100.0", text(info, R.id.imm_create_room_info_account_blc));
		assertEquals("20.0", text(info, R.id.imm_create_room_info_feecount));
		assertEquals(View.VISIBLE, info.findViewById(R.id.imm_create_room_btn_row).getVisibility());
		info.findViewById(R.id.imm_btn_confirm).performClick();

		// Confirming creates the room and returns to the host, whose create tab then lists the new
		// room with its start as today 20:00:00.
		Activity host = driver.settle(1000, 8000);
		assertEquals(JoinRoomActivity.class, host.getClass());
		host.findViewById(R.id.imm_buttom_create_room).performClick();
		driver.settle(1000, 8000);
		List<String> texts = AppDriver.texts(host);
		assertTrue(texts.toString(), texts.contains("周会"));
		assertTrue(texts.toString(), texts.contains(today + " 20:00:00"));
		// Now a room with a future end exists: room_exists_course answers 200 and the form stays shut.
		host.findViewById(R.id.imm_create_list_item_footer_layout).performClick();
		// The host stays in front, and an alert with the existing-room message shows instead of
		// the form.
		assertEquals(host, driver.settle(1000, 8000));
		assertEquals(host.getString(R.string.imm_create_room_preroom), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void feeScreenHidesConfirmWhenBalanceIsShortAndShowsRefusedCreate() {
		Activity host = myRooms();
		Activity form = form(host);
		choose(form, R.id.imm_create_room_standard, 1);
		// User-count index 5 costs 200.0, more than the 100.0 balance, so the no-balance notice
		// shows and the confirm row is hidden.
		choose(form, R.id.imm_create_room_usercount, 5);
		form.findViewById(R.id.imm_create_room_btn).performClick();
		Activity info = driver.settle(1000, 8000);
		assertEquals("200.0", text(info, R.id.imm_create_room_info_feecount));
		assertEquals(View.VISIBLE, info.findViewById(R.id.imm_create_room_no_blance).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.imm_create_room_btn_row).getVisibility());

		// 20 users cost 20 but exceed the personal limit of 10: the server refuses the room.
		form = form(host);
		choose(form, R.id.imm_create_room_usercount, 2);
		form.findViewById(R.id.imm_create_room_btn).performClick();
		info = driver.settle(1000, 8000);
		assertEquals(View.VISIBLE, info.findViewById(R.id.imm_create_room_btn_row).getVisibility());
		// The refusal keeps the fee screen in front and raises the failure alert.
		info.findViewById(R.id.imm_btn_confirm).performClick();
		assertEquals(info, driver.settle(1000, 8000));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.imm_create_room_fail), shadowOf(refused).getMessage());
		// No answer at all is a failure too.
		server.stop();
		info.findViewById(R.id.imm_btn_confirm).performClick();
		assertEquals(info, driver.settle(1000, 8000));
		// assertNotSame proves that the second failure built a new alert rather than leaving the
		// earlier one as the latest.
		assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(info.getString(R.string.imm_create_room_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void formChecksInviteesSpanAndOrder() {
		Activity form = form(myRooms());
		// Fixed future dates keep the span checks independent of today's date.
		String day = "2030-05-01", next = "2030-05-02";
		// The second invitee is neither a phone number nor an e-mail address, so the invitee check
		// fails while the times are valid.
		assertEquals(R.string.imm_create_room_right_user_or_eamil, submit(form, "13800000002 lisi", day, "9:00", next, "9:00"));
		// 9:00 to 9:01 on the next day is one minute over 24 hours, which is too long.
		assertEquals(R.string.imm_create_room_timme_toolong, submit(form, "", day, "9:00", next, "9:01"));
		// Equal start and end give the same message as an end before the start.
		assertEquals(R.string.imm_time_end_et_start, submit(form, "", day, "9:00", day, "9:00"));
		assertEquals(R.string.imm_time_end_et_start, submit(form, "", next, "9:00", day, "10:00"));
		// Exactly 24 hours, a phone number and an e-mail pass.
		assertEquals(0, submit(form, "13800000002 lisi@demo.example", day, "9:00", next, "9:00"));
		// With no toast shown, the form went on to start the fee screen.
		assertEquals(CreateRoomInfoActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void roomMembersListedEnterStartsMeetingCloseReturns() {
		Activity host = myRooms();
		ListView list = (ListView) host.findViewById(R.id.imm_lv_join_roomList);
		Room own = (Room) list.getAdapter().getItem(1);
		// A bare Room with only an id set, used for the empty-member case.
		Room demo = new Room();
		demo.roomId = 1275;
		// Both info screens take the Room extra and offer the same member list, enter control and
		// close control, so the same steps run against each.
		for (Class<?> screen : new Class<?>[] { CreateRoomItemInfoActivity.class, CreateOrgRoomInfoActivity.class }) {
			Activity a = driver.open(new Intent(AppDriver.app(), screen).putExtra("Room", own));
			driver.settle(500, 5000);
			// The member row shows the nickname followed by the login name in brackets.
			assertTrue(AppDriver.texts(a).toString(), AppDriver.texts(a).contains("测试用户(test)"));
			assertEquals(View.GONE, a.findViewById(R.id.imm_create_room_info_null).getVisibility());
			a.findViewById(R.id.imm_create_org_info_enter).performClick();
			MeetingInfo info = meetingStarted();
			assertEquals(own.roomId, info.roomId);
			assertEquals(1, info.userType);
			// Close starts the host with TAG CreateOrgRoomInfoActivityComeBack and finishes the
			// info screen.
			a.findViewById(R.id.imm_create_org_info_close).performClick();
			Intent back = shadowOf(AppDriver.app()).getNextStartedActivity();
			assertEquals(JoinRoomActivity.class.getName(), back.getComponent().getClassName());
			assertEquals("CreateOrgRoomInfoActivityComeBack", back.getStringExtra("TAG"));
			assertTrue(a.isFinishing());

			// A room nobody owns or was invited to has no members: the empty hint shows.
			a = driver.open(new Intent(AppDriver.app(), screen).putExtra("Room", demo));
			driver.settle(500, 5000);
			assertEquals(View.VISIBLE, a.findViewById(R.id.imm_create_room_info_null).getVisibility());
		}
	}

	/** Starts the host signed out from the start screen, opens the create tab and signs in there as the personal user "test". */
	private Activity myRooms() {
		Activity host = Steps.hub(driver);
		driver.settle(500, 5000);
		host.findViewById(R.id.imm_buttom_create_room).performClick();
		driver.settle(500, 5000);
		type(host, R.id.imm_username, "test");
		type(host, R.id.imm_password, "123456");
		host.findViewById(R.id.imm_login).performClick();
		// A longer settle after sign-in gives the room list time to load before the tests read it.
		driver.settle(1500, 8000);
		return host;
	}

	/** The create form that my rooms' footer opens (no room with a future end yet). */
	private Activity form(Activity myRooms) {
		// tap clicks the footer and returns the activity of the given class that the click opened.
		return driver.tap(myRooms.findViewById(R.id.imm_create_list_item_footer_layout), CreateRoomActivity.class);
	}

	/** Fills the form's invitees and times, submits it; returns the toast's string id, or 0 when none showed. */
	private int submit(Activity form, String invited, String startDate, String startTime, String endDate, String endTime) {
		// Resetting keeps a toast from an earlier submit from being read as this one's.
		ShadowToast.reset();
		type(form, R.id.imm_create_room_invited, invited);
		type(form, R.id.imm_create_room_startDate, startDate);
		type(form, R.id.imm_create_room_startTime, startTime);
		type(form, R.id.imm_create_room_endDate, endDate);
		type(form, R.id.imm_create_room_endTime, endTime);
		form.findViewById(R.id.imm_create_room_btn).performClick();
		String shown = ShadowToast.getTextOfLatestToast();
		// No toast means every check passed.
		if (shown == null) return 0;
		for (int id : new int[] { R.string.imm_create_room_right_user_or_eamil, R.string.imm_create_room_timme_toolong, R.string.imm_time_end_et_start })
			if (form.getString(id).equals(shown)) return id;
		// -1 marks a toast matching none of the three messages, so the assertion fails with a
		// distinct value.
		return -1;
	}

	/**
	 * Opens the spinner's popup and picks a row by position; the popup must be closed after the
	 * pick.
	 */
	private static void choose(Activity a, int spinnerId, int index) {
		SpinnerView spinner = (SpinnerView) a.findViewById(spinnerId);
		spinner.performClick();
		PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView();
		// No view is passed, only the position and an id equal to it.
		rows.performItemClick(null, index, index);
		assertTrue(!popup.isShowing());
	}

	/**
	 * Sets the time on the dialog that the field opened and presses its positive button, then
	 * idles so the field shows the new time.
	 */
	private static void pickTime(Activity a, int fieldId, int hour, int minute) {
		a.findViewById(fieldId).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle();
	}

	/**
	 * Tapping a day must finish the calendar, which carries the date back to the form.
	 */
	private static void tapDay(Activity calendar, String day) {
		Steps.dayCell(calendar, day).performClick();
		assertTrue(calendar.isFinishing());
	}
}
