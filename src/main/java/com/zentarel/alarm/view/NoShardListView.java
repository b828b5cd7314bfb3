/*
 * A ListView built from a layout that never shows the over-scroll effect.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoShardListView extends ListView{

	public NoShardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
	}

}
