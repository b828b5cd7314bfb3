/*
 * Draws a circular dial split into segments and lets the user choose a segment by touch. flag
 * picks which of three dials is active, and each dial has its own segment count, selected index
 * and last touch angle. Geometry comes from the constructor or setsize. onDraw paints a light full
 * ring, then a dark arc from 12 o'clock over the selected segments, then a centred label for the
 * selection. Touching converts the point to a clockwise angle from the top, then to a segment
 * index. The index goes to the ClockChange listener before a redraw. setdata sets the index from
 * outside instead of from a touch angle.
 */
package com.zentarel.alarm;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

public class MyCountDownView extends View {
	private int clockviewmodel = 0;
	/**
	 * Segments per dial: 12 for dial 0, or 60 when model 1 is used, and 10 for dials 1 and 2.
	 */
	private int[] cellcount = {12,10,10};
	/**
	 * Selected segment index per dial; -1 means nothing is selected and draws an empty arc.
	 */
	private int[] choicenum = {0,4,4};
	/**
	 * Last touch angle in degrees per dial.
	 */
	private float[] nowtimecount = {0,4,4};
	private Context mycontext;
	private String timemessage;
	private Paint paint;
	private int flag=0;
	/**
	 * Ring stroke width.
	 */
	private float biankuang = 20;
	private float outradius;
	private float inradius;
	private float screenheight;
	private float screenwidth;
	private float cellwidth;
	/**
	 * Degrees covered by one segment after the gaps of cellwidth degrees are subtracted.
	 */
	private float add_radius;
	private float angle;
	private double point_x;
	private double point_y;
	private Typeface tf; 
	private AssetManager mgr; 
	SurfaceHolder mSurfaceHolder = null;
	int num = 0 ;
	private String themeflag = "com.zentarel.alarm";
	public MyCountDownView(Context context) {
		super(context);
	}
 
	/**
	 * Leaves the geometry at zero until setsize supplies a size.
	 */
	public MyCountDownView(Context context,int flag) {
		super(context);
		mycontext = context;		
		paint = new Paint();
		this.flag = flag;
		mgr = mycontext.getAssets();
		tf =Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
	}
	public MyCountDownView(Context context,int flag,float width,float height,int clockmodel) {
		super(context);
		mycontext = context;		
		paint = new Paint();
		clockviewmodel = clockmodel;
		// Model 1 gives dial 0 sixty segments and starts it at 60/2-1 = 29.
		if (clockviewmodel == 1){
			cellcount[0] = 60;
			nowtimecount[0] = cellcount[0]/2-1;
			choicenum[0] = (int)nowtimecount[0];
		}
		this.flag = flag;
		screenheight = height;
		screenwidth = width;
		biankuang = width/20;
		point_x = width/2;
		point_y = height/2;
		// The outer radius is two fifths of the shorter side, and the inner radius is one border
		// width less.
		if (screenwidth>screenheight){
			outradius = screenheight*2/5;
			inradius = outradius - biankuang;
		}else{
			outradius = screenwidth*2/5;
			inradius = outradius - biankuang;
		}
		// The arc rectangle is inset by half the border so the stroke, which is centred on it,
		// stays inside the outer radius.
		left = screenwidth/2-outradius+biankuang/2;
		top = screenheight/2-outradius+biankuang/2;
		right = screenwidth/2+outradius-biankuang/2;
		bottom = screenheight/2+outradius-biankuang/2;
		cellwidth = 4;
		if (clockviewmodel == 1&&flag==0){
			cellwidth = 2;
		}
		// Example: 12 segments with 4-degree gaps give (360-48)/12 = 26 degrees; 60 segments with
		// 2-degree gaps give (360-120)/60 = 4.
		add_radius = (360-cellcount[flag]*cellwidth)/cellcount[flag];

		mgr = mycontext.getAssets();
		tf =Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
	}
	
