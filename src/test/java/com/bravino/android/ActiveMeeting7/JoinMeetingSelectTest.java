/*
 * Feeds push invitations straight into DemoIntentService.onReceiveMessageData and checks what
 * follows. With agree_type 1, a signed-in user gets JoinMeetingSelectActivity, which loops the
 * bundled music until OK, cancel, the timeout task or leaving stops it. Declined, timed-out and
 * not-asked invitations are stored as JSON keyed by room id under LOGED_NOTIFY_ROOM_INFOS,
 * together with an update flag that assertRecorded checks and clears. setUp registers the ringtone
 * with ShadowMediaPlayer, stores a signed-in user and sets agree_type through ConfigService.
 */
package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import cn.com.lanrator.utils.DemoIntentService;
import cn.com.lanrator.utils.SpUtil;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** A push invitation: DemoIntentService.onReceiveMessageData, then JoinMeetingSelectActivity or a stored notice. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingSelectTest {
	/**
	 * The ringtone's resource URI, under which the media info is registered so the shadow player
	 * can prepare it.
	 */
	private final DataSource music = DataSource.toDataSource(
			"android.resource://" + AppDriver.app().getPackageName() + "/" + R.raw.imm_music);
	private MeetServer server;
	private SharedPreferences sp;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
		// MediaInfo gives a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(music, new ShadowMediaPlayer.MediaInfo(3000, 0));
		sp = SpUtil.getSharePerference(AppDriver.app());
		// signed in as lisi (what a login stores), invites set to "let me choose"
		sp.edit().putInt("userId", 3).putString("loginname", "lisi").putString("password", "123456")
				.putString("nickname", "李四").commit();
		agreeType(1);
	}

	@After
	public void tearDown() {
		Steps.endMeeting();
		StandIns.stop(server);
	}

	@Test
	public void invitationRingsShowsTheInviterAndOkStartsTheMeeting() {
		invite(1276, "王五");
		JoinMeetingSelectActivity select = (JoinMeetingSelectActivity) driver.settle(300, 5000);
		assertTrue(AppDriver.texts(select).contains("王五"));
		// mMediaPlayer is read directly to check that it plays on loop from the music resource.
		MediaPlayer ring = select.mMediaPlayer;
		assertTrue(ring.isPlaying() && ring.isLooping());
		assertEquals(music, shadowOf(ring).getDataSource());

		select.findViewById(R.id.imm_ok).performClick();
		// OK releases the player, leaving it in state END, before the meeting starts.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		Activity meeting = driver.settle(300, 5000);
		assertEquals(ActiveMeeting7Activity.class, meeting.getClass());
		// The meeting lists the signed-in nickname with the me suffix, and m_roomid holds 1276.
		Steps.waitForText(meeting, "李四" + meeting.getString(R.string.imm_inmeeting_me_suffix));
		assertEquals("1276", ActiveMeeting7Activity.m_roomid);
	}

	@Test
	public void ignoredWhenSignedOutAndRecordedWhenDeclinedTimedOutOrNotAsked() throws Exception {
		// With userId 0 the invitation opens nothing and records nothing.
		sp.edit().putInt("userId", 0).commit();
		invite(1301, "王五");
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("", sp.getString(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS, ""));
		sp.edit().putInt("userId", 3).commit();

		invite(1301, "王五");
		JoinMeetingSelectActivity select = (JoinMeetingSelectActivity) driver.settle(300, 5000);
		select.findViewById(R.id.imm_cancel).performClick();
		assertTrue(select.isFinishing());
		assertRecorded(1301);

		invite(1302, "王五");
		final JoinMeetingSelectActivity unanswered = (JoinMeetingSelectActivity) driver.settle(300, 5000);
		MediaPlayer ringtone = unanswered.mMediaPlayer;
		// Runs the timeout task on its own thread and joins it; the idle then lets whatever the
		// task posted run.
		Thread timer = new Thread(unanswered.task); // what the 60 s timer runs
		timer.start();
		timer.join();
		Steps.idle();
		assertTrue(unanswered.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
		assertRecorded(1302);

		invite(1304, "王五");
		JoinMeetingSelectActivity left = (JoinMeetingSelectActivity) driver.settle(300, 5000);
		ringtone = left.mMediaPlayer;
		// Back plus destroy also releases the player; the test checks no record for 1304.
		left.onBackPressed();
		driver.controller(left).pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());

		// agree_type 0 stores the invitation without asking, and the earlier 1301 entry remains.
		agreeType(0);
		invite(1303, "王五");
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertRecorded(1303);
		assertTrue(new JSONObject(sp.getString(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS, "")).has("1301"));
	}

	private void assertRecorded(int roomId) throws Exception {
		JSONObject rooms = new JSONObject(sp.getString(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS, ""));
		// The value under the room id's string key is the room id itself.
		assertEquals(roomId, rooms.getInt("" + roomId));
		assertTrue(sp.getBoolean(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS_UPDATE, false));
		// Clears the flag so the next check needs a fresh update.
		sp.edit().putBoolean(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS_UPDATE, false).commit();
	}

	/** The push SDK's part: the payload reaches DemoIntentService. */
	private void invite(int roomId, String inviter) {
		// The JSON fields the service reads: room id and password, inviter, room name, start time
		// and an empty organisation name.
		String payload = "{\"roomId\":" + roomId + ",\"roomPass\":\"123456\",\"inviter\":\"" + inviter
				+ "\",\"roomName\":\"周会\",\"startTime\":\"2030-01-01 10:00:00\",\"orgname\":\"\"}";
		// setupService builds the service through its lifecycle; the payload arrives as the push
		// message's bytes.
		DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
		service.onReceiveMessageData(AppDriver.app(), new GTTransmitMessage(payload.getBytes()));
		Steps.idle();
	}

	private static void agreeType(int type) {
		// Loads the saved config, sets agree_type and saves it back, so the service reads the new
		// setting on the next invitation.
		ConfigEntity config = ConfigService.LoadConfig(AppDriver.app());
		config.agree_type = type;
		ConfigService.SaveConfig(AppDriver.app(), config);
	}
}
