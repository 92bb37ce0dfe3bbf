/*
 * Draws a vertical index strip of the letters array and reports which entry a finger is over.
 * onDraw splits the view height evenly among the entries. dispatchTouchEvent maps the touch y to
 * an index, then highlights it, shows it in the optional TextView and calls the listener, but only
 * when the index changes; releasing clears the choice and hides the TextView.
 */
package cn.com.lanrator.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravino.android.ActiveMeeting7.R;

/**
 * 侧边拼音索引栏
 */
public class SideBar extends View {
	final int baseWidth=480;
	// 触摸事件
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 索引字母
	public static String[] letters = {"☆",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#"
	};
	/**
	 * Index into letters of the highlighted entry; -1 means none, so the first touch always counts
	 * as a change.
	 */
	private int choose = -1;// 选中
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private int textSize=28;
	public void setTextSize(int size){
		// Sizes up to baseWidth shrink the text to 18; larger values leave the current size
		// unchanged.
		if(size<=baseWidth)
			textSize=18;
	}
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}
	
	public SideBar(Context context) {
		super(context);
	}
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		int singleHeight = height / letters.length;// 获取每一个字母的高度
		int empty_height=(height % letters.length)/2;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(getResources().getColor(R.color.imm_title_color));
			paint.setTypeface(Typeface.DEFAULT_BOLD);  
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// 选中的状态
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.imm_yellow));
				paint.setFakeBoldText(true);
			}
			
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// yPos is the text baseline at the bottom of slot i: with height 560 and 28 entries
			// each slot is 20 px, so entry 0 sits at 20.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// The reset clears the highlight colour and fake bold, so the next entry starts from
			// the default paint state.
			paint.reset();// 重置画笔
		}

	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Example: y = 280 on a 560-px view gives 0.5 * 28 = 14, the entry "N"; touches above or
		// below the view give indices outside 0..27, which the range check below ignores.
		final int c = (int) (y / getHeight() * letters.length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数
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
			setBackgroundResource(R.drawable.imm_sidebar_background);
			setAlpha(0.7f);
			if (oldChoose != c) {
				if (c >= 0 && c < letters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(letters[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					
					choose = c;
					invalidate();
				}
			}
			
			break;
		}
		// Returning true consumes every event, so the view keeps receiving the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
