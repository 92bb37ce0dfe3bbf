/*
 * Tests ActiveMeeting7Activity in a meeting started by Steps.startMeeting. Engine events are fed
 * in with Steps.engine as a type plus a little-endian payload built by le, status and login.
 * Results are read from the local user's row in the user list (myRow), the control buttons, the
 * mode line, and static fields of the activity and UserStatus. setUp waits until that row is
 * listed, and tearDown ends the meeting before stopping the server.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.engine;
import static testsupport.Steps.idle;
import static testsupport.Steps.roomStatus;
import static testsupport.Steps.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;
import com.gallelor.android.dialog.DocumentServerList_Dlg;
import com.gallelor.android.domain.ConfigService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The meeting screen: the controls, role and room messages, settings and documents, with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {
	/**
	 * The user id the status and logout payloads use for the local user.
	 */
	private static final int ME = 1000;
	private MeetServer server;
	private final AppDriver driver = new AppDriver();
	private ActiveMeeting7Activity meeting;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		meeting = (ActiveMeeting7Activity) Steps.startMeeting(driver, "张三");
		waitFor(() -> myRow() != null);
	}

	@After
	public void tearDown() {
		Steps.endMeeting();
		StandIns.stop(server);
	}

	@Test
	public void controlsChangeMyStateOnTheButtonsAndInMyRow() {
		click(R.id.imm_inmeeting_mic);
		click(R.id.imm_inmeeting_camera);
		click(R.id.imm_inmeeting_hand);
		click(R.id.imm_inmeeting_applaud);
		// applause reaches my row only through the engine's answer
		waitFor(() -> myRow().contains("鼓掌"));
		// The row joins the local user's states in a fixed order, separated by "、", so the whole
		// string is compared.
		assertEquals("我、发言中、举手、有摄像头、鼓掌", myRow());
		assertEquals("关闭麦克风|关闭摄像头|放下手|停止鼓掌", buttons());

		click(R.id.imm_inmeeting_mic);
		click(R.id.imm_inmeeting_applaud);
		waitFor(() -> !myRow().contains("鼓掌"));
		assertEquals("我、举手、有摄像头", myRow());
		assertEquals("打开麦克风|关闭摄像头|放下手|鼓掌", buttons());
	}

	@Test
	public void roleAndRoomMessagesChangeTheScreenAndMyLogoutEndsTheMeeting() {
		assertEquals("参会者、自由发言", text(R.id.imm_inmeeting_mode));
		// Type 10 carries room status. The first one adds lecture mode to the mode line and must
		// disable the mic.
		engine(10, roomStatus(20, 1));
		assertEquals("参会者、讲座模式、自由发言", text(R.id.imm_inmeeting_mode));
		assertFalse(meeting.findViewById(R.id.imm_inmeeting_mic).isEnabled());
		// Being granted speaker under a host-permission room must enable the mic again. Revoking
		// it with lecture mode on disables the mic once more.
		engine(5, status(ME, UserStatus.ST_SPEAKER, 1));
		engine(10, roomStatus(39, 0));
		engine(5, status(ME, UserStatus.ST_BAN_PLAYVOC, 1));
		assertEquals("参会者、讲座模式、发言需主持人允许、已获发言权、已禁止收听", text(R.id.imm_inmeeting_mode));
		assertTrue(meeting.findViewById(R.id.imm_inmeeting_mic).isEnabled());
		engine(5, status(ME, UserStatus.ST_SPEAKER, 0));
		engine(10, roomStatus(20, 0));
		assertFalse(meeting.findViewById(R.id.imm_inmeeting_mic).isEnabled());
		// Re-sending the local user's login with type 1 changes the role shown in the mode line
		// and enables the mic.
		engine(3, login(ME, 1, "张三"));
		assertEquals("主持人、发言需主持人允许、已禁止收听", text(R.id.imm_inmeeting_mode));
		assertTrue(meeting.findViewById(R.id.imm_inmeeting_mic).isEnabled());

		// Type 4 with the local id is the local user's own logout. It must finish the screen and
		// clear the static activity reference.
		engine(4, le(4).putInt(ME).array());
		assertTrue(meeting.isFinishing());
		assertNull(ActiveMeeting7Activity.m_ActiveMeeting7Activity);
	}

	@Test
	public void aKickOutEndsTheMeetingWhileAnotherUsersLogoutOnlyDropsTheirRow() {
		engine(3, login(2001, 2, "王五"));
		// A logout for another id only removes that row. Type 18 with an empty payload then shows
		// the removal toast and ends the meeting.
		engine(4, le(4).putInt(2001).array());
		assertFalse(AppDriver.texts(meeting).contains("王五"));
		assertFalse(meeting.isFinishing());
		engine(18, new byte[0]);
		assertEquals("您已被请出会议室", ShadowToast.getTextOfLatestToast());
		assertTrue(meeting.isFinishing());
		assertNull(ActiveMeeting7Activity.m_ActiveMeeting7Activity);
	}

	@Test
	public void settingsRowsSaveAtOnceOkKeepsCancelDropsAndTheScreenTakesTheSavedConfig() {
		click(R.id.imm_inmeeting_setting);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// These two rows save at once. Frame rate 20 and protocol 1 are in the stored config
		// before OK or Cancel is pressed.
		dlg.findViewById(R.id.imm_linearLayoutset2).performClick();
		dlg.findViewById(R.id.imm_linearLayoutsettcpudp).performClick();
		assertEquals("20", ((TextView) dlg.findViewById(R.id.imm_tv_camara_fps)).getText().toString());
		assertEquals(20, ConfigService.LoadConfig(meeting).frameRate);
		assertEquals(1, ConfigService.LoadConfig(meeting).protocolsend);
		chooseSize(dlg, 2);
		// Cancel drops only the size choice: the stored and live preview size stay 352*288, while
		// the frame rate saved earlier is kept in configEntity.
		dlg.findViewById(R.id.imm_set_layout1_cancel).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertEquals("352*288", ConfigService.LoadConfig(meeting).previewSize);
		assertEquals("352*288", meeting.configEntity.previewSize);
		assertEquals(20, meeting.configEntity.frameRate);

		click(R.id.imm_inmeeting_setting);
		dlg = ShadowDialog.getLatestDialog();
		// Reopening shows UDP, the protocol saved by the earlier row click.
		assertEquals("UDP", ((TextView) dlg.findViewById(R.id.imm_tv_tcpudp)).getText().toString());
		chooseSize(dlg, 2);
		// OK stores the chosen size and also updates the live configEntity to 640*480.
		dlg.findViewById(R.id.imm_set_layout1_ok).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertEquals("640*480", ConfigService.LoadConfig(meeting).previewSize);
		assertEquals("640*480", meeting.configEntity.previewSize);
	}

	@Test
	public void aLocalDocumentIsAddedUploadedConvertedSharedAndDeleted() throws Exception {
		File picked = File.createTempFile("pick", ".pdf");
		FileOutputStream out = new FileOutputStream(picked);
		// A minimal PDF with two /Type /Page objects. The tests expect the page count 2 in the
		// upload record and "1/2" in the share banner.
		out.write("%PDF-1.4\n1 0 obj<</Type /Pages/Count 2>>\n2 0 obj<</Type /Page>>\n3 0 obj<</Type/Page>>\n%%EOF"
				.getBytes("ISO-8859-1"));
		out.close();

		click(R.id.imm_inmeeting_doc);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(dlg.getWindow().getDecorView()).contains(meeting.getString(R.string.imm_inmeeting_doc_title)));
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.imm_doc_empty).getVisibility());
		dlg.findViewById(R.id.imm_doc_add).performClick();
		// Adding a document starts a GET_CONTENT request for a result. The file URI handed back
		// must be copied into files/documents under the same name.
		IntentForResult pick = shadowOf(meeting).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(meeting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String name = picked.getName();
		File copy = new File(new File(meeting.getFilesDir(), "documents"), name);
		assertTrue(copy.exists());
		assertEquals(name, rowText(dlg, R.id.imm_file_name));

		docRow(dlg).findViewById(R.id.imm_doc_upload_layout).performClick();
		// Upload runs asynchronously, and the share button only appears once it has finished.
		// After that the upload flag is false.
		waitFor(() -> docRow(dlg).findViewById(R.id.imm_doc_share_layout).getVisibility() == View.VISIBLE);
		assertFalse(ActiveMeeting7Activity.m_UpLoadFile);
		// Upload records are keyed by room id and then by the copy's path.
		assertEquals(2, ActiveMeeting7Activity.docUploadJson.getJSONObject("1276").getJSONObject(copy.getPath())
				.getInt("nCurPage"));

		docRow(dlg).findViewById(R.id.imm_doc_share_layout).performClick();
		waitFor(() -> AppDriver.texts(meeting).contains("正在共享：" + name + "（1/2）"));
		assertFalse(dlg.isShowing());

		click(R.id.imm_inmeeting_doc);
		// Deleting must empty the list, remove the copied file and drop the name from the document
		// list in the preferences.
		docRow(dlg).findViewById(R.id.imm_doc_delete).performClick();
		assertEquals(0, ((ListView) dlg.findViewById(R.id.imm_doc_list)).getAdapter().getCount());
		assertFalse(copy.exists());
		assertFalse(SpUtil.getSharePerference(meeting).getString(DocumentServerList_Dlg.SPDOCINFO, "").contains(name));
	}

	@Test
	public void myVoiceFollowsMyOwnVoiceStatusOnly() {
		engine(3, login(2001, 2, "王五"));
		// A voice-cast status for another user must leave the local voice flag and the mic label
		// untouched. Only the local id toggles them.
		engine(5, status(2001, UserStatus.ST_VOICECAST, 1));
		assertFalse(UserStatus.bStartVoice);
		assertEquals("打开麦克风", ((Button) meeting.findViewById(R.id.imm_inmeeting_mic)).getText().toString());
		engine(5, status(ME, UserStatus.ST_VOICECAST, 1));
		assertTrue(UserStatus.bStartVoice);
		assertEquals("关闭麦克风", ((Button) meeting.findViewById(R.id.imm_inmeeting_mic)).getText().toString());
		assertEquals("我、发言中", myRow());
		engine(5, status(ME, UserStatus.ST_VOICECAST, 0));
		assertFalse(UserStatus.bStartVoice);
		assertEquals("打开麦克风", ((Button) meeting.findViewById(R.id.imm_inmeeting_mic)).getText().toString());
	}

	@Test
	public void myVideoCastStartsAndStopsMyEncoderOthersDoNot() {
		engine(3, login(2001, 2, "王五"));
		// Video cast for another id must not start the local encoder. The local id starts and
		// stops it and updates the row.
		engine(5, status(2001, UserStatus.ST_VIDEOCAST, 1));
		assertFalse(ActiveMeeting7Activity.vidEncWnd.isCompressing);
		engine(5, status(ME, UserStatus.ST_VIDEOCAST, 1));
		assertTrue(ActiveMeeting7Activity.vidEncWnd.isCompressing);
		assertEquals("我、视频发送中", myRow());
		engine(5, status(ME, UserStatus.ST_VIDEOCAST, 0));
		assertFalse(ActiveMeeting7Activity.vidEncWnd.isCompressing);
		assertEquals("我", myRow());
	}

	private void click(int id) {
		Steps.click(meeting, id);
	}

	private String text(int id) {
		return Steps.text(meeting, id);
	}

	private String buttons() {
		return text(R.id.imm_inmeeting_mic) + "|" + text(R.id.imm_inmeeting_camera) + "|" + text(R.id.imm_inmeeting_hand)
				+ "|" + text(R.id.imm_inmeeting_applaud);
	}

	/** The state column of my row in the user list, or null while I am not listed. */
	private String myRow() {
		// Builds each row view from the adapter and returns the state text of the row whose name
		// cell carries the self marker "（我）".
		ListView list = (ListView) meeting.findViewById(R.id.imm_inmeeting_user_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.imm_inmeeting_user_name)).getText().toString().equals("张三（我）"))
				return ((TextView) row.findViewById(R.id.imm_inmeeting_user_state)).getText().toString();
		}
		return null;
	}

	private static View docRow(Dialog dlg) {
		ListView list = (ListView) dlg.findViewById(R.id.imm_doc_list);
		return list.getAdapter().getView(0, null, list);
	}

	private static String rowText(Dialog dlg, int id) {
		return ((TextView) docRow(dlg).findViewById(id)).getText().toString();
	}

	/** Opens the size chooser of the settings dialog and picks an entry (352*288, then index 2 = 640*480). */
	private static void chooseSize(Dialog dlg, int index) {
		// The size row opens an alert chooser. The item is clicked on it, and idle runs the
		// resulting save.
		dlg.findViewById(R.id.imm_linearLayoutset3).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(index);
		idle();
	}

	private static ByteBuffer le(int size) {
		// Every engine payload in this class is built little-endian.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] status(int id, int bits, int value) {
		// A 9-byte payload: user id (4 bytes), status bits (4) and the new value (1). For example,
		// status(1000, ST_VOICECAST, 1) turns on the local user's voice.
		return le(9).putInt(id).putInt(bits).put((byte) value).array();
	}

	/** A user's login buffer (status LOGINSRV|LOGINCLS, Android phone, details flag 1); the name in GBK. */
	private static byte[] login(int id, int type, String name) {
		// Eight 4-byte ints make 32 bytes, plus the name bytes, and the name length comes just
		// before the name. A two-character name is 4 bytes in GBK, giving a 36-byte buffer.
		byte[] n = name.getBytes(Charset.forName("GBK"));
		return le(32 + n.length).putInt(id).putInt(0x3).putInt(0).putInt(0).putInt(type).putInt(53).putInt(n.length)
				.put(n).putInt(1).array();
	}
}
