package com.jaldevel.android.ActiveMeeting7_cug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.button;
import static testsupport.Steps.str;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanrator.utils.SpUtil;
import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.WhatActivity;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** Server setting, sign-in, the quick-join button and the update check, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private MeetServer server;
	private SharedPreferences sp;
	private AppDriver driver;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		sp = SpUtil.getSharePerference(AppDriver.app());
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void setServerSavesReachableAddress() throws IOException {
		// Starts from a stored server where nothing listens, so the saved values can only come
		// from the address typed below.
		pointAtNothing();
		Activity setServer = openSetServer();
		saveAddress(setServer, "127.0.0.1");
		assertTrue(setServer.isFinishing());
		assertEquals("127.0.0.1", sp.getString("mcu_ip", ""));
		assertEquals(String.valueOf(server.getPort()), sp.getString("mcu_port", ""));
		assertTrue(sp.getString("CNT_LiveUpdateUrl", "").startsWith("http://127.0.0.1:" + server.getPort() + "/"));
	}

	@Test
	public void setServerRejectsAddressWhereNothingListens() throws IOException {
		String deadPort = pointAtNothing();
		Activity setServer = openSetServer();
		// The dead port is given explicitly, so the address check fails.
		saveAddress(setServer, "127.0.0.1:" + deadPort);
		// On failure the screen stays open, a toast is shown, and the stored values are left
		// untouched: localhost and the dead port remain, and no update URL is written.
		assertFalse(setServer.isFinishing());
		assertEquals("mcu地址设置访问不通", ShadowToast.getTextOfLatestToast());
		assertEquals("localhost", sp.getString("mcu_ip", ""));
		assertEquals(deadPort, sp.getString("mcu_port", ""));
		assertEquals("", sp.getString("CNT_LiveUpdateUrl", ""));
	}

	@Test
	public void signInOpensRoomsAndNextStartForwards() {
		sp.edit().remove("join_et_server1").remove("join_et_server1_port").commit();
		Activity login = startToLogin();
		assertEquals("127.0.0.1", sp.getString("join_et_server1", ""));
		assertEquals(String.valueOf(server.getPort()), sp.getString("join_et_server1_port", ""));

		signIn(login, "admin", "123456");
		// A successful sign-in is expected to end on the room list and store user id 1 and the
		// login name.
		assertEquals(JoinRoomActivity.class, driver.settle(3000, 20000).getClass());
		assertEquals(1, sp.getInt("userId", 0));
		assertEquals("admin", sp.getString("loginname", ""));
		assertTrue(opened(com.bravino.android.ActiveMeeting7.SplashActivity.class));
		assertTrue(opened(WhatActivity.class));

		// A fresh driver stands in for a new program start; with the sign-in stored, it should
		// forward straight to the room list.
		driver = new AppDriver();
		driver.launcher();
		assertEquals(JoinRoomActivity.class, driver.settle(3000, 20000).getClass());
	}

	@Test
	public void signInErrorCodesShowTheirToasts() {
		Activity login = startToLogin();
		assertEquals(str(R.string.imm_request_meetapi_userpass_error), toastAfterSignIn(login, "admin", "654321"));
		assertEquals(str(R.string.imm_request_meetapi_notfind_user), toastAfterSignIn(login, "nobody", "123456"));
		assertEquals(str(R.string.imm_request_meetapi_user_overdue), toastAfterSignIn(login, "olduser", "123456"));
		assertEquals(str(R.string.imm_request_meetapi_user_invalid), toastAfterSignIn(login, "blocked", "123456"));
		// With the server stopped, the request fails, and the generic failure toast is expected.
		server.stop();
		assertEquals(str(R.string.imm_request_meetapi_failed), toastAfterSignIn(login, "admin", "123456"));
		// After every failure nothing is stored and the sign-in screen stays in front.
		assertEquals(0, sp.getInt("userId", 0));
		assertSame(login, driver.foreground());
	}

	@Test
	public void joinButtonOpensQuickJoin() {
		Activity login = startToLogin();
		button(login, str(R.string.imm_join_meet_quick)).performClick();
		assertEquals(MainActivity.class, driver.settle(1000, 10000).getClass());
	}

	@Test
	public void updateCheckWithSameVersionGoesOnToSignIn() {
		startToLogin();
		// The first start must have stored the update address, or the second launch would have
		// nothing to check.
		assertTrue(sp.getString("CNT_LiveUpdateUrl", "").length() > 0);
		driver = new AppDriver();
		driver.launcher();
		assertEquals(UserLoginActivity.class, driver.settle(3000, 20000).getClass());
		// With the same version no dialog is expected at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateCheckWithNewerVersionShowsDialogAndCancelGoesOn() throws Exception {
		// The server is restarted on the same port, so the stored update URL still reaches it.
		String newer = restartServerOffering(1);
		AlertDialog dialog = startAgainToUpdateDialog();
		// The message is the tip text followed by the offered version string.
		assertEquals(str(R.string.imm_update_info_tip) + newer, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(UserLoginActivity.class, driver.settle(3000, 20000).getClass());
	}

	@Test
	public void updatePackageNotSignedLikeTheAppIsNotInstalled() throws Exception {
		restartServerOffering(1);
		AlertDialog dialog = startAgainToUpdateDialog();
		// External storage is reported as mounted so that the positive button goes on to download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(UserLoginActivity.class, driver.settle(3000, 20000).getClass());
		// The test expects the not-found toast for a package that does not install, and a return
		// to sign-in afterwards.
		assertEquals(str(R.string.imm_update_error_download_file_notfind), ShadowToast.getTextOfLatestToast());
	}

	/** A first start stores the live-update address (the sign-in screen's engine probe); the next start checks it. */
	private AlertDialog startAgainToUpdateDialog() {
		startToLogin();
		// A new driver is needed because the first one holds the earlier start's screens.
		driver = new AppDriver();
		driver.launcher();
		driver.settle(3000, 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A missing or hidden dialog fails here, before any caller tries to click its buttons.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Launches the program with no one signed in and follows it to the sign-in screen. */
	private Activity startToLogin() {
		return Steps.loginScreen(driver);
	}

	/** The stored server is one where nothing listens, so the sign-in screen's lookup finds nothing. */
	private String pointAtNothing() throws IOException {
		String deadPort = StandIns.deadPort();
		// These values are committed before the launch, so the sign-in screen reads them when it
		// starts.
		sp.edit().putString("mcu_ip", "localhost").putString("mcu_port", deadPort).commit();
		return deadPort;
	}

	private Activity openSetServer() {
		// The title menu button opens the server-address screen.
		startToLogin().findViewById(R.id.imm_title_memu).performClick();
		Activity setServer = driver.settle(1000, 10000);
		assertEquals(SetServerActivity.class, setServer.getClass());
		return setServer;
	}

	private void saveAddress(Activity setServer, String address) {
		type(setServer, R.id.imm_et_mcu_ip, address);
		// The toast count is taken before the click, so the wait below reacts only to a new toast
		// and not to one left over from earlier.
		int toasts = ShadowToast.shownToastCount();
		setServer.findViewById(R.id.imm_btn_save).performClick();
		// Either outcome ends the wait: the screen finishing (address accepted) or a new toast
		// (address rejected).
		waitFor(() -> setServer.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	private void signIn(Activity login, String user, String pass) {
		type(login, R.id.imm_editTextuser, user);
		type(login, R.id.imm_editTextpass, pass);
		button(login, str(R.string.imm_login)).performClick();
	}

	private String toastAfterSignIn(Activity login, String user, String pass) {
		// Counting first lets the same login screen be reused for several sign-ins in a row.
		int toasts = ShadowToast.shownToastCount();
		signIn(login, user, pass);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Restarts the stand-in server from a copy of its seed whose live update is `ahead` versions above the app's. */
	private String restartServerOffering(int ahead) throws Exception {
		int versionCode = AppDriver.app().getPackageManager().getPackageInfo(AppDriver.app().getPackageName(), 0).versionCode;
		String version = "7.0.0." + (versionCode + ahead);
		server = StandIns.restartOffering(server, version);
		return version;
	}

	private boolean opened(Class<?> cls) {
		// Finished screens stay in the stack, so this tells whether a screen was ever opened, even
		// if it has since closed.
		for (Activity a : driver.stack) {
			if (a.getClass() == cls) return true;
		}
		return false;
	}
}
