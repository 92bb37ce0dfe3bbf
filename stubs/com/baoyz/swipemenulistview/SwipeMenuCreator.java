// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator, from the SwipeMenuListView list
// library (not served by Maven Central). Only the members the app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu that a list row shows when it is swiped open.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
