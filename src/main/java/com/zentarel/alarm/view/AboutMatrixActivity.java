/*
 * Runs a full-screen about screen whose animation a background thread draws on a SurfaceView:
 * falling columns of random characters around a pulsing title. Ten taps in the central 200-pixel
 * square replace it with a typed-out prompt and a twelve-key on-screen keypad. Entering the fixed
 * digit string and then the enter key types out a confirmation. Two seconds after that finishes,
 * the handler stores a true "aboutkey" flag in shared preferences and closes the activity. Touch
 * handling and the draw thread share the view's flag fields, and drawing stops once the surface is
 * destroyed.
 */
package com.zentarel.alarm.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AboutMatrixActivity extends Activity{
	private int screenwidth, screenheight;
	SharedPreferences settings;
	/**
	 * Runs on the main thread. The only message it receives is the delayed one sent from
	 * drawinput, and it relies on onCreate having already assigned settings.
	 */
	private Handler handlr = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				 SharedPreferences.Editor editor = settings.edit(); 
				 editor.putBoolean("aboutkey", true); // value to store 
				 // commit writes synchronously, so the flag is stored before finish runs.
				 editor.commit();
				AboutMatrixActivity.this.finish();
				
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		initscreensize();
		// The screen is measured first because the view sizes its columns and keypad from these
		// pixel values.
		AboutMatrixView aboutmatrixview = new AboutMatrixView(this,screenheight,screenwidth);
		setContentView(aboutmatrixview);
		settings = this.getSharedPreferences("MyPrefsFile", MODE_MULTI_PROCESS); 
	}
	private void initscreensize(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		screenheight = metric.heightPixels;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	private class AboutMatrixView extends SurfaceView implements SurfaceHolder.Callback{
		private SurfaceHolder surfaceholder;
		/**
		 * Set by the surface callbacks, it controls both the draw loop and whether DrawMatrix
		 * paints anything.
		 */
		private boolean isdraw = true;
		private Paint paint,textpaint;
		private int alarmonealpha = 0;
		private int alphawidth = 3;
		/**
		 * Frame counters that cycle 0..19 and 0..29; they pace the typing and blink the cursor.
		 */
		private int inputflagkey = 0, messageflagkey=0;
		private String message = "",inputmessage="";
		int firstmessagenum;
		char[] firstmessagechar;
		private String firstmessage = "Input code to remove ad";
		private String removeaddone = "Ad removed!";
		private char[] removeads;
		private String addone = "";
		private int adnum;
		private int adlenght = 0;
		boolean inputads = false;
		private int mwidth, mheight;
		private List<MatrixData> matrixlist;
		private int[] showrows;
		private final int rownum = 25;
		private int rowwidth;
		int fristmessageflag = 0;
		String[] keyboardchar={"1","2","3","4","5","6","7","8","9","c","0","↵"};;
		private char[] martrixchart;
		boolean isinputing=false;
		private int actiontime = 0;

		/**
		 * No initial delay and a 10 ms buzz, played once because vibrate is called with repeat -1.
		 */
		private long[] delaypattern = { 0, 10, 0, 0 }; 
		private boolean couldinput = false;
		private Vibrator vibrator;

		private TextPaint messagepaint;

		public AboutMatrixView(Context context) {
			super(context);
		}

		public AboutMatrixView(Context context, int screenheight, int screenwidth) {
			super(context);
			 vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			mheight = AboutMatrixActivity.this.screenheight;
			mwidth = screenwidth;
			surfaceholder = getHolder();
			surfaceholder.addCallback(this);
			firstmessagenum = firstmessage.length();
			firstmessagechar = firstmessage.toCharArray();
			removeads = removeaddone.toCharArray();
			adnum = removeaddone.length();
			messagepaint = new TextPaint();
			initmatrixdata();
			initflagdata();
		}

		private void initmatrixdata() {
			paint = new Paint();
			textpaint = new Paint();
			// Each of the 25 columns is one rowwidth wide, and rowwidth is also the text size; a
			// 1080-pixel width gives 43.
			rowwidth = mwidth / rownum;
			martrixchart = ("qwertyuiop[]';lkjhgfdazxcvbnm,./=-`~!@#$%^&*()_+}{" +
					"POIUYTREWADDFGHJKL:\"?><MNBVCXZ").toCharArray();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While the keypad is shown, every press goes to it. Otherwise only presses near
				// the centre count toward unlocking, and only until couldinput is set.
				if(isinputing)
					getinputnum(x,y);
				else{
					if(!couldinput)
					if(x>(mwidth/2-100) && x<(mwidth/2 + 100))
						if(y>(mheight/2-100) && y<(mheight/2+100))
						{
							vibrator.vibrate(delaypattern, -1);
							actiontime++;
							// The tenth counted tap switches DrawMatrix to the input screen.
							if(actiontime>=10){
								couldinput = true;
								actiontime = 0;
							}
						}
				}
				
			break;
			case MotionEvent.ACTION_MOVE:
				if (couldinput) {

				}
				break;
			}
			return true;
		}
		private void getinputnum(int x, int y){
			// The keypad fills the bottom 8/9 of the width in height, with 3 columns of width/3
			// and 4 rows of 2*width/9. Example: at 900x1600 the keypad top is at 800, so a touch
			// at (400,1050) gives column 1 and row (1050+800-1600)/200 = 1.
			int xnum = x/(mwidth/3);
			// touches above the keypad are ignored
			if(y<mheight-(mwidth*8/9)) return;
			int ynum = (y +mwidth*8/9-mheight)/(mwidth*2/9);
			if(xnum<0||ynum<0||xnum*ynum>=12) return;
			// Keys are indexed row by row, so the example above gives index 4, the "5" key. Index
			// 9 ("c") deletes the last digit, and index 11 is enter.
			switch(ynum*3 +xnum){
			case 0:inputmessage+="1";break;
			case 1:inputmessage+="2";break;
			case 2:inputmessage+="3";break;
			case 3:inputmessage+="4";break;
			case 4:inputmessage+="5";break;
			case 5:inputmessage+="6";break;
			case 6:inputmessage+="7";break;
			case 7:inputmessage+="8";break;
			case 8:inputmessage+="9";break;
			case 9:
				int lenght = inputmessage.length();
				if(lenght>0)inputmessage = inputmessage.substring(0, lenght-1);
				break;
			case 10:inputmessage+="0";break;
			case 11:
				// A match ends keypad input and starts typing the confirmation. A line break is
				// appended in both cases.
				if(inputmessage.equals("19900126")){
					isinputing = false;
					inputads = true;
				}
				inputmessage+="\r\n";
				;break;
			}
			// Each accepted press vibrates; presses above the keypad return earlier without
			// vibrating.
			vibrator.vibrate(delaypattern, -1);
		}
		private void initflagdata() {
			matrixlist = new ArrayList<MatrixData>();
			for(int i=0;i<rownum;i++)
				matrixlist.add(new MatrixData(i));
			Random rander = new Random();
			showrows = new int[rownum];
			// Fills showrows with distinct column indices, drawing again whenever the value is
			// already among earlier entries, so the result is a random permutation of 0..24. For i
			// 0 the inner check is empty, so the first draw is kept.
			for(int i=0;i<rownum;i++){
				boolean isnotrepeat = false;
				if(i==0)	showrows[i] = rander.nextInt(rownum);
				int randertemp = rander.nextInt(rownum);
				while(!isnotrepeat){
					for(int j=0;j<i;j++){
						if(randertemp == showrows[j])
							isnotrepeat = true;
					}
					if(!isnotrepeat){
						showrows[i] = randertemp;
						break;
					}
					isnotrepeat = false;
					randertemp = rander.nextInt(rownum);
				}
			}
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			isdraw = true;
			// A new thread is started for each created surface; surfaceDestroyed ends the previous
			// one by clearing isdraw.
			new MatrixDrawThread().start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			isdraw = false;
		}

		private void DrawMatrix(Canvas canvas) {
			if(isdraw){
				canvas.drawRGB(0, 0, 0);
				if(!couldinput){
					paint.setARGB(255, 0, 0, 0);
					// The title alpha rises and falls between 0 and 255 in steps of 3, reversing
					// at each end, so each ramp takes 85 frames.
					if(alarmonealpha>=255){
						alphawidth = -3;
					}
					if(alarmonealpha<=0){
						alphawidth = 3;
					}
					if(alarmonealpha>255)	alarmonealpha = 255;
					if(alarmonealpha<0)		alarmonealpha = 0;
					alarmonealpha += alphawidth;
					textpaint.setARGB(alarmonealpha, 17,104,0);
					textpaint.setTextAlign(Paint.Align.CENTER);
					textpaint.setTextSize(rowwidth*2);
					canvas.drawText("Alarmone",mwidth/2,(screenheight)/2,textpaint);
					paint.setARGB(255, 17,104,0);
					paint.setTextSize(rowwidth);
					messagepaint.setARGB(255, 17,104,0);
					messagepaint.setTextSize(rowwidth);
					// Only the first 15 entries of the permutation are drawn, so 15 of the 25
					// columns show rain.
					for(int i=0;i<rownum-10;i++){
						MatrixData matrixdata = matrixlist.get(showrows[i]);
						int num = matrixdata.getchartnum();
						int x = showrows[i]*rowwidth;
						for(int j=0;j<num;j++){
							if(j==0)			//头颜色
								paint.setARGB(255, 255, 255, 255);
							else
								paint.setARGB(255, 17,104,0);
							// sity moves the character each time it is read, so every drawn frame
							// advances the column by one speed step.
							canvas.drawText(String.valueOf(matrixdata.getchart(j)), x, matrixdata.sity(j), paint);
						}
					}
				}
				else{
					drawinput(canvas);
				}
				
			}
		}
		private void drawinput(Canvas canvas){
			// On frames where messageflagkey is 11..19 (nine of every twenty), one more character
			// of each pending text is appended. The " >" cursor appears while inputflagkey is
			// 16..29.
			messageflagkey=(messageflagkey+1)%20;
			inputflagkey=(inputflagkey+1)%30;
			if(messageflagkey>10&&inputads&&adlenght<adnum){
				addone += removeads[adlenght];
				adlenght++;
				// Once the confirmation is complete, the handler closes the screen two seconds
				// later.
				if(adlenght == adnum)
					handlr.sendEmptyMessageDelayed(1, 2*1000);
			}
			if(messageflagkey>10&&fristmessageflag<firstmessagenum){
				message += firstmessagechar[fristmessageflag];
				fristmessageflag++;
				if(fristmessageflag==firstmessagenum){
					message+="\r\n";
					// When the prompt is fully typed, the keypad appears and starts receiving
					// touches.
					isinputing = true;
				}
			}
			paint.setTextSize(rowwidth*2);
			
			if(isinputing){
				drawkeyboard(canvas);
			}
			paint.setARGB(255, 17,104,0);
			paint.setTextSize(rowwidth);
			
			if(inputflagkey>15){
				// The text wraps at width minus 100 and is offset 50 pixels, leaving a 50-pixel
				// margin. The translate only affects this frame's canvas.
				StaticLayout layout =new StaticLayout(message+inputmessage+addone+" >",messagepaint,mwidth-100,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true); 
				canvas.translate(50,50); 
				  layout.draw(canvas); 
			}
			else{
				StaticLayout layout =new StaticLayout(message+inputmessage+addone,messagepaint,mwidth-100,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true); 
				canvas.translate(50,50); 
				  layout.draw(canvas); 
			}
		}
		private void drawkeyboard(Canvas canvas){
			for(int i=0;i<12;i++){
				// Key centres are at width/6, width/2 and 5*width/6. Baselines start at height
				// minus 7*width/9 and step by 2*width/9, the middle of each row getinputnum uses.
				// For example, key 4 sits at height-5*width/9.
				canvas.drawText(keyboardchar[i], (mwidth/6)*((i%3)*2+1), mheight+(mwidth/9)*((i/3)*2-7), paint);
			}
		}

		/**
		 * One falling column: its characters, their y positions, its speed and its wrap height.
		 */
		private class MatrixData {
			private int maxheight = 0;
			private int speed = 0;
			private int chartnum;
			private char[] chardata;
			private int[] chary;
			private int[] alpha;

			public MatrixData(int row) {
				Random rander = new Random();
				// Wrapping happens at 1.5 screen heights plus up to 999 pixels, so a column stays
				// hidden below the screen for a while before it reappears.
				maxheight = (int) (screenheight*1.5+rander.nextInt(1000));
				// Moves between 15 and 14+height/30 pixels per frame.
				speed = 15+rander.nextInt(screenheight/30);
				Random sityrander = new Random();
				int chartflagnum = martrixchart.length;
				int firstsite = sityrander.nextInt(mheight); // 原始高度随机h
				chartnum = 15+rander.nextInt(30);
				alpha = new int[chartnum];
				chardata = new char[chartnum];
				chary = new int[chartnum];
				for (int i = 0; i < chartnum; i++) {
					alpha[i] = 200;
					chardata[i] = martrixchart[sityrander
							.nextInt(chartflagnum)];
					// Characters stack upward one rowwidth apart from a random start, so the head
					// at index 0 is lowest.
					chary[i] = firstsite - i*rowwidth;
				}
			}

			public int getchartnum() {
				return chartnum;
			}

			public char getchart(int position) {
				return chardata[position];
			}

			public int sity(int position) {
				// Java's % keeps negative values negative, so characters that start above the top
				// fall into view before they wrap.
				chary[position] = (chary[position] + speed) % maxheight;
				return chary[position];
			}
		}

		private class MatrixDrawThread extends Thread {

			@Override
			public void run() {
				// About one frame every 20 ms plus drawing time, until the surface is destroyed.
				while (isdraw) {
					try {
						// Failures while locking or drawing, such as a surface that has already
						// gone, are swallowed, and the loop then checks isdraw again.
						Canvas canvas = surfaceholder.lockCanvas(null);
						DrawMatrix(canvas);
						surfaceholder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
