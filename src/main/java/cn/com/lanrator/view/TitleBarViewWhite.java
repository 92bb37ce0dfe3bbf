package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravino.android.ActiveMeeting7.R;

/**
 * TitleBarView on a white bar: dark title text and back arrow.
 */
public class TitleBarViewWhite extends TitleBarView {

	public TitleBarViewWhite(Context context) {
		super(context);
		initWhite();
	}

	public TitleBarViewWhite(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWhite();
	}

	private void initWhite() {
		int dark = Color.rgb(0x33, 0x33, 0x33);
		if (mDefaultBackground) {
			setBackgroundColor(Color.WHITE);
		}
		((TextView) findViewById(R.id.imm_title_bar_text)).setTextColor(dark);
		((TextView) findViewById(R.id.imm_title_right_text)).setTextColor(dark);
		((ImageView) findViewById(R.id.imm_title_come_back_img)).setColorFilter(dark);
	}
}
