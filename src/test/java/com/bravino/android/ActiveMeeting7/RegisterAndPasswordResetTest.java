package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.assertStarted;
import static testsupport.Steps.click;
import static testsupport.Steps.dialogMessage;
import static testsupport.Steps.idle;
import static testsupport.Steps.requestRunning;
import static testsupport.Steps.str;
import static testsupport.Steps.text;
import static testsupport.Steps.toastAfterClick;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.lanrator.fragment.JoinRoomListFragment;
import cn.com.lanrator.utils.SpUtil;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/**
 * Registration by mobile number and the password reset by dynamic code, from the start screen's launcher
 * entry and the hub's login form, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordResetTest {
	private MeetServer server;
	private SharedPreferences sp;
	private final AppDriver driver = new AppDriver();

	/** The device's SMS store (content://sms): the newest message first, as the system's provider sorts "date desc". */
	public static class SmsStore extends Steps.Provider {
		/**
		 * Static because the provider instance is created by Robolectric, not the test. setUp
		 * clears it because static state outlives a single test.
		 */
		static final List<String> bodies = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "body" });
			// Walks the list backwards so the newest body comes first, with _id equal to position
			// plus one. With two bodies the rows are (2, second) then (1, first).
			for (int i = bodies.size() - 1; i >= 0; i--) c.addRow(new Object[] { i + 1, bodies.get(i) });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(values.getAsString("body"));
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
			// The returned URI ends with the new count, for example "/1" after the first insert.
			return Uri.withAppendedPath(uri, String.valueOf(bodies.size()));
		}
	}

	@Before
	public void setUp() {
		server = StandIns.startServer();
		sp = SpUtil.getSharePerference(AppDriver.app());
		SmsStore.bodies.clear();
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void registerByMobileSignsTheUserInAndOpensTheRoomList() {
		TelephonyManager tm = (TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The device number is set in international form with +86. The registration screen is
		// expected to show it without the country prefix.
		shadowOf(tm).setLine1Number("+8613912345678");
		JoinRoomActivity hub = loginForm();
		Activity reg = driver.tap(hub.findViewById(R.id.imm_reg_ll), RegisterActivity.class);
		TextView terms = (TextView) reg.findViewById(R.id.tv_url_view);
		assertEquals(str(R.string.imm_tv_xieyi_url), terms.getText().toString());
		// The terms link must be drawn underlined.
		assertTrue((terms.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		assertEquals("13912345678", text(reg, R.id.imm_et_phoneNumber));
		click(reg, R.id.imm_btn_next);
		Intent next = assertStarted(RegisterVerifyActivity.class);
		assertEquals("13912345678", next.getStringExtra(RegisterActivity.regMphoneExtra));

		Activity verify = driver.open(next);
		// The message embeds the code carried in the next screen's intent. The code field is never
		// typed, so registration only succeeds if the screen read the code from the SMS.
		sms("【视频会议】您的注册验证码为" + next.getStringExtra(RegisterActivity.verifycodeExtra) + "，5分钟内有效。");
		type(verify, R.id.imm_loginpass, "abc123");
		click(verify, R.id.imm_reg_btn);
		assertHubForward(hub, assertStarted(JoinRoomActivity.class));
		assertTrue(sp.getInt("userId", 0) > 0);
		assertEquals("13912345678", sp.getString("loginname", ""));
		// After a successful registration the verify screen finishes, and the new user is stored
		// with an id above 0 and the number as login name.
		assertTrue(verify.isFinishing());
	}

	@Test
	public void passwordResetByDynamicCodeSetsTheNewPasswordAndSignsIn() {
		JoinRoomActivity hub = loginForm();
		Activity find = driver.tap(hub.findViewById(R.id.imm_forget_pass_ll), LoginDynamicActivity.class);
		type(find, R.id.imm_dy_login_username, "test");
		click(find, R.id.imm_dy_login_btn);
		Intent next = assertStarted(LoginDynamicVerifyActivity.class);
		String code = next.getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		assertEquals("test", next.getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER));

		Activity verify = driver.open(next);
		sms("您的动态密码是" + code + "，请勿告诉他人");
		// The code field must already be filled from the SMS, with nothing typed.
		assertEquals(code, text(verify, R.id.imm_pass_verifycode));
		type(verify, R.id.imm_pass_new, "newpass1");
		type(verify, R.id.imm_pass_new_cfg, "newpass1");
		click(verify, R.id.imm_dy_login_btn);
		assertHubForward(hub, assertStarted(JoinRoomActivity.class));
		// Signing in after the reset stores the seed user's id, 5.
		assertEquals(5, sp.getInt("userId", 0));
		assertEquals("test", sp.getString("loginname", ""));
	}

	@Test
	public void registerRefusesABadNumberATakenNumberAndAWrongCode() {
		// Opened from the start screen's register button instead of the hub.
		Activity reg = driver.tap(driver.launcher(MainActivity.class).findViewById(R.id.imm_btn_reg), RegisterActivity.class);
		// "12345" is rejected as invalid by a dialog. "13800000001" is a number already registered
		// on the server, so that check waits for the request to end before the dialog is read.
		type(reg, R.id.imm_et_phoneNumber, "12345");
		click(reg, R.id.imm_btn_next);
		assertEquals(str(R.string.imm_phoneNumber_is_notValid), dialogMessage());
		type(reg, R.id.imm_et_phoneNumber, "13800000001");
		click(reg, R.id.imm_btn_next);
		waitFor(() -> !requestRunning());
		assertEquals(str(R.string.imm_user_is_reg), dialogMessage());

		type(reg, R.id.imm_et_phoneNumber, "13912345679");
		click(reg, R.id.imm_btn_next);
		Intent next = assertStarted(RegisterVerifyActivity.class);
		Activity verify = driver.open(next);
		// A six-digit code that differs from the sent one, so only the code check can fail.
		type(verify, R.id.imm_verifycode, other(next.getStringExtra(RegisterActivity.verifycodeExtra)));
		type(verify, R.id.imm_loginpass, "abc123");
		assertEquals(str(R.string.imm_verify_code_error), toastAfterClick(verify, R.id.imm_reg_btn));
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void passwordResetRefusesAnUnknownUserAWrongCodeAndUnequalPasswords() {
		Activity find = driver.tap(loginForm().findViewById(R.id.imm_forget_pass_ll), LoginDynamicActivity.class);
		type(find, R.id.imm_dy_login_username, "nobody");
		assertEquals(str(R.string.imm_dy_login_user_iserror), toastAfterClick(find, R.id.imm_dy_login_btn));

		type(find, R.id.imm_dy_login_username, "test");
		click(find, R.id.imm_dy_login_btn);
		Intent next = assertStarted(LoginDynamicVerifyActivity.class);
		String code = next.getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		Activity verify = driver.open(next);
		// Each row is code, new password, confirmation and expected toast: empty code, a different
		// code, just the first two digits of the right code, then the right code with unequal
		// passwords.
		String[][] cases = {
				{ "", "newpass1", "newpass1", str(R.string.imm_verify_code_isnull) },
				{ other(code), "newpass1", "newpass1", str(R.string.imm_verify_code_error) },
				{ code.substring(0, 2), "newpass1", "newpass1", str(R.string.imm_verify_code_error) },
				{ code, "newpass1", "newpass2", str(R.string.imm_dy_login_pass_new_cfg_not) } };
		for (String[] c : cases) {
			type(verify, R.id.imm_pass_verifycode, c[0]);
			type(verify, R.id.imm_pass_new, c[1]);
			type(verify, R.id.imm_pass_new_cfg, c[2]);
			assertEquals(c[3], toastAfterClick(verify, R.id.imm_dy_login_btn));
		}
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	/** The hub that the start screen's "join" opens, signed out, on its settings tab: the login form. */
	private JoinRoomActivity loginForm() {
		JoinRoomActivity hub = Steps.hub(driver);
		click(hub, R.id.imm_buttom_user_setting);
		return hub;
	}

	/** The singleTask hub comes forward with the intent and shows what a new hub would: the join list, signed in. */
	private void assertHubForward(JoinRoomActivity hub, Intent intent) {
		// Sends the intent to the running hub through its controller, as a singleTask activity
		// receives it. idle lets the hub finish its response.
		driver.controller(hub).newIntent(intent);
		idle();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.imm_fl_content) instanceof JoinRoomListFragment);
		// The settings tab button must be back on its normal background drawable.
		assertEquals(R.drawable.imm_bar_user_setting, shadowOf(hub.findViewById(R.id.imm_buttom_user_setting).getBackground()).getCreatedFromResId());
	}

	/** A six-digit code that is not this one. */
	private static String other(String code) {
		// For example "000000" gives "111111", and any other code gives "000000".
		return "000000".equals(code) ? "111111" : "000000";
	}

	/** A text message arrives in the device's SMS store. */
	private static void sms(String body) {
		ContentValues v = new ContentValues();
		v.put("body", body);
		// Goes through the content resolver so SmsStore stores the body and fires its
		// notification. idle then runs the app's observer.
		AppDriver.app().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		idle();
	}
}
