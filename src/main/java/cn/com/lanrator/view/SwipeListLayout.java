/*
 * Turns a horizontal drag on a list row into a sideways shift of the row's front view, kept
 * between zero and minus the widest visible back child, and settles the row open or closed when
 * the finger lifts. onInterceptTouchEvent records the down point and takes over the gesture once
 * startsDrag sees a horizontal move past the touch slop. onTouchEvent then moves the front and, on
 * release, calls setStatus, which slides or jumps the front and reports through changeStatus. The
 * drag fields, mStatus and mAnimator are shared by these paths, and setStatus cancels any running
 * slide before starting another.
 */
package cn.com.lanrator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that a drag to the left slides open. The last child is the row's front; the children
 * before it (the delete button) sit at the right edge behind it and are uncovered as the front
 * slides left, by up to their width.
 */
public class SwipeListLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public interface OnSwipeStatusListener {
		void onStatusChanged(Status status);

		void onStartCloseAnimation();

		void onStartOpenAnimation();
	}

	private OnSwipeStatusListener mListener;
	/**
	 * Changes only in changeStatus, so the listener hears each real transition once and never a
	 * repeat of the same status.
	 */
	private Status mStatus = Status.Close;
	private ValueAnimator mAnimator;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private float mStartOffset;
	private boolean mDragging;

	public SwipeListLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
		mListener = listener;
	}

	/** Opens or closes the row, sliding when animate is true; the listener hears the new status. */
	public void setStatus(Status status, boolean animate) {
		View front = getFront();
		if (front == null) {
			return;
		}
		// Cancelling stops a slide already running from fighting the new one over the front's
		// translation.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final Status target = status;
		// With a 160 px back child, opening targets -160 and closing targets 0.
		float to = status == Status.Open ? -getBackWidth() : 0;
		if (mListener != null) {
			if (status == Status.Open) {
				mListener.onStartOpenAnimation();
			} else {
				mListener.onStartCloseAnimation();
			}
		}
		if (!animate) {
			front.setTranslationX(to);
			changeStatus(target);
			return;
		}
		// Starts from the current translation, so a release mid-drag continues from where the
		// finger left the front.
		mAnimator = ValueAnimator.ofFloat(front.getTranslationX(), to);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				View f = getFront();
				if (f != null) {
					f.setTranslationX((Float) animation.getAnimatedValue());
				}
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Android still calls onAnimationEnd after a cancel, so this flag keeps a superseded
			// slide from reporting its old target.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					changeStatus(target);
				}
			}
		});
		mAnimator.start();
	}

	private void changeStatus(Status status) {
		if (mStatus != status) {
			mStatus = status;
			if (mListener != null) {
				mListener.onStatusChanged(status);
			}
		}
	}

	private View getFront() {
		// A row with fewer than two children has no back, and every caller returns early on the
		// null.
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getBackWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount() - 1; i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				// Measured widths are only valid after measure; GONE children are skipped and the
				// widest child sets the open distance.
				width = Math.max(width, getChildAt(i).getMeasuredWidth());
			}
		}
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		for (int i = 0; i < getChildCount() - 1; i++) {
			View back = getChildAt(i);
			// Keeps the vertical placement FrameLayout gave and pins each back child to the right
			// edge; a 720 px row with a 160 px child puts it at 560 to 720.
			back.layout(width - back.getMeasuredWidth(), back.getTop(), width, back.getBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View front = getFront();
		if (front == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// Claiming the down is what lets the row receive the moves when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startsDrag(ev);
			}
			if (mDragging) {
				// Opened at -160, a finger moving 50 px right gives -110; the clamp keeps the
				// result between -backWidth and 0.
				float offset = mStartOffset + ev.getX() - mDownX;
				front.setTranslationX(Math.max(-getBackWidth(), Math.min(0, offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 160 px back, a release at -90 gives 90 > 80, so the row opens.
			if (mDragging) {
				mDragging = false;
				// Past half the delete button's width the row snaps open, otherwise it closes.
				setStatus(-front.getTranslationX() > getBackWidth() / 2f ? Status.Open : Status.Close, true);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A horizontal move beyond the touch slop starts dragging the front. */
	private boolean startsDrag(MotionEvent ev) {
		View front = getFront();
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (front != null && dx > mTouchSlop && dx > dy) {
			mDragging = true;
			mStartOffset = front.getTranslationX();
			// Restarting from the point where the drag began keeps the slop distance from jumping
			// the front.
			mDownX = ev.getX();
			if (getParent() != null) {
				// Stops the parent list from taking the gesture back for vertical scrolling while
				// the row is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}
}
