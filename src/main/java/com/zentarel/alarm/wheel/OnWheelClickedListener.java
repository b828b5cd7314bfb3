package com.zentarel.alarm.wheel;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New wheel position is set
 * Wheel view is scrolled
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
