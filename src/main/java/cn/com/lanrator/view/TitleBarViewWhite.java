package cn.com.lanrator.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravino.android.ActiveMeeting7.R;

/**
 * TitleBarView on a white bar: dark title text, back arrow and centre tab buttons.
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
		// The centre tab buttons: the selected one blue, the other dark (white would vanish on the bar).
		ColorStateList tabText = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.rgb(0x1E, 0x88, 0xE5), dark });
		((TextView) findViewById(R.id.imm_title_center_left_btn)).setTextColor(tabText);
		((TextView) findViewById(R.id.imm_title_center_right_btn)).setTextColor(tabText);
	}
}
