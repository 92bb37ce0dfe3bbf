/*
 * A vertical index bar that draws 28 labels top to bottom and maps a finger's height to one of
 * them. While it is touched, it highlights the label under the finger, shows that label in an
 * optional TextView and notifies the listener once per change. Lifting the finger clears the
 * highlight and hides the TextView.
 */
package cn.com.weldetix.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennonix.android.ActiveMeeting7.R;

public class SideBar extends View {
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Array order is draw and hit-test order: index 0 is the star, 1 to 26 are A to Z, and 27 is
	 * "#".
	 */
	public static String[] b = { "☆", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Index of the highlighted label, or -1 when nothing is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	private TextView mTextDialog;
	
	private int textSize = 28;

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	final int baseWidth = 480;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();
		int width = getWidth();
		// Each label gets an equal slice: at height 560 the slice is 20, and label i has its
		// baseline at 20 * (i + 1), so "A" sits at y 40.
		int singleHeight = height / b.length;
		int offset = (height % b.length) / 2;

		for (int i = 0; i < b.length; i++) {
			paint.setColor(getResources().getColor(R.color.title_color));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.yellow));

				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			// The reset clears the highlight colour and fake bold, which is why every property is
			// set again at the top of the loop.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();

		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

		// Uses the same slices as drawing: at height 560, y = 45 gives 45 / 560 * 28 = 2.25,
		// truncated to 2, which is "B".
		final int c = (int) (y / getHeight() * b.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sidebar_background);
			setAlpha((float) 0.7);
			// Updates happen only when the index changes and lies within 0..27, so dragging below
			// the bar is ignored.
			if (oldChoose != c) {
				if (c >= 0 && c < b.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(b[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(b[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = c;
					invalidate();
				}
			}
			break;
		}
		// Returning true consumes every event, so the bar keeps getting the moves of a gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public void setTextSize(int width){
		// This only shrinks the text; widths above 480 keep the current size, 28 by default.
		if(width <= baseWidth){
			textSize = 18;
		}
	}
	
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
