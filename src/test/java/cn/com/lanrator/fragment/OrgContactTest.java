/*
 * Drives the organisation contacts screens under Robolectric against a local MeetServer that is
 * started and signed into as demo|admin before each test and stopped after it. The tests walk the
 * department tree, the outer and near contact lists, and the picker opened from the room form.
 * They do this through helpers that poll the shared contacts ListView: row and rowOrNull find a
 * drawn child by its texts, clickRow fires an item click at the child's adapter position, and save
 * types, submits and waits for the loading view to clear. outer reads back what the server stores,
 * so an edit is checked beyond the screen.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.dialogMessage;
import static testsupport.Steps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravino.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.bravino.android.ActiveMeeting7.CreateOrgRoomUserListActivity;
import com.bravino.android.ActiveMeeting7.OrgContactActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** Organisation contacts: the tree on the contacts tab, outer and near lists, the picker screen; signed in as demo|admin. */
@RunWith(RobolectricTestRunner.class)
public class OrgContactTest {
	private MeetServer server;
	private AppDriver driver;
	/**
	 * The activity that signInFromLauncher lands on; every helper except clickRow searches this
	 * activity's views.
	 */
	private Activity hub;

	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		hub = Steps.signInFromLauncher(driver, "demo|admin");
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void contactsTabBrowsesTheTreeAndCreatesARoomWithThePickedUsers() {
		openContactsTab();
		assertTrue(AppDriver.texts(hub).containsAll(Arrays.asList("demo", "总经办", "研发部", "管理员")));
		clickRow(hub, "研发部");
		// After a department opens, the first five list texts are its title, the 部门 heading, its
		// sub-department, the 成员 heading and its member, in that order.
		assertEquals(Arrays.asList("研发部", "部门", "测试组", "成员", "李四"), AppDriver.texts(hub).subList(0, 5));
		clickRow(hub, "测试组");
		assertTrue(AppDriver.texts(hub).containsAll(Arrays.asList("测试组", "王五")));
		// Each back steps up one level, so two backs from 测试组 return to the root, where the back
		// arrow is hidden.
		back();
		// waitText polls until the parent level has been rebuilt, so the first text read
		// afterwards belongs to the new level.
		driver.waitText(hub, "李四");
		assertEquals("研发部", AppDriver.texts(hub).get(0));
		back();
		driver.waitText(hub, "总经办");
		assertEquals("demo", AppDriver.texts(hub).get(0));
		assertEquals(View.GONE, hub.findViewById(R.id.imm_title_come_back).getVisibility());

		// Picking the signed-in user (管理员) only raises a toast, and no confirm count appears.
		clickRow(hub, "管理员");
		assertEquals("不能选择自己", ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(hub).contains("确定（1）人"));
		clickRow(hub, "研发部");
		// The colour is read before the pick, so the check below proves the box redraws without
		// depending on which colours are used.
		int unpicked = pickBoxColor(row("李四"));
		clickRow(hub, "李四");
		assertTrue(AppDriver.texts(hub).contains("确定（1）人"));
		assertNotEquals(unpicked, pickBoxColor(row("李四")));
		// Confirming from the tab finishes the hub and opens the room form, which lists the picked
		// names each followed by a comma.
		Activity form = driver.tap(hub.findViewById(R.id.imm_org_select_contact_btn), CreateOrgRoomActivity.class);
		assertTrue(hub.isFinishing());
		assertEquals("李四,", text(form, R.id.imm_org_create_room_user));
	}

