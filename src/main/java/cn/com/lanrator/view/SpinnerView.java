package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only choice field: the chosen text and, when shown, a drop-down arrow; a tap opens the
 * list of choices under it.
 */
public class SpinnerView extends LinearLayout implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {

	private TextView mText;
	private ImageView mExpandImg;
	private final List<String> mItems = new ArrayList<String>();
	private SpinerPopWindow mPopWindow;

	public SpinnerView(Context context) {
		super(context);
		initView(context);
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mText = new TextView(context);
		mText.setSingleLine(true);
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mExpandImg = new ImageView(context);
		mExpandImg.setImageResource(R.drawable.imm_view_spinner_arrow);
		mExpandImg.setVisibility(View.GONE);
		addView(mExpandImg);
		mPopWindow = new SpinerPopWindow(context);
		mPopWindow.refreshData(mItems, 0);
		mPopWindow.setItemListener(this);
		setOnClickListener(this);
	}

	/** Adds the array's strings to the choices and shows the one at selectedIndex, if in range. */
	public void setItemAdapter(int arrayResId, int selectedIndex) {
		String[] items = getResources().getStringArray(arrayResId);
		for (String item : items) {
			mItems.add(item);
		}
		mPopWindow.refreshData(mItems, selectedIndex);
		onItemClick(selectedIndex);
	}

	/** Empties the choices, before a new setItemAdapter. */
	public void cleanSpinnerData() {
		mItems.clear();
		mText.setText("");
	}

	public String getText() {
		return mText.getText().toString();
	}

	public void setExpandImgBtnShow(boolean show) {
		mExpandImg.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mItems.size() > 0) {
			mPopWindow.setWidth(getWidth());
			mPopWindow.showAsDropDown(this);
		}
	}

	@Override
	public void onItemClick(int pos) {
		if (pos >= 0 && pos < mItems.size()) {
			mText.setText(mItems.get(pos));
			mPopWindow.refreshData(mItems, pos);
		}
	}
}
