/*
 * A bare View with the two standard constructors. onDraw draws only the default View content, and
 * setdata ignores both values it receives.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PmNoticeView extends View {
	public PmNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PmNoticeView(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setdata(int pm25,int pm10){
		
	}
}