	@Test
	public void outerContactsAreAddedEditedAndSwipedAwayAndNearOnesPicked() throws Exception {
		openContactsTab();
		// The tab strip shows only for the host the code names; the tabs work when shown.
		assertEquals(View.GONE, hub.findViewById(R.id.imm_org_contact_title_items).getVisibility());
		// Switches the list to outer contacts; row waits until the existing 赵六 row is drawn before
		// anything is added.
		hub.findViewById(R.id.imm_org_constact_outer).performClick();
		row("赵六");
		hub.findViewById(R.id.imm_constact_add).performClick();
		driver.waitText(hub, "保存");
		save("钱七", "13700000002");
		row("钱七");

		// Tapping a row's edit area opens the same form, prefilled and titled for editing.
		row("钱七").findViewById(R.id.imm_contact_out_edit_layout).performClick();
		driver.waitText(hub, "保存");
		assertEquals("编辑外部联系人", AppDriver.texts(hub).get(0));
		assertEquals("13700000002", text(hub, R.id.imm_org_contact_outer_num));
		// Reusing 13700000001 is refused with an existing-contact dialog; save resets the recorded
		// dialogs first, so dialogMessage reads this refusal.
		save("钱七", "13700000001");
		assertEquals("该联系人已存在", dialogMessage());
		save("钱小七", "13700000003");
		row("钱小七");
		// The second outer contact on the server now carries the new number, so the edit reached
		// the server and not just the list.
		assertEquals("13700000003", outer().get(1).getString("contact"));

		View row = row("钱小七");
		Steps.swipeLeft((ListView) hub.findViewById(R.id.imm_constact_list), row, 20);
		View front = row.findViewById(R.id.imm_contact_out_item_layout);
		// A left swipe slides the row's front layer over by the delete button's width, within half
		// a pixel, which exposes the button.
		assertEquals(-row.findViewById(R.id.imm_tv_delete).getWidth(), front.getTranslationX(), 0.5f);
		row.findViewById(R.id.imm_tv_delete).performClick();
		// Deletion completes later, so this polls up to 50 settles for the row to disappear before
		// asserting that it is gone.
		for (int i = 0; i < 50 && rowOrNull("钱小七") != null; i++) driver.settle(100, 300);
		assertEquals(null, rowOrNull("钱小七"));
		assertEquals(1, outer().size());

		// Tapping an outer row's front layer picks it, and a pick from the near list adds to the
		// same count, giving two.
		row("赵六").findViewById(R.id.imm_contact_out_item_layout).performClick();
		assertTrue(AppDriver.texts(hub).contains("确定（1）人"));
		hub.findViewById(R.id.imm_org_constact_near).performClick();
		clickRow(hub, "张三");
		assertTrue(AppDriver.texts(hub).contains("确定（2）人"));
	}

