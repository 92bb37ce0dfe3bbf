package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded label shown over a corner of another view. The target is moved into a new
 * FrameLayout that takes its place (same index and layout params) and holds it and the badge.
 */
public class BadgeView extends TextView {

	/** Positions for setBadgePosition. */
	private static final int POSITION_TOP_LEFT = 1;
	private static final int POSITION_TOP_RIGHT = 2;
	private static final int POSITION_BOTTOM_LEFT = 3;
	private static final int POSITION_BOTTOM_RIGHT = 4;

	private int mPosition = POSITION_TOP_RIGHT;
	private int mMarginH, mMarginV;
	private int mBackgroundColor = Color.RED;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);
		applyBackground();
		// Drawn over the target: a Material button is raised (up to 6dp when pressed) and would cover it.
		setElevation(8 * density);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setBadgeBackgroundColor(int color) {
		mBackgroundColor = color;
		applyBackground();
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right, anything else centred. */
	public void setBadgePosition(int position) {
		mPosition = position;
	}

	/** Distance in pixels from the target's side and from its top or bottom. */
	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
	}

	public void show(Animation animation) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		default:
			lp.gravity = Gravity.CENTER;
			break;
		}
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
		if (animation != null) {
			startAnimation(animation);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyBackground() {
		float r = 8 * getResources().getDisplayMetrics().density;
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		drawable.getPaint().setColor(mBackgroundColor);
		setBackground(drawable);
	}
}
