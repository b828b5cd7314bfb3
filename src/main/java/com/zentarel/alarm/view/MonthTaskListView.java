/*
 * A ListView with overscroll turned off, so pulling past either end gives no edge effect.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MonthTaskListView extends ListView {

	public MonthTaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

}
