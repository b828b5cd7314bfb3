/*
 * Draws a circular nap-length dial. The current turn is an arc whose sweep follows the angle, each
 * extra hour is a full ring drawn further inward with lower alpha, and centred text shows the
 * chosen length. The main constructor works out ring geometry from the view size and a starting
 * minute count, builds the ring list, and starts fade and sweep animators that redraw on every
 * frame. Touch drags and setdata change the shared angle and turn count, rebuild the rings, notify
 * an optional NapClockChange listener, and invalidate.
 */
package com.zentarel.alarm.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyNapView extends View  implements  ValueAnimator.AnimatorUpdateListener {
/**
 * Steps per turn: 12 five-minute steps by default, or 60 one-minute steps when clockmodel is 1.
 */
private int napscale = 12; 
/**
 * Ring band width in pixels; half of it is the gap between rings, and a third or a sixth of it is
 * the stroke width.
 */
private float biankuang=20;
/**
 * x of the previous handled touch, used to detect a drag crossing the top of the dial.
 */
private float oldtouchx=0;
/**
 * Ring count, one more than the whole hours shown; dragging keeps it between 1 and 10.
 */
private int mTurnsnum = 1; 
int num=0;
 private ArrayList<NapTimeValues> naplist ;
 private float screenwidth,screenheight ; //view大小
 private float point_x,point_y ; 
 float left,top,right,bottom;   //第一个圆的边界
 private float  turnsspacing;  //每个圈的间隔
 private float add_radius;
 private float inradius , outradius;
 /**
  * Sweep of the current turn in degrees, clockwise from 12 o'clock.
  */
 private float  angle;
 private Context mycontext;
 private String timemessage;
 private int clockviewmodel=0;
 private SpannableStringBuilder  spannable ; 
 private AbsoluteSizeSpan absolutesizespan;
 private DecimalFormat df;
 private TimePaint timepaint;
 private Typeface tf ; 
 private AssetManager mgr;
 private NapClockChange myclockchange;
 private boolean touchable=true;
 
   public MyNapView(Context context) {
		super(context);
	}  
    public MyNapView(Context context , float x , float y,int clockmodel,int mins) { 
    	 super(context); 
         mycontext=context;  
         clockviewmodel = clockmodel;
         if(clockviewmodel==1){
        	 napscale=60;
         }         
          //默认数据设定    
         screenheight=y; 
         screenwidth=x;     
         // Example: a 720-pixel-wide view gets a band of 24; from 900 up the band stays at 30.
         if(screenwidth<900){
        	 biankuang=screenwidth/30;
         }else{
        	 biankuang=30;
         }
         point_x = x/2;
         point_y = y/2;      
          
         // The radius comes from the shorter side: 9/20 of it below 900, else 405, which equals
         // 900*9/20. With a portrait width of 720, outradius is 324 and inradius is 300.
         if(screenwidth>screenheight){
	         if(screenheight<900){
	        	 outradius= screenheight*9/20;
	         }else{
	        	 outradius=405;
	         }
	         inradius = outradius-biankuang;
         }else{
        	 if(screenwidth<900){
	        	 outradius= screenwidth*9/20;
	         }else{
	        	 outradius=405;
	         }
	         inradius = outradius-biankuang;
         }
         // Bounds sit half a band inside outradius, so point_x-left is outradius-biankuang/2, the
         // outermost ring radius (312 in the 720 example).
         left = point_x-outradius + biankuang/2; 
         top = point_y-outradius + biankuang /2; 
         right = point_x + outradius - biankuang/2; 
         bottom = point_y + outradius -biankuang /2;
                      
          turnsspacing = biankuang / 2;
          // Example: mins=75 gives 2 rings and an angle of 90.
          mTurnsnum = mins/60+1;
          angle = (mins%60)*6; 
          naplist= new ArrayList<NapTimeValues>(); ;
          for ( int i=0 ; i< mTurnsnum ;i++){
			   if( i == 0){   
				    // Ring 0 is the partial arc. From 300 degrees on, its radius shrinks by up to
				    // one spacing and its stroke thins from biankuang/3 to biankuang/6. With band
				    // 24 at 330 degrees, that gives radius 306 and stroke 6; at 360 it reaches
				    // ring 1's plain size of 300 and 4.
				    NapTimeValues napvalues =  new NapTimeValues(point_x,point_y,(angle>=300)?point_x-left-((angle-300)/60)*turnsspacing:
				    		point_x-left,angle,0,(angle>=300)?biankuang/3-(((angle-300))*(biankuang/6))/60:biankuang/3,0,-12500155);
					naplist.add(napvalues);
				} else{				
					// Completed turns are full circles one spacing further inward per index,
					// shifted by the same amount after 300 degrees.
					NapTimeValues napvalues = new NapTimeValues(point_x,point_y,
							(angle>=300)?point_x-turnsspacing*i-left-(((angle-300))/60)*turnsspacing:
							point_x-left-turnsspacing*i,
							360, 0,
							biankuang/6,i,-12500155);
					naplist.add(napvalues);
				}
			} 
            // Integer division, so the step is exactly 30 or 6 degrees.
            add_radius = 360/napscale;  
           //字体
            mgr =  mycontext.getAssets();
            tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
             //文字设置大小
            spannable = new SpannableStringBuilder();  
			// Sizes only the digits, at half the inner radius; the rest of the text uses the
			// paint's inradius/6.
			absolutesizespan = new AbsoluteSizeSpan((int)(inradius/2)); 
			
			df  = new DecimalFormat();
			df.applyPattern("00");
			// TimePaint reads tf and inradius when built, so it must follow them; initanim uses
			// timepaint and naplist, so it runs last.
			timepaint= new TimePaint();

		  initanim();              
     }
    /**
     * Loads only the typeface; no geometry or ring list is set up.
     */
    public MyNapView(Context context,int abc ) {
    	super(context);
    	 mycontext=context;
    	 mgr =  mycontext.getAssets();
         tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
	}  
    private void initanim(){    
     // ObjectAnimator calls TimePaint.setAlpha by name, fading the text in after 300 ms.
     ObjectAnimator timeanim = ObjectAnimator.ofInt(timepaint, "alpha", 0,200).setDuration(900); 
     timeanim.setStartDelay(300);
     timeanim.addUpdateListener(this);
     timeanim.start(); 
 	for ( int i=0 ; i< mTurnsnum ;i++){
			if(i == 0){
			PropertyValuesHolder alphaanim =  PropertyValuesHolder.ofInt("alpha", 0,200);
			// Ring 0 fades in and sweeps from 0 to its target angle, starting after the text fade
			// has run 600 ms.
			PropertyValuesHolder angleanim =  PropertyValuesHolder.ofFloat("angle", 0,naplist.get(i).getAngle());
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(naplist.get(i),alphaanim,angleanim).setDuration(1000);
			animator.addUpdateListener(this);
			AnimatorSet animw = new AnimatorSet() ;
			animw.play(animator);
			animw.setStartDelay(900);
			animw.start();
				
			} else { 
			// Ring i fades to 200-20i (never below 0) and grows from radius 1. Each ring starts
			// 100 ms later and runs 100 ms shorter.
			PropertyValuesHolder alphaanim =  PropertyValuesHolder.ofInt("alpha", 0,(200-i*20)>=0?(200-i*20):0); 
			PropertyValuesHolder radiusanim = PropertyValuesHolder.ofFloat("radius", 1,naplist.get(i).getRadius());  
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(naplist.get(i),alphaanim,radiusanim).setDuration(1000-i*100);
			animator.addUpdateListener(this);
			AnimatorSet animbp = new AnimatorSet() ;
			animbp.setStartDelay(900+i*100);
			animbp.play(animator);
			animbp.start(); 
				 
			}		 
	} 		
	} 
 
	@SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas); 

        // Canvas angles start at 3 o'clock, so -90 starts the arc at the top.
        for ( int i=0 ; i< mTurnsnum ;i++){ 
					if( i == 0){  
						canvas.drawArc(naplist.get(i).getRectf(),-90,naplist.get(i).getAngle(), false,naplist.get(i).getPaint()); 
					}else{ 
						canvas.drawArc(naplist.get(i).getRectf(),-90,360,false,naplist.get(i).getPaint());
					}					
		}  
		
		if(spannable!=null)
		spannable.clear();
 
		// Example with the default scale: angle 90 gives 90/30=3, times 5, so the text reads
		// "15mins"; in model 1 the same angle reads 15 one-minute steps.
		if(mTurnsnum ==1){ 
			if(clockviewmodel==1) 
			timemessage = ""+df.format((int)(angle/add_radius));
			else
			timemessage = ""+df.format((int)(angle/add_radius)*5) ; 
			int length = timemessage.length();
			timemessage+="mins";
			spannable.append(timemessage);
			try {
			// The size span covers only the digit characters; any exception is swallowed and the
			// text is drawn at the paint size.
			spannable.setSpan(absolutesizespan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			} catch (Exception e)
			{
			}
			StaticLayout layout = new StaticLayout(spannable,timepaint.getPaint(),(int)screenwidth, 
					Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
			// Puts the top of the text block a quarter of the inner radius above the vertical
			// centre, then nudges it 5 right and 4 down.
			canvas.translate(0, screenheight/2-inradius/4);
			canvas.translate(5, 4);
			  layout.draw(canvas);
		}else{ 
			if(clockviewmodel==1) 
			timemessage = (mTurnsnum-1)+"h"+df.format((int)(angle/add_radius))+"mins";
			else
			timemessage = (mTurnsnum-1)+"h"+df.format((int)(angle/add_radius)*5)+"mins" ; 
			 
			spannable.append(timemessage);
			try {
			// Indices fit a one-digit hour text such as "1h15mins": 0..1 is the hour at inradius/3
			// and 2..4 is the minutes at inradius/2.
			AbsoluteSizeSpan minutesizespan = new AbsoluteSizeSpan((int)(inradius/2) );
			spannable.setSpan(minutesizespan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			AbsoluteSizeSpan hoursizespan = new AbsoluteSizeSpan((int)(inradius/3) );
			spannable.setSpan(hoursizespan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		
		} catch (Exception e)
			{
			}
			StaticLayout layout = new StaticLayout(spannable,timepaint.getPaint(),(int)screenwidth, 
					Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
			canvas.translate(0, screenheight/2-inradius/4);
			canvas.translate(5, 4);
			  layout.draw(canvas);
		} 
		
	
	}  
      
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean flag=  true; 
    	float x = event.getX();
		// y is truncated to a whole pixel before use.
		float y = (int) event.getY();    		 				
 		double touch_distance = Math.sqrt((x - point_x)*(x-point_x)+(y - point_y)*(y - point_y));   
 		
		switch (event.getAction()) {
			// DOWN returns true when touchable is false. When touchable, it sets the angle only
			// inside the scope circle and then falls through to the common update below.
			case MotionEvent.ACTION_DOWN :     if(touchable){
			                                 if(isinscope(x,y)){
			                                 if(x > point_x){
			                                 // Clockwise from 12 o'clock. On the right half, acos
			                                 // of the upward offset gives 0 to 180; otherwise acos
			                                 // of the downward offset plus 180 gives 180 to 360.
			                                 // Directly right is 90, and directly left is 270.
			                                 angle = (int) Math.toDegrees(Math.acos((point_y-y)/touch_distance)); 
			                                 }else{    
		         	                         angle =  (int) Math.toDegrees(Math.acos(((y - point_y)/touch_distance)))+180;  
		         	                         }
			                                 }	
			                                 }else												
												return flag;
												break; 
			// UP returns false when touchable and true otherwise, skipping the redraw below.
			case MotionEvent.ACTION_UP :     if(touchable)
												flag = false;
												return flag;
			case MotionEvent.ACTION_MOVE :   
											 if(touchable){
			                                 if(isinscope(x,y)){ 
			                                 if(x > point_x){
			                                 angle = (int) Math.toDegrees(Math.acos((point_y-y)/touch_distance)); 
			                                 }else{    
		         	                         angle =  (int) Math.toDegrees(Math.acos(((y - point_y)/touch_distance)))+180;  
		         	                         }  
		         	                         // crossing the top clockwise adds a turn, at most 10
		         	                         if(y<point_y && x>=point_x && oldtouchx<point_x){
		         	                         	// At 10 rings the handler returns true before
		         	                         	// rebuilding, updating oldtouchx, notifying, or
		         	                         	// redrawing.
		         	                         	if(mTurnsnum == 10){	
		         	                         		return flag;
		         	                         	}else{
		         	                        		 mTurnsnum++;     
		         	                              }		            
		         	                         }
		         	                         // crossing the top counter-clockwise removes a turn
		         	                         if(y<point_y && x<=point_x && oldtouchx>point_x){
		         	                         	if(mTurnsnum>1){	
		         	                        		mTurnsnum--;  
		         	                              }else{
		         	                            	 // At one ring it returns false, also skipping the
		         	                            	 // rebuild and redraw.
		         	                            	 return false;
		         	                            	
		         	                              }    		            
		         	                         }		
		         	                         }		                                 
											}else{
												return flag;
											}   
				                         
					                     
					                     
											
				   // MOVE has no break and falls into default, so both reach the rebuild below.
				   default :     break;
												  
										}	
				initdata();
				oldtouchx=x;
				if(myclockchange!=null){
		    	// Reports the ring count and the current step index, angle/add_radius truncated.
		    	myclockchange.changetextview(mTurnsnum,((int)(angle/add_radius)));
		    	}
				invalidate();	

		return flag;
	} 
    
    public void settouchable(boolean key)
	    {
	    	touchable=key;
	    	
	    }
    
    private void initdata()
    {

         // Same geometry as the constructor, but alpha is set directly (200, then 20 less per
         // ring) without animation, and the ring list is replaced.
         naplist = new ArrayList<NapTimeValues>();
          for ( int i=0 ; i< mTurnsnum ;i++){
			   if( i == 0){ 
				    NapTimeValues napvalues =  new NapTimeValues(point_x,point_y,(angle>=300)?point_x-left-((angle-300)/60)*turnsspacing:
				    		point_x-left,angle,200,(angle>=300)?biankuang/3-(((angle-300))*(biankuang/6))/60:biankuang/3,0,-12500155);
					naplist.add(napvalues);
				} else{				
					NapTimeValues napvalues = new NapTimeValues(point_x,point_y,
							(angle>=300)?point_x-turnsspacing*i-left-((angle-300)/60)*turnsspacing:
							point_x-left-turnsspacing*i,
							360, (200-i*20)>=0?(200-i*20):0,
							biankuang/6,i,-12500155);
					naplist.add(napvalues) ;
				}
			}
     
    }
public void setdata(int step){
	// Example with the default scale: step 14 gives 420, wrapped to 60. The ring count is
	// unchanged, and the listener gets the unwrapped step.
	angle =  add_radius*step;
	angle %= 360;
	initdata();
	if(myclockchange!=null)
	myclockchange.changetextview(mTurnsnum, step);
	invalidate();
}
  
private boolean isinscope(float x , float y){   	
	// Accepts touches up to 1.5 times outradius from the centre, compared squared to avoid a
	// square root.
	if((x - point_x)*(x-point_x)+(y - point_y)*(y - point_y) > (outradius*1.5)*(outradius*1.5))
    {
		return false;
	}
	return true;
	}
 
   public interface NapClockChange{
   
   	/**
   	 * Receives the ring count and step index after each touch update or setdata.
   	 */
   	public  void changetextview(int turns,float step);
   }
   public void SetNapClockChangeInterface(NapClockChange clockchange){
		myclockchange = clockchange;
	} 
    /**
     * One ring: centre, radius, sweep angle, and a stroke Paint whose alpha the animators drive.
     */
    public class NapTimeValues {
     	 
     	private float point_x,point_y,angle,radius;
     	private RectF rectf;
     	private Paint paint;
     	private int alpha;
     	
     	/**
     	 * The radius comes before the angle in this parameter order; the index i is not stored.
     	 */
     	public NapTimeValues(float x,float y,float radius,float angle,int alpha,float strokewidth,int i,int color){
     		
     		this.point_x=x;
     		this.point_y=y;
     		this.angle = angle;
     		this.radius=radius;
     		rectf=new  RectF(x-radius,y-radius,x+radius,y+radius);
     		paint  =new Paint();
     		paint.setAntiAlias(true); 
     		paint.setColor(color);	 
     		this.alpha=alpha;
     		paint.setAlpha(alpha);	
			paint.setStrokeWidth(strokewidth); 
			paint.setStyle(Paint.Style.STROKE);
     	} 
     	 
     	public Paint getPaint(){ 
     		return paint;
     	}
     	public RectF getRectf(){ 
     		return rectf;
     	}
     	public void setRadius(float radius){    
     		this.radius=radius;
     		// Keeps the drawing rect in step with the radius so the radius animator changes what
     		// onDraw draws.
     		rectf.set(point_x-radius, point_y-radius, point_x+radius, point_y+radius);
     	}
     	public float getRadius(){      
     		return radius;
     	}
       
     	public void setAlpha(int alpha){  
     		this.alpha=alpha; 
     		paint.setAlpha(alpha);	
     	}
     	public int getAlpha(){ 
     		return alpha;
     	}
    	/**
    	 * Only stores the value; onDraw reads it through getAngle on the next frame.
    	 */
    	public void setAngle(float angle){            
     		this.angle=angle;  
     	}
     	public float getAngle(){ 
     		return angle;
     	}
     	public void SetStrokewidth(float strokewidth){ 
     		paint.setStrokeWidth(strokewidth); 
     	} 
     	} 
    /**
     * Text paint wrapper whose alpha the text animator drives.
     */
    public class TimePaint  {
     	TextPaint paint;
     	private int alpha = 0;
     	private TimePaint(){
     		Paint p  =new Paint();
     		p.setAntiAlias(true);    
     		p.setTypeface(tf);	
     		p.setColor(0x414345);	    
     		p.setStyle( Paint.Style.FILL);
     		// Base text size for "mins" and the "h"; spans enlarge the digits.
     		p.setTextSize(inradius/6);
     		paint = new TextPaint(p);
     		paint.setAlpha(0);  
     	}  
     	 
     	public void setAlpha(int alpha){   
     		paint.setAlpha(alpha);
     		this.alpha=alpha;	
     	}
     	public int getAlpha(){ 
     		return alpha;
     	}
     	public TextPaint getPaint(){ 
     		return paint;
     	} 
     } 
@Override
public void onAnimationUpdate(ValueAnimator animation) { 
	// Every animator frame schedules a redraw, so property changes on the ring and text objects
	// show up.
	invalidate();
}
}
