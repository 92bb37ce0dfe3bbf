package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.all;
import static testsupport.Steps.dialogMessage;
import static testsupport.Steps.text;
import static testsupport.Steps.type;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.calendar.DateWidgetDayCell;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.MeetingInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** Organisation rooms: the room list with its swipe actions, creating a room with users, inviting; signed in as demo|admin. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrgRoomTest {
	private MeetServer server;
	private AppDriver driver;
	/**
	 * The screen holding the room list; it is reassigned when the create flow opens a new list
	 * screen.
	 */
	private Activity hub;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		hub = Steps.signInFromLauncher(driver, "demo|admin");
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void roomListStartsSharesAndDeletesMyRooms() throws Exception {
		int weekly = createRoom(1, "周会", "2030-01-07 09:00", "2030-01-07 11:00", "");
		// A room made by user 2 with user 1 in its invites; the list must not show it.
		createRoom(2, "张三的周会", "2030-01-07 09:00", "2030-01-07 11:00", "1,");
		openRoomList();
		row("周会");
		assertFalse(AppDriver.texts(hub).contains("张三的周会"));

		clickRow("周会");
		// A scheduled room answers a tap with a dialog showing its start time instead of entering.
		assertTrue(dialogMessage().contains("2030-01-07 09:00"));
		clickRow("admin的会议室");
		Intent meeting = shadowOf(AppDriver.app()).getNextStartedActivity();
		// Skips any other started activities until the meeting activity's intent, which carries
		// the MeetingInfo.
		while (meeting != null && !ActiveMeeting7Activity.class.getName().equals(meeting.getComponent().getClassName()))
			meeting = shadowOf(AppDriver.app()).getNextStartedActivity();
		MeetingInfo info = (MeetingInfo) meeting.getSerializableExtra("data");
		assertEquals(1, info.userType);
		assertEquals(0, info.isAnonymous);
		assertEquals("127.0.0.1", info.srvIP);

		menu("周会", "分享").performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof CustomStyleDialog && share.isShowing());
		String shown = String.join("\n", AppDriver.texts(share.getWindow().getDecorView()));
		// 09:00 to 11:00 gives the two-hour duration shown.
		assertTrue(shown, shown.contains("会议名称：周会") && shown.contains("会议室号：" + weekly) && shown.contains("会议时长：2小时"));
		// Copying closes the dialog and puts the same details, plus the download hint string, on
		// the clipboard.
		button(share, "复制").performClick();
		assertFalse(share.isShowing());
		assertEquals("会议信息已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		String copied = ((ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.contains("会议室号：" + weekly) && copied.contains(AppDriver.app().getString(R.string.imm_create_room_list_item_download_hint)));

		menu("周会", "删除").performClick();
		// Removal is asynchronous: up to 50 settles until the row is gone.
		for (int i = 0; i < 50 && rowOrNull("周会") != null; i++) driver.settle(100, 300);
		assertNull(rowOrNull("周会"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server answers 400 for a room that no longer exists.
		assertEquals(400, call("room_prem", "roomId", "" + weekly).getIntValue("return"));
	}

	@Test
	public void roomListWithoutTheRuleCannotCreateAndReportsAFailedDelete() throws Exception {
		int weekly = createRoom(1, "周会", "2030-01-07 09:00", "2030-01-07 11:00", "");
		// Turns off user 1's canMt rule on the server before the list loads, so the list shows a
		// no-permission message instead of letting user 1 create.
		StandIns.rule(server, 1, "canMt", 0);
		openRoomList();
		driver.waitText(hub, "您没有创建会议的权限");
		View footer = hub.findViewById(R.id.imm_create_list_item_footer_layout);
		// Activities opened from here on are checked, so raw touches on the footer must open no
		// create form and leave the hub open.
		int from = driver.stack.size();
		touch(footer, MotionEvent.ACTION_DOWN);
		touch(footer, MotionEvent.ACTION_UP);
		driver.settle(300, 2000);
		for (int i = from; i < driver.stack.size(); i++) assertFalse(driver.stack.get(i) instanceof CreateOrgRoomActivity);
		assertFalse(hub.isFinishing());

		// Removed elsewhere in the meantime: the server's 400 is reported and the row stays.
		call("remove_create_room", "roomId", "" + weekly, "userId", "1");
		// The room was already removed on the server, so the app's delete gets the 400; its
		// message is shown and the row stays in the list.
		menu("周会", "删除").performClick();
		for (int i = 0; i < 50 && !"删除失败，会议室不存在".equals(ShadowToast.getTextOfLatestToast()); i++) driver.settle(100, 300);
		assertEquals("删除失败，会议室不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(rowOrNull("周会") != null);
	}

	@Test
	public void createOrgRoomWithCalendarDateTimeHoursAndPickedUsers() throws Exception {
		openRoomList();
		Activity form = driver.tap(hub.findViewById(R.id.imm_create_list_item_footer_layout), CreateOrgRoomActivity.class);
		// Opening the form finishes the list screen.
		assertTrue(hub.isFinishing());
		Activity calendar = driver.tap(form.findViewById(R.id.imm_create_room_startDate), CalendarActivity.class);
		// Moves the calendar to the next month so the picked day is a future date.
		calendar.findViewById(R.id.btn_next_month).performClick();
		String day = midMonthDay(calendar);
		Steps.returnResult(form, calendar);
		assertEquals(day, text(form, R.id.imm_create_room_startDate));
		form.findViewById(R.id.imm_create_room_startTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time field shows the hour without a leading zero; the server later stores
		// "09:05:00".
		assertEquals("9:05", text(form, R.id.imm_create_room_startTime));

		// users picked after the start: the form comes back with it
		Activity picker = driver.tap(form.findViewById(R.id.imm_org_contact_user_list_btn), OrgContactActivity.class);
		pick(picker, "研发部", "李四");
		form = driver.tap(picker.findViewById(R.id.imm_org_select_contact_btn), CreateOrgRoomActivity.class);
		assertEquals("李四,", text(form, R.id.imm_org_create_room_user));
		// The date and time picked before the picker trip are still on the form that comes back.
		assertEquals(day + " 9:05", text(form, R.id.imm_create_room_startDate) + " " + text(form, R.id.imm_create_room_startTime));
		form.findViewById(R.id.imm_create_room_time_long).performClick();
		// Reaches the hours popup by reflection through the view's mPopWindow field; item 2 is the
		// third entry, "3小时".
		ListView hours = (ListView) ((PopupWindow) StandIns.field(form.findViewById(R.id.imm_create_room_time_long), "mPopWindow")).getContentView();
		hours.performItemClick(null, 2, 2);
		assertTrue(AppDriver.texts(form).contains("3小时"));
		type(form, R.id.imm_create_room_name, "周会");
		type(form, R.id.imm_create_room_usercount, "6");
		type(form, R.id.imm_create_room_message, "讨论进度");

		int from = driver.stack.size();
		form.findViewById(R.id.imm_create_room_btn).performClick();
		// Creating opens a fresh list screen, which becomes the hub for the share-dialog check
		// below.
		hub = driver.opened(JoinRoomActivity.class, from, "CreateOrgRoomInfoActivityComeBack");
		JSONObject room = null;
		for (Object r : call("host_room_get", "userId", "1").getJSONArray("roomInfo"))
			if ("周会".equals(((JSONObject) r).getString("roomName"))) room = (JSONObject) r;
		assertEquals(day + " 09:05:00", room.getString("startTime"));
		// 09:05 plus the 3 hours picked gives the 12:05 end.
		assertEquals(day + " 12:05:00", room.getString("endTime"));
		assertEquals("讨论进度", room.getString("roomSubject"));
		JSONArray invited = call("room_prem", "roomId", room.getString("roomId")).getJSONArray("arr_user");
		assertEquals(Arrays.asList("李四"), names(invited));
		// The list opens the share dialog for the new room.
		for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof CustomStyleDialog); i++) driver.settle(100, 300);
		assertTrue(String.join("\n", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
				.contains("会议室号：" + room.getString("roomId")));
	}

	@Test
	public void createFormChecksShowTheirMessages() {
		openRoomList();
		Activity form = driver.tap(hub.findViewById(R.id.imm_create_list_item_footer_layout), CreateOrgRoomActivity.class);
		Activity picker = driver.tap(form.findViewById(R.id.imm_org_contact_user_list_btn), OrgContactActivity.class);
		pick(picker, "研发部", "李四");
		form = driver.tap(picker.findViewById(R.id.imm_org_select_contact_btn), CreateOrgRoomActivity.class);
		driver.settle(300, 2000);

		// Each call returns a toast or a dialog message. 51 is over the room limit and gives a
		// toast; a blank name gives a toast; a count of 0 or empty gives a dialog; 1 is not more
		// than the one picked user.
		assertEquals("参会人数超过了您的会议室人数上限", createWith(form, "周会", "51", true));
		assertEquals("请输入会议名称", createWith(form, " ", "10", true));
		assertEquals("参会人数不能为0", createWith(form, "周会", "0", false));
		assertEquals("参会人数不能为0", createWith(form, "周会", "", false));
		assertEquals("已选人员数必须小于参会人数", createWith(form, "周会", "1", false));
		// With the server stopped, the create request fails; the button must be clickable again
		// and the form must stay open.
		server.stop();
		assertEquals("创建会议失败", createWith(form, "周会", "10", false));
		assertTrue(form.findViewById(R.id.imm_create_room_btn).isClickable());
		assertFalse(form.isFinishing());
	}

	@Test
	public void inviteIntoAnExistingRoomAndRemoveAnInvitedUser() throws Exception {
		// The invites "3," make one user invited from the start, listed under the invited heading.
		int weekly = createRoom(1, "周会", "2030-01-07 09:00", "2030-01-07 11:00", "3,");
		openRoomList();
		Activity users = driver.tap(menu("周会", "邀请"), CreateOrgRoomUserListActivity.class);
		driver.waitText(users, "李四");
		assertEquals(Arrays.asList("邀请参会人员", "已邀请", "李四", "待邀请"), AppDriver.texts(users).subList(0, 4));
		// Confirming with nobody new picked gives a toast and closes the screen.
		users.findViewById(R.id.imm_org_goto_invite_ok_btn).performClick();
		assertEquals("没有选择要邀请的人员", ShadowToast.getTextOfLatestToast());
		assertTrue(users.isFinishing());

		users = driver.tap(menu("周会", "邀请"), CreateOrgRoomUserListActivity.class);
		Activity picker = driver.tap(users.findViewById(R.id.imm_org_goto_invite_btn), OrgContactActivity.class);
		// Walks down two department levels before reaching the user.
		pick(picker, "研发部", "测试组", "王五");
		assertTrue(AppDriver.texts(picker).contains("邀请（1）人"));
		users = driver.tap(picker.findViewById(R.id.imm_org_select_contact_btn), CreateOrgRoomUserListActivity.class);
		driver.waitText(users, "王五");
		assertEquals(Arrays.asList("已邀请", "李四", "待邀请", "王五"), AppDriver.texts(users).subList(1, 5));
		users.findViewById(R.id.imm_org_goto_invite_ok_btn).performClick();
		for (int i = 0; i < 50 && !users.isFinishing(); i++) driver.settle(100, 300);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The server lists both users, in this order, once the screen has finished.
		assertEquals(Arrays.asList("李四", "王五"), names(call("room_prem", "roomId", "" + weekly).getJSONArray("arr_user")));

		users = driver.tap(menu("周会", "邀请"), CreateOrgRoomUserListActivity.class);
		driver.waitText(users, "王五");
		deleteIcon(users, "李四").performClick();
		for (int i = 0; i < 50 && !"移除成功".equals(ShadowToast.getTextOfLatestToast()); i++) driver.settle(100, 300);
		// Removing an invited user updates the screen and the server.
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(users).contains("李四"));
		assertEquals(Arrays.asList("王五"), names(call("room_prem", "roomId", "" + weekly).getJSONArray("arr_user")));
		// Already gone on the server: its code's message.
		call("remove_prem_room", "roomId", "" + weekly, "userId", "4");
		// User 4 was just removed directly on the server, so the app's removal of the remaining
		// row gets the server's not-in-room message.
		deleteIcon(users, "王五").performClick();
		for (int i = 0; i < 50 && !"移除失败，该人员不在会议室中".equals(ShadowToast.getTextOfLatestToast()); i++) driver.settle(100, 300);
		assertEquals("移除失败，该人员不在会议室中", ShadowToast.getTextOfLatestToast());
	}

	/** Fills name and count, taps create; returns the toast (toast) or the dialog message it shows. */
	private String createWith(Activity form, String name, String count, boolean toast) {
		type(form, R.id.imm_create_room_name, name);
		type(form, R.id.imm_create_room_usercount, count);
		// Both shadows are reset so a toast or dialog from an earlier call cannot be read as this
		// call's result.
		ShadowToast.reset();
		ShadowDialog.reset();
		form.findViewById(R.id.imm_create_room_btn).performClick();
		// Polls up to 50 settles until either a toast or a dialog message appears. The flag picks
		// which one is returned, and it can be null if the other one appeared.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null && dialogMessage() == null; i++)
			driver.settle(100, 300);
		return toast ? ShadowToast.getTextOfLatestToast() : dialogMessage();
	}

	private void openRoomList() {
		hub.findViewById(R.id.imm_buttom_create_room).performClick();
		driver.waitText(hub, "admin的会议室");
	}

	/** Taps the rows named, one screen after the other, in the picker's tree. */
	private void pick(Activity picker, String... names) {
		for (String name : names) {
			ListView list = null;
			int pos = -1;
			// Retries up to 100 settles until the enabled list shows a row with the name; the
			// previous tap may still be loading the next level.
			for (int k = 0; k < 100 && pos < 0; k++) {
				driver.settle(100, 300);
				list = (ListView) picker.findViewById(R.id.imm_constact_list);
				for (int i = 0; list != null && list.isEnabled() && i < list.getChildCount(); i++)
					if (AppDriver.texts(list.getChildAt(i)).contains(name)) pos = list.getFirstVisiblePosition() + i;
			}
			assertTrue("no row " + name, pos >= 0);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		}
		driver.settle(100, 300);
	}

	/** Taps a day in the middle of the month shown (the grid's fourth week); returns the date it hands back. */
	private static String midMonthDay(Activity calendar) {
		// Cell 20 of the calendar's day-cell list; its date is formatted the same way the form
		// shows it.
		DateWidgetDayCell c = Steps.dayCells(calendar).get(20);
		c.performClick();
		return DateUtils.long2DateString(c.getDate().getTimeInMillis());
	}

	/** Swipes the room's row to the left and returns the swipe menu's item with that title. */
	private View menu(String room, String item) {
		View row = row(room);
		// Swipes the row left by 30; a positive scrollX confirms the menu items slid into view.
		Steps.swipeLeft((ListView) hub.findViewById(R.id.imm_lv_join_roomList), row, 30);
		assertTrue(row.getScrollX() > 0);
		for (View v : all(row))
			if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) return v;
		throw new AssertionError("no menu item " + item);
	}

	private View deleteIcon(Activity users, String name) {
		ListView list = (ListView) users.findViewById(R.id.imm_constact_list);
		// Only the rows currently laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i).findViewById(R.id.imm_delete);
		throw new AssertionError("no row " + name);
	}

	private View row(String text) {
		// Retries up to 100 settles, since the list fills after a server reply.
		for (int k = 0; k < 100; k++) {
			View row = rowOrNull(text);
			if (row != null) return row;
			driver.settle(100, 300);
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(hub));
	}

	private View rowOrNull(String text) {
		ListView list = (ListView) hub.findViewById(R.id.imm_lv_join_roomList);
		// Only visible children are searched; null also covers a missing list.
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	private void clickRow(String text) {
		View row = row(text);
		ListView list = (ListView) hub.findViewById(R.id.imm_lv_join_roomList);
		// performItemClick needs the adapter position, which getPositionForView works out from the
		// row view.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		Steps.idle();
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same spot (5, 5) inside the view make a tap without going through
		// performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	private static View button(Dialog d, String text) {
		for (View v : all(d.getWindow().getDecorView()))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		throw new AssertionError("no button " + text);
	}

	private static List<String> names(JSONArray users) {
		List<String> out = new ArrayList<String>();
		// Keeps the server's order, so comparisons to fixed lists also check the order.
		for (Object u : users) out.add(((JSONObject) u).getString("nickname"));
		return out;
	}

	/** Makes a room on the server, as that user would from any client; returns its id. */
	private int createRoom(int userId, String name, String start, String end, String invites) throws Exception {
		// Fixed stream and count values; only the user, name, times and invites change between
		// tests.
		JSONObject rt = call("room_create", "userId", "" + userId, "isMixScreen", "0", "roomName", name, "roomSubject", "",
				"startTime", start, "endTime", end, "roomStd", "384", "roomUCount", "5", "roomInvites", invites);
		// Any reply other than 200 fails the test before the room id is read.
		assertEquals(200, rt.getIntValue("return"));
		return rt.getIntValue("roomId");
	}

	/** One call of the server's API, as another client makes it. */
	private JSONObject call(String method, String... keyValues) throws Exception {
		return JSON.parseObject(StandIns.call(server, method, keyValues));
	}
}
