/*
 * A plain LinearLayout with the code and XML constructors, used to wrap the first notice card.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListNoticeItemView extends LinearLayout{
	public ListNoticeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ListNoticeItemView(Context context) {
		super(context);
	}
}
