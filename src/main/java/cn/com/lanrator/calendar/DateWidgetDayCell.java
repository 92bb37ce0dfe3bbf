package cn.com.lanrator.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * One day of the month grid. It draws the day number: today, holidays and the selected day on
 * their own backgrounds, days outside the shown month and days before today in their own
 * colours, and a dot for a day with a reminder. A tap reports the cell, except on a day before
 * today (when the activity passes lessDate).
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar mDate = Calendar.getInstance();
	private OnItemClick mItemClick;
	private int mDay;
	private boolean mToday, mHoliday, mActiveMonth, mShowPoint, mLessDate;

	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setFocusable(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLessDate && mItemClick != null) {
					mItemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		mItemClick = itemClick;
	}

	/** The cell's day, at midnight. */
	public Calendar getDate() {
		return mDate;
	}

	public void setData(int year, int month, int day, boolean today, boolean holiday,
			int activeMonth, boolean showPoint) {
		setData(year, month, day, today, holiday, activeMonth, showPoint, false);
	}

	public void setData(int year, int month, int day, boolean today, boolean holiday,
			int activeMonth, boolean showPoint, boolean lessDate) {
		mDate.clear();
		mDate.set(year, month, day);
		mDay = day;
		mToday = today;
		mHoliday = holiday;
		mActiveMonth = month == activeMonth;
		mShowPoint = showPoint;
		mLessDate = lessDate;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int background = CalendarActivity.Calendar_DayBgColor;
		if (isSelected()) {
			background = CalendarActivity.special_Reminder;
		} else if (mToday) {
			background = CalendarActivity.isToday_BgColor;
		} else if (mHoliday) {
			background = CalendarActivity.isHoliday_BgColor;
		}
		// One pixel of gap between cells.
		mPaint.setColor(background);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);

		int textColor = CalendarActivity.unPresentMonth_FontColor;
		if (mLessDate) {
			textColor = CalendarActivity.lessPresentDay_FontColor;
		} else if (mActiveMonth) {
			textColor = CalendarActivity.isPresentMonth_FontColor;
		}
		mPaint.setColor(textColor);
		mPaint.setTextSize(getHeight() * 0.35f);
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		canvas.drawText(String.valueOf(mDay), getWidth() / 2f, y, mPaint);

		if (mShowPoint) {
			mPaint.setColor(CalendarActivity.common_Reminder);
			canvas.drawCircle(getWidth() / 2f, getHeight() * 0.82f, getHeight() * 0.05f, mPaint);
		}
	}
}
