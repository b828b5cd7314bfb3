/*
 * A ListView that tells a ListTouchAction each time a scroll comes to rest, then ignores new drags
 * for 200 ms. onTouch re-arms the report on each touch that gets through. onScrollStateChanged
 * fires ActionUp and locks both flags, and the handler message unlocks them.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class MonthListView extends ListView implements View.OnTouchListener,AbsListView.OnScrollListener{
private ListTouchAction touchaction;
private boolean listenscroll=true;
private boolean couldtouched=true;
	public MonthListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		this.setOnScrollListener(this);
		this.setFastScrollEnabled(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While locked, down and move events are consumed so the list does not start a drag; other
		// events still pass and re-arm listenscroll. Returning false lets ListView handle the
		// touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!couldtouched){
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(!couldtouched){
				return true;
			}
			break;
		}
		listenscroll=true;
		return false;
	}

	public void setTouchListener(ListTouchAction touchaction){
		this.touchaction=touchaction;
	}
	
	public interface ListTouchAction{
		public void ActionUp();
		public void ActionCancel();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.v("zxs", "scroll state"+scrollState+"  "+listenscroll);
		if(scrollState==SCROLL_STATE_IDLE){
			if(touchaction!=null){
				if(listenscroll){
					touchaction.ActionUp();
					// Message 1 reaches the handler below after 200 ms and clears the lock.
					handler.sendEmptyMessageDelayed(1, 200);
					listenscroll=false;//保持一次touch事件接收一次scroll事件
					couldtouched=false;
				}
			}
		}
	}
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listenscroll=true;
			couldtouched=true;
		}
		
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
