/*
 * Moves the content block with the finger by calling layout on it directly, using the frame saved
 * on each touch-down as its origin. On release, a Runnable posted every 20 ms either returns the
 * block to that frame or pushes it off screen 70 px per step and then calls AlarmRingDoneListener.
 * onFinishInflate must find the child ids and attach the touch listener before any of this works;
 * it also fades the block in after a one-second offset.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;

/**
 * Alarm ring screen with a draggable content block. Dragging it past the close text closes the
 * alarm and past the delay text delays it; letting go between them slides it back. Two taps within
 * 300 ms also trigger the delay.
 */
public class MyAlarmRingView extends RelativeLayout {

	private LinearLayout contentlayout;
	private int old_left;
	private int old_top;
	private int old_right;
	private int old_bottom;
	private int height;
	private Context mContext;
	/**
	 * Step interval in ms; multiplied by VE_HORIZONTAL it also gives the step size, 20 × 0.7 = 14
	 * px.
	 */
	private static int BACK_DURATION = 20;
	private static float VE_HORIZONTAL = (float) 0.7;
	// 回弹方向标志
	private int runflag = 0;
	// 0向上滑动 1向下滑动
	private int doneflag = 0;
	private TextView delaybtn;
	private TextView closebtn;
	private AlarmRingDoneListener alarmringdonelistener;
	/**
	 * Time of the last counted touch-down, 0 before the first; used for the double-tap check.
	 */
	private long touchtime = 0;
	private TextView timetextview;
	private AssetManager mgr;
	private Typeface tf;

