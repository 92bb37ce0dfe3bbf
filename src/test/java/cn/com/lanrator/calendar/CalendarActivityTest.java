/*
 * Robolectric tests of the date calendar opened from CreateRoomActivity's start-date field, run
 * against the server from StandIns. setUp signs user "test" in on the create tab and opens the
 * form from the footer of the room list. Each test types a date into the field and taps it to open
 * the calendar. It then checks the title, the 42-cell grid, month stepping and the date returned
 * to the form. tearDown stops the server.
 */
package cn.com.lanrator.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Steps.dayCell;
import static testsupport.Steps.text;

import android.app.Activity;

import cn.com.lanrator.utils.DateUtils;

import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MeetServer;
import testsupport.AppDriver;
import testsupport.StandIns;
import testsupport.Steps;

/** The calendar the create form opens for its dates: Monday-first month grid, month steps, a tap returns the day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private AppDriver driver;
	private Activity form;

	private MeetServer server;

	/** The create form of a personal user: start screen, hub, sign-in on the create tab, my rooms' footer. */
	@Before
	public void setUp() {
		server = StandIns.startServer();
		driver = new AppDriver();
		Activity hub = Steps.signInOnTab(driver, R.id.imm_buttom_create_room, "test");
		driver.settle(1000, 8000);
		form = driver.tap(hub.findViewById(R.id.imm_create_list_item_footer_layout), CreateRoomActivity.class);
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void monthGridStartsOnMondayStepsMonthsAndReturnsTappedDay() {
		// The typed date decides which month the calendar opens on and which cell starts selected.
		Activity calendar = openFromStartDate("2030-12-10");
		assertEquals("2030年12月", title(calendar));
		assertGrid(calendar, 2030, Calendar.DECEMBER);
		assertTrue(dayCell(calendar, "2030-12-10").isSelected());

		// One step forward and two back go from December 2030 to January 2031 and then to November
		// 2030, so the year boundary is crossed both ways.
		calendar.findViewById(R.id.btn_next_month).performClick();
		assertEquals("2031年1月", title(calendar));
		assertGrid(calendar, 2031, Calendar.JANUARY);
		calendar.findViewById(R.id.btn_pre_month).performClick();
		calendar.findViewById(R.id.btn_pre_month).performClick();
		assertEquals("2030年11月", title(calendar));
		assertGrid(calendar, 2030, Calendar.NOVEMBER);

		dayCell(calendar, "2030-11-20").performClick();
		assertTrue(calendar.isFinishing());
		// Result code 100 with the "imm.date.rt" extra is what the form reads. receiveResult
		// delivers it to the form as the system would.
		assertEquals(100, shadowOf(calendar).getResultCode());
		assertEquals("2030-11-20", shadowOf(calendar).getResultIntent().getStringExtra("imm.date.rt"));
		shadowOf(form).receiveResult(calendar.getIntent(), 100, shadowOf(calendar).getResultIntent());
		assertEquals("2030-11-20", text(form, R.id.imm_create_room_startDate));
	}

	@Test
	public void dayBeforeTodayCannotBePicked() {
		// A day in the past is not accepted; the tap leaves the calendar open.
		Activity calendar = openFromStartDate("2020-01-15");
		assertEquals("2020年1月", title(calendar));
		dayCell(calendar, "2020-01-15").performClick();
		assertFalse(calendar.isFinishing());
		// Today is formatted with the same DateUtils call that assertGrid uses, so the string
		// matches the cell's key.
		String today = DateUtils.long2DateString(System.currentTimeMillis());
		calendar = openFromStartDate(today);
		dayCell(calendar, today).performClick();
		assertEquals(today, shadowOf(calendar).getResultIntent().getStringExtra("imm.date.rt"));
	}

	/** Puts the day into the form's start date and taps it, as a user does; returns the calendar it opens. */
	private Activity openFromStartDate(String day) {
		Steps.type(form, R.id.imm_create_room_startDate, day);
		form.findViewById(R.id.imm_create_room_startDate).performClick();
		Activity calendar = driver.settle(300, 5000);
		assertEquals(CalendarActivity.class, calendar.getClass());
		return calendar;
	}

	/** 42 consecutive days from the Monday on or before the 1st of the month. */
	private static void assertGrid(Activity calendar, int year, int month) {
		List<DateWidgetDayCell> cells = Steps.dayCells(calendar);
		assertEquals(42, cells.size());
		Calendar first = Calendar.getInstance();
		// clear() zeroes the time fields, so only the calendar date is compared, as a string.
		first.clear();
		first.set(year, month, 1);
		while (first.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) first.add(Calendar.DAY_OF_MONTH, -1);
		for (DateWidgetDayCell c : cells) {
			assertEquals(DateUtils.long2DateString(first.getTimeInMillis()), DateUtils.long2DateString(c.getDate().getTimeInMillis()));
			first.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private static String title(Activity calendar) {
		Steps.idle();
		return text(calendar, R.id.Top_Date);
	}
}
