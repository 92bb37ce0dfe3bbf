package cn.com.lanrator.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravino.android.ActiveMeeting7.R;

/**
 * The screens' own title bar (layout imm_title_bar_view): a back button on the left, the title
 * text or two centre tab buttons in the middle, and a text menu, a menu image and a confirm
 * button on the right. Every int visibility argument is a View visibility (0 = VISIBLE).
 */
public class TitleBarView extends FrameLayout {

	private LinearLayout mComeBack;
	private TextView mTitleText;
	private LinearLayout mCenterBtns;
	private Button mCenterLeftBtn, mCenterRightBtn;
	private TextView mRightTextMenu;
	private ImageView mTitleMemu;
	/** True when the layout gave no background and the bar's own blue was set. */
	boolean mDefaultBackground;

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.imm_title_bar_view, this);
		mComeBack = (LinearLayout) findViewById(R.id.imm_title_come_back);
		mTitleText = (TextView) findViewById(R.id.imm_title_bar_text);
		mCenterBtns = (LinearLayout) findViewById(R.id.imm_title_center_btns);
		mCenterLeftBtn = (Button) findViewById(R.id.imm_title_center_left_btn);
		mCenterRightBtn = (Button) findViewById(R.id.imm_title_center_right_btn);
		mRightTextMenu = (TextView) findViewById(R.id.imm_title_right_text);
		mTitleMemu = (ImageView) findViewById(R.id.imm_title_memu);
		// The selected tab is filled white, so its text takes the bar's blue.
		ColorStateList tabText = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.rgb(0x1E, 0x88, 0xE5), Color.WHITE });
		mCenterLeftBtn.setTextColor(tabText);
		mCenterRightBtn.setTextColor(tabText);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.imm_view_title_bg);
			mDefaultBackground = true;
		}
	}

	public void setTitleText(int resId) {
		mTitleText.setText(resId);
	}

	public void setTitleText(String text) {
		mTitleText.setText(text);
	}

	public void setCommonTitle(int visibility) {
		mTitleText.setVisibility(visibility);
	}

	public void setTitleComeBack(int visibility) {
		mComeBack.setVisibility(visibility);
	}

	public void setComeBackOnclickListener(OnClickListener listener) {
		mComeBack.setOnClickListener(listener);
	}

	/** While disabled, taps on the back button do nothing. */
	public void setComeBackOnclickEnable(boolean enable) {
		mComeBack.setEnabled(enable);
		mComeBack.setClickable(enable);
	}

	public void setTitleMemu(int visibility) {
		mTitleMemu.setVisibility(visibility);
	}

	public void setTitleMemuImage(int resId) {
		mTitleMemu.setImageResource(resId);
	}

	public void setTitleMemuOnclickListener(OnClickListener listener) {
		mTitleMemu.setOnClickListener(listener);
	}

	public void setCenterBtn(int visibility) {
		mCenterBtns.setVisibility(visibility);
	}

	/** 0 selects the left tab button, any other value the right one. */
	public void setCenterBtnSelected(int index) {
		mCenterLeftBtn.setSelected(index == 0);
		mCenterRightBtn.setSelected(index != 0);
	}

	public void setCenterLeftBtnText(int resId) {
		mCenterLeftBtn.setText(resId);
	}

	public void setCenterRightBtnText(int resId) {
		mCenterRightBtn.setText(resId);
	}

	public void setCenterLeftBtnOnclickListener(OnClickListener listener) {
		mCenterLeftBtn.setOnClickListener(listener);
	}

	public void setCenterRightBtnOnclickListener(OnClickListener listener) {
		mCenterRightBtn.setOnClickListener(listener);
	}

	public View getCenterBtnLeft() {
		return mCenterLeftBtn;
	}

	/** Sets the right text menu's text and listener; setRightTextMenuVisibility shows it. */
	public void setCenterRightTextMenuText(OnClickListener listener, String text) {
		mRightTextMenu.setText(text);
		mRightTextMenu.setOnClickListener(listener);
	}

	public void setRightTextMenuVisibility(int visibility) {
		mRightTextMenu.setVisibility(visibility);
	}
}
