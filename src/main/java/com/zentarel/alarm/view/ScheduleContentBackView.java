/*
 * Draws a translucent blue grid: 15 equal columns across the width and as many rows of the same
 * cell size as fit the height, with lines inset 5 pixels from the edges.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ScheduleContentBackView extends View{

	private Paint paint = new Paint();
	private int width , height , widthnum , heightnum , item_width;

	public ScheduleContentBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 110 out of 255 keeps the lines translucent.
		paint.setARGB(110, 51, 181, 228);
		widthnum = 15;
	}
	
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		for(int i=1;i<widthnum;i++){
			canvas.drawLine(item_width*i, 5, item_width*i, height-5,paint);
		}
		for(int i=1;i<heightnum;i++){
			canvas.drawLine(5, item_width*i, width-5, item_width*i,paint);
		}
	}
	/**
	 * Fades the given view, not this one, from clear to opaque over 1.8 seconds.
	 */
	public void startAlphaAnimIn(View view){
		AlphaAnimation anim = new AlphaAnimation(0.f, 1.f);
		anim.setDuration(1800);
		anim.startNow();
		view.startAnimation(anim);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		 super.onMeasure(widthMeasureSpec,heightMeasureSpec);  
		    // A measured size of 0 would make item_width 0 and cause
		    // a divide by zero when working out heightnum.
		    if(getMeasuredHeight() != 0 && getMeasuredWidth() != 0){  
		 width=getMeasuredWidth();  
		 height=getMeasuredHeight();  
		 // Integer division: width 600 and height 500 give cells of 40, 12 rows and a stroke of 1.
		 item_width=width/widthnum;  
		 heightnum=height/item_width;  
		 paint.setStrokeWidth(item_width/30);  
		 this.invalidate();  
		    }  
	}
	
	
}
