/*
 * Shows a month grid of six rows by seven day cells starting on Monday, lets the user page between
 * months, and returns the tapped day to the caller as a yyyy-MM-dd string. onCreate builds the
 * cells once. getCalendarStartDate and UpdateStartDateForMonth then set calStartDate to the grid's
 * first cell, and updateCalendar walks 42 days from there to fill the cells kept in the days list.
 * calSelected is shared by every path, and a time of 0 millis in it means nothing is selected. The
 * month buttons move calStartDate and repaint, while a day tap sets the result and finishes.
 */
package cn.com.lanrator.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.TitleBarView;

import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class CalendarActivity extends Activity {
	/**
	 * Extra key under which the chosen day, formatted yyyy-MM-dd, goes back to the caller in the
	 * result intent.
	 */
	public static final String DATE_RT = "imm.date.rt"; 

	private LinearLayout layContent = null;
	/**
	 * Day cells in row-major order, 42 of them after generateCalendarMain; index i in
	 * updateCalendar is also the index into flag and the key into calendar_Hashtable.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Starts at the current time, so on first display today's cell is selected; a time of 0 millis
	 * marks no selection, which the month buttons set so no cell is highlighted.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * First (top-left) day of the visible grid, kept at the start of a week, so it may fall in the
	 * previous month.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	/**
	 * Zero-based month (0 is January) and year of the month being shown, set by
	 * UpdateStartDateForMonth and stepped by the month buttons.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int Calendar_Width = 0;
	private int Cell_Width = 0;
	TextView Top_Date = null;
	Button btn_pre_month = null;
	Button btn_next_month = null;
	LinearLayout mainLayout = null;
	LinearLayout arrange_layout = null;
	ArrayList<String> Calendar_Source = null;
	public static int Calendar_WeekBgColor = 0;
	public static int Calendar_DayBgColor = 0;
	public static int isHoliday_BgColor = 0;
	public static int unPresentMonth_FontColor = 0;
	public static int isPresentMonth_FontColor = 0;
	public static int isToday_BgColor = 0;
	public static int special_Reminder = 0;
	public static int common_Reminder = 0;
	public static int Calendar_WeekFontColor = 0;
	public static int lessPresentDay_FontColor=0;						//比当前时间小的日期颜色值
	public static boolean isDisplaySelectLessDate=false;
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
	/**
	 * flag[i] gates the marker dot for grid cell i in updateCalendar; while it is null no cell
	 * gets a dot.
	 */
	Boolean[] flag = null;
	/**
	 * startDate and endDate bound the 42-day span of the grid, since GetEndDate adds 41 days to
	 * the first cell.
	 */
	Calendar startDate = null, endDate = null;
	private Context mContext;
	int dayvalue = -1;
	String UserName="";
	private TitleBarView mTitleBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext=this;

		setIsSelectLessDate();
		// Example: a 720-pixel display gives Calendar_Width 700 and Cell_Width 700 / 7 + 1 = 101;
		// the 20 pixels removed match the 10-pixel left and right padding on layContent.
		Calendar_Width = getWindowManager().getDefaultDisplay().getWidth() - 20;
		Cell_Width = (Calendar_Width) / 7 + 1;
		mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.calendar_main, null);
		setContentView(mainLayout);
		Top_Date = (TextView) findViewById(R.id.Top_Date);
		btn_pre_month = (Button) findViewById(R.id.btn_pre_month);
		btn_next_month = (Button) findViewById(R.id.btn_next_month);
		btn_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
		btn_next_month.setOnClickListener(new Next_MonthOnClickListener());
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);

		calStartDate = getCalendarStartDate();
		// Cells must be built before updateCalendar runs, because it fills whatever is in days;
		// with an empty list it would draw nothing and return null.
		mainLayout.addView(generateCalendarMain());
		// updateCalendar returns the cell matching calSelected, or null when nothing is selected
		// or the selected day lies outside the grid.
		DateWidgetDayCell daySelected = updateCalendar();
		if (daySelected != null) {
			daySelected.requestFocus();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		ScrollView sc = new ScrollView(this);
		arrange_layout = createLayout(LinearLayout.VERTICAL);
		arrange_layout.setPadding(10, 2, 10, 0);
		mainLayout.setBackgroundResource(R.color.whites);
		// GetStartDate always uses the current month, so here it gives the same first day as
		// calStartDate, before setSelect may move the grid.
		startDate = GetStartDate();
		calToday = GetTodayDate();
		endDate = GetEndDate(startDate);

		sc.addView(arrange_layout, lp);
		mainLayout.addView(sc);

		initTilte();
		// Runs after the grid and start dates are set; with a start-date extra it moves
		// calSelected and redraws at that month, leaving startDate and endDate on the current
		// month.
		setSelect();

		// Turns today into a day offset from startDate (0 for the grid's first cell) and, if
		// calendar_Hashtable has that key, stores the mapped value in dayvalue.
		new Thread() {
			@Override
			public void run() {
				int today = GetNumFromDate(calToday, startDate);
				if (calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(today))
					dayvalue = calendar_Hashtable.get(today);

			}
		}.start();

		// Colours go into static fields, shared by every instance of this activity.
		Calendar_WeekBgColor = getResources().getColor(R.color.lessblue);
		Calendar_DayBgColor = getResources().getColor(R.color.whites);
		isHoliday_BgColor = getResources().getColor(R.color.isHoliday_BgColor);
		unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor);
		isPresentMonth_FontColor = getResources().getColor(
				R.color.isPresentMonth_FontColor);
		isToday_BgColor = getResources().getColor(R.color.isToday_BgColor);
		special_Reminder = getResources().getColor(R.color.specialReminder);
		common_Reminder = getResources().getColor(R.color.commonReminder);
		Calendar_WeekFontColor = getResources().getColor(R.color.whites);
		lessPresentDay_FontColor = getResources().getColor(R.color.devide_line);
	}

	private void setSelect() {
		// The extra must be in the yyyy-MM-dd pattern that dateString2Long parses; a null or empty
		// extra leaves the grid as it is.
		String time = getIntent().getStringExtra("imm.create.room.startdate");
		if(time !=null && !"".equals(time)){
			calSelected.setTimeInMillis(dateString2Long(time));
			// Recomputes calStartDate from the new calSelected so the redrawn grid contains the
			// chosen day.
			getCalendarStartDate();
			updateCalendar();
		}
	}
	
	private void setIsSelectLessDate(){
		// When true, updateCalendar uses the setData overload that also gets whether each day is
		// before today.
		isDisplaySelectLessDate = getIntent().getBooleanExtra("imm.date.select.less", false);
	}

	private void initTilte() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.ca_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.this.finish();
			}
		});
	}

	/**
	 * Joins year, month and day without zero padding, so MONTH 0 with day 7 ends in "/1/7"; the
	 * month is shifted by one because Calendar months are zero-based.
	 */
	protected String GetDateShortString(Calendar a) {
		String sy = "";
		sy += a.get(Calendar.YEAR);
		sy += '/';
		int m = a.get(Calendar.MONTH) + 1;
		sy += m;
		sy += '/';
		sy += a.get(Calendar.DAY_OF_MONTH);
		return sy;
	}

	/**
	 * Returns whole days from endDate2 to calendarSelect; both are copied and moved to midnight so
	 * the time of day does not count, and a negative result means calendarSelect is earlier.
	 */
	private int GetNumFromDate(Calendar calendarSelect, Calendar endDate2) {
		Calendar cal = (Calendar) calendarSelect.clone();
		Calendar whenStart = (Calendar) endDate2.clone();
		setTimeToMidnight(cal);
		setTimeToMidnight(whenStart);
		long wstart = cal.getTimeInMillis() - whenStart.getTimeInMillis();
		int wDay = millisecondsToDays(wstart);
		return wDay;
	}

	/**
	 * Works on a copy so calSelected keeps its own time fields.
	 */
	private String getSelectDate(Calendar calendarSelect) {
		Calendar cal = (Calendar) calendarSelect.clone();
		setTimeToMidnight(cal);
		long wstart = cal.getTimeInMillis();
		return long2DateString(wstart);
	}

	private int millisecondsToDays(long intervalMs) {
		// The interval is divided by 86,400,000 in double arithmetic before rounding, so 172,800,000
		// ms gives 2, and so does a span an hour shorter or longer.
		return (int) Math.round(intervalMs / (double) (1000 * 60 * 60 * 24));

	}

	/**
	 * Clears the time fields in place; the date fields are left alone.
	 */
	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * One row of seven labels, each Cell_Width wide and 50 high, with column i labelled by
	 * DayStyle.getWeekDay for the chosen first day of week.
	 */
	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		layRow.setBackgroundResource(R.color.lessblue);

		for (int i = 0; i < 7; i++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width,
					50);
			day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
			layRow.addView(day);
		}
		return layRow;
	}

	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setPadding(10, 0, 10, 0);
		layContent.setBackgroundResource(R.color.whites);
		layContent.addView(generateCalendarHeader());
		// days is cleared before the six rows add 42 new cells, so indexes stay aligned with the
		// grid if this runs again.
		days.clear();
		for (int i = 0; i < 6; i++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}

	class Pre_MonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Paging drops the selection so no cell is highlighted in the new month.
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth--;
			// Stepping back from January (0) wraps to December (11) of the previous year.
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			// calStartDate still holds the previous grid's first cell, which may lie in an earlier
			// month, so the fields are rewritten to the 1st of the target month before
			// UpdateStartDateForMonth backs it up to the week start.
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);
			UpdateStartDateForMonth();
			// Cloned so later changes to the static calStartDate do not move startDate.
			startDate = (Calendar) calStartDate.clone();
			endDate = GetEndDate(startDate);
			new Thread() {
				public void run() {
					int today = GetNumFromDate(calToday, startDate);
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(today))
						dayvalue = calendar_Hashtable.get(today);					
				}
			}.start();
			updateCalendar();
		}

	}

	class Next_MonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			calSelected.setTimeInMillis(0);
			iMonthViewCurrentMonth++;
			// Stepping past December (11) wraps to January (0) of the next year.
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			// Only the date fields were rewritten here; UpdateStartDateForMonth zeroes hours,
			// minutes and seconds.
			UpdateStartDateForMonth();
			startDate = (Calendar) calStartDate.clone();
			endDate = GetEndDate(startDate);
			new Thread() {
				public void run() {
					if (calendar_Hashtable != null
							&& calendar_Hashtable.containsKey(5))
						dayvalue = calendar_Hashtable.get(5);
				}
			}.start();

			updateCalendar();
		}

	}

	/**
	 * Month and year are read before calStartDate moves back, so the header and
	 * iMonthViewCurrentMonth name the displayed month, not the earlier week start.
	 */
	private void UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		UpdateCurrentMonthDisplay();
		int iDay = 0;

		// iDay counts days back from the 1st to the week start. DAY_OF_WEEK runs Sunday=1 to
		// Saturday=7, so with Monday first a Wednesday 1st gives 4 - 2 = 2 and a Sunday 1st gives
		// -1, mapped to 6; with Sunday first the difference is never negative.
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// A negative add moves back iDay days, crossing into the previous month or year when
		// needed.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);

	}

	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Width);
			// All cells share the single mOnDayCellClick handler.
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// Tapping a cell ends the activity: the day is formatted as yyyy-MM-dd and returned
			// under DATE_RT with result code 100.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			
			String date = getSelectDate(calSelected);
			Intent intent = new Intent(mContext,
					CreateRoomActivity.class);
			intent.putExtra(DATE_RT, date);
			setResult(100,intent);
			finish();
		}
	};

	private Calendar getCalendarStartDate() {
		// calToday is refreshed to now on each call, so it follows the clock if the activity stays
		// open past midnight.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// A time of 0 counts as no selection and the grid opens on the current month; otherwise it
		// opens on the selected day's month.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		UpdateStartDateForMonth();

		return calStartDate;
	}

	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		boolean bSelected = false;
		final boolean isSelected = (calSelected.getTimeInMillis() == 0 ? false
				: true);
		final int year = calSelected.get(Calendar.YEAR);
		final int month = calSelected.get(Calendar.MONTH);
		final int day = calSelected.get(Calendar.DAY_OF_MONTH);
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		int nowYear = calToday.get(Calendar.YEAR);
		int nowMonth = calToday.get(Calendar.MONTH);
		int nowDay = calToday.get(Calendar.DAY_OF_MONTH);
		
		// Today and each cell go through DateUtils.dateTime2Long with the same yyyy-MM-dd pattern;
		// lessDate is true for cells that value puts before today.
		long nowLongDay = DateUtils.dateTime2Long(calToday.getTime(), "yyyy-MM-dd");

		// calCalendar starts at the grid's first cell and advances one day per cell, so cell i
		// shows calStartDate plus i days.
		for (int i = 0; i < days.size(); i++) {
			final int thisYear = calCalendar.get(Calendar.YEAR);
			final int thisMonth = calCalendar.get(Calendar.MONTH);
			final int thisDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int dayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			final DateWidgetDayCell dayCell = days.get(i);
			final boolean lessDate = nowLongDay > DateUtils.dateTime2Long(
					calCalendar.getTime(), "yyyy-MM-dd");
			final boolean isToday = (nowYear == thisYear)
					&& (nowMonth == thisMonth) && (nowDay == thisDay);
			boolean isWeekend = (dayOfWeek == Calendar.SATURDAY)
					|| (dayOfWeek == Calendar.SUNDAY);
			// The 1st of January is flagged like a weekend whatever its weekday.
			if ((thisMonth == 0) && (thisDay == 1)) {
				isWeekend = true;
			}
			// A cell is selected only when year, month and day all match calSelected; 42
			// consecutive days hold each date at most once.
			if (isSelected && (day == thisDay) && (month == thisMonth)
					&& (year == thisYear)) {
				bSelected = true;
				daySelected = dayCell;

			} else {
				bSelected = false;
			}
			dayCell.setSelected(bSelected);
			
			boolean displayPoint=false;
			// A marker dot needs flag[i] set, an entry for i in calendar_Hashtable, and the
			// Calendar_Source string at the mapped index to contain UserName.
			if ((flag != null) && (flag[i] == true)) {
				if ( calendar_Hashtable != null
						&& calendar_Hashtable.containsKey(i)) {
					String alString = Calendar_Source
							.get(calendar_Hashtable.get(i));
					if (alString.contains(UserName)) {
						displayPoint = true;
					}
				}
			}
			if(isDisplaySelectLessDate){
				// iMonthViewCurrentMonth lets the cell tell days of the shown month from
				// spill-over days of the neighbouring months.
				dayCell.setData(thisYear, thisMonth, thisDay, isToday,
						isWeekend, iMonthViewCurrentMonth, displayPoint
						, lessDate);
			}else{
				dayCell.setData(thisYear, thisMonth, thisDay, isToday,
						isWeekend, iMonthViewCurrentMonth, displayPoint);				
			}
			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		layContent.invalidate();

		return daySelected;
	}

	private void UpdateCurrentMonthDisplay() {
		// Header text is the year, the 年 character, the one-based month and the 月 character.
		final String sd = calStartDate.get(Calendar.YEAR) + "年"
				+ (calStartDate.get(Calendar.MONTH) + 1) + "月";
		Top_Date.setText(sd);
	}

	/**
	 * Today with hours, minutes and seconds zeroed (milliseconds kept) and Monday as first day of
	 * week.
	 */
	public Calendar GetTodayDate() {
		Calendar calBest = Calendar.getInstance();
		calBest.set(Calendar.HOUR_OF_DAY, 0);
		calBest.set(Calendar.MINUTE, 0);
		calBest.set(Calendar.SECOND, 0);
		calBest.setFirstDayOfWeek(Calendar.MONDAY);
		return calBest;
	}
	
	/**
	 * Monday on or before the 1st of the current month, by the same offset rule as the Monday
	 * branch of UpdateStartDateForMonth.
	 */
	public Calendar GetStartDate() {
		Calendar calBest = Calendar.getInstance();
		calBest.set(Calendar.DATE, 1);
		calBest.set(Calendar.HOUR_OF_DAY, 0);
		calBest.set(Calendar.MINUTE, 0);
		calBest.set(Calendar.SECOND, 0);
		calBest.setFirstDayOfWeek(Calendar.MONDAY);

		int iDay = calBest.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (iDay < 0)
			iDay = 6;
		calBest.add(Calendar.DAY_OF_WEEK, -iDay);
		return calBest;
	}
	
	/**
	 * 41 days after startDate is the last of the 42 cells; the instance from getInstance is
	 * replaced at once by the clone.
	 */
	public Calendar GetEndDate(Calendar startDate) {
		Calendar calBest = Calendar.getInstance();
		calBest = (Calendar) startDate.clone();
		calBest.add(Calendar.DAY_OF_MONTH, 41);
		return calBest;
	}
	
	/**
	 * A null or 0 input yields null; otherwise the time is formatted as local yyyy-MM-dd.
	 */
	public String long2DateString(Long dateLong) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 定义时间格式
		if (dateLong != null && dateLong != 0) {
			Date date = new Date(dateLong);
			String dateTime = sdf.format(date);
			return dateTime;
		}
		return null;
	}
	
	/**
	 * Returns null when the string does not parse as yyyy-MM-dd.
	 */
	public Long dateString2Long(String dateString) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 定义时间格式
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
		return new Long(date.getTime());
	}

}
