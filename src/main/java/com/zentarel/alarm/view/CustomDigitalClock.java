/*
 * A TextView that counts down to endTime instead of showing the clock. It ticks on a Handler
 * aligned to whole seconds of uptime. setEndTime either stores a target and restarts the ticker
 * through onAttachedToWindow, or in pause mode stops ticking and shows a fixed remaining duration.
 * Each tick shows the remaining seconds as mm:ss below one hour and h:mm:ss from one hour up, and
 * it calls the listener when five minutes remain and when zero is reached. A settings observer
 * keeps mFormat in line with the 12/24-hour preference.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {

	Calendar mCalendar;
	private final static String FORMAT_12_HOUR = "h:mm aa";
	private final static String FORMAT_24_HOUR = "k:mm";
	private Handler mHandler;
	private Runnable mTicker;
	private boolean mTickerStopped = false;
	private int notnap = 0;
	private ClockListener mClockListener;
	private FormatChangeObserver mFormatChangeObserver;
	private String mFormat;

	public interface ClockListener {

		// 倒计时结束
		public void timeEnd();

		// 倒计时剩余五分钟
		public void remainFiveMinutes();
	}

	public CustomDigitalClock(Context context) {
		super(context);
		initClock();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		initClock();
	}

	private void initClock() {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Unregistering first matters because setEndTime also calls this method directly. Without
		// it, the same observer would be registered more than once.
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);

		if (!ispause) {
			mTickerStopped = false;
			if (mHandler != null && mTicker != null) {
				// The pending post of the previous ticker is removed before it is replaced, so
				// that only one chain of ticks runs.
				mHandler.removeCallbacks(mTicker);
			}
			mHandler = new Handler();
			notnap = 0;
			mTicker = new Runnable() {

				@Override
				public void run() {
					if (mTickerStopped)
						return;
					long now = System.currentTimeMillis();
					// This compares whole seconds, so the callback fires only when a tick falls
					// inside that one second. For example, an endTime of 1,000,300,000 ms fires at
					// second 1,000,000.
					if (now / 1000 == endTime / 1000 - 300) {
						if (mClockListener != null) {
							mClockListener.remainFiveMinutes();
						}
					}

					// Integer division truncates toward zero, so any remainder from -999 ms to 999
					// ms gives 0.
					long dis = (endTime - now) / 1000;
					if (dis == 0) {
						setText("00:00");
						// This sets mTickerStopped, but the rest of this run still posts the next
						// tick, and that tick returns at once.
						onDetachedFromWindow();
						if (mClockListener != null) {
							mClockListener.timeEnd();
						}
					} else if (dis < 0) {

						// Once the end has passed, the code restores endTime from settime and
						// counts these passes in notnap. Once setEndTime has set issettime, the
						// ticker is stopped in this branch.
						if (issettime)
							onDetachedFromWindow();
						
						getendtime();
						notnap++;
						if (notnap >= 10) {
							onDetachedFromWindow();
						}
						setText("00:00");
					} else {
						if (dis < 3600) {
							setText(dealTime(dis));
						} else {
							setText(dealHourTime(dis));
						}
					}
					invalidate();
					long uptime = SystemClock.uptimeMillis();
					// The next tick is aligned to the next whole second of uptime. For example, an
					// uptime of 12,345 gives 12,345 + (1000 - 345) = 13,000.
					long next = uptime + (refreshtime - uptime % 1000);
					mHandler.postAtTime(mTicker, next);
				}
			};
			mTicker.run();
		}
	}

	public String dealTime(long time) {
		String minute, second;
		// 754 seconds gives 12 and 34, shown as "12:34". The % 86400 and % 3600 steps change
		// nothing below one hour.
		minute = timeStrFormat(String.valueOf(time % 86400 % 3600 / 60));
		second = timeStrFormat(String.valueOf(time % 86400 % 3600 % 60));
		return minute + ":" + second;
	}

	public String dealHourTime(long time) {
		String hour, minute, second;
		// Hours are not padded, so 3725 seconds gives "1:02:05".
		hour = String.valueOf(time / 3600);
		minute = timeStrFormat(String.valueOf(time % 3600 / 60));
		second = timeStrFormat(String.valueOf(time % 60));
		return hour + ":" + minute + ":" + second;
	}

	/**
	 * Maps the ideographic space U+3000 to an ASCII space, and full-width forms U+FF01..U+FF5E to
	 * ASCII by subtracting 0xFEE0. For example, full-width A (65313) becomes 'A' (65).
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Pads a one-digit value with a leading zero, so "7" becomes "07". Longer strings are returned
	 * unchanged.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
		setLayerType(View.LAYER_TYPE_NONE, null);
	}

	private long endTime;
	private long refreshtime = 1000;

	/**
	 * When flag is true, time is read as a remaining duration in milliseconds and shown without
	 * ticking. Otherwise it is an absolute end time in milliseconds.
	 */
	public void setEndTime(long time, int screenwidth, boolean flag) {
		ispause = flag;
		if (flag) {
			onDetachedFromWindow();
			long last = time / 1000;
			onDetachedFromWindow();
			if (last >= 3600) {
				setText(dealHourTime(last));
			} else {
				setText(dealTime(last));
			}
		} else {
			// settime keeps the target so that getendtime can put it back into endTime after it
			// has passed.
			endTime = time;
			settime=time;
			issettime = true;
			notnap = 0;
			onAttachedToWindow();
		}

	}
	public void getendtime(){
		endTime=settime;
	}
	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	private boolean issettime = false;
	private long settime=0;
	private boolean ispause = false;

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	private boolean get24HourMode() {
		return android.text.format.DateFormat
				.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = FORMAT_24_HOUR;
		} else {
			mFormat = FORMAT_12_HOUR;
		}
	}
}
