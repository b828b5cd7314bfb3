/*
 * Draws a time picker: an inner hour ring and an outer minute ring, each a faint full circle under
 * an arc swept from 12 o'clock, with the time shown as HH:mm text in the centre. setdata must run
 * before the view draws or takes touches, since it sets the centre and radii and builds the four
 * rings and the text paint that onDraw and onTouchEvent read. ACTION_DOWN picks a mode from the
 * distance to the centre. Each later move turns the angle of the touch into hour or minute, then
 * the arcs and colours are recomputed and the view redraws. Every draw reports the current time to
 * the listener, and a quick double tap in the centre asks it to show a dialog.
 */
package com.zentarel.alarm.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyTimeView extends View implements ValueAnimator.AnimatorUpdateListener{
	
	private AssetManager asm;
	private Context mycontext;
	private Typeface tf ;
	private ArrayList<BottomRing> bottomringlist;
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.getDefault());
	/**
	 * 1 drags the minute ring, 2 drags the hour ring and 3 is a centre tap; set on ACTION_DOWN and
	 * read on ACTION_MOVE.
	 */
	private int TOUCHMODE = 1;
	/**
	 * statehour and statemin keep the time given to setdata, and the start-up arcs are built from
	 * them.
	 */
	private int hour,minute,statehour,statemin;
	private long touchtime = 0 ;
	private float hour_radius , minute_radius , point_x , point_y ,height,width;
	private float hourangle,minuteangle , touch_x ,touch_y , old_touch_x,toruswidth;
	private TimePaint timepaint;
	private TimeChangeListener mytimechangelistener;
	
	private boolean touchable = true;
	
	
	/**
	 * When false, ACTION_DOWN and ACTION_MOVE return at once, leaving time, arcs and colours as
	 * they are.
	 */
	public void settouched(boolean touched){
		this.touchable = touched;
	}
	
	/**
	 * Only the font is loaded here; rings and sizes wait for setdata.
	 */
	public MyTimeView(Context context) {
		super(context);
		this.mycontext = context;
		asm = mycontext.getAssets();
		tf = Typeface.createFromAsset(asm, "fonts/RobotoCondensed-Regular.ttf");
	}
	
	/**
	 * Radii come from the smaller side: width 600 and height 800 give hour_radius 170,
	 * minute_radius 230 and toruswidth 20. An action of 0 runs the fade-in animation; any other
	 * value sets the final alphas at once.
	 */
	public void setdata(int mhour,int mminute,float mheight ,float mwidth , int action){
		hour = mhour;
		minute = mminute;
		height = mheight;
		width = mwidth;
		point_x = mwidth/2;
		point_y = mheight/2;
		if(mheight>=mwidth){
			hour_radius=17*mwidth/60;
			minute_radius=23*mwidth/60;
			toruswidth = mwidth/30;
		}
		else{
			hour_radius=17*mheight/60;
			minute_radius=23*mheight/60;
			toruswidth = mheight/30;
		}
		statehour = hour;
		statemin = minute;
		
		// Indices matter: 0 is the hour background, 1 the minute background, 2 the hour arc and 3
		// the minute arc, and onDraw, initanimation and onTouchEvent use these indices.
		bottomringlist = new ArrayList<MyTimeView.BottomRing>();

		// The rings are made after toruswidth is set, because the BottomRing constructor reads it
		// for the stroke width.
		BottomRing bottomhourring = new BottomRing(point_x-hour_radius,point_y-hour_radius,
				point_x+hour_radius,point_y+hour_radius,360-0);
		BottomRing bottomminutering = new BottomRing(point_x-minute_radius,point_y-minute_radius,
				point_x+minute_radius,point_y+minute_radius,360-0);
		BottomRing tophourring = new BottomRing(point_x-hour_radius,point_y-hour_radius,
				point_x+hour_radius,point_y+hour_radius,360-0);
		BottomRing topminutering = new BottomRing(point_x-minute_radius,point_y-minute_radius,
				point_x+minute_radius,point_y+minute_radius,360-0);
		
		// TimePaint reads width and tf, so it has to be built after width is set above.
		timepaint=new TimePaint();
		
		// These colours have no alpha byte, so the paints stay transparent until setAlpha below or
		// the animators give them an alpha.
		bottomminutering.setColor(0xffffff); 
		if(hour>=12) 
			bottomhourring.setColor(0x414345);
		else
			bottomhourring.setColor(0xffffff);
		if(hour>=12) tophourring.setColor(0x414345);
		else 
		tophourring.setColor(0x414345);
		topminutering.setColor(0x414345); 

		bottomringlist.add(bottomhourring);
		bottomringlist.add(bottomminutering);
		bottomringlist.add(tophourring);
		bottomringlist.add(topminutering);
		if(action==0){
			initanimation();
		}
		else{
			bottomminutering.setAlpha(0xff*25/100); 
			if(hour>=12) bottomhourring.setAlpha(0xff*48/100);
			else bottomhourring.setAlpha(0xff*25/100);
			if(hour>=12) tophourring.setAlpha(0xff*80/100);
			else tophourring.setAlpha(0xff*48/100);
			// 30 degrees per hour plus half a degree per minute, wrapped to a circle: 14:30 gives
			// 420 + 15 = 435, which is 75.
			tophourring.setAngle((float)(statehour*30+statemin*0.5)%360);
			// 6 degrees per minute, so 30 minutes gives 180.
			topminutering.setAngle(statemin*6);
			topminutering.setAlpha(0xff*48/100);
			timepaint.setAlpha(0xff*80/100);
			this.invalidate();
		}
	}
	/**
	 * All rings start at alpha 0. After 900 ms the backgrounds fade in over 500 ms, and the arcs
	 * fade in and sweep from 0 to their angle over 800 ms. The text fades in over 900 ms after 300
	 * ms. ObjectAnimator drives the setAlpha and setAngle methods of the ring and text objects,
	 * and each frame triggers onAnimationUpdate.
	 */
	private void initanimation(){
		for(int i=0;i<4;i++)
			bottomringlist.get(i).setAlpha(0);
		ObjectAnimator bhanimation;
		if(hour>=12){
			// Integer maths: 0xFF*48/100 is 122, 25% is 63 and 80% is 204.
			bhanimation = ObjectAnimator.ofInt(bottomringlist.get(0), "alpha", 0,0xFF*48/100).setDuration(500);
		}
		else{
			bhanimation = ObjectAnimator.ofInt(bottomringlist.get(0), "alpha", 0,0xFF*25/100).setDuration(500);
		}
		
		ObjectAnimator bmanimation = ObjectAnimator.ofInt(bottomringlist.get(1), "alpha", 0,0xFF*25/100).setDuration(500);
		
		
		PropertyValuesHolder thalpha;
		if(hour>=12) thalpha = PropertyValuesHolder.ofInt("alpha", 0, 0xFF*80/100);
		else thalpha=PropertyValuesHolder.ofInt("alpha", 0, 0xFF*48/100);
		PropertyValuesHolder thangle = PropertyValuesHolder.ofFloat("angle", 0,(float)(statehour*30+statemin*0.5)%360);
		ObjectAnimator thanimation = ObjectAnimator.ofPropertyValuesHolder(bottomringlist.get(2), thalpha,thangle).
		setDuration(800);

		
		
		PropertyValuesHolder tmalpha = PropertyValuesHolder.ofInt("alpha", 0, 0xFF*48/100);
		PropertyValuesHolder tmangle = PropertyValuesHolder.ofFloat("angle", 0,statemin*6);
		ObjectAnimator tmanimation = ObjectAnimator.ofPropertyValuesHolder(bottomringlist.get(3), tmalpha,tmangle).
		setDuration(800);
		
		ObjectAnimator tpanimation = ObjectAnimator.ofInt(timepaint, "alpha", 0, 0xFF*80/100).setDuration(900);
		
		thanimation.addUpdateListener(this);
		tmanimation.addUpdateListener(this);
		tpanimation.addUpdateListener(this);
		bmanimation.addUpdateListener(this);
		bhanimation.addUpdateListener(this);

		tmanimation.setStartDelay(900);
		thanimation.setStartDelay(900);
		bmanimation.setStartDelay(900);
		bhanimation.setStartDelay(900);
		tpanimation.setStartDelay(300);
		
		tmanimation.start();
		tpanimation.start();
		bmanimation.start();
		bhanimation.start();
		thanimation.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Arcs start at -90 degrees, which is 12 o'clock, and sweep clockwise; the backgrounds
		// always draw a full circle.
		canvas.drawArc(bottomringlist.get(0).getrectf(), -90, 360,false,bottomringlist.get(0).getPaint());
		canvas.drawArc(bottomringlist.get(1).getrectf(), -90,360,false,bottomringlist.get(1).getPaint());
		canvas.drawArc(bottomringlist.get(2).getrectf(), -90,bottomringlist.get(2).getAngle(),false,bottomringlist.get(2).getPaint());
		canvas.drawArc(bottomringlist.get(3).getrectf(), -90,bottomringlist.get(3).getAngle(),false,bottomringlist.get(3).getPaint());
		
		// The text comes after the arcs because drawtimetext translates the canvas.
		drawtimetext(canvas);
		if(mytimechangelistener!=null)
			mytimechangelistener.settime(this.hour,this.minute);
	}
	
	/**
	 * Formats hour and minute as HH:mm and lays the text out centred across the view width. It
	 * then shifts it down by height/2 less width/16, half the text size of width/8, so the line
	 * sits near the vertical middle.
	 */
	private void drawtimetext(Canvas canvas){
		Date currentd=new Date();
		Calendar currenttime=Calendar.getInstance();
		currenttime.set(Calendar.HOUR_OF_DAY, hour);
		currenttime.set(Calendar.MINUTE, minute);
		currentd=currenttime.getTime();
		StaticLayout mylayout = new StaticLayout( df.format(currentd), timepaint.getPaint() ,(int)width,  
		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		canvas.translate(0,height/2-width/16);
		mylayout.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touch_x = event.getX();
		touch_y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(touchable==false) return true;
			// With minute_radius 230 and toruswidth 20, a touch 190 or more from the centre drags
			// minutes. With hour_radius 170, a touch from 130 up to 190 drags hours, and anything
			// closer is a centre tap.
			if((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y)>=(minute_radius-toruswidth*2)*(minute_radius-toruswidth*2)){
				
				// The previous x is kept so ACTION_MOVE can tell when the finger crosses 12
				// o'clock.
				old_touch_x = touch_x;
				TOUCHMODE =1;
				if(touch_x>=point_x){
					// acos of the upward part over the distance gives 0 to 180 degrees from 12
					// o'clock; the left half uses 360 minus it. A touch straight right of centre
					// gives 90 degrees, so minute 15.
					minuteangle = (float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					minute=(int)(minuteangle/6);
				}
				else {
					minuteangle = 360-(float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					minute=(int)(minuteangle/6);
				}
				
			}
			else if((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y)>=(hour_radius-toruswidth*2)*(hour_radius-toruswidth*2)){
				TOUCHMODE =2;
				if(touch_x>=point_x){
					hourangle = (float) Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					// A value of 12 or above keeps the hour in the afternoon half, so 90 degrees
					// gives 15.
					if(hour>=12){
						hour = (int)((hourangle)/30+12)%24;
					}
					else {
						hour=(int)(hourangle/30);
					}
				}
				else{
					hourangle = 360-(float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					if(hour>=12){
						hour= (int)(hourangle/30+12)%24;
					}
					else 
						{
						hour=(int)(hourangle/30);
						}
				}
			}
			else {

				TOUCHMODE =3;
				// A touchtime of 0 marks the first centre tap. A later centre tap within 300 ms of
				// the one before counts as a double tap, and every centre tap restarts the timer.
				if(touchtime==0){
					touchtime = System.currentTimeMillis();
				}
				else{
					if(System.currentTimeMillis()-touchtime<=300){
						//pop up dialog;
						if(mytimechangelistener!=null){
							mytimechangelistener.showtimechoicedialog();
						}
					}
				}
				touchtime = System.currentTimeMillis();
			}
				break;
		case MotionEvent.ACTION_MOVE:
			if(touchable==false) return true;
			if(TOUCHMODE==1){
				if(touch_x>point_x){
					minuteangle = (float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					minute=(int)(minuteangle/6);
					// Going from the left half into the right half above the centre means the hand
					// passed 12 clockwise, so minute resets and hour moves on, 23 becoming 0.
					if(old_touch_x<=point_x&&touch_y<point_y) {
						minute=0; hour=(hour+1)%24; 
					}
				}
				else if(touch_x<point_x){
					minuteangle = 360-(float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					minute=(int)(minuteangle/6);
					if(old_touch_x>point_x&&touch_y<point_y) {
						// Adding 24 before the modulo keeps the result non-negative, so going back
						// from 0 gives 23.
						minute=0; hour=(hour+24-1)%24;
					}
				}
				else{
					// A touch exactly on the vertical centre line gives no angle, so only a
					// crossing above the centre is handled.
					if(old_touch_x>point_x&&touch_y<point_y) 
					{
						minute=0; hour=(hour+24-1)%24;
					}
					if(old_touch_x<=point_x&&touch_y<point_y) 
					{
						minute=0; hour=(hour+1)%24;
					}
				}
			}
			else if(TOUCHMODE==2){
				if(touch_x>point_x){
					hourangle = (float) Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					// An hour of 11 or 23 on the right half is taken as passing 12 o'clock,
					// switching the half of the day: 11 becomes 12 and 23 becomes 0. Later moves
					// then work from the angle.
					if(hour==11) hour=12;
					else if(hour==23) hour=0;
					else if(hour>=12){
						// The right half gives angles 0 to 180, so hours 12 to 18: 45 degrees
						// gives 13.
						hour=(int)((hourangle)/30+12);
					}
					else {hour=(int)(hourangle/30);}
				}
				else if(touch_x<point_x){
					hourangle = 360-(float)Math.toDegrees(Math.acos((point_y-touch_y)/Math.sqrt((touch_x-point_x)*(touch_x-point_x)+(touch_y-point_y)*(touch_y-point_y))));
					if(hour==12) hour=11;
					else if(hour==0) hour=23;
					else if(hour>=12){
						hour=(int)(hourangle/30+12);
					}
					else hour=(int)(hourangle/30);
				}
				else{
					// On the vertical line above the centre, hours next to 12 o'clock snap to it:
					// 23 or 1 become 0, and 11 or 13 become 12.
					if(touch_y<point_y){
						if(hour==23||hour==1)
						hour=0;
						if(hour==11||hour==13)
						hour=12;
					}
				}
			}
			old_touch_x=touch_x;
			break;
		}
		// Runs for every event that did not return early, including ACTION_UP, so the arcs always
		// follow the hour and minute.
		bottomringlist.get(2).setAngle((float)(hour*30+minute*0.5)%360);
		bottomringlist.get(3).setAngle(minute*6);
		if(hour>=12) {
			// These colours carry their own alpha bytes (0x7d is 125, 0xcc is 204, 0x3f is 63),
			// replacing what setdata set on the paint without changing the ring's alpha field.
			bottomringlist.get(0).setColor(0x7d414345);
			bottomringlist.get(2).setColor(0xcc414345);
		}
		else {
			bottomringlist.get(0).setColor(0x3fffffff);
			bottomringlist.get(2).setColor(0x7d414345);
		}
		this.invalidate();
		
		return true;
	}

	/**
	 * One ring: its bounding box, a stroke paint as wide as toruswidth when it was built, and a
	 * sweep angle. Its alpha and angle getters and setters are the properties the animators
	 * change.
	 */
	public class BottomRing{
		private Paint paint;
		private RectF rectf;
		private float angle = 360;
		public BottomRing(float topleft_x,float topleft_y,float bottomright_x,float bottomright_y,float angle){
			rectf = new RectF(topleft_x,topleft_y, bottomright_x, bottomright_y);
			this.angle = angle;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(toruswidth);
			paint.setAlpha(0);
		}
		public Paint getPaint(){
			return paint;
		}
		public RectF getrectf(){
			return rectf;
		}
		
		/**
		 * Follows only setAlpha; setColor changes the paint's alpha without updating this.
		 */
		private int alpha = 0 ;
		public void setColor(int color){
			paint.setColor(color);
		}
		public void setAlpha(int alpha){
			paint.setAlpha(alpha);
			this.alpha = alpha;
		}
		public int getAlpha(){
			return this.alpha;
		}
		public void setAngle(float angle){
			this.angle=angle;
		}
		public float getAngle(){
			return this.angle;
		}
	}
	
	
	/**
	 * Text paint for the time, with the asset font and a size of width/8 taken when it is built.
	 */
	public class TimePaint{
		private int alpha = 0;
		TextPaint textPaint;
		private TimePaint(){
			Paint paint = new Paint();
			paint	.setAntiAlias(true);
			paint	.setTypeface(tf);
			paint	.setColor(0x414345); 
			paint	.setStyle(Paint.Style.FILL);
			paint	.setTextSize(width/8);
			textPaint=new TextPaint(paint);
			textPaint.setAlpha(0);
		}
		public void setAlpha(int alpha){
			textPaint.setAlpha(alpha);
			this.alpha = alpha;
		}
		public int getAlpha(){
			return this.alpha;
		}
		public TextPaint getPaint(){
			return this.textPaint;
		}
	}
	
	/**
	 * The listener gets settime on every draw, animation frames included, and showtimechoicedialog
	 * on a centre double tap.
	 */
	public void settimechangelistener(TimeChangeListener timechangelistener){
		this.mytimechangelistener = timechangelistener;
	}
	public interface TimeChangeListener{
		public void settime(int hour,int minute);
		public void showtimechoicedialog();
	}
	
	/**
	 * Changes the numbers and redraws the text; the arcs keep their angles until the next touch
	 * event recomputes them.
	 */
	public void sethm(int hour , int minute ){
		this.hour=hour;
		this.minute= minute;
		this.invalidate();
	}
	public int gethour(){
		return this.hour;
	}
	public int getminute(){
		return this.minute;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.invalidate();
	}
}
