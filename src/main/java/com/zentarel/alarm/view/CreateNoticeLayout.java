/*
 * Places its children by index around a line at height/2 - height/10 and fills the size its parent
 * offers. Child 0 is only measured, and its height sets firstViewBottom. Child 1 spans the full
 * width below that point, and child 2 sits at the right edge between the line and firstViewBottom.
 * Children from index 3 are drawn at half alpha and stacked upward at the right, starting 50 px
 * above the line. onLayout uses the measured sizes that onMeasure sets.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CreateNoticeLayout extends ViewGroup {

	int firstViewBottom=0;
	int thirdViewLeft = 0;
	int secondViewLeft = 0;
	int secondViewHeight = 0;
	int n_view_num = 0;
	ArrayList<Integer> viewh_list = new ArrayList<Integer>();

	public CreateNoticeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Fixed sizes and MATCH_PARENT get EXACTLY. WRAP_CONTENT gets AT_MOST with the parent's
		// size as its limit.
		int mode = MeasureSpec.EXACTLY;
		// The layout takes the spec sizes as they are, whatever the mode and whatever the children
		// need.
		setMeasuredDimension(measuredWidth, measuredHeight);

		for (int i = 0; i < count; i++) {
			View currentView = this.getChildAt(i);
			if (i >= 3) {
				// The dimming is applied again on every measure pass, so any alpha set elsewhere
				// on these children is overwritten.
				currentView.setAlpha(0.5f);
			}
			// A layout value that is not positive, MATCH_PARENT or WRAP_CONTENT (for example 0)
			// leaves the spec at 0, which means UNSPECIFIED with size 0.
			int childWidthMeasureSpec = 0;
			int childHeightMeasureSpec = 0;

			LayoutParams lp = currentView.getLayoutParams();
			if (lp.width > 0) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, mode);
			} else if (lp.width == LayoutParams.MATCH_PARENT) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
						mode);
			} else if (lp.width == LayoutParams.WRAP_CONTENT) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
						MeasureSpec.AT_MOST);
			}

			if (lp.height > 0) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
						mode);
			} else if (lp.height == LayoutParams.MATCH_PARENT) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						measuredHeight, mode);
			} else if (lp.height == LayoutParams.WRAP_CONTENT) {
				// The WRAP_CONTENT height limit is built from the parent's height.
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
						MeasureSpec.AT_MOST);
			}
			currentView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	// 布局
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewh_list.clear();
		// Entry 0 is the bottom edge of the first stacked child. For a height of 1000 it is 500 -
		// 50 - 100 = 350.
		viewh_list.add(0, (b - t) / 2 - 50 - (b - t) / 10);
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			View view = getChildAt(i);
			int vl = 0;
			int vr = r - l;
			int childwidth = view.getMeasuredWidth();
			int childheight = view.getMeasuredHeight();
			if (i < 3) {
				switch (i) {
				case 0:// 只计算其底部位置，不摆放
					// For a height of 1000 and a child 0 height of 120, this gives 500 + 120 - 100
					// = 520.
					firstViewBottom = (b - t) / 2 + childheight - (b - t) /10 ;
					break;
				case 1:
					// This depends on case 0 having run earlier in the same pass, because children
					// are visited in index order.
					view.layout(vl, firstViewBottom, vr, firstViewBottom + childheight);
					break;
				case 2:
					// The top is the line and the bottom is firstViewBottom, so child 2's measured
					// height is ignored.
					view.layout(vr - childwidth, (b - t) / 2 - (b - t) / 10 , vr,
							firstViewBottom);
					break;
				}
			} else {
				// 其余子视图靠右依次向上堆叠
				n_view_num = i - 3;
				// Entry k+1 is the top of child 3+k and serves as the bottom of the next child.
				// With a base of 350 and heights 60 and 40, child 3 spans 290 to 350 and child 4
				// spans 250 to 290.
				viewh_list.add(n_view_num + 1,
						viewh_list.get(n_view_num) - childheight);
				view.layout(vr - childwidth, viewh_list.get(n_view_num) - childheight, vr,
						viewh_list.get(n_view_num));
			}

		}
	}
}