	public void setsize(float width,float height){
		screenheight = height;
		screenwidth = width;
		// The border here is a thirtieth of the width, thinner than the constructor's twentieth.
		biankuang = width/30;
		point_x = width/2;
		point_y = height/2;
		if (screenwidth>screenheight){
			outradius = screenheight*2/5;
			inradius = outradius - biankuang;
		}else{
			outradius = screenwidth*2/5;
			inradius = outradius - biankuang;
		}
		left = screenwidth/2-outradius+biankuang/2;
		top = screenheight/2-outradius+biankuang/2;
		right = screenwidth/2+outradius-biankuang/2;
		bottom = screenheight/2+outradius-biankuang/2;
		cellwidth = 4;
		if (clockviewmodel == 1&&flag==0){
			cellwidth = 2;
		}
		add_radius = (360-cellcount[flag]*cellwidth)/cellcount[flag];
		invalidate();
	}

	float left;
	float top;
	float right;
	float bottom;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		RectF rectf = new RectF(left,top,right,bottom);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Copies the stored angle into angle, which onTouchEvent reuses when a touch lands outside
		// the dial.
		angle = nowtimecount[flag];
		paint.setARGB(0xFF, 0xEE, 0xEE, 0xEE);
		paint.setStrokeWidth(biankuang-2);
			paint.setARGB(0xFF, 0xEE, 0xEE, 0xEE);
		canvas.drawArc(rectf,- 90, 360, false, paint); 
		
