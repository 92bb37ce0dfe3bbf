package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.calendar.DateWidgetDayCell;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

import java.time.Duration;
import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class CreateOrgRoomTest {
	private MeetServer server;
	private AppDriver driver;
	private Activity hub;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		driver.launcher();
		Activity login = until(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.imm_editTextuser)).setText("demo|admin");
		((EditText) login.findViewById(R.id.imm_editTextpass)).setText("123456");
		((UserLoginActivity) login).userloginclick(null);
		hub = until(JoinRoomActivity.class);
		hub.findViewById(R.id.imm_buttom_create_room).performClick();
		waitText(hub, "admin的会议室");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void explore2() throws Exception {
		com.alibaba.fastjson.JSONObject rt = post("room_create", "userId=1&isMixScreen=0&roomName=%25E5%2591%25A8%25E4%25BC%259A&startTime=2030-01-01+09:00&endTime=2030-01-01+11:00&roomStd=384&roomUCount=5&roomInvites=3,");
		System.out.println(rt);
		hub.findViewById(R.id.buttom_join_room).performClick();
		driver.settle(300, 2000);
		hub.findViewById(R.id.imm_buttom_create_room).performClick();
		waitText(hub, "周会");
		View row = row(hub, R.id.imm_lv_join_roomList, "周会");
		ListView list = (ListView) hub.findViewById(R.id.imm_lv_join_roomList);
		swipeLeft(list, row);
		System.out.println("SCROLL " + row.getScrollX());
		TextView invite = null;
		for (View v : all(row)) if (v instanceof TextView && "邀请".equals(((TextView) v).getText().toString())) invite = (TextView) v;
		invite.performClick();
		Activity users = until(CreateOrgRoomUserListActivity.class);
		waitText(users, "李四");
		System.out.println(AppDriver.texts(users));
		users.findViewById(R.id.imm_org_goto_invite_btn).performClick();
		Activity picker = until(OrgContactActivity.class);
		waitText(picker, "管理员");
		clickRow(picker, R.id.imm_constact_list, "研发部");
		clickRow(picker, R.id.imm_constact_list, "测试组");
		clickRow(picker, R.id.imm_constact_list, "王五");
		System.out.println(AppDriver.texts(picker));
		picker.findViewById(R.id.imm_org_select_contact_btn).performClick();
		users = until(CreateOrgRoomUserListActivity.class);
		waitText(users, "王五");
		System.out.println(AppDriver.texts(users));
		users.findViewById(R.id.imm_org_goto_invite_ok_btn).performClick();
		for (int i = 0; i < 50 && !users.isFinishing(); i++) driver.settle(100, 300);
		System.out.println(users.isFinishing() + " " + ShadowToast.getTextOfLatestToast());
		System.out.println(post("room_prem", "roomId=" + rt.getIntValue("roomId")));
	}

	private static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private View row(Activity a, int listId, String text) {
		for (int k = 0; k < 100; k++) {
			ListView list = (ListView) a.findViewById(listId);
			for (int i = 0; list != null && i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
			driver.settle(100, 300);
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(a));
	}

	private com.alibaba.fastjson.JSONObject post(String method, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + "/" + method).openConnection();
		c.setDoOutput(true);
		java.io.OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		com.alibaba.fastjson.JSONObject rt = com.alibaba.fastjson.JSON.parseObject(in.next());
		in.close();
		return rt;
	}

	private static List<DateWidgetDayCell> cells(View v, List<DateWidgetDayCell> out) {
		if (v instanceof DateWidgetDayCell) out.add((DateWidgetDayCell) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private void clickRow(Activity a, int listId, String text) {
		for (int k = 0; k < 100; k++) {
			ListView list = (ListView) a.findViewById(listId);
			for (int i = 0; list != null && i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).contains(text)) {
					int pos = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
					driver.settle(100, 1000);
					return;
				}
			driver.settle(100, 300);
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(a));
	}

	private Activity until(Class<?> cls) {
		for (int i = 0; i < 100; i++) {
			Activity a = driver.settle(100, 300);
			if (cls.isInstance(a)) return a;
		}
		throw new AssertionError("not shown: " + cls + ", at " + driver.foreground());
	}

	private void waitText(Activity a, String text) {
		for (int i = 0; i < 100 && !AppDriver.texts(a).contains(text); i++) driver.settle(100, 300);
		assertTrue(text + " not in " + AppDriver.texts(a), AppDriver.texts(a).contains(text));
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
