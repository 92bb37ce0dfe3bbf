package cn.com.lanrator.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * One cell of the calendar's header row: the week day's short Chinese name, in
 * CalendarActivity.Calendar_WeekFontColor on Calendar_WeekBgColor.
 */
public class DateWidgetDayHeader extends View {

	private static final String[] WEEK_DAY_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mWeekDay = Calendar.SUNDAY;

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** weekDay is a Calendar week-day constant (SUNDAY to SATURDAY). */
	public void setData(int weekDay) {
		mWeekDay = weekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(CalendarActivity.Calendar_WeekBgColor);
		mPaint.setColor(CalendarActivity.Calendar_WeekFontColor);
		mPaint.setTextSize(getHeight() * 0.4f);
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
		canvas.drawText(WEEK_DAY_NAMES[mWeekDay - Calendar.SUNDAY], getWidth() / 2f, y, mPaint);
	}
}
