// Stand-in for com.baoyz.swipemenulistview.SwipeMenu, from the SwipeMenuListView list library
// (not served by Maven Central). Only the members the app calls.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, in the order they were added (the order gives the index
 * reported to SwipeMenuListView.OnMenuItemClickListener).
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
