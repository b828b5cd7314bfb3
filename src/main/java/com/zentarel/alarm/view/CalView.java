/*
 * Draws one month as a grid of seven columns, numbering cells col + row*7 from 0 to 41, with day
 * numbers, optional lunar labels, task dots and an animated highlight circle on the selected day.
 * setsize must run before drawing or touching, and setdata or refreshedata then lays the month
 * into the cells. getlunar and showtask fill the labels and dots on background threads and post
 * message 3 to redraw. Touches go through onTouchEvent and a polling TouchThread, which post
 * message 1 for a click or 2 for a long press to the handler; it calls the listener, and
 * initanimation moves the highlight. Those threads and the UI thread share the touch flags,
 * mDownposition and the per-cell arrays.
 */
package com.zentarel.alarm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.StaticLayout;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.lunar.DateFormatter;
import com.zentarel.alarm.lunar.LunarCalendar;
import com.zentarel.alarm.schedule.ScheduleContentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class CalView extends View implements ValueAnimator.AnimatorUpdateListener,
		Animator.AnimatorListener {
	private ContentResolver cr;
	private int itemheight;
	private int itemwidth;
	private Paint mlinepaint;
	private Paint flagpaint, toruspaint, timepaint, lunarpaint;
	private float torusradius;

	private int viewwidth;

	private float timetextsize, lunartextsize, dipscale;

	/**
	 * Set by TouchThread once a press has lasted long enough; while true, a release neither clicks
	 * nor is consumed.
	 */
	private boolean islongtouch = false;
	private Calendar calendar;
	public int year, month;
	/**
	 * olddownposition is the cell where the highlight now sits, or -1 for none; actionposition is
	 * the cell under the last ACTION_DOWN.
	 */
	private int olddownposition = -1, actionposition = -1;

	/**
	 * Cleared as soon as a move leaves the pressed cell, which cancels both click and long press
	 * for that gesture.
	 */
	private boolean inthisposition = true;
	private CalTorus caltorus;
	/**
	 * Counts 20 ms sleeps in TouchThread; reset on each ACTION_DOWN.
	 */
	private int touchtime = 0;

	private CalOnClickListener calclicklistener;
	/**
	 * Keeps TouchThread looping; clearing it from the UI thread stops the long-press timer.
	 */
	private boolean threadflag = true;

	private DateFormatter lunardateformatter;
	private int solarTerm1 = 0, solarTerm2 = 0;// 两个节气
	/**
	 * Rows the month needs (4 to 6), used by getviewheight and requestmeasure.
	 */
	private int rownum = 5;
	/**
	 * beginday is the cell of day 1 and equals beforeday; endday is one past the cell of the last
	 * day; thismonthmaxday is the month length.
	 */
	private int beginday, endday, beforeday, thismonthmaxday;
	private int maxday = 42;
	/**
	 * 每一格显示的日期数字
	 */
	private int[] times;
	/**
	 * 记录这一天是否有任务
	 */
	private boolean[] taskflag;
	private boolean[] isfestival;
	private float taskflagradius;
	private String[] lunars;// 显示农历
	/**
	 * Pager position of this month, passed back unchanged to the listener.
	 */
	private int monthposition;
	AnimatorSet atorusanimator;
	StaticLayout lunarlayout;

	private static final String[] PROJECTION = new String[] {
			CalendarContract.Instances.START_DAY, CalendarContract.Instances.END_DAY, };

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
	 * view; the background threads post here to reach the UI thread. Day is converted from cell as
	 * cell - beginday + 1, e.g. cell 9 with beginday 3 gives day 7.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The click callback is suppressed if a long press already fired for this gesture,
				// but the highlight still animates.
				if (calclicklistener != null && !islongtouch) {
					int day = mDownposition - beginday + 1;
					calclicklistener.calonclick(day, month, year, monthposition);
				}
				initanimation();
			} else if (msg.what == 2) {

				if (calclicklistener != null) {
					int day = mDownposition - beginday + 1;
					calclicklistener.calonlongclick(day, month, year,
							monthposition);
				}
				initanimation();
			} else if (msg.what == 3) {
				invalidate();
			}

		}
	};
	private int mDownposition = -1;

	public CalView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param context
	 * @param divwidth
	 *            每一格的宽度
	 */
	public CalView(final Context context, int divwidth) {
		// Text sizes are converted from sp and dot radius from dp to pixels, rounding with +0.5;
		// the highlight diameter is 95% of the cell width passed in.
		super(context);
		cr = context.getContentResolver();
		float textscale = getResources().getDisplayMetrics().scaledDensity;
		dipscale = getResources().getDisplayMetrics().density;
		taskflagradius = 3 * dipscale + 0.5f;
		timetextsize = 20 * textscale + 0.5f;
		lunartextsize = 10 * textscale + 0.5f;
		lunardateformatter = new DateFormatter(getResources());
		atorusanimator = new AnimatorSet();

		times = new int[42];
		taskflag = new boolean[42];
		isfestival = new boolean[42];
		lunars = new String[42];
		mlinepaint = new Paint();
		mlinepaint.setColor(0xffcacaca);
		mlinepaint.setStrokeWidth(dipscale / 2);
		timepaint = new Paint();
		timepaint.setAntiAlias(true);
		timepaint.setTextSize(timetextsize);
		timepaint.setColor(0xff414345);
		textheights = new float[6];
		textwidths = new float[6];
		torusradius = (0.95f * divwidth) / 2;

		flagpaint = new Paint();
		lunarpaint = new Paint();
		lunarpaint.setAntiAlias(true);
		lunarpaint.setTextSize(lunartextsize);
		lunarpaint.setColor(0xff999999);

		toruspaint = new Paint();
		toruspaint.setAntiAlias(true);
		flagpaint.setAntiAlias(true);

		flagpaint.setColor(0xff414345);
		toruspaint.setColor(0x59414345);
		calendar = Calendar.getInstance();
		caltorus = new CalTorus();
		// Measures sample strings once: slots 0 and 1 hold one- and two-digit widths for day
		// numbers, slots 2 to 4 hold one-, two- and three-character label widths, and slot 5 holds
		// the width of "315".
		getHeight(context, "0", (int) timetextsize, divwidth, 0);
		getHeight(context, "12", (int) timetextsize, divwidth, 1);
		getHeight(context, "闹", (int) lunartextsize, divwidth, 2);
		getHeight(context, "闹钟", (int) lunartextsize, divwidth, 3);
		getHeight(context, "闹钟好", (int) lunartextsize, divwidth, 4);
		getHeight(context, "315", (int) lunartextsize, divwidth, 5);
	}

	/**
	 * Ending the old set first stops its frames from writing into the old CalTorus. With no prior
	 * highlight, or a repeat tap on the same cell, the circle grows from radius 1 at the new cell
	 * in 250 ms. Otherwise it shrinks at the old cell in 150 ms, then grows at the new one in 200
	 * ms. Centers are cell middles, e.g. cell 10 with 100×90 cells gives x = 3*100+50 = 350, y =
	 * 1*90+45 = 135.
	 */
	private void initanimation() {

		/* 断开以前的动画 */
		atorusanimator.end();
		atorusanimator = new AnimatorSet();
		caltorus = new CalTorus();

		if (olddownposition == -1 || olddownposition == mDownposition) {
			caltorus.setBeginy(mDownposition / 7 * itemheight + itemheight / 2);
			caltorus.setBeginx(mDownposition % 7 * itemwidth + itemwidth / 2);
			ObjectAnimator torusmubianim = ObjectAnimator.ofFloat(caltorus,
					"radius", 1f, torusradius).setDuration(250);
			atorusanimator.playTogether(torusmubianim);
			atorusanimator.addListener(this);
			torusmubianim.addUpdateListener(this);

		} else {
			caltorus.setBeginy(mDownposition / 7 * itemheight + itemheight / 2);
			caltorus.setBeginx(mDownposition % 7 * itemwidth + itemwidth / 2);

			PropertyValuesHolder pvhradius, pvhbeginx, pvhbeginy;
			pvhradius = PropertyValuesHolder.ofFloat("radius", torusradius, 1f);
			// Start and end values are the same, so these holders only pin the circle to the old
			// cell while it shrinks.
			pvhbeginx = PropertyValuesHolder.ofFloat("beginx", olddownposition
					% 7 * itemwidth + itemwidth / 2, olddownposition % 7
					* itemwidth + itemwidth / 2);
			pvhbeginy = PropertyValuesHolder.ofFloat("beginy", olddownposition
					/ 7 * itemheight + itemheight / 2, olddownposition / 7
					* itemheight + itemheight / 2);
			final ObjectAnimator qamiss = ObjectAnimator.ofPropertyValuesHolder(
					caltorus, pvhradius, pvhbeginx, pvhbeginy).setDuration(150);

			pvhradius = PropertyValuesHolder.ofFloat("radius", 1f, torusradius);
			pvhbeginx = PropertyValuesHolder.ofFloat("beginx", mDownposition
					% 7 * itemwidth + itemwidth / 2, mDownposition % 7
					* itemwidth + itemwidth / 2);
			pvhbeginy = PropertyValuesHolder.ofFloat("beginy", mDownposition
					/ 7 * itemheight + itemheight / 2, mDownposition / 7
					* itemheight + itemheight / 2);
			final ObjectAnimator qashow = ObjectAnimator.ofPropertyValuesHolder(
					caltorus, pvhradius, pvhbeginx, pvhbeginy).setDuration(200);

			ArrayList<Animator> visible = new ArrayList<Animator>();
			visible.add(qamiss);
			visible.add(qashow);
			atorusanimator.playSequentially(visible);

			qamiss.addUpdateListener(this);
			qashow.addUpdateListener(this);
			qashow.addListener(this);

		}
		// Recorded before starting, so the next call shrinks from this cell.
		olddownposition = mDownposition;
		atorusanimator.start();
	}

	private float[] textheights, textwidths;

	/**
	 * Measures text in a throwaway TextView limited to deviceWidth, stores width and height/1.2 in
	 * the given slot, and returns the raw measured height.
	 */
	public int getHeight(final Context context, String text, int textSize,
			int deviceWidth, int position) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth,
				MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		textheights[position] = textView.getMeasuredHeight() / 1.2f;
		textwidths[position] = textView.getMeasuredWidth();
		return textView.getMeasuredHeight();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Redraws each animation frame so the circle follows CalTorus's animated values.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean eatTheEvent = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			threadflag = true;
			touchtime = 0;
			inthisposition = true;
			// Integer division maps the touch point to a cell, so setsize must have set non-zero
			// cell sizes; only cells holding a day of this month start the long-press timer.
			actionposition = x / itemwidth + y / itemheight * 7;
			if (actionposition >= beginday && actionposition < endday) {
				islongtouch = false;
				new Thread(new TouchThread()).start();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (actionposition >= beginday && actionposition < endday) {
				if (islongtouch) {
					eatTheEvent = false;
					break;
				}

				// A release in the pressed cell stops the timer and clicks through message 1; a
				// release elsewhere is not consumed.
				if (inthisposition) {
					threadflag = false;
					int upposition = x / itemwidth + y / itemheight * 7;
					if (upposition == actionposition && !islongtouch) {
						mDownposition = actionposition;
						handler.sendEmptyMessage(1);
					}
				} else {
					eatTheEvent = false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			threadflag = false;
			eatTheEvent = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (actionposition >= beginday && actionposition < endday) {
				if (!inthisposition) {
					eatTheEvent = false;
					break;

				}
				if (islongtouch) {
					eatTheEvent = false;
					break;

				}
				// Leaving the pressed cell stops the timer, so a press that wanders never fires.
				int moveposition = x / itemwidth + y / itemheight * 7;
				if (moveposition != actionposition) {
					inthisposition = false;
					threadflag = false;

				}
			}
			break;

		default:
			eatTheEvent = super.onTouchEvent(event);
			break;
		}

		return eatTheEvent;
	}

	/**
	 * 触屏线程
	 * 
	 */
	private class TouchThread implements Runnable {

		@Override
		public void run() {
			while (threadflag) {
				try {
					Thread.sleep(20);
					touchtime++;
					if (touchtime >= 25) {
						mDownposition = actionposition;
						islongtouch = true;
						handler.sendEmptyMessage(2);
						threadflag = false;
					}
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The highlight is drawn first so the grid lines and text sit on top of it.
		drawtorus(canvas);
		drawline(canvas);
		for (int i = beginday; i < endday; i++) {
			drawitemview(i, canvas);
		}
	}

	/**
	 * Draws seven horizontal lines at row boundaries; the first and last are moved a quarter dip
	 * inward so the half-dip stroke stays inside the view.
	 */
	private void drawline(Canvas canvas) {
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				canvas.drawLine(0, itemheight * i + dipscale / 4, viewwidth,
						itemheight * i + dipscale / 4, mlinepaint);
			} else if (i == 6) {
				canvas.drawLine(0, itemheight * i - dipscale / 4, viewwidth,
						itemheight * i - dipscale / 4, mlinepaint);
			} else {
				canvas.drawLine(0, itemheight * i, viewwidth, itemheight * i,
						mlinepaint);
			}
		}
	}

	private void drawtorus(Canvas canvas) {

		// Nothing is drawn until a cell has been selected, since olddownposition is -1 then.
		if (caltorus != null && olddownposition >= 0) {
			canvas.drawCircle(caltorus.getBeginx(), caltorus.getBeginy(),
					caltorus.getRadius(), toruspaint);
		} else {
			return;
		}

	}

	/**
	 * Centers text horizontally by subtracting half the pre-measured width, picking slot 0 or 1 by
	 * digit count. In lunar mode the number sits slightly below center with the label further
	 * down; otherwise the number is centered vertically.
	 */
	private void drawitemview(int position, Canvas canvas) {
		if (ScheduleContentFragment.isshowlunar) {
			if (taskflag[position]) {
				canvas.drawCircle(position % 7 * itemwidth + itemwidth / 2,
						position / 7 * itemheight + itemheight / 2
								- textwidths[0] - 2 * taskflagradius,
						taskflagradius, flagpaint);
			}

			canvas.drawText(
					times[position] + "",
					(position % 7) * itemwidth
							+ itemwidth
							/ 2
							- textwidths[(times[position] + "").length() - 1]
							/ 2,
					(position / 7) * itemheight + itemheight / 2
							+ taskflagradius, timepaint);

			if (lunars[position] != null) {

				// A label of length n uses slot n+1, so one to three characters map to slots 2 to
				// 4, with "315" using slot 5.
				canvas.drawText(
						lunars[position],
						(position % 7)
								* itemwidth
								+ itemwidth
								/ 2
								- (lunars[position].equals("315") ? textwidths[5] / 2
										: textwidths[lunars[position].length() + 1] / 2),
						(position / 7) * itemheight + itemheight / 2
								+ textheights[3] + 10, lunarpaint);

			}

		} else {
			if (taskflag[position]) {
				canvas.drawCircle(position % 7 * itemwidth + itemwidth / 2,
						position / 7 * itemheight + itemheight / 2
								- textwidths[0] / 2 - 2 * taskflagradius,
						taskflagradius, flagpaint);
			}
			canvas.drawText(
					times[position] + "",
					(position % 7) * itemwidth
							+ itemwidth
							/ 2
							- textwidths[(times[position] + "").length() - 1]
							/ 2,
					(position / 7) * itemheight + itemheight / 2
							+ textheights[0] / 2, timepaint);
		}
	}

	/**
	 * Month overflow is normalized through Calendar, e.g. month 12 of year Y becomes month 0 of
	 * Y+1. The leading offset is (weekDay + firstweek + 6) % 7; e.g. weekDay 3 with firstweek 1
	 * gives 3. maxday rounds day count plus offset up to a multiple of 7: 31+3 = 34 gives 35, so 5
	 * rows, while 28+0 gives exactly 4 rows.
	 */
	public void setdata(int year, int month, int position) {

		monthposition = position;
		this.year = year;
		this.month = month;
		calendar.set(year, month, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);

		Time time = new Time();
		time.set(1, this.month, this.year);
		time.normalize(true);
		beforeday = (time.weekDay + ScheduleContentFragment.firstweek + 6) % 7;
		beginday = beforeday;
		thismonthmaxday = time.getActualMaximum(Time.MONTH_DAY);
		maxday = (thismonthmaxday + beforeday) % 7 == 0 ? (thismonthmaxday + beforeday)
				: (((thismonthmaxday + beforeday) / 7 + 1) * 7);
		endday = beginday + thismonthmaxday;
		rownum = maxday / 7;
		/**
		 * 设置日期
		 */
		for (int i = beginday; i < endday; i++) {
			times[i] = i - beginday + 1;
		}
		// If this is the selected month, the highlight appears fully grown on the selected day
		// without animating, and becomes the start point for the next move.
		if (this.month == ScheduleContentFragment.selectmonth
				&& this.year == ScheduleContentFragment.selectyear) {
			caltorus = new CalTorus();
			olddownposition = ScheduleContentFragment.selectday + beginday - 1;
			mDownposition = olddownposition;
			caltorus.beginx = (olddownposition % 7) * itemwidth + itemwidth / 2;
			caltorus.beginy = (olddownposition / 7) * itemheight + itemheight
					/ 2;
			caltorus.radius = torusradius;

			invalidate();
		} else {
			olddownposition = -1;
			mDownposition = -1;
		}
		if (ScheduleContentFragment.isshowlunar) {
			getlunar();
		}
	}

	/**
	 * Same layout as setdata, but keeps the current monthposition.
	 */
	public void refreshedata(int year, int month) {

		this.year = year;
		this.month = month;
		calendar.set(year, month, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);

		Time time = new Time();
		time.set(1, this.month, this.year);
		time.normalize(true);
		beforeday = (time.weekDay + ScheduleContentFragment.firstweek + 6) % 7;
		beginday = beforeday;
		thismonthmaxday = time.getActualMaximum(Time.MONTH_DAY);
		maxday = (thismonthmaxday + beforeday) % 7 == 0 ? (thismonthmaxday + beforeday)
				: (((thismonthmaxday + beforeday) / 7 + 1) * 7);
		endday = beginday + thismonthmaxday;
		rownum = maxday / 7;
		/**
		 * 设置日期
		 */
		for (int i = beginday; i < endday; i++) {
			times[i] = i - beginday + 1;
		}
		if (this.month == ScheduleContentFragment.selectmonth
				&& this.year == ScheduleContentFragment.selectyear) {
			caltorus = new CalTorus();
			olddownposition = ScheduleContentFragment.selectday + beginday - 1;
			mDownposition = olddownposition;
			caltorus.beginx = (olddownposition % 7) * itemwidth + itemwidth / 2;
			caltorus.beginy = (olddownposition / 7) * itemheight + itemheight
					/ 2;
			caltorus.radius = torusradius;

			invalidate();
		} else {
			olddownposition = -1;
			mDownposition = -1;
		}
		if (ScheduleContentFragment.isshowlunar) {
			getlunar();
		}
	}

	/**
	 * Drops this view's selection when another pager position becomes current, so the next tap
	 * here grows instead of moving.
	 */
	public void refreshtorus(int currentposition) {
		if (currentposition != monthposition) {
			olddownposition = -1;
			mDownposition = -1;
		}
	}

	private void getlunar() {
		new Thread(new LunarRunnable()).start();
	}

	/**
	 * Labels each day by priority: lunar festival, Gregorian festival, first day of a lunar month
	 * (its name, or "新年" for "正月"), this month's two solar terms, otherwise the lunar day name.
	 * isfestival stays true for every case except the last. Each day is the 1st's midnight plus
	 * whole 86,400,000 ms steps, and solar terms are skipped for any step landing outside the
	 * month.
	 */
	private class LunarRunnable implements Runnable {
		long begintime;

		@Override
		public void run() {
			// 设置阴历节气
			solarTerm1 = LunarCalendar.getSolarTerm(year, month * 2 + 1);
			solarTerm2 = LunarCalendar.getSolarTerm(year, month * 2 + 2);
			if (ScheduleContentFragment.isshowlunar) {
				Time ntime = new Time();
				ntime.set(0, 0, 0, 1, month, year);
				ntime.normalize(true);
				begintime = ntime.toMillis(true);
				for (int i = beginday; i < endday; i++) {
					LunarCalendar lunardata = new LunarCalendar(begintime
							+ ((i - beginday) * 86400000L));

					ntime.set(begintime + ((i - beginday) * 86400000L));
					ntime.normalize(true);
					boolean isOutOfRange = ntime.month != month;
					int gregorianDay = lunardata.getGregorianDate(Calendar.DAY_OF_MONTH);
					// 获取阴历节日
					int index = 0;
					index = lunardata.getLunarFestival();
					isfestival[i] = true;
					if (index >= 0) {
						lunars[i] = lunardateformatter
								.getLunarFestivalName(index).toString();
						continue;
					}
					// 获取公历节日
					index = lunardata.getGregorianFestival();

					if (index >= 0) {
						lunars[i] = lunardateformatter
								.getGregorianFestivalName(index).toString();
						continue;
					}
					int lunarDay = lunardata.getLunar(Calendar.DAY_OF_MONTH);
					if (lunarDay == 1) {

						CharSequence monthstring = lunardateformatter
								.getMonthName(lunardata);
						if (monthstring.toString().equals("正月")) {
							lunars[i] = "新年";
						} else {
							lunars[i] = monthstring.toString();
						}
						continue;
					}
					if (!isOutOfRange && gregorianDay == solarTerm1) {
						lunars[i] = lunardateformatter.getSolarTermName(
								lunardata.getGregorianDate(Calendar.MONTH) * 2)
								.toString();
						continue;
					}
					if (!isOutOfRange && gregorianDay == solarTerm2) {
						lunars[i] = lunardateformatter.getSolarTermName(
								lunardata.getGregorianDate(Calendar.MONTH) * 2 + 1)
								.toString();
						continue;
					}
					lunars[i] = lunardateformatter.getDayName(lunardata)
							.toString();
					isfestival[i] = false;
				}
				// Posts a redraw only while the view is in the activated state.
				if (isActivated()) {
					handler.sendEmptyMessage(3);
				}

			}
		}
	}

	public void setsundaybegin(boolean flag) {

	}

	/**
	 * Marks cells that have calendar instances in this month. Start and end Julian days become
	 * offsets from the 1st, clamped to 0 and 41, then shifted by beginday; e.g. days startday+4 to
	 * startday+6 with beginday 3 mark cells 7 to 9. Marking stops at cell 41.
	 */
	private class TaskRunnable implements Runnable {

		@Override
		public void run() {
			Arrays.fill(taskflag, false);
			Time time = new Time();
			time.set(0, 0, 0, 1, month, year);
			time.normalize(true);
			int startday = Time.getJulianDay(time.toMillis(false),
					time.gmtoff);
			// This local shadows the field endday and holds the month length, used only for the
			// query range.
			int endday = time.getActualMaximum(Time.MONTH_DAY);
			Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
			// The query range runs from midnight of the 1st to the midnight that ends the last
			// day of the month.
			ContentUris.appendId(builder, time.toMillis(true));
			ContentUris.appendId(builder, time.toMillis(true) + endday
					* DateUtils.DAY_IN_MILLIS);

			Cursor c = cr.query(builder.build(), PROJECTION,
					MainActivity.event_Month_sqlselect, null, null);
			try {
				int startDayColumn = c.getColumnIndexOrThrow(CalendarContract.Instances.START_DAY);
				int endDayColumn = c.getColumnIndexOrThrow(CalendarContract.Instances.END_DAY);
				while (c.moveToNext()) {
					int begin = c.getInt(startDayColumn);
					int end = c.getInt(endDayColumn);
					begin -= startday;
					end -= startday;
					begin = begin > 0 ? begin : 0;
					end = end <= 41 ? end : 41;
					for (int i = begin; i <= end; i++) {
						if ((beginday + i) < 42) {

							taskflag[beginday + i] = true;
						} else {
							break;
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (isActivated()) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	public void showtask() {
		new Thread(new TaskRunnable()).start();
	}

	/**
	 * Each cell is a seventh of each dimension, e.g. width 700 gives 100 px cells.
	 */
	public void setsize(int height, int width) {
		itemheight = height / 7;
		itemwidth = width / 7;
		viewwidth = width;
	}

	public void setCalOnClickListener(CalOnClickListener calclicklistener) {
		this.calclicklistener = calclicklistener;
	}

	/**
	 * Holds the highlight's center and radius; ObjectAnimator sets them through setters found by
	 * the names "radius", "beginx" and "beginy", so renaming those setters breaks the animation.
	 */
	private class CalTorus {

		float beginx;
		float beginy;
		float radius;

		public CalTorus() {
			super();
		}

		public float getBeginx() {
			return beginx;
		}

		public void setBeginx(float beginx) {
			this.beginx = beginx;
		}

		public float getBeginy() {
			return beginy;
		}

		public void setBeginy(float beginy) {
			this.beginy = beginy;
		}

		public float getRadius() {
			return radius;
		}

		public void setRadius(float radius) {
			this.radius = radius;
		}

	}

	/**
	 * Day is 1-based, month is the normalized 0-based month, and position is this view's
	 * monthposition.
	 */
	public interface CalOnClickListener {
		void calonclick(int day, int month, int year, int position);

		void calonlongclick(int day, int month, int year, int position);
	}

	public int getyear() {
		return year;
	}

	public int getmonth() {

		return month;
	}

	@Override
	public void onAnimationCancel(Animator animator) {

	}

	@Override
	public void onAnimationEnd(Animator animator) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Only the rows this month uses, not all seven row heights from setsize.
	 */
	public int getviewheight() {
		return rownum * itemheight;
	}

	public int getviewwidth() {
		return viewwidth;
	}

	public void requestmeasure() {
		setMinimumHeight(rownum * itemheight);
	}

	/**
	 * Moves the selection to the given day of this month, e.g. day 1 with beginday 3 is cell 3,
	 * then runs the move animation.
	 */
	public void startautoaniminmonth(int dayofmonth) {
		if (olddownposition != beginday + dayofmonth - 1) {
			mDownposition = beginday + dayofmonth - 1;
		}
		initanimation();
	}

}
