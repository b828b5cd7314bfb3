package com.zentarel.alarm.view;

/** The height of the main list's header, as an ObjectAnimator target ("height"). */
public class HeadViewHeight {
	private int height;

	public HeadViewHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
