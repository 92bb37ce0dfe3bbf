/*
 * Checks the settings tab of the signed-in hub under Robolectric, with a local MeetServer started
 * for each test. It covers which user the tab shows, which activity each row starts, and log out,
 * which asks first and then clears the stored session. It also covers the update check, which uses
 * the live-update address that sign-in saved. The sp field holds the app's shared preferences,
 * read to see what sign-in stored and what log out removed.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.button;
import static testsupport.Steps.click;
import static testsupport.Steps.idle;
import static testsupport.Steps.toastAfterClick;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.NotifyInvite;
import com.bravino.android.ActiveMeeting7.R;
import com.bravino.android.ActiveMeeting7.RechargeActivity;
import com.bravino.android.ActiveMeeting7.RechargeSearchActivity;
import com.bravino.android.ActiveMeeting7.RoomInfoSettingActivity;
import com.bravino.android.ActiveMeeting7.UserInfoSettingActivity;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.lanrator.utils.SpUtil;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The settings tab: the user it shows, the screens it opens, log out and the update check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
	private MeetServer server;
	private AppDriver driver;
	/**
	 * These are the same preferences the app writes through SpUtil, so the assertions see sign-in
	 * and log-out effects directly.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		sp = SpUtil.getSharePerference(AppDriver.app());
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void settingsTabShowsTheSignedInUserAndOpensItsScreens() {
		Activity hub = Steps.signInOnTab(driver, R.id.imm_buttom_user_setting, "test");
		List<String> texts = AppDriver.texts(hub);
		assertTrue(texts.toString(), texts.contains("测试用户") && texts.contains("test"));
		int[] rows = { R.id.imm_user_info_rl, R.id.imm_room_info_rl, R.id.imm_recharge_rl, R.id.imm_recharge_record_rl, R.id.imm_notify_setting };
		Class<?>[] screens = { UserInfoSettingActivity.class, RoomInfoSettingActivity.class, RechargeActivity.class,
				RechargeSearchActivity.class, NotifyInvite.class };
		// Each row click is checked against the next intent Robolectric recorded, so rows and
		// screens must stay paired by index.
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logOutAsksThenRemovesTheSessionAndOpensTheSignIn() {
		Activity hub = Steps.signInOnTab(driver, R.id.imm_buttom_user_setting, "test");
		click(hub, R.id.imm_exit_rl);
		// The negative button cancels, leaving the stored userId (5 for this account) untouched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(5, sp.getInt("userId", 0));

		click(hub, R.id.imm_exit_rl);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hub.getString(R.string.imm_setting_exit_cfg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the work the confirm posted, so the keys are removed before they are checked.
		idle();
		for (String key : new String[] { "userId", "username", "password", "loginname", "nickname", "userType", "join_et_server1", "join_et_server1_port" })
			assertFalse(key, sp.contains(key));
		assertTrue(hub.isFinishing());
		// settle returns the next foreground activity, which must be the sign-in screen.
		assertEquals(UserLoginActivity.class, driver.settle(1000, 10000).getClass());
	}

	@Test
	public void firmUserChecksForAnUpdateAtTheLiveUpdatePathTheEngineReported() throws Exception {
		// from the launcher: its server lookup, the firm sign-in, and the engine's status 31 storing the live-update path
		Activity login = Steps.loginScreen(driver);
		((EditText) login.findViewById(com.jaldevel.android.ActiveMeeting7_cug.R.id.imm_editTextuser)).setText("admin");
		((EditText) login.findViewById(com.jaldevel.android.ActiveMeeting7_cug.R.id.imm_editTextpass)).setText("123456");
		// Signing in as admin stores CNT_LiveUpdateUrl pointing at this server's port.
		button(login, login.getString(R.string.imm_login)).performClick();
		Activity hub = driver.settle(3000, 20000);
		assertEquals(JoinRoomActivity.class, hub.getClass());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/liveupdate", sp.getString("CNT_LiveUpdateUrl", ""));
		click(hub, R.id.imm_buttom_user_setting);
		// a firm user (userType 1) sees neither room nor recharge rows, but the version and the update check
		for (int id : new int[] { R.id.imm_room_info_rl, R.id.imm_recharge_rl, R.id.imm_recharge_record_rl, R.id.imm_notify_setting, R.id.imm_username })
			assertEquals(View.GONE, hub.findViewById(id).getVisibility());
		assertTrue(AppDriver.texts(hub).contains("视频会议 当前版本：1.0.0"));
		// the stand-in offers 7.0.0.1 and the app is versionCode 1
		assertEquals(hub.getString(R.string.imm_check_version_no_update), toastAfterClick(hub, R.id.imm_tv_check_version));

		// the server comes back on the same port offering 7.0.0.2
		server = StandIns.restartOffering(server, "7.0.0.2");
		// Remembering the last dialog lets waitFor detect when a new one, the update offer,
		// appears.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(hub, R.id.imm_tv_check_version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		List<String> shown = AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(hub.getString(R.string.imm_download_title))
				&& shown.contains(hub.getString(R.string.imm_update_info_tip) + "7.0.0.2"));

		// With the stored address removed, the check answers with a different toast.
		sp.edit().remove("CNT_LiveUpdateUrl").commit();
		assertEquals(hub.getString(R.string.imm_check_version_not_check_info), toastAfterClick(hub, R.id.imm_tv_check_version));
	}
}