			paint.setARGB(200, 0x66, 0x66, 0x66);
		// The sweep equals (n+1)*(add_radius+cellwidth). Example: 12 segments with n=4 give
		// 5*26+16+4 = 150 degrees. With n=-1 the sweep is 0.
		canvas.drawArc(rectf,cellwidth/2- 90,(choicenum[flag]+1)*add_radius+(choicenum[flag]*cellwidth)+cellwidth, false, paint); 
		paint.setStyle(Paint.Style.FILL);
			paint.setARGB(0xFF, 0xAA,0xAA, 0xAA);
		paint.setTextSize(inradius/2);
		paint.setStrokeWidth(2);
		// A TextPaint copies the paint when it is built, so it is rebuilt after each paint change.
		TextPaint textP = new TextPaint(paint);
		if (flag==0){
			paint.setTypeface(tf); 

			textP = new TextPaint(paint);
			paint.setTextSize(inradius/6);
			textP = new TextPaint(paint);
			// Converts the selection to minutes. Example: n=4 of 12 gives 5*60/12 = 25. For model
			// 1, n=29 gives 30.
			timemessage = ""+(choicenum[flag]+1)*60/cellcount[0];
			
			int length = timemessage.length();
			timemessage = timemessage+"mins";
			
			Spannable Text = new SpannableString(timemessage);
			// Only the number, measured before the suffix was added, is enlarged to inradius/2;
			// the suffix stays at inradius/6.
			Text.setSpan(new AbsoluteSizeSpan((int)(inradius/2)),0,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        StaticLayout textLayout = new StaticLayout(Text, textP, (int)screenwidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);  
	        // Drops the text to roughly the vertical centre: half the height minus half the large
	        // text size.
	        canvas.translate(0, screenheight/2-inradius/4);
	        canvas.translate(5,4);
	        textLayout.draw(canvas);  
		}else {
			paint.setTypeface(tf); 
			if (flag ==1){
				textP = new TextPaint(paint); 
				// Example: n=4 of 10 gives 50%; n=-1 gives 0%.
				timemessage = (choicenum[flag]+1)*100/cellcount[1]+"%";
				StaticLayout textLayout = new StaticLayout(timemessage, textP, (int)screenwidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
				canvas.translate(0, screenheight/2-inradius/4);

				textLayout.draw(canvas); 
			}else {
				paint.setTextSize(inradius/6);
				textP = new TextPaint(paint);
				// Dial 2 shows one minute per segment, so n=4 shows 5mins.
				timemessage = (choicenum[flag]+1)+"mins";
				
				int length = (""+(choicenum[flag]+1)).length();
				
				Spannable Text = new SpannableString(timemessage);
				Text.setSpan(new AbsoluteSizeSpan((int)(inradius/2)),0,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        StaticLayout textLayout = new StaticLayout(Text, textP, (int)screenwidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);  
		        canvas.translate(0, screenheight/2-inradius/4);
		        textLayout.draw(canvas);  
			}
		}
			}
		 
		
		/**
		 * Compares squared distances, and points on the outer circle count as inside.
		 */
		private boolean isinscope(float x,float y){
			if (((x-point_x)*(x-point_x)+(y-point_y)*(y-point_y))>outradius*outradius){
				return false;
			}
			return true;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = ((int)event.getY());
			// A touch exactly at the centre gives a radius of 0, so the angle becomes NaN and
			// casts to 0.
			double radius = Math.sqrt((x - point_x)*(x - point_x) + (y - point_y)*(y - point_y));
			// 当前的角度
			switch (event.getAction()) {
			// Down, move and up are handled alike; a touch outside the circle keeps the previous
			// angle.
			case MotionEvent.ACTION_DOWN:
				if (isinscope(x,y))
					if (x>point_x){
						// ×元素偏角的几何
						double js = Math.acos((x - point_x)/radius);
						// acos of the vertical offset measures the angle from straight down. On
						// the right the result is 180 minus that, so directly above gives 0 and
						// directly right gives 90. On the left it is 180 plus that, so directly
						// left gives 270. The int cast truncates to whole degrees.
						angle = (int) ((Math.PI - Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}else{
						angle = (int) ((Math.PI + Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}
				break;
			case MotionEvent.ACTION_UP:
				if (isinscope(x,y))
					if (x>point_x){
						// ×元素偏角的几何
						double js = Math.acos((x - point_x)/radius);
						angle = (int) ((Math.PI - Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}else{
						angle = (int) ((Math.PI + Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}
				break;
			case MotionEvent.ACTION_MOVE: 
				if (isinscope(x,y))
					if (x>point_x){
						// ×元素偏角的几何
						double js = Math.acos((x - point_x)/radius);
						angle = (int) ((Math.PI - Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}else{
						angle = (int) ((Math.PI + Math.acos((y - point_y)/radius)) * 180 / Math.PI);
					}
				break;
			}
			// Example: 90 degrees on 12 segments gives 90*12/360 = 3.
			choicenum[flag] = (int) (angle * cellcount[flag]/360);
			if (flag == 1){
				// Dials 1 and 2 treat the 6 degrees on either side of the top as no selection.
				if (angle <=6||angle >=354){
					choicenum[1] = -1;
				}
			}
			if (flag == 2){
				if (angle <=6||angle >=354){
					choicenum[2] = -1;
				}
			}
			nowtimecount[flag] = angle;
			// Called without a null check, so SetClockChangeInterface must come before the first
			// touch.
			myclockchange.changetextview(flag,choicenum[flag]);
			invalidate();
			return true;
		}
		 /**
		  * Returns the last touch angle, not the segment index.
		  */
		 public float getcontent(int flag){
			 return nowtimecount[flag];
		 }
		 
		 /**
		  * Recomputes the segment size with the current cellwidth, which is set only when the size
		  * is set.
		  */
		 public void setflag(int flag){
			 this.flag = flag;
			 add_radius = (360-cellcount[flag]*cellwidth)/cellcount[flag];
			 invalidate();
		 }
		 /**
		  * Maps a value back to a segment index without changing the stored angle.
		  */
		 public void setdata(int flag, int data){
			 if (flag==0){
				if (clockviewmodel == 0){
					// Example: 25 minutes on the 12-segment dial gives 25/5-1 = 4, and model 1
					// gives 30-1 = 29.
					choicenum[flag] = data/5-1;
				}else {
					choicenum[flag] = data-1;
				}
			 }else {
				// Example: 50 gives 4, which dial 1 shows as 50% and dial 2 as 5mins.
				choicenum[flag] = data/10-1; 
			 }
			 invalidate();		
			 if (myclockchange!=null){
				 myclockchange.changetextview(flag,choicenum[flag]);
			 }
		 }
		public void SetClockChangeInterface(ClockChange clockchange){
			this.myclockchange = clockchange;
		}
		private ClockChange myclockchange;
	    public interface ClockChange{
	        void changetextview(int flag,float data);
	    }
}
