/*
 * Draws one row of seven day-of-month numbers for a week, one number per column of width
 * viewwidth, with each number's top at half of viewheight. setdata takes a Julian day number,
 * turns it and the next six days into month-day values stored in days, and invalidates so that
 * onDraw repaints them through drawdays. The text size is 20 scaled pixels converted with the
 * display's scaledDensity.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

public class CalWeekView extends View{
	
	private int[] days;
	private float viewwidth;
	private float viewheight;
	private TextPaint timepaint;
	private float daytextsize;
	String monthstring="";

	public CalWeekView(Context context,AttributeSet attrs) {
		super(context,attrs);
		float scale=getResources().getDisplayMetrics().scaledDensity;
		// The 20 sp size is multiplied by scaledDensity and then 0.5 is added, so scaledDensity
		// 2.0 gives 40.5 px.
		daytextsize=20*scale+0.5f;
		days=new int[7];
		timepaint = new TextPaint();
		timepaint.setColor(0xff555555);
		timepaint.setAntiAlias(true);
		timepaint.setTextSize(daytextsize);
	}
	public CalWeekView(Context context,float viewwidth,float viewheight) {
		super(context);
		// The column width is taken from the viewwidth argument.
		this.viewwidth=viewwidth;
		this.viewheight=viewheight;
		float scale=getResources().getDisplayMetrics().scaledDensity;
		daytextsize=20*scale+0.5f;
		days=new int[7];
		Paint paint = new Paint();
		paint.setColor(0xff555555);
		paint.setAntiAlias(true);
		timepaint = new TextPaint(paint);
		timepaint.setTextSize(daytextsize);
	}
	public void setdata(int day){
		Time time=new Time();
		time.setJulianDay(day);
		// monthstring takes the first day in Time's RFC 2445 text form, and the whole string is
		// drawn at each pass of the loop in drawdays.
		monthstring=time.format2445();
		// Fills the seven slots with day+0..day+6; days must already hold 7 entries, which both
		// constructors set up.
		for(int i=0;i<7;i++){
			// setJulianDay resets the date each time, so monthDay wraps at month ends; for example
			// 30, 31, 1, 2, 3, 4, 5.
			time.setJulianDay(day+i);
			days[i]=time.monthDay;
		}
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawdays(canvas);
	}
	private void drawdays(Canvas canvas) {
		for(int i=0;i<7;i++){
			CharSequence timestring=days[i]+"";
			// Each number is centered inside a box one column wide, so column i spans from
			// i*viewwidth to (i+1)*viewwidth.
			StaticLayout layout = new StaticLayout(timestring,timepaint,(int)viewwidth,Layout.Alignment.ALIGN_CENTER,1.0F,0.0F,false);  
			canvas.save();   
            // With viewwidth 100 and viewheight 80, the fourth number (i=3) is drawn at x 300 with
            // its top at y 40.
            canvas.translate(i*viewwidth,viewheight/2);  
            layout.draw(canvas);     
            canvas.restore();
			canvas.drawText(monthstring, 50, 50, new Paint());

		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
