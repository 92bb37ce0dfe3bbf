package cn.com.lanrator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandIns.field;
import static testsupport.Steps.type;

import android.app.Activity;
import android.content.Intent;

import com.bravino.android.ActiveMeeting7.LoginActivity;
import com.bravino.android.ActiveMeeting7.SplashActivity;
import com.bravino.android.ActiveMeeting7.WhatActivity;
import com.igexin.sdk.PushManager;
import com.jaldevel.android.ActiveMeeting7_cug.R;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** Push registration (the splash registers DemoIntentService, the logins send the client id) and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private MeetServer server;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void loginSendsTheClientIdThePushSdkHandedOut() throws Exception {
		driver.launcher();
		// The first launch has to reach the user login screen before the client id is read, so the
		// SDK has had that launch in which to hand one out.
		assertEquals(UserLoginActivity.class, driver.settle(3000, 15000).getClass());
		String clientId = PushManager.getInstance().getClientid(AppDriver.app());
		assertTrue(StringUtils.isNotBlank(clientId));

		// the firm login, from the guide's launcher entry
		driver.launcher(SplashActivity.class);
		Activity login = driver.tap(driver.screen(WhatActivity.class).findViewById(R.id.imm_what_footer_login), LoginActivity.class);
		type(login, R.id.imm_firmName, "demo");
		type(login, R.id.imm_firmUsername, "admin");
		type(login, R.id.imm_firmPassword, "123456");
		login.findViewById(R.id.imm_firm_login).performClick();
		// The login screen finishing marks the end of the login, so the server is only inspected
		// after it.
		Steps.waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals(clientId, clientIdAtServer("admin"));
	}

	@Test
	public void bootStartsThePushServiceAndOpensTheApp() {
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Steps.idle();
		// getNextStartedService hands back the earliest started service not yet consumed, so the
		// boot receiver's start of DemoIntentService has to be the first one.
		Intent service = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(DemoIntentService.class.getName(), service.getComponent().getClassName());
		assertEquals(UserLoginActivity.class, driver.settle(3000, 15000).getClass());
	}

	/** The client id the stand-in server stored for a user at its last login. */
	private String clientIdAtServer(String loginname) throws Exception {
		// Walks server.state.users by reflection, comparing each entry's loginname; gives null
		// when no user matches, and the assertion in the test then fails because the expected id
		// was checked to be non-blank.
		for (Object user : ((Map<?, ?>) field(field(server, "state"), "users")).values())
			if (loginname.equals(field(user, "loginname")))
				return (String) field(user, "clientId");
		return null;
	}
}
