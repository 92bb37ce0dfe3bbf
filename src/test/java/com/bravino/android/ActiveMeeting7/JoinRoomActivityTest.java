/*
 * Tests the room hub (JoinRoomActivity) and the join-by-number screen (JoinRoomOthersActivity)
 * under Robolectric, against a MeetServer that setUp starts fresh for every test. Sign-in state
 * lives in the app's shared preferences. signIn writes userId and userType there directly, so a
 * later hub is built as that user without going through a login form. Which screen a hub shows is
 * read back through shown, the fragment in the content frame. assertShown idles the main looper
 * first, so pending fragment transactions are done before the check. Meeting launches, toasts and
 * dialogs are observed through the Steps helpers rather than a real engine or UI.
 */
package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.assertStarted;
import static testsupport.Steps.click;
import static testsupport.Steps.dialogMessage;
import static testsupport.Steps.idle;
import static testsupport.Steps.meetingStarted;
import static testsupport.Steps.str;
import static testsupport.Steps.toastAfterClick;
import static testsupport.Steps.type;
import static testsupport.Steps.waitFor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.fragment.CreateRoomListFragment;
import cn.com.lanrator.fragment.JoinRoomListFragment;
import cn.com.lanrator.fragment.LoginFragment;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.fragment.OrgLoginFragment;
import cn.com.lanrator.fragment.UserSettingFragment;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The room hub: tabs, TAG routing, sign-in from the tabs, join by number, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomActivityTest {
	/**
	 * Created in setUp and stopped in tearDown, so no room, account or history change made by one
	 * test reaches the next.
	 */
	private MeetServer server;
	/**
	 * The same preferences instance the app reads, so signIn writes are seen by the hub and the
	 * assertions read exactly what a login stored.
	 */
	private SharedPreferences sp;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		server = StandIns.startServer();
		sp = SpUtil.getSharePerference(AppDriver.app());
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void tabsSwapFragmentsAndASignedOutUserGetsTheLogin() {
		JoinRoomActivity hub = Steps.hub(driver);
		assertShown(hub, JoinRoomListFragment.class);
		// Each row pairs a bottom-tab button with the prompt the login form shows for that tab.
		// Signed out, every one of these three tabs must fall back to LoginFragment, while the
		// join tab keeps its room list.
		int[][] tabs = { { R.id.imm_buttom_create_room, R.string.imm_login_ts_create },
				{ R.id.imm_buttom_invoice, R.string.imm_login_ts_contact },
				{ R.id.imm_buttom_user_setting, R.string.imm_login_ts_setting } };
		for (int[] tab : tabs) {
			click(hub, tab[0]);
			assertShown(hub, LoginFragment.class);
			assertTrue(AppDriver.texts(hub).contains(hub.getString(tab[1])));
		}
		click(hub, R.id.buttom_join_room);
		assertShown(hub, JoinRoomListFragment.class);

		// Marks a personal user (type 0, id 5) in the preferences. A new hub is built after the
		// write, so the three tabs are checked on an activity created with the signed-in state.
		signIn(5, 0);
		hub = Steps.hub(driver);
		click(hub, R.id.imm_buttom_create_room);
		assertShown(hub, CreateRoomListFragment.class);
		click(hub, R.id.imm_buttom_invoice);
		assertShown(hub, ConstactFatherFragment.class);
		click(hub, R.id.imm_buttom_user_setting);
		assertShown(hub, UserSettingFragment.class);
	}

	@Test
	public void theIntentTagOpensItsTab() {
		signIn(5, 0);
		// With a signed-in personal user, the TAG extra "CreateRoomComeBack" must route the hub to
		// the contacts tab instead of the default join list.
		assertShown(openHub(new Intent().putExtra("TAG", "CreateRoomComeBack")), ConstactFatherFragment.class);

		// Switching to a firm user (type 1) before the success TAG. The RoomID extra must both
		// select the firm room list and start a meeting for room 1276 with that user type and the
		// loopback server address.
		signIn(1, 1);
		JoinRoomActivity hub = openHub(new Intent().putExtra("TAG", "CreateOrgRoomInfoActivitySuccess").putExtra("RoomID", 1276));
		assertShown(hub, CreateOrgRoomListFragment.class);
		MeetingInfo info = meetingStarted();
		assertEquals(1276, info.roomId);
		assertEquals(1, info.userType);
		assertEquals("127.0.0.1", info.srvIP);
	}

	@Test
	public void personalSignInFromTheCreateTabTurnsUserAtFirmIntoFirmBarUser() {
		JoinRoomActivity hub = Steps.hub(driver);
		click(hub, R.id.imm_buttom_create_room);
		// The name contains "@demo", and the assertions below expect the part after "@" to be
		// stored as the enterprise name, with userType still 0.
		type(hub, R.id.imm_username, "admin@demo");
		type(hub, R.id.imm_password, "654321");
		// A wrong password is refused with a toast first, and the same form is then reused with
		// the right password.
		assertEquals(hub.getString(R.string.imm_login_password_error), toastAfterClick(hub, R.id.imm_login));

		type(hub, R.id.imm_password, "123456");
		click(hub, R.id.imm_login);
		// The login answer arrives asynchronously, so the test polls until the hub has swapped in
		// the create-room list before reading the preferences.
		waitFor(() -> shown(hub) instanceof CreateRoomListFragment);
		assertEquals(1, sp.getInt("userId", 0));
		assertEquals(0, sp.getInt("userType", -1));
		assertEquals("demo", sp.getString("enterprisename", ""));
		assertEquals("admin@demo", sp.getString("loginname", ""));
	}

	@Test
	public void firmSignInFromTheContactsTabShowsTheFirmContactsAndTheFirmTabs() {
		JoinRoomActivity hub = Steps.hub(driver);
		click(hub, R.id.imm_buttom_invoice);
		// The right-hand title button switches the contacts tab's login from personal to firm.
		click(hub, R.id.imm_title_center_right_btn);
		assertShown(hub, OrgLoginFragment.class);
		// the personal-login tab button is readable on the white title bar
		assertNotEquals(Color.WHITE, ((Button) hub.findViewById(R.id.imm_title_center_left_btn)).getCurrentTextColor());
		type(hub, R.id.imm_firmName, "demo");
		type(hub, R.id.imm_firmUsername, "zhangsan");
		type(hub, R.id.imm_firmPassword, "123456");
		click(hub, R.id.imm_firm_login);
		// Firm login goes to the server, so the test waits for the firm contacts fragment before
		// checking that userId 2, userType 1 and both names were stored.
		waitFor(() -> shown(hub) instanceof OrgContactFatherFragment);
		assertEquals(2, sp.getInt("userId", 0));
		assertEquals(1, sp.getInt("userType", 0));
		assertEquals("zhangsan", sp.getString("loginname", ""));
		assertEquals("demo", sp.getString("enterprisename", ""));
		// the hub now treats the user as a firm user: the create tab shows the firm rooms
		waitFor(() -> ((OrgContactFatherFragment) shown(hub)).isReloadOk);
		click(hub, R.id.imm_buttom_create_room);
		assertShown(hub, CreateOrgRoomListFragment.class);
	}

	@Test
	public void joinByNumberFromTheListFooterStartsTheMeetingAndOffersItFromHistory() {
		JoinRoomActivity hub = Steps.hub(driver);
		ListView list = (ListView) hub.findViewById(R.id.imm_lv_join_roomList);
		// The footer that opens join-by-number is only present once the list has been filled, so
		// the click waits for it.
		waitFor(() -> list.getFooterViewsCount() > 0);
		click(hub, R.id.imm_join_list_item_footer_layout);
		// Robolectric records started activities without launching them. assertStarted hands back
		// the intent, and the screen is then built from it on the next lines.
		Intent byNumber = assertStarted(JoinRoomOthersActivity.class);

		JoinRoomOthersActivity others = Robolectric.buildActivity(JoinRoomOthersActivity.class, byNumber).setup().get();
		type(others, R.id.spinner_value, "1275");
		type(others, R.id.imm_join_room_edit_pass, "123456");
		click(others, R.id.imm_ll_join_room_other_btn);
		MeetingInfo info = meetingStarted();
		assertEquals(1275, info.roomId);
		assertEquals("1275", info.meetingSerial);
		assertEquals("123456", info.roompass);
		// Joining by number from a signed-out hub is expected to mark the meeting anonymous (1),
		// with the typed number kept as the serial and the typed password as roompass.
		assertEquals(1, info.isAnonymous);
		// The joined room is kept as a JSON array under LOGED_ROOM_INFOS. Element 0 must hold
		// room_id 1275 and room_cid "1275".
		JSONObject saved = JSONArray.parseArray(sp.getString(JoinRoomOthersActivity.LOGED_ROOM_INFOS, "")).getJSONObject(0);
		assertEquals(1275, saved.getIntValue("room_id"));
		assertEquals("1275", saved.getString("room_cid"));

		// Next time the number and its password come from the history drop-down.
		others = Robolectric.buildActivity(JoinRoomOthersActivity.class, byNumber).setup().get();
		click(others, R.id.spinner_dropdown);
		// The history drop-down appears as a popup window whose content is a ListView. Clicking
		// item 0 must put "1275" back in the field and supply the saved password, since none is
		// typed.
		ListView history = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
		history.performItemClick(null, 0, 0);
		assertEquals("1275", ((EditText) others.findViewById(R.id.spinner_value)).getText().toString());
		click(others, R.id.imm_ll_join_room_other_btn);
		info = meetingStarted();
		assertEquals(1275, info.roomId);
		assertEquals("123456", info.roompass);
	}

	@Test
	public void joinByNumberShowsTheMessageOfEachFailure() throws Exception {
		// Built without extras; every case below types its own number and password.
		JoinRoomOthersActivity others = Robolectric.buildActivity(JoinRoomOthersActivity.class).setup().get();
		// Each row is number, password and expected toast, checked in order: empty number, empty
		// password, wrong password, unknown room id, then a non-numeric number. For the last, the
		// expected message has the code 400 appended to the not-found text.
		String[][] cases = { { "", "123456", str(R.string.imm_join_roomidOrmphone_isnull) },
				{ "1275", "", str(R.string.imm_join_roompass_isnull) },
				{ "1275", "654321", str(R.string.imm_join_roompass_error) },
				{ "4321", "123456", str(R.string.imm_join_room_notexist) },
				// not a room-id number: looked up by cid (room_info_third_party) on the stand-in's port
				{ "ab12", "123456", str(R.string.imm_join_other_room_not_find_cidroom) + 400 } };
		for (String[] c : cases) {
			type(others, R.id.spinner_value, c[0]);
			type(others, R.id.imm_join_room_edit_pass, c[1]);
			// c[0] is passed as the assertion message, so a failure names the number that produced
			// the wrong toast.
			assertEquals(c[0], c[2], toastAfterClick(others, R.id.imm_ll_join_room_other_btn));
		}
		// A room that starts tomorrow (made by user test, as another client would): refused with its start and end.
		String day = DateUtils.long2DateString(System.currentTimeMillis() + 86400000L);
		// Creates a room for user 5 directly on the server, running 09:00 to 10:00 tomorrow. The
		// JSON reply supplies the roomId and password typed below.
		JSONObject later = JSONObject.parseObject(StandIns.call(server, "room_create", "userId", "5", "roomName", "晨会",
				"startTime", day + " 09:00", "endTime", day + " 10:00", "roomStd", "0", "roomUCount", "2"));
		type(others, R.id.spinner_value, later.getString("roomId"));
		type(others, R.id.imm_join_room_edit_pass, later.getString("password"));
		click(others, R.id.imm_ll_join_room_other_btn);
		waitFor(() -> dialogMessage() != null);
		// The refusal dialog joins three strings. The start and end are shown with seconds
		// appended, so "09:00" is expected as "09:00:00".
		assertEquals(str(R.string.imm_join_room_item_time_arrived1) + "\n" + str(R.string.imm_join_room_item_time_arrived2) + day
				+ " 09:00:00\n" + str(R.string.imm_join_room_item_time_arrived3) + day + " 10:00:00", dialogMessage());
		// The codes UserLoginTool reports for a cid room whose password differs, or that it lost.
		Message.obtain(others.m_handler, 3, 10001, 0).sendToTarget();
		idle();
		assertEquals(str(R.string.imm_join_other_room_pwd_error), ShadowToast.getTextOfLatestToast());
		Message.obtain(others.m_handler, 3, 10002, 0).sendToTarget();
		idle();
		assertEquals(str(R.string.imm_join_other_room_sdk_callback_error), ShadowToast.getTextOfLatestToast());
		// None of the refused joins may have started another activity.
		assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	private JoinRoomActivity openHub(Intent extras) {
		// Copies the given extras onto an explicit intent for the hub. The caller only builds the
		// extras.
		Intent intent = new Intent(AppDriver.app(), JoinRoomActivity.class).putExtras(extras);
		JoinRoomActivity hub = Robolectric.buildActivity(JoinRoomActivity.class, intent).setup().get();
		// Lets work the hub posted during creation run, so TAG routing is complete before the
		// caller checks the fragment.
		idle();
		return hub;
	}

	private void signIn(int userId, int userType) {
		// commit writes synchronously, so the values are in place before the next activity reads
		// them.
		sp.edit().putInt("userId", userId).putInt("userType", userType).commit();
	}

	private static Fragment shown(JoinRoomActivity hub) {
		return hub.getSupportFragmentManager().findFragmentById(R.id.imm_fl_content);
	}

	private static void assertShown(JoinRoomActivity hub, Class<?> cls) {
		idle();
		assertEquals(cls, shown(hub).getClass());
	}
}