	public MyAlarmRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyAlarmRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyAlarmRingView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is the lower off-screen bound in donerunnable.
		height = getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentlayout = (LinearLayout) findViewById(R.id.alarmringcontentlayout);
		delaybtn = (TextView) findViewById(R.id.alarmringdelaytext);
		closebtn = (TextView) findViewById(R.id.alarmringclosetext);
		timetextview= (TextView) findViewById(R.id.ringtimetextview);
		contentlayout.setOnTouchListener(new MyViewTouchListener());
		Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.alpha_in);
		anim.setStartOffset(1000);
		contentlayout.startAnimation(anim);
		mgr = mContext.getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
		timetextview.setTypeface(tf);
	}

	private class MyViewTouchListener implements OnTouchListener {
		int lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int dy;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A second down within 300 ms of the stored time fires the delay at once. The
				// stored time is kept, so a third quick tap fires it again; a later down just
				// restarts the window.
				if(touchtime==0){
					touchtime=System.currentTimeMillis();
				}else{
					if(System.currentTimeMillis()-touchtime<=300){
						if(alarmringdonelistener!=null){
							alarmringdonelistener.alarmdelaydone();
							contentlayout.setBackgroundColor(mContext.getResources().getColor(R.color.no_clor));
							contentlayout.setVisibility(LinearLayout.INVISIBLE);
						}
					}else{
						touchtime=System.currentTimeMillis();
					}
				}
				delaybtn.setVisibility(VISIBLE);
				closebtn.setVisibility(VISIBLE);
				// Raw Y is screen-based, so the offset stays right while the block itself moves
				// under the finger.
				lastY = (int) event.getRawY();
				old_left = v.getLeft();
				old_top = v.getTop();
				old_right = v.getRight();
				old_bottom = v.getBottom();
				vibrate();
				v.setBackgroundResource(R.drawable.btn_ring_down);
				break;
			case MotionEvent.ACTION_UP:
				delaybtn.setVisibility(INVISIBLE);
				closebtn.setVisibility(INVISIBLE);
				// Between the close text and the delay text the block goes back; otherwise it is
				// sent off in the direction it moved from old_top.
				if (contentlayout.getTop() > closebtn.getBottom()
						&& contentlayout.getBottom() < delaybtn.getTop()) {
					if (contentlayout.getTop() > old_top) {
						runflag = 0;
					} else {
						runflag = 1;
					}
					gotoinitposition();
				} else {
					if (contentlayout.getTop() < old_top) {
						doneflag = 0;
					} else {
						doneflag = 1;
					}
					vibrate();
					donehandler.postDelayed(donerunnable, BACK_DURATION);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move is measured from the down position, not from the last move, so steps
				// do not accumulate error.
				dy = (int) event.getRawY() - lastY;
				contentlayout.layout(old_left, old_top + dy, old_right,
						old_bottom + dy);
				break;
			}
			return true;
		}

	}

	/**
	 * Used only to post mrunnable with a delay; its handleMessage adds nothing.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private Runnable mrunnable = new Runnable() {
		@Override
		public void run() {
			// Ends by restoring the saved frame and clearing the background once the top is at or
			// above old_top with runflag 1, or at or below it with runflag 0; otherwise it steps
			// 14 px and posts itself again after 20 ms.
			int contentlayout_y = contentlayout.getTop();
			if (contentlayout_y - old_top <= 0 && runflag == 1
					|| contentlayout_y - old_top >= 0 && runflag == 0) {
				contentlayout.layout(old_left, old_top, old_right, old_bottom);
				contentlayout.setBackgroundColor(mContext.getResources()
						.getColor(R.color.no_clor));
			} else {
				if (runflag == 0) {
					contentlayout.layout(
							old_left,
							contentlayout.getTop()
									+ (int) (BACK_DURATION * VE_HORIZONTAL),
							old_right,
							contentlayout.getBottom()
									+ (int) (BACK_DURATION * VE_HORIZONTAL));
				} else {
					contentlayout.layout(
							old_left,
							contentlayout.getTop()
									- (int) (BACK_DURATION * VE_HORIZONTAL),
							old_right,
							contentlayout.getBottom()
									- (int) (BACK_DURATION * VE_HORIZONTAL));
				}
				mhandler.postDelayed(mrunnable, BACK_DURATION);
			}
		}
	};

	private void gotoinitposition() {
		mhandler.postDelayed(mrunnable, BACK_DURATION);
	}

	private Handler donehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private Runnable donerunnable = new Runnable() {
		@Override
		public void run() {
			int contentlayout_top_y = contentlayout.getTop();
			int contentlayout_bottom_y = contentlayout.getBottom();
			// Example: with height 1920 and the top at 1500 moving down, the block steps 70 px
			// every 20 ms and passes 2020 on the eighth step (2060), about 160 ms. Moving up, it
			// stops once the bottom is above -50. With no listener it just stops there.
			if (doneflag == 0 && contentlayout_bottom_y < -50 || doneflag == 1
					&& contentlayout_top_y > height + 100) {
				if (alarmringdonelistener != null) {
					// Up past the close text closes the alarm; down past the delay text delays it.
					if (doneflag == 0) {
						alarmringdonelistener.alarmclosedone();
						contentlayout.setBackgroundColor(mContext
								.getResources().getColor(R.color.no_clor));
						contentlayout.setVisibility(LinearLayout.INVISIBLE);
					} else {
						alarmringdonelistener.alarmdelaydone();
						contentlayout.setBackgroundColor(mContext
								.getResources().getColor(R.color.no_clor));
						contentlayout.setVisibility(LinearLayout.INVISIBLE);
					}
				}
			} else {
				if (doneflag == 0) {
					contentlayout.layout(
							old_left,
							contentlayout.getTop()
									- (int) (BACK_DURATION * VE_HORIZONTAL) * 5,
							old_right,
							contentlayout.getBottom()
									- (int) (BACK_DURATION * VE_HORIZONTAL) * 5);
				} else {
					contentlayout.layout(
							old_left,
							contentlayout.getTop()
									+ (int) (BACK_DURATION * VE_HORIZONTAL) * 5,
							old_right,
							contentlayout.getBottom()
									+ (int) (BACK_DURATION * VE_HORIZONTAL) * 5);
				}
				donehandler.postDelayed(donerunnable, BACK_DURATION);
			}
		}
	};

	private void vibrate() {
		// Vibrates for 100 ms through the system vibrator service, which needs the VIBRATE
		// permission.
		Vibrator vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	public interface AlarmRingDoneListener {
		public void alarmclosedone();

		public void alarmdelaydone();
	}

	public void setalarmringdonelistener(
			AlarmRingDoneListener alarmringdonelistener) {
		this.alarmringdonelistener = alarmringdonelistener;
	}

}
