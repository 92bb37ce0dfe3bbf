package com.jaldevel.android.ActiveMeeting7_cug;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private MeetServer server;

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherHandsOverToUserLogin() {
		AppDriver driver = new AppDriver();
		driver.launcher();
		assertEquals(UserLoginActivity.class, driver.settle(3000, 15000).getClass());
	}
}
