package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.roomPosition;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity;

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

/** A firm user in a meeting picks organisation users and invites them into the room (roomId = the meeting's). */
@RunWith(RobolectricTestRunner.class)
public class InviteOrgMeetingTest {
	private MeetServer server;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		// Ends any meeting a test started before the server goes away.
		Steps.endMeeting();
		StandIns.stop(server);
	}

	@Test
	public void aFirmUserInAMeetingInvitesOrgUsersAndInviteMoreKeepsTheSelection() throws Exception {
		Activity login = Steps.loginScreen(driver);
		// The firm name and user name go in one field, joined by a bar.
		type(login, R.id.imm_editTextuser, "demo|admin");
		type(login, R.id.imm_editTextpass, "123456");
		((UserLoginActivity) login).userloginclick(null);
		Activity hub = driver.settle(1000, 20000);
		ListView rooms = (ListView) hub.findViewById(R.id.imm_lv_join_roomList);
		// The room list fills in the background; waitFor polls until the named room appears.
		waitFor(() -> roomPosition(rooms, "演示会议室") >= 0);
		int p = roomPosition(rooms, "演示会议室");
		// A row view built by the adapter stands in for the tapped child.
		rooms.performItemClick(rooms.getAdapter().getView(p, null, rooms), p, rooms.getItemIdAtPosition(p));
		Activity meeting = driver.settle(500, 10000);
		assertEquals(ActiveMeeting7Activity.class, meeting.getClass());

		meeting.findViewById(com.gallelor.android.ActiveMeeting7.R.id.imm_inmeeting_invite).performClick();
		Activity picker = pickerLoaded();
		// The picker's header shows the meeting's room number and password.
		assertTrue(AppDriver.texts(picker).contains("会议室号：1276 会议密码：123456"));
		clickRow(picker, "研发部");
		clickRow(picker, "李四");
		// Confirming finishes the picker and opens the invite screen listing the selected user.
		picker.findViewById(R.id.imm_org_select_contact_btn).performClick();
		Activity invite = driver.settle(500, 10000);
		assertEquals(InventOrgMeetingUserActivity.class, invite.getClass());
		assertTrue(picker.isFinishing());
		assertTrue(AppDriver.texts(invite).contains("李四"));

		invite.findViewById(R.id.imm_org_invite_more).performClick();
		picker = pickerLoaded();
		// The confirm button counts one selected person, so the selection came back through
		// invite-more.
		assertEquals("确定（1）人", ((TextView) picker.findViewById(R.id.imm_org_select_contact_btn)).getText().toString());
		picker.findViewById(R.id.imm_org_select_contact_btn).performClick();
		invite = driver.settle(500, 10000);
		assertEquals(InventOrgMeetingUserActivity.class, invite.getClass());
		invite.findViewById(R.id.imm_org_invite_sent).performClick();
		Activity shown = invite;
		// Sending finishes the invite screen and shows a success alert; the server's
		// room_info_user answer for 1276 then includes the invited user.
		waitFor(() -> shown.isFinishing());
		assertEquals("操作成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(StandIns.call(server, "room_info_user", "roomId", "1276").contains("\"username\":\"lisi\""));
	}

	@Test
	public void anEmptySelectionOpensTheMeetingPicker() {
		// With no selection extra, the invite screen starts the picker with a Map under
		// imm.create.org_room.info and finishes itself.
		Activity invite = driver.open(new Intent(AppDriver.app(), InventOrgMeetingUserActivity.class));
		Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(OrgContactMeetingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getSerializableExtra("imm.create.org_room.info") instanceof java.util.Map);
		assertTrue(invite.isFinishing());
	}

	@Test
	public void aFailedPermissionQueryShowsTheFailure() {
		// A stored userId makes the picker run its permission query, which fails because the
		// server is stopped.
		SpUtil.getSharePerference(AppDriver.app()).edit().putInt("userId", 1).commit();
		server.stop();
		driver.open(new Intent(AppDriver.app(), OrgContactMeetingActivity.class));
		waitFor(() -> Steps.dialogMessage() != null);
		assertEquals(Steps.str(R.string.imm_get_data_from_fail), Steps.dialogMessage());
	}

	@Test
	public void leavingThePickerBeforeItsTreeArrivesIsQuiet() {
		SpUtil.getSharePerference(AppDriver.app()).edit().putInt("userId", 1).commit();
		// The latch keeps the tree load pending until the picker is destroyed, so its late answer
		// must raise no dialog.
		java.util.concurrent.CountDownLatch gate = Steps.holdTasks();
		Activity picker = driver.open(new Intent(AppDriver.app(), OrgContactMeetingActivity.class));
		driver.controller(picker).pause().stop().destroy();
		gate.countDown();
		waitFor(Steps::tasksDone);
		Steps.idle();
		assertEquals(null, Steps.dialogMessage());
	}

	/** The meeting picker in front, with its organisation tree loaded. */
	private Activity pickerLoaded() {
		Activity picker = driver.settle(500, 10000);
		assertEquals(OrgContactMeetingActivity.class, picker.getClass());
		// The tree loads asynchronously; the group row's text appearing shows it arrived.
		waitFor(() -> AppDriver.texts(picker).contains("研发部"));
		return picker;
	}

	/**
	 * Waits for the row with that text, taps it through the list's item listener and lets the
	 * screen settle.
	 */
	private void clickRow(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.imm_constact_list);
		waitFor(() -> row(list, text) >= 0);
		int p = row(list, text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getItemIdAtPosition(p));
		driver.settle(500, 10000);
	}

	/**
	 * Builds every row view from the adapter, not only the children on screen, and returns the
	 * first position whose texts contain the text, or -1.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
		return -1;
	}

}