	@Test
	public void pickerConfirmsTheSelectionAndItsComeBackRestoresTheEarlierOne() {
		// The create-room list's footer leads to the form, and the form's user-list button opens
		// the picker.
		hub.findViewById(R.id.imm_buttom_create_room).performClick();
		driver.waitText(hub, "创建新的会议");
		Activity form = driver.tap(hub.findViewById(R.id.imm_create_list_item_footer_layout), CreateOrgRoomActivity.class);
		Activity picker = driver.tap(form.findViewById(R.id.imm_org_contact_user_list_btn), OrgContactActivity.class);
		driver.waitText(picker, "管理员");
		// Confirming with nothing picked is refused by a toast, and the picker stays open.
		picker.findViewById(R.id.imm_org_select_contact_btn).performClick();
		assertEquals("请至少选择一位参会人员", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		clickRow(picker, "研发部");
		clickRow(picker, "李四");
		assertTrue(AppDriver.texts(picker).contains("创建会议（1）人"));
		// Here the picker's confirm reads 创建会议 rather than the tab's 确定, and it returns to the
		// form with the single pick.
		form = driver.tap(picker.findViewById(R.id.imm_org_select_contact_btn), CreateOrgRoomActivity.class);
		assertEquals("李四,", text(form, R.id.imm_org_create_room_user));

		Activity users = driver.tap(form.findViewById(R.id.imm_org_contact_user_list_btn), CreateOrgRoomUserListActivity.class);
		// Reopened from the form's user list, the picker starts with the earlier pick already
		// counted.
		picker = driver.tap(users.findViewById(R.id.imm_invite_user), OrgContactActivity.class);
		driver.waitText(picker, "创建会议（1）人");
		clickRow(picker, "研发部");
		clickRow(picker, "测试组");
		clickRow(picker, "王五");
		assertTrue(AppDriver.texts(picker).contains("创建会议（2）人"));
		// Cancelling after adding 王五 returns to the form with only the earlier selection, so the
		// new pick is dropped.
		form = driver.tap(picker.findViewById(R.id.imm_org_selectcancel), CreateOrgRoomActivity.class);
		assertEquals("李四,", text(form, R.id.imm_org_create_room_user));
	}

	@Test
	public void withoutTheRuleNoUserCanBePicked() throws Exception {
		// Turns canMt off on the server before the tab loads, so every pick is refused.
		StandIns.rule(server, 1, "canMt", 0);
		openContactsTab();
		clickRow(hub, "研发部");
		clickRow(hub, "李四");
		assertEquals("您没有创建会议的权限，不能选择联系人", ShadowToast.getTextOfLatestToast());
		// The bottom confirm bar stays hidden while nothing can be picked.
		assertEquals(View.GONE, hub.findViewById(R.id.imm_ll_org_contact).getVisibility());

		// The rule call failing (server gone) is reported once, on the screen.
		server.stop();
		// Switching away and back makes the contacts tab load again, this time with the server
		// down.
		hub.findViewById(R.id.buttom_join_room).performClick();
		driver.settle(200, 2000);
		hub.findViewById(R.id.imm_buttom_invoice).performClick();
		// Waits for the first failure dialog, then settles another second so that a duplicate
		// would have time to show before the count.
		for (int i = 0; i < 50 && dialogs("获取数据失败") == 0; i++) driver.settle(100, 300);
		driver.settle(300, 1000);
		assertEquals(1, dialogs("获取数据失败"));
	}

	/**
	 * Counts every AlertDialog shown so far whose message equals the text, so repeated failure
	 * dialogs are each counted.
	 */
	private static int dialogs(String message) {
		int n = 0;
		for (Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) n++;
		return n;
	}

	/** The title's back arrow, tapped as a person does (the tree ignores taps within 300 ms of the last one). */
	private void back() {
		AppDriver.sleep(350);
		hub.findViewById(R.id.imm_title_come_back).performClick();
	}

	private void openContactsTab() {
		hub.findViewById(R.id.imm_buttom_invoice).performClick();
		// The root level is ready once 管理員 shows.
		driver.waitText(hub, "管理员");
	}

	private void save(String name, String number) {
		Steps.type(hub, R.id.imm_org_contact_outer_name, name);
		Steps.type(hub, R.id.imm_org_contact_outer_num, number);
		// Clears the recorded dialogs, so the only refusal dialog afterwards is one raised by this
		// submit.
		ShadowAlertDialog.reset();
		hub.findViewById(R.id.imm_org_contact_outer_btn).performClick();
		// Polls up to 50 times while imm_loading is visible, then one more settle lets the list
		// refresh.
		for (int i = 0; i < 50 && hub.findViewById(R.id.imm_loading).getVisibility() == View.VISIBLE; i++) driver.settle(100, 300);
		driver.settle(100, 300);
	}

	/** The signed-in user's outer contacts as the server holds them. */
	private List<JSONObject> outer() throws Exception {
		// Asks contacts_depart_root_get for userId 1 and collects the users of the root department
		// whose id is -200; the list is empty if no department matches.
		JSONObject root = JSON.parseObject(StandIns.call(server, "contacts_depart_root_get", "userId", "1"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object dept : root.getJSONArray("rootDeptList"))
			if (((JSONObject) dept).getIntValue("id") == -200)
				for (Object u : ((JSONObject) dept).getJSONArray("deptUserList")) out.add((JSONObject) u);
		return out;
	}

	/** The colour the row's pick box shows in its current (picked or not) state. */
	private static int pickBoxColor(View row) {
		Drawable box = row.findViewById(R.id.imm_img_contact_org_deptuser_select).getBackground().getCurrent();
		// getCurrent picks the drawable for the present state; a GradientDrawable gives its
		// default fill, a ColorDrawable its colour, and any other type throws ClassCastException.
		return box instanceof GradientDrawable ? ((GradientDrawable) box).getColor().getDefaultColor() : ((ColorDrawable) box).getColor();
	}

	private View row(String text) {
		// Retries for up to 100 settles, then fails with the hub's texts to show what was on
		// screen.
		for (int k = 0; k < 100; k++) {
			View row = rowOrNull(text);
			if (row != null) return row;
			driver.settle(100, 300);
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(hub));
	}

	private View rowOrNull(String text) {
		ListView list = (ListView) hub.findViewById(R.id.imm_constact_list);
		// Only drawn children are searched, so a row scrolled out of view counts as missing; an
		// absent list also gives null.
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	private void clickRow(Activity a, String text) {
		for (int k = 0; k < 100; k++) {
			ListView list = (ListView) a.findViewById(R.id.imm_constact_list);
			// A disabled list is treated as not ready yet and searched again on the next round.
			for (int i = 0; list != null && list.isEnabled() && i < list.getChildCount(); i++)
				if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
					// The child index counts from the first visible row, so adding
					// getFirstVisiblePosition gives the adapter position that the click and the
					// item id need; for example, child 2 with first visible 5 is position 7.
					int pos = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
					driver.settle(100, 300);
					return;
				}
			driver.settle(100, 300);
		}
		throw new AssertionError("no row " + text + " in " + AppDriver.texts(a));
	}
}
