package com.bravino.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.fragment.ConstactFatherFragmentTest;
import cn.com.lanrator.fragment.ConstactFatherFragmentTest.PhoneBook;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The contact screens: the menu, the contact form, groups, uploading phone contacts, picking invitees. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
	private MeetServer server;
	private AppDriver driver;
	/**
	 * The activity holding the contacts tab; it is set by seedAndOpenContactsTab or directly in a
	 * test, and openMenu reads it, so one of those must run first.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	/** Group 同事 with 王五, ungrouped 张三 and Alice, for user "test" (id 5); then the contacts tab. */
	private void seedAndOpenContactsTab() throws Exception {
		// The reply carries the new group's id after "rtId"; the regex keeps only those digits, so
		// a reply like {"rtId":12,...} yields "12". A reply without the key comes back unchanged.
		String gid = call("contact_group_edit", "userId", "5", "gid", "0", "name", "同事").replaceAll(".*\"rtId\":(\\d+).*", "$1");
		// Passing the group id as "groups" files this contact in the new group; the next two
		// contacts get no groups and show as ungrouped.
		call("contact_edit", "userId", "5", "name", "王五", "mphone", "13800000004", "groups", gid);
		call("contact_edit", "userId", "5", "name", "张三", "mphone", "13800000002");
		call("contact_edit", "userId", "5", "name", "Alice", "mphone", "13700000009");
		main = ConstactFatherFragmentTest.openContactsTab(driver, "test");
	}

	/**
	 * Also checks that the form resets after a save, so a second contact saved from the same form
	 * does not inherit the first one's group.
	 */
	@Test
	public void menuAddsContactWithChosenGroupsAndTheNextAddStartsWithoutGroups() throws Exception {
		seedAndOpenContactsTab();
		openMenu().findViewById(R.id.imm_memu_add).performClick();
		Activity form = driver.settle(300, 3000);
		assertEquals(EditContactActivity.class, form.getClass());
		form.findViewById(R.id.imm_contact_group).performClick();
		AlertDialog groups = waitForDialog();
		// Checks the first and only seeded group before confirming the dialog.
		shadowOf(groups).clickOnItem(0);
		groups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle();
		assertEquals("同事", text(form, R.id.imm_contact_group));
		save(form, "赵六", "13600000006");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Joining the two fields with "|" lets one assertion check both resets: an empty name
		// gives a string that starts with "|", followed by the default group label.
		assertEquals("|未分组", text(form, R.id.imm_contact_name) + "|" + text(form, R.id.imm_contact_group));
		save(form, "钱七", "13600000007");
		String all = call("contacts_get", "userId", "5");
		// [^\]]* stops the match at the end of the group's array, so the first new contact must
		// sit inside the named group's entry and the second inside the ungrouped entry that
		// follows.
		assertTrue(all, all.matches(".*\"NAME\":\"同事\"[^\\]]*赵六.*\"NAME\":\"未分组\".*钱七.*"));
	}

	@Test
	public void formRefusesMissingNameMissingPhoneAndBadPhoneInThatOrder() throws Exception {
		seedAndOpenContactsTab();
		openMenu().findViewById(R.id.imm_memu_add).performClick();
		Activity form = driver.settle(300, 3000);
		// Each row holds a name, a phone and the toast expected. Every row fills one more field
		// than the one before, so the rows also fix the order of the checks; the last phone has
		// only 7 digits.
		String[][] cases = { { "", "", "请输入联系人姓名" }, { "赵六", "", "请输入手机号码" }, { "赵六", "1360000", "手机号码格式不正确" } };
		for (String[] c : cases) {
			save(form, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the three refusals may have reached the server.
		assertFalse(call("contacts_get", "userId", "5").contains("赵六"));
	}

	@Test
	public void pencilEditsContactWithItsGroupsAndReturnsToTheReloadedTab() throws Exception {
		seedAndOpenContactsTab();
		ListView lv = ConstactFatherFragmentTest.list(main);
		// Row 0 is the grouped contact, because groups are listed first.
		lv.getChildAt(0).findViewById(R.id.imm_img_edit).performClick(); // 王五
		final Activity form = driver.settle(300, 3000);
		// The group field is filled after the form opens, so the test waits until it is non-empty
		// before reading all three fields.
		driver.await(() -> text(form, R.id.imm_contact_group).length() > 0);
		assertEquals("王五|13800000004|同事", text(form, R.id.imm_contact_name) + "|" + text(form, R.id.imm_contact_mphone) + "|"
				+ text(form, R.id.imm_contact_group));
		save(form, "王小五", "13800000004");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// After an edit the form closes, and the tab's screen comes back to the front and reloads
		// its list.
		Activity back = driver.foreground();
		assertEquals(JoinRoomActivity.class, back.getClass());
		ConstactFatherFragmentTest.waitForList(driver, back);
		assertTrue(ConstactFatherFragmentTest.rows(ConstactFatherFragmentTest.list(back), true).contains("同事|王小五"));
	}

	@Test
	public void menuEditAndDeleteNeedCheckedContacts() throws Exception {
		seedAndOpenContactsTab();
		Activity menu = openMenu();
		// With nothing checked, both edit and delete refuse with their own toast.
		menu.findViewById(R.id.imm_memu_edit).performClick();
		assertEquals("请先选择要编辑的联系人", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.imm_memu_delete).performClick();
		assertEquals("请先选择要删除的联系人", ShadowToast.getTextOfLatestToast());
		// The menu is closed so the list rows behind it can be tapped.
		menu.finish();
		ListView lv = ConstactFatherFragmentTest.list(main);
		// Rows 1 and 2 are the two ungrouped contacts; the final server check shows that exactly
		// those two were deleted.
		ConstactFatherFragmentTest.tap(lv, 1);
		ConstactFatherFragmentTest.tap(lv, 2);
		menu = openMenu();
		menu.findViewById(R.id.imm_memu_edit).performClick();
		// Two checked contacts are too many for edit, but delete accepts them once its
		// confirmation dialog is accepted.
		assertEquals("每次只能编辑一个联系人", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.imm_memu_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the tab's screen is back in front before the menu and the server are
		// checked.
		driver.screen(JoinRoomActivity.class);
		assertTrue(menu.isFinishing());
		String all = call("contacts_get", "userId", "5");
		assertTrue(all, all.contains("王五") && !all.contains("Alice") && !all.contains("张三"));
	}

	@Test
	public void groupScreenAddsRenamesAndRemovesGroups() throws Exception {
		seedAndOpenContactsTab();
		openMenu().findViewById(R.id.imm_memu_contact_group).performClick();
		Activity groups = driver.settle(500, 3000);
		final ListView lv = (ListView) groups.findViewById(R.id.imm_contact_group_list);
		assertEquals("[同事]", groupRows(lv));
		groups.findViewById(R.id.imm_add_contact_group).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.settle(100, 1000);
		assertTrue(add.isShowing());
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.imm_group_name)).setText("朋友");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.await(() -> groupRows(lv).equals("[同事, 朋友]"));
		assertFalse(add.isShowing());
		lv.getChildAt(0).findViewById(R.id.imm_contact_group_edit).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同事", ((EditText) rename.findViewById(R.id.imm_group_name)).getText().toString());
		((EditText) rename.findViewById(R.id.imm_group_name)).setText("家人");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.await(() -> groupRows(lv).equals("[家人, 朋友]"));
		lv.getChildAt(1).findViewById(R.id.imm_contact_group_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.await(() -> groupRows(lv).equals("[家人]"));
		String onServer = call("contact_group_get", "userId", "5");
		assertTrue(onServer, onServer.contains("家人") && !onServer.contains("同事") && !onServer.contains("朋友"));
	}

	@Test
	public void pickerReturnsTheCheckedNumbersToCreateRoom() throws Exception {
		seedAndOpenContactsTab();
		// The checked grouped contact is carried into the create-room screen's invited field.
		ConstactFatherFragmentTest.tap(ConstactFatherFragmentTest.list(main), 0); // 王五
		main.findViewById(R.id.imm_create_room_contact_btn).performClick();
		Activity create = driver.settle(500, 3000);
		EditText invited = (EditText) create.findViewById(R.id.imm_create_room_invited);
		// A number typed by hand is added after the one that came from the tab.
		invited.setText(invited.getText() + " 13800000002"); // 张三, typed by hand
		create.findViewById(R.id.imm_buttom_contact).performClick();
		Activity picker = driver.settle(500, 5000);
		assertEquals(ConstactActivity.class, picker.getClass());
		ConstactFatherFragmentTest.waitForList(driver, picker);
		// The picker's badge counts both numbers already in the field, one checked and one typed.
		assertTrue(AppDriver.texts(picker).contains("(2)"));
		ConstactFatherFragmentTest.tap(ConstactFatherFragmentTest.list(picker), 1); // Alice
		View ok = picker.findViewById(R.id.imm_select_contact_btn);
		// The badge is the second child of the button's parent; its higher z keeps it drawn over
		// the button.
		View badge = ((ViewGroup) ok.getParent()).getChildAt(1);
		assertEquals("(3)", ((TextView) badge).getText().toString()); // the picked-count badge, drawn above the button
		assertTrue(badge.getZ() > ok.getZ());
		ok.performClick();
		assertTrue(picker.isFinishing());
		// The picker finishes with result code 1; returnResult then delivers that result to the
		// create-room screen.
		assertEquals(1, shadowOf(picker).getResultCode());
		Steps.returnResult(create, picker);
		// The checked contacts come first, in the order they were checked, and the hand-typed
		// number comes after them.
		assertEquals("13800000004 13700000009 13800000002", invited.getText().toString());
	}

	@Test
	public void pickerWithoutServerContactsLeadsToUploadingCheckedPhoneContacts() throws Exception {
		// Installs a fake phone book. The first entry's number carries dashes, which the final
		// server check expects stripped to 11 plain digits.
		PhoneBook.install();
		PhoneBook.add(1, "张三", "138-0000-0002", "zhang san");
		PhoneBook.add(2, "Bob", "13900000009", "Bob");
		main = ConstactFatherFragmentTest.openContactsTab(driver, "test");
		// No contacts are seeded here, so the tab shows its empty hint.
		assertTrue(AppDriver.texts(main).contains("暂无联系人，可点击右上角菜单添加联系人或导入手机通讯录"));
		main.findViewById(R.id.imm_title_center_right_btn).performClick();
		driver.settle(300, 3000);
		ConstactFatherFragmentTest.tap(ConstactFatherFragmentTest.list(main), 0); // Bob
		main.findViewById(R.id.imm_create_room_contact_btn).performClick();
		driver.settle(500, 3000).findViewById(R.id.imm_buttom_contact).performClick();
		// With no server contacts, the picker button leads to the export screen and not to the
		// picker.
		Activity export = driver.screen(ExportConstactActivity.class);
		export.findViewById(R.id.imm_btn_export_constact).performClick();
		Activity local = driver.settle(1000, 5000);
		assertEquals(LocalConstactActivity.class, local.getClass());
		// Exporting with nothing selected is refused with a toast.
		local.findViewById(R.id.imm_export_contact_btn).performClick();
		assertEquals("请选择要导入的联系人（需有11位手机号码）", ShadowToast.getTextOfLatestToast());
		local.findViewById(R.id.imm_selectall).performClick();
		local.findViewById(R.id.imm_export_contact_btn).performClick();
		driver.await(() -> "通讯录导入成功".equals(ShadowToast.getTextOfLatestToast()));
		String all = call("contacts_get", "userId", "5");
		// Both phone-book entries are stored, the dashed number as plain digits.
		assertTrue(all, all.contains("\"NAME\":\"张三\",\"MPHONE\":\"13800000002\"") && all.contains("\"NAME\":\"Bob\",\"MPHONE\":\"13900000009\""));
	}

	@Test
	public void contactsForARoomAreLimitedThenTheMeetingStartsAndTheyAreInvited() throws Exception {
		seedAndOpenContactsTab();
		Room room = new Room();
		room.roomId = 1276;
		room.roomPass = "123456";
		Intent intent = new Intent(AppDriver.app(), ContactFragmentActivity.class);
		// The room and a limit of 2 passed in the intent switch the tab into the enter-meeting
		// mode checked below.
		intent.putExtra("imm.contact.start.room", room);
		intent.putExtra("imm.contact.start.room.limit", 2);
		Activity join = driver.open(intent);
		ConstactFatherFragmentTest.waitForList(driver, join);
		Button go = (Button) join.findViewById(R.id.imm_create_room_contact_btn);
		assertEquals(View.VISIBLE, join.findViewById(R.id.imm_ll_create_room_contact).getVisibility());
		assertEquals("进入会议", go.getText().toString());
		ListView lv = ConstactFatherFragmentTest.list(join);
		ConstactFatherFragmentTest.tap(lv, 0);
		ConstactFatherFragmentTest.tap(lv, 1);
		// The third check goes past the limit of 2, so it is refused with a toast and only the
		// first two are kept.
		ConstactFatherFragmentTest.tap(lv, 2);
		assertEquals("选择的联系人已超过会议室人数上限", ShadowToast.getTextOfLatestToast());
		go.performClick();
		// Clicking the button starts the meeting activity with a MeetingInfo for room 1276.
		Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals("com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity", started.getComponent().getClassName());
		assertEquals(1276, ((MeetingInfo) started.getSerializableExtra("data")).roomId);
		String users = "";
		// Polls room_info_user up to 50 times, 100 ms apart, until the second invitee's number
		// shows up. The invitations reach the server after the meeting has started.
		for (int i = 0; i < 50 && !users.contains("13700000009"); i++) {
			AppDriver.sleep(100);
			users = call("room_info_user", "roomId", "1276");
		}
		// The two accepted contacts are in the room; the refused third one is not.
		assertTrue(users, users.contains("13800000004") && users.contains("13700000009") && !users.contains("13800000002"));
	}

	private Activity openMenu() {
		main.findViewById(R.id.imm_title_memu).performClick();
		Activity menu = driver.settle(300, 3000);
		assertEquals(ContactRrightMemu.class, menu.getClass());
		return menu;
	}

	/** The latest dialog that is not a request's progress dialog, once it is shown. */
	private AlertDialog waitForDialog() {
		// A request may leave a ProgressDialog as the latest dialog, so the wait goes on until a
		// shown dialog of another kind is the latest.
		driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void save(Activity form, String name, String phone) {
		((EditText) form.findViewById(R.id.imm_contact_name)).setText(name);
		((EditText) form.findViewById(R.id.imm_contact_mphone)).setText(phone);
		// The toast count is taken before the click so the wait ends on a new toast, even when its
		// text repeats an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		form.findViewById(R.id.imm_edit_contact_btn).performClick();
		driver.await(() -> ShadowToast.shownToastCount() > toasts);
		// Lets the form settle after the toast, for example the close after an edit or the reset
		// after an add.
		driver.settle(300, 3000);
	}

	private static String groupRows(ListView lv) {
		// Runs pending UI work first, so the adapter shows the latest server reply.
		Steps.idle();
		// Builds "[a, b]" in the same form as List.toString, so tests can compare against literals
		// such as "[同事, 朋友]".
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i > 0 ? ", " : "").append(((cn.com.lanrator.vo.ContactGroupVo) lv.getAdapter().getItem(i)).gname);
		return sb.append("]").toString();
	}

	private String call(String method, String... kv) throws Exception {
		return StandIns.call(server, method, kv);
	}
}
