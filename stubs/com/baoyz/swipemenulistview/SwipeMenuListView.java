// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView, from the SwipeMenuListView list
// library (not served by Maven Central). Only the members the app calls: a ListView whose data
// rows, swiped to the left, uncover the buttons the SwipeMenuCreator made for them; a tap on a
// button is reported with the row's data position and the button's index.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	/** The finger moves to the left and the menu comes in from the right edge. */
	public static final int DIRECTION_LEFT = 1;

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's position in the adapter given to setAdapter
		 * @param index the button's index, in the order the creator added it
		 * @return true to keep the menu open, false to close it
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mDirection = DIRECTION_LEFT;
	private final int mTouchSlop;

	private float mDownX, mDownY;
	/** 0 = gesture not classified yet, 1 = horizontal (swiping a row), 2 = vertical. */
	private int mGesture;
	private MenuRow mTouchRow;
	private int mTouchStartScroll;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/** Only DIRECTION_LEFT opens menus in this stand-in; any other value turns swiping off. */
	public void setSwipeDirection(int direction) {
		mDirection = direction;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mGesture = 0;
			mTouchRow = null;
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			if (child instanceof MenuRow && ((MenuRow) child).hasMenu()) {
				mTouchRow = (MenuRow) child;
			}
			// A touch anywhere but on the open row closes that row.
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.smoothScrollTo(0);
				mOpenRow = null;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			startSwipe();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			// The list itself had the touch: make it drop its press and scroll state.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			startSwipe();
		}
		if (mGesture == 1 && mTouchRow != null) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchRow.dragTo((int) (mTouchStartScroll - (ev.getX() - mDownX)));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
					mTouchRow.smoothScrollTo(mTouchRow.getMenuWidth());
					mOpenRow = mTouchRow;
				} else {
					mTouchRow.smoothScrollTo(0);
					if (mOpenRow == mTouchRow) {
						mOpenRow = null;
					}
				}
				mGesture = 0;
				mTouchRow = null;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Classifies the gesture once, at the first move beyond the touch slop. Returns true when this
	 * move made it a row swipe: more sideways than up or down, on a row that has a menu.
	 */
	private boolean startsSwipe(MotionEvent ev) {
		if (mGesture != 0) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx <= mTouchSlop && dy <= mTouchSlop) {
			return false;
		}
		mGesture = (dx > dy && mDirection == DIRECTION_LEFT && mTouchRow != null) ? 1 : 2;
		return mGesture == 1;
	}

	private void startSwipe() {
		mTouchStartScroll = mTouchRow.getScrollX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Wraps each row of the app's adapter in a MenuRow; everything else (counts, ids, view
	 * types) is the app adapter's own, so ids reach OnItemClickListener unchanged.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = mAdapter.getView(position, row != null ? row.getContent() : null, parent);
			// A new row when there is none to reuse, when the adapter gave another view, or when
			// the row was made before the menu creator was set.
			if (row == null || row.getContent() != content || (!row.hasMenu() && mMenuCreator != null)) {
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuRow(getContext(), content, menu);
			}
			row.bind(position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * A row: the app's view across the full width, the menu buttons laid out just past its right
	 * edge. Opening scrolls the row left by the menu's width.
	 */
	private class MenuRow extends ViewGroup {

		private final View mContent;
		private final LinearLayout mMenuView;
		private final SwipeMenu mMenu;
		private int mPosition;
		private ValueAnimator mAnimator;

		MenuRow(Context context, View content, SwipeMenu menu) {
			super(context);
			mContent = content;
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						if (!keepOpen) {
							smoothScrollTo(0);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(mMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		View getContent() {
			return mContent;
		}

		boolean hasMenu() {
			return getMenuWidth() > 0;
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		/** A recycled row shows a new position, closed. */
		void bind(int position) {
			mPosition = position;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			scrollTo(0, 0);
		}

		void dragTo(int x) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
		}

		void smoothScrollTo(int x) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofInt(getScrollX(), x);
			mAnimator.setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scrollTo((Integer) animation.getAnimatedValue(), 0);
				}
			});
			mAnimator.start();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			mContent.layout(0, 0, width, height);
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}
}
