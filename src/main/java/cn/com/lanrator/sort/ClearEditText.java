/*
 * Uses the right compound-drawable slot as the clear button: init picks the icon once, the text
 * watcher and onFocusChanged show or hide it by swapping that slot, and onTouchEvent empties the
 * text when a release lands on it.
 */
package cn.com.lanrator.sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bravino.android.ActiveMeeting7.R;

/**
 * A text box that shows a clear icon at its right end while it has focus and text; a tap on the
 * icon empties it.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right-hand drawable, so an icon set in the layout XML wins over the
		// default resource.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.imm_view_clear);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so without this the icon would
		// have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The focus check keeps the icon hidden when text is set on a box that is not
				// being edited.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Testing the slot rather than mClearDrawable means taps count only while the icon is
		// shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit zone is one icon width to the left of the right padding; the vertical
			// position is not checked.
			if (event.getX() <= right && event.getX() >= right - mClearDrawable.getBounds().width()) {
				setText("");
			}
		}
		// super still runs, so cursor placement and click listeners work as usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The other three slots are passed back unchanged.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
