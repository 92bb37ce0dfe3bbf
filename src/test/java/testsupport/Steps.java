package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelor.android.Natives.NativeCallback;
import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.MainActivity;
import com.bravino.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanrator.calendar.DateWidgetDayCell;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

/** Small steps the tests share: the main looper and bounded waits, taps and fields, toasts, dialogs, started screens, the meeting. */
public final class Steps {
	private Steps() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (AsyncTask bodies run on real threads), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppDriver.sleep(20);
		}
	}

	/** Holds back the tasks that execute() queues (they run one at a time) until the returned gate is opened. */
	public static CountDownLatch holdTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return gate;
	}

	/** True when no AsyncTask body is running or queued. */
	public static boolean tasksDone() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Idles the main looper until the screen shows the text, at most 10 s. */
	public static void waitForText(Activity a, String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!AppDriver.texts(a).contains(text) && System.currentTimeMillis() < end) {
			AppDriver.sleep(50);
			idle();
		}
		assertTrue(text + " not in " + AppDriver.texts(a), AppDriver.texts(a).contains(text));
	}

	public static String str(int id) {
		return AppDriver.app().getString(id);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every view under v, v first, depth first. */
	public static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The screen's button with that text. */
	public static Button button(Activity a, String text) {
		for (View v : all(a.getWindow().getDecorView()))
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
		throw new AssertionError("no button " + text);
	}

	/** The day cells of a calendar screen, in grid order. */
	public static List<DateWidgetDayCell> dayCells(Activity calendar) {
		List<DateWidgetDayCell> out = new ArrayList<DateWidgetDayCell>();
		for (View v : all(calendar.getWindow().getDecorView()))
			if (v instanceof DateWidgetDayCell) out.add((DateWidgetDayCell) v);
		return out;
	}

	/** The calendar's cell of that day (yyyy-MM-dd). */
	public static DateWidgetDayCell dayCell(Activity calendar, String day) {
		for (DateWidgetDayCell c : dayCells(calendar))
			if (day.equals(DateUtils.long2DateString(c.getDate().getTimeInMillis()))) return c;
		throw new AssertionError("no cell " + day);
	}

	/** Hands the finished callee's result to the caller, as the system does for startActivityForResult. */
	public static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** Clicks, waits for a toast and for the server's answer if the click asked for one (its progress dialog closes), returns the last toast. */
	public static String toastAfterClick(Activity a, int id) {
		final int before = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > before && !requestRunning());
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean requestRunning() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	/** The message of the latest message dialog (the requests' progress dialogs left out), or null. */
	public static String dialogMessage() {
		String message = null;
		for (Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) message = shadowOf((AlertDialog) d).getMessage().toString();
		return message;
	}

	/** Waits for the next started activity and checks it is a cls screen. */
	public static Intent assertStarted(Class<?> cls) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The MeetingInfo ("data") the next started screen, the meeting, got. */
	public static MeetingInfo meetingStarted() {
		MeetingInfo info = (MeetingInfo) assertStarted(ActiveMeeting7Activity.class).getSerializableExtra("data");
		assertNotNull(info);
		return info;
	}

	/** Starts a guest meeting in room 1276 (password 123456) as the app's StartMeeting does; returns the screen in front. */
	public static Activity startMeeting(AppDriver driver, String nickname) {
		MeetingInfo mi = new MeetingInfo();
		mi.roomId = 1276;
		mi.roompass = "123456";
		mi.isAnonymous = 1;
		mi.nickname = nickname;
		new StartMeeting().start(AppDriver.app(), mi);
		return driver.settle(300, 5000);
	}

	/** Leaves a meeting a test left open. */
	public static void endMeeting() {
		if (ActiveMeeting7Activity.m_ActiveMeeting7Activity != null)
			ActiveMeeting7Activity.m_ActiveMeeting7Activity.exit();
	}

	/** What the engine does: a status callback from another thread, handled on the UI thread. */
	public static void engine(final int status, final byte[] buf) {
		Thread t = new Thread(() -> NativeCallback.callbackStatus(buf, buf.length, status));
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** The engine's room status buffer (status 10). */
	public static byte[] roomStatus(int status, int value) {
		return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(status).putInt(value).putInt(0).array();
	}

	/** The position of the room with that name in a room list, or -1. */
	public static int roomPosition(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Room && name.equals(((Room) list.getItemAtPosition(i)).roomName)) return i;
		return -1;
	}

	/** A finger swipes the list's row to the left, 10 moves of step pixels from its right edge, and lets go. */
	public static void swipeLeft(ListView list, View row, int step) {
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A test's stand-in for a system content provider: subclasses answer query and insert, the rest does nothing. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the start screen's launcher entry: a signed-in user is forwarded to the room hub, a signed-out one taps "join"; returns the hub. */
	public static JoinRoomActivity hub(AppDriver driver) {
		int from = driver.stack.size();
		Activity main = driver.launcher(MainActivity.class);
		if (!main.isFinishing()) main.findViewById(R.id.imm_btn_join_meet).performClick();
		return (JoinRoomActivity) driver.opened(JoinRoomActivity.class, from, null);
	}

	/** Opens the room hub signed out, taps the tab and signs in there (password 123456), then taps the tab again; returns the hub. */
	public static Activity signInOnTab(AppDriver driver, int tab, String user) {
		Activity hub = hub(driver);
		click(hub, tab);
		type(hub, R.id.imm_username, user);
		type(hub, R.id.imm_password, "123456");
		click(hub, R.id.imm_login);
		waitFor(() -> SpUtil.getSharePerference(AppDriver.app()).getInt("userId", 0) > 0);
		driver.settle(300, 3000);
		click(hub, tab);
		return hub;
	}

	/** Starts the program and signs in on its sign-in screen (password 123456); returns the room hub it opens. */
	/**
	 * Launches the app and returns the sign-in screen once its server lookup has answered (it writes join_et_server1
	 * either way) and, when it found a server, the engine probe has stored the live-update path.
	 */
	public static UserLoginActivity loginScreen(AppDriver driver) {
		android.content.SharedPreferences sp = SpUtil.getSharePerference(AppDriver.app());
		sp.edit().remove("join_et_server1").remove("join_et_server1_port").commit();
		driver.launcher();
		UserLoginActivity login = (UserLoginActivity) driver.opened(UserLoginActivity.class, 0, null);
		waitFor(() -> sp.contains("join_et_server1")
				&& (sp.getString("join_et_server1", "").isEmpty() || !sp.getString("CNT_LiveUpdateUrl", "").isEmpty()));
		driver.settle(300, 3000);
		return login;
	}

	public static Activity signInFromLauncher(AppDriver driver, String user) {
		UserLoginActivity login = loginScreen(driver);
		type(login, R.id.imm_editTextuser, user);
		type(login, R.id.imm_editTextpass, "123456");
		int from = driver.stack.size();
		login.userloginclick(null);
		return driver.opened(JoinRoomActivity.class, from, null);
	}
}
