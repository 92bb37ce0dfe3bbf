/*
 * Robolectric tests of the contacts tab for user "test" (id 5). setUp adds a group and five
 * contacts on the server through call, then signs in on the tab. The tests check group and letter
 * headers, side-bar jumps, search, a failed request, selections passed to CreateRoomActivity, the
 * phone tab backed by PhoneBook, and long-press delete. The static helpers open the tab, wait for
 * the list and read rows with their header text.
 */
package cn.com.lanrator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandIns.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.vo.Contact;

import com.bravino.android.ActiveMeeting7.ConstactActivity;
import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The contacts tab of a personal user: server contacts, search, selection, phone contacts, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class ConstactFatherFragmentTest {
	private MeetServer server;
	private AppDriver driver;
	private Activity main;

	/** The phone's contacts provider (Phone rows) for the test; rows come back in insertion order. */
	public static class PhoneBook extends Steps.Provider {
		/**
		 * The list is static, so it outlives the provider instance; install clears it so each test
		 * starts empty.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		public static void install() {
			rows.clear();
			Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		}

		public static void add(int contactId, String name, String number, String sortKey) {
			ContentValues v = new ContentValues();
			// _ID is the 1-based insertion index.
			v.put(Phone._ID, rows.size() + 1);
			v.put(Phone.CONTACT_ID, contactId);
			v.put(Phone.DISPLAY_NAME, name);
			v.put(Phone.NUMBER, number);
			v.put(Phone.SORT_KEY_PRIMARY, sortKey);
			// Inserting through the resolver needs install to have registered the provider first.
			AppDriver.app().getContentResolver().insert(Phone.CONTENT_URI, v);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) row[i] = v.get(projection[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		driver = new AppDriver();
		// user "test" (id 5): group 同事 with 王五, ungrouped 张三, 李四, Alice, 123客服
		String gid = call(server, "contact_group_edit", "userId", "5", "gid", "0", "name", "同事").replaceAll(".*\"rtId\":(\\d+).*", "$1");
		call(server, "contact_edit", "userId", "5", "name", "王五", "mphone", "13800000004", "groups", gid);
		call(server, "contact_edit", "userId", "5", "name", "张三", "mphone", "13800000002");
		call(server, "contact_edit", "userId", "5", "name", "李四", "mphone", "13800000003");
		call(server, "contact_edit", "userId", "5", "name", "Alice", "mphone", "13700000009");
		call(server, "contact_edit", "userId", "5", "name", "123客服", "mphone", "13700000008");
		main = openContactsTab(driver, "test");
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void contactsTabListsGroupsFirstThenLettersWithHashLast() {
		ListView lv = list(main);
		// Expected order: the group section (同事) comes first, then letter sections A, L and Z, and
		// "#" last for a name starting with a digit. Each header shows only on the first row of
		// its section.
		assertEquals("[同事|王五, A|Alice, L|李四, Z|张三, #|123客服]", rows(lv, true).toString());
		assertTrue(AppDriver.texts(main).contains("手机通讯录"));
		touchSideBar(MotionEvent.ACTION_DOWN, "L");
		// Position 2 is 李四: 王五 is 0 and Alice is 1.
		assertEquals(2, lv.getFirstVisiblePosition());
		// "☆" scrolls back to the top, here through a MOVE event.
		touchSideBar(MotionEvent.ACTION_MOVE, "☆");
		assertEquals(0, lv.getFirstVisiblePosition());
	}

	private void touchSideBar(int action, String letter) {
		View bar = main.findViewById(R.id.imm_sidrbar);
		// Touches the middle of the letter's band. For index i of n letters on a bar of height h,
		// y is (i + 0.5) * h / n.
		float y = (java.util.Arrays.asList(SideBar.letters).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.letters.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		driver.settle(100, 1000);
	}

	@Test
	public void aFailedContactRequestIsShownAsANetworkError() {
		// With the server stopped, the next contacts request fails and the error dialog carries
		// imm_net_error.
		server.stop();
		main.findViewById(R.id.imm_buttom_invoice).performClick();
		driver.settle(500, 8000);
		assertEquals(Steps.str(R.string.imm_net_error), Steps.dialogMessage());
	}

	@Test
	public void searchMatchesNameTextOrLowerCasePinyinPrefix() {
		EditText search = (EditText) main.findViewById(R.id.imm_filter_edit);
		// Full lowercase pinyin prefixes and plain name text match ("li" matches Alice by text and
		// 李四 by pinyin). Initials ("zs") and upper case ("Zhang") match nothing. An empty query
		// brings back all five contacts.
		String[][] cases = { { "zhang", "[张三]" }, { "三", "[张三]" }, { "li", "[Alice, 李四]" }, { "zs", "[]" },
				{ "Zhang", "[]" }, { "", "[王五, Alice, 李四, 张三, 123客服]" } };
		for (String[] c : cases) {
			search.setText(c[0]);
			driver.settle(100, 1000);
			// The query is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], rows(list(main), false).toString());
		}
	}

	@Test
	public void tappedContactsGoToCreateRoom() {
		ListView lv = list(main);
		// The selection bar stays hidden until a contact is picked.
		assertEquals(View.GONE, main.findViewById(R.id.imm_ll_create_room_contact).getVisibility());
		// Rows 0 and 1 are 王五 and Alice, so their numbers reach the invited field, joined by a
		// space.
		tap(lv, 0);
		tap(lv, 1);
		assertTrue(AppDriver.texts(main).contains("已选择：2位"));
		main.findViewById(R.id.imm_create_room_contact_btn).performClick();
		Activity create = driver.settle(500, 5000);
		assertEquals(CreateRoomActivity.class, create.getClass());
		assertEquals("13800000004 13700000009", ((EditText) create.findViewById(R.id.imm_create_room_invited)).getText().toString());
	}

	@Test
	public void phoneTabListsElevenDigitNumbersAndSharesTheSelection() {
		PhoneBook.install();
		// The expectations are: hyphens are stripped, making "138-0000-0002" an 11-digit number;
		// "119" is not listed; and contact 2 shows only its first number.
		PhoneBook.add(1, "张三", "138-0000-0002", "zhang san");
		PhoneBook.add(2, "Bob", "13900000009", "Bob");
		PhoneBook.add(2, "Bob", "13900000010", "Bob");
		PhoneBook.add(3, "火警", "119", "huo jing");
		PhoneBook.add(4, "李四", "13800000003", "li si");
		// 李四 is picked on the server tab before switching to the phone tab.
		tap(list(main), 2); // 李四 on the server tab
		main.findViewById(R.id.imm_title_center_right_btn).performClick();
		driver.settle(300, 3000);
		ListView lv = list(main);
		// The phone rows are sorted by letter: B, L, Z.
		assertEquals("[B|Bob 13900000009, L|李四 13800000003, Z|张三 13800000002]", phoneRows(lv).toString());
		assertEquals(View.GONE, main.findViewById(R.id.imm_title_memu).getVisibility());
		// This row has the same number as the server pick, so the count stays at one, and Bob then
		// makes it two.
		tap(lv, 1); // the same number as the server pick counts once
		tap(lv, 0);
		assertTrue(AppDriver.texts(main).contains("已选择：2位"));
	}

	@Test
	public void longPressDeleteRemovesTheContactOnTheServer() throws Exception {
		ListView lv = list(main);
		// Row 1 is Alice, since 王五 in the group section is row 0.
		lv.getChildAt(1).performLongClick(); // Alice
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 1 is delete, and the following dialog's positive button confirms it.
		shadowOf(menu).clickOnItem(1);
		driver.settle(100, 1000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.screen(ConstactActivity.class);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server's own contact list confirms the delete, not just the screen.
		assertFalse(call(server, "contacts_get", "userId", "5").contains("Alice"));
	}

	/** Opens the room hub from the start screen, taps the contacts tab and signs in there; returns once the list is shown. */
	public static Activity openContactsTab(AppDriver driver, String user) {
		// Opens the hub, taps the contacts tab and signs in there with password "123456".
		Activity main = Steps.hub(driver);
		driver.settle(300, 5000);
		main.findViewById(R.id.imm_buttom_invoice).performClick();
		driver.settle(300, 5000);
		((EditText) main.findViewById(R.id.imm_username)).setText(user);
		((EditText) main.findViewById(R.id.imm_password)).setText("123456");
		main.findViewById(R.id.imm_login).performClick();
		waitForList(driver, main);
		return main;
	}

	public static void waitForList(AppDriver driver, final Activity a) {
		// Waits until both the list and its adapter exist, so the first load has been applied.
		driver.await(() -> list(a) != null && list(a).getAdapter() != null);
		driver.settle(100, 1000);
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.imm_country_lvcountry);
	}

	public static void tap(ListView lv, int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// Idling the main looper lets the click handlers run.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The rows the list holds: names, with the group or letter header above a row when asked. */
	public static List<String> rows(ListView lv, boolean headers) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Items that are not Contact are skipped, so only people are listed.
			if (!(ad.getItem(i) instanceof Contact)) continue;
			String name = ((Contact) ad.getItem(i)).contactName;
			// getView with a null convertView builds a fresh row from which the header text is
			// read.
			out.add(headers ? header(ad.getView(i, null, lv)) + "|" + name : name);
		}
		return out;
	}

	/**
	 * Casts every item to Contact, because on the phone tab each list item is expected to be one.
	 */
	static List<String> phoneRows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Contact c = (Contact) lv.getAdapter().getItem(i);
			out.add(header(lv.getAdapter().getView(i, null, lv)) + "|" + c.contactName + " " + c.contactNumber);
		}
		return out;
	}

	private static String header(View row) {
		TextView t = (TextView) row.findViewById(R.id.imm_catalog);
		// A hidden catalog view means the row has no header, which gives "".
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}
}
