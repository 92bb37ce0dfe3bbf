/*
 * Robolectric tests of JoinRoomActivity's join list against the server from StandIns. Each test
 * writes the preferences the hub reads: user id and type, notified rooms, and join history. It may
 * also create rooms directly through room_create. It then opens the hub and waits for the first
 * load, marked by the list's footers. Assertions cover row contents, taps that start a meeting
 * (read through meetingStarted), the not-yet-started dialog, pull to refresh, search, and history
 * merged with server rooms.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.idle;
import static testsupport.Steps.meetingStarted;
import static testsupport.Steps.roomPosition;
import static testsupport.Steps.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;

/** The join list of the room hub against the stand-in server: rows, taps, refresh, search, history merge. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomListFragmentTest {
	/**
	 * Serves both as the device's line-1 number and as the invitee of the room created in the
	 * first test.
	 */
	private static final String PHONE = "13912345678";
	private MeetServer server;
	private SharedPreferences sp;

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
	public void listShowsTheRoomsATapJoinsAndAPullBringsInvitationsToThePhone() throws Exception {
		// The notified-rooms entry for 1276 puts the red point on 演示会议室 and makes the badge count
		// 1.
		sp.edit().putInt("userId", 5).putString("nickname", "测试用户")
				.putString("loged.notify.room.infos.storage.json", "{\"1276\":\"1276\"}").commit();
		// Grants both phone permissions and sets the line-1 number, so the hub can find rooms that
		// invite PHONE.
		grantPhoneNumber();
		JoinRoomActivity hub = openHub();
		ListView list = loadedList(hub);
		View demo = row(list, "演示会议室");
		assertEquals("1276", text(demo, R.id.imm_join_item_room_id));
		assertEquals(hub.getString(R.string.imm_join_room_time_forever), text(demo, R.id.imm_join_item_room_time));
		assertEquals(View.VISIBLE, demo.findViewById(R.id.imm_red_point).getVisibility());
		assertEquals(View.GONE, demo.findViewById(R.id.imm_join_room_online_message).getVisibility());
		// The my-create icon marks the room owned by the signed-in user.
		assertEquals(R.drawable.imm_room_list_icon_my_create, icon(row(list, "test的会议室")));
		assertEquals("1", text(hub.getWindow().getDecorView(), R.id.imm_notify_room_point_num));

		tap(list, "演示会议室");
		MeetingInfo info = meetingStarted();
		assertEquals(1276, info.roomId);
		// The tap joins anonymously, using the nickname from preferences.
		assertEquals(1, info.isAnonymous);
		assertEquals("测试用户", info.nickname);
		// Once joined, the notification badge layout is gone.
		assertEquals(View.GONE, hub.findViewById(R.id.imm_notify_room_point_layout).getVisibility());

		// Another user invites this phone's number; pulling the list down brings the room in.
		createRoom(1, "电话邀请会议", time(-1), time(1), PHONE);
		pullDown(list);
		waitFor(() -> roomPosition(list, "电话邀请会议") >= 0);
	}

	@Test
	public void onlyARoomWhoseStartIsStillAheadGetsTheNotYetStartedDialog() throws Exception {
		sp.edit().putInt("userId", 5).commit();
		String start = time(24);
		// Starts 24 hours ahead, so a tap shows a dialog whose message contains this start time.
		createRoom(5, "明天的会议", start, time(25), "");
		int started = createRoom(5, "进行中的会议", time(-1), time(1), "").getIntValue("roomId");
		ListView list = loadedList(openHub());

		tap(list, "明天的会议");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(start));
		// No started activity means no meeting was launched.
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());

		tap(list, "进行中的会议");
		assertEquals(started, meetingStarted().roomId);
	}

	@Test
	public void historyEntriesJoinTheListEvenAfterOneWithoutRoomCid() throws Exception {
		JSONObject created = createRoom(1, "私人会议", time(-1), time(1), "");
		JoinRoomActivity hub = openHub();
		// Written after the hub started (it clears the history on start), as the join screens write it:
		// a room the server lists too, one without room_cid (guest join), one more after it.
		sp.edit().putString("loged.room.infos.storage.json", "["
				+ history(1276, "\"room_cid\":\"1276\",", "123456", "演示会议室") + ","
				+ history(created.getIntValue("roomId"), "", created.getString("password"), "私人会议") + ","
				+ history(4322, "\"room_cid\":\"4322\",", "111111", "旧会议") + "]").commit();
		// Switching to the settings tab and back reloads the join list, which then reads the
		// history written after the hub started.
		hub.findViewById(R.id.imm_buttom_user_setting).performClick();
		idle();
		hub.findViewById(R.id.buttom_join_room).performClick();
		ListView list = loadedList(hub);
		waitFor(() -> roomPosition(list, "旧会议") >= 0);
		// Five rows in all, including 旧会议, which follows the history entry without room_cid.
		assertEquals(5, rooms(list).size());

		tap(list, "私人会议");
		MeetingInfo info = meetingStarted();
		assertEquals(created.getIntValue("roomId"), info.roomId);
		// The password stored in history is the one passed into the meeting.
		assertEquals(created.getString("password"), info.roompass);
	}

	@Test
	public void firmUsersSearchRoomsAndATapJoinsTheRoomFound() {
		// userType 1 gives the firm layout, where the search box is visible.
		sp.edit().putInt("userId", 1).putInt("userType", 1).commit();
		ListView list = loadedList(openHub());
		ClearEditText search = (ClearEditText) list.findViewById(R.id.imm_search_input);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("标清");
		waitFor(() -> rooms(list).size() == 1);
		tap(list, "标清演示会议室");
		assertEquals(1275, meetingStarted().roomId);

		// Clearing the search brings back the full list of four rooms.
		search.setText("");
		idle();
		assertEquals(4, rooms(list).size());
	}

	private JoinRoomActivity openHub() {
		// setup() takes the activity through create, start and resume.
		JoinRoomActivity hub = Robolectric.buildActivity(JoinRoomActivity.class,
				new Intent(AppDriver.app(), JoinRoomActivity.class)).setup().get();
		idle();
		return hub;
	}

	/** The join list once its first load has come in (the footers are added then). */
	private static ListView loadedList(JoinRoomActivity hub) {
		// A one-element array lets the lambda store the list it found. A footer count above zero
		// marks the first load.
		final ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = (ListView) hub.findViewById(R.id.imm_lv_join_roomList)) != null
				&& list[0].getFooterViewsCount() > 0);
		return list[0];
	}

	private static List<Room> rooms(ListView list) {
		List<Room> out = new ArrayList<Room>();
		// Only Room items are counted; headers and footers are skipped.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Room) out.add((Room) list.getItemAtPosition(i));
		return out;
	}

	private static View row(ListView list, String name) {
		int p = roomPosition(list, name);
		assertTrue(name, p >= 0);
		return list.getAdapter().getView(p, null, list);
	}

	private static void tap(ListView list, String name) {
		int p = roomPosition(list, name);
		// Passes the adapter's own item id, as a real tap would.
		list.performItemClick(row(list, name), p, list.getItemIdAtPosition(p));
		idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 60 and then 700, and up at 700: a 690-pixel pull with events 10
		// ms apart and the up event at 50 ms.
		float[] ys = { 10, 60, 700 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((android.widget.ImageView) row.findViewById(R.id.imm_room_info_title_icon)).getDrawable()).getCreatedFromResId();
	}

	private static String history(int id, String cid, String pass, String name) {
		// cid is inserted verbatim before room_pwd, so "" leaves room_cid out. For example, the
		// 4322 entry reads {"room_id":4322,"room_cid":"4322","room_pwd":"111111",...}.
		return "{\"room_id\":" + id + "," + cid + "\"room_pwd\":\"" + pass + "\",\"room_nickname\":\"guest1234\",\"room_name\":\""
				+ name + "\",\"room_time\":\"2024-01-02 09:30\"}";
	}

	private static void grantPhoneNumber() {
		shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
	}

	/** Another screen's work (creating a room), done on the server directly; returns its answer (roomId, password). */
	private JSONObject createRoom(int userId, String name, String start, String end, String invites) throws Exception {
		// Alternating key and value strings are sent as the request's parameters.
		List<String> kv = new ArrayList<String>(Arrays.asList("userId", "" + userId, "roomName", name, "startTime", start,
				"endTime", end, "roomStd", "384", "roomUCount", "3", "roomInvites", invites));
		// Only user 1's rooms also send isMixScreen 0.
		if (userId == 1) kv.addAll(Arrays.asList("isMixScreen", "0"));
		JSONObject rt = JSON.parseObject(StandIns.call(server, "room_create", kv.toArray(new String[0])));
		// The answer's "return" field must be 200, or the test fails here.
		assertEquals(200, rt.getIntValue("return"));
		return rt;
	}

	private static String time(int hours) {
		// Now offset by the given hours, for example -1 for an hour ago, formatted in the default
		// time zone; 3600000L keeps the product in long arithmetic.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}
}
