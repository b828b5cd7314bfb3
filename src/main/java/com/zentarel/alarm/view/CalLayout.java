/*
 * Shows five CalView pages arranged as a ring inside a FrameLayout, with one current page
 * (showposition) and the others stacked above and below it, and swaps pages by sliding them
 * vertically. onInterceptTouchEvent claims a vertical drag once it passes the touch slop, and
 * onTouchEvent then moves every page by the drag offset from its rest position in childoffy. On
 * release, startscrollanim picks a target page and animates scrolloff, while viewheightfactory
 * animates the layout height between the two pages' heights. The listeners apply both each frame
 * and, at the end, make the target current and refill its neighbours. The scrolling flag blocks
 * touch handling and fixes the measured height while an animation runs.
 */
package com.zentarel.alarm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zentarel.alarm.schedule.ScheduleContentFragment;

import java.util.ArrayList;

/** 
 * @category 每一个calview所在的layout,完成calview的切换
 */
public class CalLayout extends FrameLayout {
	
	/**
	 * Ring of pages; every index is taken mod 5, so setlistview must supply at least five views
	 * before measuring or touch.
	 */
	private ArrayList<CalView> childviewlist;//自定义的一页
	private Paint paint;
	/**
	 * Offset the release animation ends at; chosen by getscrolltoy.
	 */
	private float toscrolly;
	private int mSlop;// scroll偏移量
	private float mDownY;//按下时候y轴坐标
	private float scrolly;//已经滑动y轴的偏移量
	private boolean couldswipe = false; //是否在滑动
	public int showposition = 2; // 当前显示的position对应child的position
	/**
	 * Used as a sign in onTouchEvent to take the slop off the drag offset.
	 */
	private int beginorientation = -1; //初次move是手向上还是向下，1向下，-1向上
	private boolean scrolling = false;
	/**
	 * Animated through setOffy by name "offy"; each frame adds it to childoffy.
	 */
	private ScrollOff scrolloff;//滚动动画的y轴偏移量
	/**
	 * Layout height during an animation, read by onMeasure and the listeners.
	 */
	private ScrollOff viewheightfactory;// 改变布局高度的因素
	/**
	 * Rest Y of each page relative to the current page, filled by setshowposition.
	 */
	private float[] childoffy;// 记录滚动前，childview的y坐标
	private float scale;
	/**
	 * Ring index of the page that becomes current when the running animation ends.
	 */
	private int changetoposition;

	public CalLayout(Context context) {
		super(context);
		
	}

