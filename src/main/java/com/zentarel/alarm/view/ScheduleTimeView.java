/*
 * Draws a clock-style time picker: an inner hour ring and an outer minute ring, each filled
 * clockwise from twelve o'clock by an arc for the current value, with the time printed as HH:mm in
 * the middle. Geometry comes from setdata, or from onMeasure once the view has a size, and every
 * draw reads it. Touches set the minute or the hour from the finger's angle around the center,
 * step the hour when the minute finger crosses twelve o'clock, and redraw. Each draw then reports
 * hour and minute to the registered TimeChangeListener.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleTimeView extends View {
	/**
	 * hour is on a 24-hour scale; values of 12 and up switch the ring shades and mark the second
	 * half of the day for the touch logic.
	 */
	private int hour ,minute;
	private float width ,height;
	private float point_x ,point_y;
	private float hour_radius ,minute_radius;
	private float toruswidth;
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	private float touch_x ,touch_y;
	private float old_touch_x;
	/**
	 * The draw methods recompute these from hour and minute, so angles written during a touch do
	 * not carry over to the picture.
	 */
	private float hourangle ,minuteangle;
	private int TOUCHMODE = 1;//1：调整分钟 2：调整小时
	
	private TimeChangeListener mytimechangelistener;
	
	public interface TimeChangeListener{
		public void settime(int hour ,int minute);
	}
	
	
	private Paint paint = new Paint();

	public ScheduleTimeView(Context context) {
		super(context);
	}
	
	/**
	 * Parameters come height before width. Uses the same geometry rule as onMeasure: the shorter
	 * side sets hour radius 17/60, minute radius 23/60 and stroke 1/30 of it, so a 600 by 800 size
	 * gives radii 170 and 230 and stroke 20.
	 */
	public void setdata(int mhour ,int mminute ,float mheight ,float mwidth){
		hour = mhour;
		minute = mminute;
		height = mheight;
		width = mwidth;
		point_x = width / 2;
		point_y = height / 2;
		if(height >= width){
		hour_radius = width * 17 / 60;
		minute_radius = width * 23 / 60;
		toruswidth = width / 30;
		}else{
			hour_radius = height * 17 / 60;
			minute_radius = height * 23 / 60;
			toruswidth = height / 30;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are zero until the view has been laid out, so geometry is only derived once both
		// are nonzero. The arithmetic here is integer, so a 601-pixel width gives a center x of
		// 300.
		if(getHeight() != 0 && getWidth() != 0){
			int mheight = getHeight();
			int mwidth = getWidth();	
			
			height = mheight;
			width = mwidth;
			point_x = mwidth / 2;
			point_y = mheight / 2;
			if(mheight >= mwidth){
			hour_radius = mwidth * 17 / 60;
			minute_radius = mwidth * 23 / 60;
			toruswidth = mwidth / 30;
			}else{
				hour_radius = mheight * 17 / 60;
				minute_radius = mheight * 23 / 60;
				toruswidth = mheight / 30;
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		drawhour(canvas);
		drawminute(canvas);
		drawhourhand(canvas);
		drawminutehand(canvas);
		drawtimetext(canvas);
		// The listener is called on every frame, not only after a touch, so it also receives the
		// time passed to setdata.
		if(mytimechangelistener != null){
			mytimechangelistener.settime(hour, minute);
		}
	}
	
	private void drawhour(Canvas canvas){
		paint.setStyle(Paint.Style.STROKE);
		if(hour < 12){
		paint.setARGB(255, 220, 220, 220);
		}else{
			paint.setARGB(255, 153, 153, 153);
		}
		paint.setStrokeWidth(toruswidth);
		RectF rectf = new RectF(point_x - hour_radius ,point_y - hour_radius ,point_x + hour_radius ,point_y + hour_radius);
		// Start angle -90 puts zero at twelve o'clock, because Canvas angles run clockwise from
		// three o'clock; the 360 sweep draws the whole track.
		canvas.drawArc(rectf, -90.0f, 360, false, paint);
	}
	
	private void drawminute(Canvas canvas){
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(200, 234, 234, 234);
		paint.setStrokeWidth(toruswidth);
		RectF rectf = new RectF(point_x - minute_radius ,point_y - minute_radius ,point_x + minute_radius ,point_y + minute_radius);
		canvas.drawArc(rectf, -90.0f, 360, false, paint);
	}
	
	private void drawhourhand(Canvas canvas){
		paint.setStyle(Paint.Style.STROKE);
		if(hour < 12){
		paint.setARGB(255, 153, 153, 153);
		}else{
			paint.setARGB(255, 115, 115, 115);
		}
		paint.setStrokeWidth(toruswidth);
		// Thirty degrees per hour plus half a degree per minute, in integer division: 14:35 gives
		// 2*30 + 17 = 77 degrees.
		hourangle = (hour % 12) * 30 + minute / 2 ;
		RectF rectf = new RectF(point_x - hour_radius ,point_y - hour_radius ,point_x + hour_radius ,point_y + hour_radius);
		canvas.drawArc(rectf, -90.0f, hourangle, false, paint);
	}
	
	private void drawminutehand(Canvas canvas){
		// No stroke width is set here, so this arc reuses the toruswidth left on the shared paint
		// by drawhourhand.
		paint.setARGB(255, 130, 130, 130);
		paint.setStyle(Paint.Style.STROKE);
		minuteangle = minute * 6;
		RectF rectf = new RectF(point_x - minute_radius ,point_y - minute_radius ,point_x + minute_radius ,point_y + minute_radius);
		canvas.drawArc(rectf, -90.0f, minuteangle, false, paint);
	}
	
	private void drawtimetext(Canvas canvas){
		paint.setARGB(255, 170, 170, 170);
		paint.setStyle(Paint.Style.FILL);
		// The text is an eighth of the width, centered in a width-wide layout; moving down by half
		// the height less half the text size places it near the vertical middle.
		paint.setTextSize(width / 8);
		TextPaint tp = new TextPaint(paint);
		Date date = new Date();
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.HOUR_OF_DAY, hour);
		ca.set(Calendar.MINUTE, minute);
		date = ca.getTime();
		StaticLayout layout = new StaticLayout(df.format(date), tp, (int)width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		// This leaves the canvas translated, so drawtimetext has to stay the last drawing step in
		// onDraw.
		canvas.translate(0, height / 2 - width / 16);
		layout.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touch_x = event.getX();
		touch_y = event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			old_touch_x = touch_x;
			// Touches at or beyond the minute radius less one stroke width adjust minutes, nearer
			// ones adjust hours; squared distances avoid a square root.
			if((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y) >= (minute_radius - toruswidth) * (minute_radius - toruswidth)){
			TOUCHMODE = 1;
			if(touch_x >= point_x){
			// acos of the upward offset over the distance is the angle from twelve o'clock, 0 to
			// 180 on the right half: straight right of center gives acos(0) = 90 degrees, minute
			// 15.
			minuteangle = (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
			minute = (int)(minuteangle / 6);
			}else{
			// On the left half the angle runs the other way, so 360 minus it: straight left gives
			// 270 degrees, minute 45.
			minuteangle = 360 - (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
			minute = (int)(minuteangle / 6);
			}
			
			}else{
			TOUCHMODE = 2;
			if(touch_x >= point_x){
			hourangle = (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
			// A press keeps the current half of the day: at 15:00 a touch at 60 degrees gives 2 +
			// 12 = 14, before noon it gives 2.
			if(hour >= 12){
				hour = ((int)(hourangle / 30 + 12)) % 24;
			}else{
				hour = (int)(hourangle / 30);
			}
			}else{
			hourangle = 360 - (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
			if(hour >= 12){
				hour = ((int)(hourangle / 30 + 12)) % 24;
			}else{
				hour = (int)(hourangle / 30);
			}
			}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(TOUCHMODE == 1){
			if(touch_x > point_x){
				minuteangle = (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
				minute = (int)(minuteangle / 6);
				// Moving from the left half or the center line into the right half above the
				// center passes twelve o'clock clockwise, so minutes restart at 0 and the hour
				// advances, 23 wrapping to 0.
				if(old_touch_x <= point_x && touch_y < point_y){
					minute = 0;
					hour = (hour + 1) % 24;
				}
			}else if(touch_x < point_x){
				minuteangle = 360 - (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
				minute = (int)(minuteangle / 6);
				// Passing twelve o'clock backwards steps the hour back; adding 23 instead of
				// subtracting 1 keeps the modulo non-negative, so 0 becomes 23.
				if(old_touch_x > point_x && touch_y < point_y){
					minute = 0;
					hour = (hour + 23) % 24;
				}
			}else if(touch_x == point_x){
				if(old_touch_x > point_x && touch_y < point_y) {
					minute = 0;
					hour = (hour + 23) % 24;
				}
				if(old_touch_x <= point_x && touch_y < point_y) {
					minute = 0;
					hour = (hour + 1) % 24;
				}
			}
			}else{
			if(touch_x > point_x){
			hourangle = (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
			// An angle-derived 11 or 23 lies just left of twelve o'clock, so reaching the right
			// half from it switches halves of the day: this move only turns 11 into 12 or 23 into
			// 0, and the next move applies the angle.
			if(hour == 11){
				hour = 12;
			}else if(hour == 23){
				hour = 0;
			}else if(hour >= 12){
				hour = ((int)(hourangle / 30 + 12));
			}else{
				hour = (int)(hourangle / 30);
			}
			}else if(touch_x < point_x){
				hourangle = 360 -  (float)Math.toDegrees(Math.acos((point_y - touch_y) / Math.sqrt((touch_x - point_x) * (touch_x - point_x) + (touch_y - point_y) * (touch_y - point_y))));
				// Mirror case: from 12 or 0, just right of twelve o'clock, entering the left half
				// steps back to 11 or 23.
				if(hour == 12){
					hour = 11;
				}else if(hour == 0){
					hour = 23;
				}else if(hour >= 12){
					hour = ((int)(hourangle / 30 + 12));
				}else{
					hour = (int)(hourangle / 30);
				}
				}else if(touch_y < point_y){
					// On the vertical line above the center, an hour on either side of twelve
					// o'clock snaps to the twelve of its half of the day.
					if(hour == 23 || hour == 1)	hour = 0;
					if(hour == 11 || hour == 13){
						hour = 12;
					} 
				}
			}
			// Kept for each move, so the next move can detect a crossing of twelve o'clock; a
			// down event starts it at the touch position.
			old_touch_x = touch_x;
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
				break;
		}
		// Returning true claims the gesture, so the later move and up events of the same touch
		// also reach this view.
		invalidate();
		return true;
	}

	public void settimechangelistener(TimeChangeListener timechangelistener){
		mytimechangelistener = timechangelistener;
	}
}