	public CalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(0xff33b5e5);
		paint.setTextSize(50);
		childviewlist = new ArrayList<CalView>();
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mSlop = vc.getScaledTouchSlop();
		setMeasureAllChildren(false);
		this.childoffy = new float[5];
		scrolloff = new ScrollOff();
		viewheightfactory = new ScrollOff();
		// Density turns a pixel distance into an animation duration in startscrollanim.
		scale = context.getResources().getDisplayMetrics().density; 
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while an animation runs.
		if(!scrolling){
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				couldswipe = false;
				scrolly = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float touchy = event.getRawY();
					if(couldswipe){
						// Removing the slop in the drag direction starts pages at zero when the
						// gesture is claimed, instead of jumping by mSlop. Example: down at 500,
						// slop 16, downward drag, touch at 530 gives 530-500-16=14.
						scrolly = touchy - mDownY -mSlop*beginorientation;
						// Adding 5 before mod keeps negative indices in the ring, e.g.
						// showposition 0 and i=-2 gives page 3.
						for(int i = showposition - 2;i <= showposition + 2;i ++ ){
							childviewlist.get((i+5)%5).setY(scrolly + childoffy[(i+5)%5]);
						}
					}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.startscrollanim();
				break;
	
			}
		}
		
		return true;
	}
	
	/**
	 * 滚动动画
	 */
	private void startscrollanim(){
		// With no drag there is nothing to animate, and scrolling stays false.
		if(scrolly == 0)
			return;
		this.scrolling = true;
		ObjectAnimator animy;
		final AnimatorSet anim = new AnimatorSet();
		// Also sets changetoposition, which the title update below reads.
		this.toscrolly = this.getscrolltoy(this.scrolly);
		this.viewheightfactory = new ScrollOff();
		this.viewheightfactory.setOffy(this.childviewlist.get(this.showposition).getviewheight());
		ScheduleContentFragment.settitletext(this.childviewlist.get(this.changetoposition).year, this.childviewlist.get(this.changetoposition).month);
		if(this.changetoposition != this.showposition){
			if(this.childviewlist.get(this.showposition).getviewheight() != this.childviewlist.get(this.changetoposition).getviewheight()){
				// Duration is distance in dp times 2 ms: 300px moved at density 2 gives
				// 150*2=300ms. This animator has no listener of its own; its value is applied by
				// the scrolloff listeners.
				ObjectAnimator heightanim = ObjectAnimator.ofFloat(this.viewheightfactory, "offy", new float[]{this.childviewlist.get(this.showposition).getviewheight(),this.childviewlist.get(this.changetoposition).getviewheight()}).setDuration((long)(Math.abs(this.scrolly - this.toscrolly)/scale)*2);
				heightanim.setInterpolator(new DecelerateInterpolator());
				heightanim.start();
			}
		}
		animy = ObjectAnimator.ofFloat(this.scrolloff, "offy", new float[]{this.scrolly, this.toscrolly}).setDuration((long)(Math.abs(this.scrolly - this.toscrolly)/scale)*2);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.play(animy);
		animy.addListener(new ScrollAnimListener(0));
		animy.addUpdateListener(new ScrollUpdateListener(0));
		anim.start();
	}
	
	/**
	 * Returns the rest offset to scroll to. For a downward drag it checks the pages above from
	 * farthest to nearest and takes the first whose distance minus half its height is reached.
	 * Example: page above at -400 with height 400, drag 250 >= 200, so it returns 400. The i=0
	 * case always matches, so a non-zero drag always sets changetoposition; a short drag returns 0
	 * and keeps the current page.
	 */
	private float getscrolltoy(float scrolly){
		float toy = 0;
		if(scrolly>0){
			for(int i=-2; i<=0; i++){
				int index = (this.showposition+i+5)%5;
				if(scrolly >= Math.abs(this.childoffy[index])-this.childviewlist.get(index).getviewheight()/2){
					toy = Math.abs(this.childoffy[index]);
					this.changetoposition = index;
					break;
				}
			}
		}else{
			for(int i=2; i>=0; i--){
				int index = (this.showposition+i+5)%5;
				if(-scrolly >= Math.abs(this.childoffy[index])-this.childviewlist.get(index).getviewheight()/2){
					toy = -Math.abs(this.childoffy[index]);
					this.changetoposition = index;
					break;
				}
			}
		}
		return toy;
	}
	
	/**
	 * 设置当前显示的calview
	 * @param position
	 */
	public void setshowposition(int position){
		// Lays out the ring around the current page at Y 0, stacking the pages above at negative Y
		// and those below at positive Y, and records each rest Y in childoffy. Example: all
		// heights 300 and position 2 give pages 0..4 at -600, -300, 0, 300, 600.
		this.showposition = position;
		for(int i = -2;i <= 2;i ++ ){
			switch (i) {
			case -2:
				this.childviewlist.get((this.showposition + i + 5)%5).setY(-this.childviewlist.get((this.showposition - 2 + 5)%5).getviewheight() - this.childviewlist.get((this.showposition - 1 + 5)%5).getviewheight());
				this.childoffy[(this.showposition + i + 5)%5] = this.childviewlist.get((this.showposition + i + 5)%5).getY();
				break;
			case -1:
				this.childviewlist.get((this.showposition + i + 5)%5).setY(-this.childviewlist.get((this.showposition - 1 + 5)%5).getviewheight());
				this.childoffy[(this.showposition + i + 5)%5] = this.childviewlist.get((this.showposition + i + 5)%5).getY();
				break;
			case 0:
				this.childviewlist.get((this.showposition + i + 5)%5).setY(0);
				this.childoffy[(this.showposition + i + 5)%5] = this.childviewlist.get((this.showposition + i + 5)%5).getY();
				break;
			case 1:
				this.childviewlist.get((this.showposition + i + 5)%5).setY(this.childviewlist.get(this.showposition).getviewheight());
				this.childoffy[(this.showposition + i + 5)%5] = this.childviewlist.get((this.showposition + i + 5)%5).getY();
				break;
			case 2:
				CalView calview = this.childviewlist.get((this.showposition + i + 5)%5);
				int showheight = this.childviewlist.get(this.showposition).getviewheight();
				// (showposition+1)%5 is the page directly below the current one.
				calview.setY(this.childviewlist.get((this.showposition + 1)%5).getviewheight() + showheight);
				this.childoffy[(this.showposition + i + 5)%5] = this.childviewlist.get((this.showposition + i + 5)%5).getY();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 更新calendar
	 */
	private void updatacalview(){
		// Reloads the four neighbours with the current page's year and its month shifted by their
		// ring distance, then repositions, since heights may have changed.
		for(int i = -2;i <= 2;i ++ ){
			if(i != 0){
				this.childviewlist.get((this.showposition + i + 5)%5).refreshedata(this.childviewlist.get(this.showposition).getyear(), this.childviewlist.get(this.showposition).getmonth()+i);
			}
		}
		this.setshowposition(this.showposition);
	}
	
	public void updataweekview(){
		for(int i = -2;i <= 2;i ++ ){
			// Unlike updatacalview, this also reloads the current page (i=0).
			this.childviewlist.get((this.showposition + i + 5)%5).refreshedata(this.childviewlist.get(this.showposition).getyear(), this.childviewlist.get(this.showposition).getmonth()+i);
		}
		this.setshowposition(this.showposition);
	}
	
	public void setlistview(ArrayList<CalView> arraylist) {
		// Replaces the whole list; childoffy stays sized for five pages.
		this.childviewlist = arraylist;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When idle, size comes from the current page; during an animation the width is kept and
		// the height follows viewheightfactory.
		if(!this.scrolling){
			setMeasuredDimension(this.childviewlist
					.get(this.showposition).getviewwidth(),
					this.childviewlist.get(this.showposition).getviewheight());
			int childnum = this.getChildCount();
			for (int i = 0; i < childnum; i++) {
				// Uses getChildCount but indexes childviewlist, so list order is taken to match
				// child order.
				this.childviewlist.get(i).measure(widthMeasureSpec, heightMeasureSpec);
			}
		}else{
			setMeasuredDimension(getMeasuredWidth(), (int)viewheightfactory.getOffy());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During an animation every event is intercepted, so the pages receive no touches.
		if(!this.scrolling){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.mDownY = ev.getRawY();
				this.couldswipe = false;
				this.scrolly = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getRawY();
				// Claims the gesture once movement reaches the slop, records its direction and
				// shows the hidden pages so they appear while sliding.
				if (Math.abs(y - this.mDownY) >= this.mSlop && !this.couldswipe) {
					if(y>this.mDownY)
						this.beginorientation = 1;
					else
						this.beginorientation = -1;
					this.couldswipe = true;

					this.setotherviewvisible(VISIBLE);
					return true;
				}
				// After claiming, later moves keep going to onTouchEvent.
				return this.couldswipe;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.couldswipe = false;
				break;
			}
			return super.onInterceptTouchEvent(ev);
		}else
			return true;
	}
	
	/**
	 * 设置其他不显示的view的可见性
	 * @param visibility
	 */
	private void setotherviewvisible(int visibility){
		// The current page is kept visible whatever value is passed.
		for(int i=0; i<this.getChildCount(); i++){
			if(i != this.showposition){
				this.childviewlist.get(i).setVisibility(visibility);
			}else{
				this.childviewlist.get(i).setVisibility(VISIBLE);
			}
		}
	}

	private class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		int action;
		public ScrollUpdateListener(int action){
			this.action = action;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if(action == 0){
				for(int i = showposition - 2;i <= showposition + 2;i ++ ){
					CalView cv = childviewlist.get((i+5)%5); 
					// Each frame moves every page by the animated offset from its rest Y, and the
					// layout's minimum height follows the animated height.
					cv.setY(scrolloff.getOffy() + childoffy[(i+5)%5]);
				}
				
				CalLayout.this.setMinimumHeight((int)viewheightfactory.getOffy());
			}
		}
		
	}
	private class ScrollAnimListener implements Animator.AnimatorListener {
		int action = 0;
		public ScrollAnimListener(int action){
			this.action = action;
		}
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if(this.action == 0){
				for(int i = showposition - 2;i <= showposition + 2;i ++ ){
					CalView cv = childviewlist.get((i+5)%5); 
					cv.setY(scrolloff.getOffy() + childoffy[(i+5)%5]);
				}
				// Applies the final values once more.
				CalLayout.this.setMinimumHeight((int)viewheightfactory.getOffy());
				// Switching the current page refills the neighbours and recomputes rest positions;
				// showtask then runs on the new page.
				if(changetoposition != showposition){
					showposition = changetoposition;
					updatacalview();
					CalView cv = childviewlist.get(showposition);
					cv.showtask();
				}
				// Hiding the other pages and clearing scrolling re-enables touch and normal
				// measuring.
				setotherviewvisible(GONE);
				scrolling = false;
			}
		}

	

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	}
	/**
	 * Mutable holder that ObjectAnimator drives through setOffy and getOffy by the property name
	 * "offy".
	 */
	public class ScrollOff{
		private float offy;

		public void setOffy(float offy) {
			this.offy = offy;
		}

		public float getOffy() {
			return offy;
		}
		
	}
	
	/**
	 * 点击切换月份
	 * @param selectyear
	 * @param selectmonth
	 * @param selectday
	 */
	public void gotoselectdayanim(int selectyear,int selectmonth,int selectday) {
		
		// Within the shown month, the current page runs its own animation and the pages do not
		// move.
		if(selectyear == this.childviewlist.get(this.showposition).year && selectmonth == this.childviewlist.get(this.showposition).month){
			this.childviewlist.get(this.showposition).startautoaniminmonth(selectday);
		}else{
			this.setotherviewvisible(VISIBLE);
			scrolling = true;
			AnimatorSet anim = new AnimatorSet();
			// The page below is always the target: it is loaded with the selected month, placed
			// directly under the current page and scrolled up over a fixed 500ms, whether the
			// month is earlier or later.
			this.changetoposition = (this.showposition + 1)%5;
			this.childviewlist.get(this.changetoposition).refreshedata(selectyear, selectmonth);
			this.childviewlist.get(this.changetoposition).setY(this.childviewlist.get(this.showposition).getviewheight());
			this.childoffy[this.changetoposition] = this.childviewlist.get(this.showposition).getviewheight();
			this.viewheightfactory = new ScrollOff();
			this.viewheightfactory.setOffy(this.childviewlist.get(this.showposition).getviewheight());
			// A negative offset moves every page up by the current page's height.
			this.toscrolly = - this.childviewlist.get(this.showposition).getviewheight();
			if(this.childviewlist.get(this.showposition).getviewheight() != this.childviewlist.get(this.changetoposition).getviewheight()){
				ObjectAnimator heightanim = ObjectAnimator.ofFloat(this.viewheightfactory, "offy", new float[]{this.childviewlist.get(this.showposition).getviewheight(),this.childviewlist.get(this.changetoposition).getviewheight()}).setDuration(500);
				heightanim.setInterpolator(new DecelerateInterpolator());
				heightanim.start();
			}
			ObjectAnimator animy = ObjectAnimator.ofFloat(this.scrolloff, "offy", new float[]{0, this.toscrolly}).setDuration(500);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.play(animy);
			animy.addListener(new ScrollAnimListener(0));
			animy.addUpdateListener(new ScrollUpdateListener(0));
			anim.start();
		}
		
		
		
	}


}
