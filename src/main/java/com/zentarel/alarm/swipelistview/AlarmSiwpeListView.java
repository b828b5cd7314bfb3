/*
 * Turns each row of an alarm list into a two-way swipe control. The ListView registers itself as
 * its own touch and scroll listener: a press picks the row under the finger, and a mostly
 * horizontal drag past the touch slop starts a swipe. On release an animation runs. Dragging right
 * slides the row's inner content; past a quarter of the screen width, the snap-back then reports a
 * switch toggle through AlarmSwipeActionListener.onoffevent. Dragging left past a third slides the
 * whole row away, shrinks its height and shows a popup, and unless its button is tapped, the
 * popup's dismissal reports deleteevent. setfragment must be called before any swipe, and
 * backupviewsit or canceldelete after a toggle or delete to reopen touches.
 */
package com.zentarel.alarm.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.AlarmFragment;
import com.nineoldandroids.view.ViewHelper;

public class AlarmSiwpeListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
	/**
	 * What is posted to listhandler to dismiss the delete popup once its timeout elapses.
	 */
	private static final int SHOWDELETEPOP = 1;
	private AlarmSwipeActionListener mSwipeActionListener;
	private AlarmFragment alarmfragment;
	private View contentview;
	private View itemparentview;
	private PopupWindow deletepop;
	/**
	 * 手指按下时的位置x,y坐标
	 */
	private float mDownX;
	private float mDownY;
	private int mDownPosition;
	/**
	 * True once the current gesture has been recognized as a horizontal swipe; reset on every
	 * ACTION_DOWN.
	 */
	private boolean mSwiping = false;
	private int mSlop;
	private int mAnimationTime;
	/**
	 * Set while the list is being scrolled by touch (see onScrollStateChanged); ACTION_MOVE
	 * ignores the row while it is true.
	 */
	private boolean mPause;
	private Animation alphaanim;
	/**
	 * Taken from AlarmFragment.screenwidth rather than measured, so the swipe thresholds follow
	 * the screen width, e.g. 1080 gives 270 px to toggle and 360 px to delete.
	 */
	private int itemwidth = 0;
	/**
	 * Direction of the current swipe: -1 after ACTION_DOWN until a swipe moves, 0 for rightward
	 * (toggle), 1 for leftward (delete); the last move decides what ACTION_UP does.
	 */
	private int swipeaction = 0;
	/**
	 * True while the leftward drag exceeds a third of itemwidth; read on ACTION_UP to choose
	 * delete over snap-back.
	 */
	private boolean couldswipedelete = false;
	/**
	 * True while the rightward drag is at or beyond a quarter of itemwidth; passed to
	 * startrebackanim as whether to report a toggle.
	 */
	private boolean ischangeeventstate = false;
	private ImageView leftimageview;
	/**
	 * True from showing the delete popup until its button is tapped; the dismiss listener deletes
	 * only while it is still set, so a timeout, back press or outside tap all report the delete.
	 */
	private boolean autodelete = false;
	/**
	 * 当前将要删除的item
	 */
	private int deleteposition = -1;
	private Vibrator vibrator;
	/**
	 * Vibrator pattern of alternating off and on durations starting with a wait: no delay, then a
	 * 10 ms pulse, played once per threshold crossing.
	 */
	private long[] delaypattern = { 0, 10, 0, 0 };
	private LayoutInflater inflater;
	private boolean isvibrator = true;
	/**
	 * Once set through setdestroy, blocks both showing the delete popup and its timed dismissal.
	 */
	private boolean isdestroy = false;
	/**
	 * 删除动画时修改 item布局的引用
	 */
	private ViewGroup.LayoutParams lp;
	/**
	 * Animated target whose height the delete animation drives; its value is copied into lp every
	 * frame.
	 */
	private DeleteItemHeight mdeleteitemheight;
	/**
	 * 1 if the alarm was on when the swipe began, else 0; leftswipenewflag flips each time the
	 * quarter-width line is crossed so feedback fires once per crossing.
	 */
	private int leftswipeoldflag = 0;
	private int leftswipenewflag = 0;
	/**
	 * Extra offset above the bottom edge for the delete popup, which is shown at paddingbottom +
	 * 30 px.
	 */
	private int paddingbottom;
	private boolean leftchangeflag = false;

	public AlarmSiwpeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemwidth = AlarmFragment.screenwidth;
		setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉阴影
		// mAnimationTime is the platform's short animation duration, used for the delete height
		// collapse; mSlop is the scaled touch slop that both drag deltas are compared with.
		mAnimationTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		setOnTouchListener(this);
		setOnScrollListener(this);
		alphaanim = AnimationUtils.loadAnimation(context, R.anim.swpie_left_anim_alpha_in);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mSlop = vc.getScaledTouchSlop();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setfragment(AlarmFragment fragment) {
		this.alarmfragment = fragment;
	}

	public void setdestroy(boolean isdestroy) {
		this.isdestroy = isdestroy;
	}

	public void setisvibrator(boolean isvibrator) {
		this.isvibrator = isvibrator;
	}

	public void setpadding(int paddingbottom) {
		this.paddingbottom = paddingbottom;
	}

	/**
	 * 不变量：考虑各种情况 ===没有swipe语义的时候首先必须mDownPosition != ListView.INVALID_POSITION,否则直接返回false
	 * 所有swipe开始是必须settouchlistener(this)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a reback or delete animation runs, every touch is consumed so a new gesture cannot
		// start on the same row; cleared only by a reback without action, canceldelete or
		// backupviewsit.
		if (this.leftchangeflag) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Clears all per-gesture state, then hit-tests children; child hit rects are in list
			// coordinates, so the raw screen point is first shifted by the list's own screen
			// position.
			Rect itemRect = new Rect();
			int childCount = getChildCount();
			int[] listViewCoords = new int[2];
			getLocationOnScreen(listViewCoords);
			int x = (int) event.getRawX() - listViewCoords[0];
			int y = (int) event.getRawY() - listViewCoords[1];
			swipeaction = -1;
			mSwiping = false;
			leftimageview = null;
			itemparentview = null;
			couldswipedelete = false;
			ischangeeventstate = false;
			mDownPosition = ListView.INVALID_POSITION;
			couldswipedelete = false;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.getHitRect(itemRect);
				if (itemRect.contains(x, y)) {
					itemparentview = child;
					break;
				}
			}
			// With no row under the finger the press is still consumed, but mDownPosition stays
			// invalid, so later MOVE and UP events of this gesture return false.
			if (itemparentview != null) {
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDownPosition = getPositionForView(itemparentview);// 这个带测试是什么情况出现
				if (mDownPosition == ListView.INVALID_POSITION) {
					return false;
				}
				if (itemparentview == null) {
					return false;
				}
			}
			// Passing the press to the list's normal handling keeps clicks and scrolling working,
			// and returning true keeps the gesture's later events coming to this listener.
			v.onTouchEvent(event);
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancelled swipe snaps back like a short release, without toggling or deleting.
			ischangeeventstate = false;
			couldswipedelete = false;
		case MotionEvent.ACTION_UP: {
			// A gesture that never became a swipe leaves swipeaction at -1, so neither branch runs
			// and only the fields below are reset.
			if (mDownPosition != ListView.INVALID_POSITION && itemparentview != null) {
				if (swipeaction == 0) {
					alphaanim.cancel();
					if (leftimageview != null) {
						leftimageview.setVisibility(View.GONE);
					}
					startrebackanim(ischangeeventstate, mDownPosition);
				} else if (swipeaction == 1) {
					if (couldswipedelete) {
						startdeleteanim(mDownPosition);
					} else {
						// A short leftward swipe springs the whole row back to full opacity;
						// startrebackanim(false) still runs because its end listener is what
						// clears leftchangeflag.
						ObjectAnimator.ofFloat(this.itemparentview, "x", 0).setDuration(150).start();
						ObjectAnimator.ofFloat(this.itemparentview, "alpha", 1).setDuration(150).start();
						startrebackanim(false, mDownPosition);
					}
				}
				ischangeeventstate = false;
				mDownX = 0;
				mDownPosition = ListView.INVALID_POSITION;
				couldswipedelete = false;
			} else {
				return false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mDownPosition == ListView.INVALID_POSITION || mPause || itemparentview == null) {
				return false;
			}
			final float deltaX = event.getRawX() - mDownX;
			final float deltaY = event.getRawY() - mDownY;
			// A swipe starts only on a move farther than the slop horizontally and still within it
			// vertically; with slop 16, a move of (+20, +5) starts one but (+20, +20) does not,
			// leaving vertical scrolling to the list.
			if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop && !mSwiping) {
				mSwiping = true;
				requestDisallowInterceptTouchEvent(true);
				// The parent is told not to intercept, and the list gets a synthetic ACTION_CANCEL
				// so its own press and scroll tracking stop while the row is dragged.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				// The alarm's current switch state, read from the fragment, picks the image for
				// the opposite state to reveal behind the content.
				leftswipeoldflag = alarmfragment.getalarmswitch(mDownPosition) ? 1 : 0;
				leftswipenewflag = leftswipeoldflag;
				leftimageview = (ImageView) itemparentview.findViewById(R.id.taskleftimage);
				leftimageview.setImageResource(leftswipeoldflag == 1 ? R.drawable.slide_id_alarm_off : R.drawable.slide_id_alarm_on);
				this.contentview = itemparentview.findViewById(R.id.contentlayout);
			}
			if (mSwiping) {
				if (deltaX >= 0) {
					swipeaction = 0;
					contentview.setX(deltaX);
					// With itemwidth 1080 and the alarm on, dragging to 300 makes this true, flips
					// leftswipenewflag to 0, vibrates and fades the image in; dragging back to 200
					// flips it to 1, vibrates and hides it.
					ischangeeventstate = deltaX >= itemwidth / 4;
					if (ischangeeventstate && leftswipeoldflag == leftswipenewflag) {
						leftswipenewflag = (leftswipenewflag + 1) % 2;
						playonoffmusic();
						leftimageview.setVisibility(View.VISIBLE);
						leftimageview.startAnimation(alphaanim);
					} else if (!ischangeeventstate && (leftswipeoldflag != leftswipenewflag)) {
						leftswipenewflag = (leftswipenewflag + 1) % 2;
						playonoffmusic();
						alphaanim.cancel();
						leftimageview.setVisibility(View.GONE);
					}
				} else {
					// Leftward drags move the whole row and fade it linearly, e.g. deltaX -540 on
					// width 1080 gives alpha (1080-540)/1080 = 0.5; releasing beyond -360 deletes.
					couldswipedelete = (Math.abs(deltaX) > itemwidth / 3) ? true : false;
					swipeaction = 1;
					itemparentview.setX(deltaX);
					itemparentview.setAlpha(Math.abs((itemwidth + deltaX) / itemwidth));
				}
				// Consuming moves during a swipe keeps the list from scrolling under the finger.
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * 正常回滚
	 * 
	 * @param hasaction
	 * @param position
	 */
	private void startrebackanim(boolean hasaction, int position) {
		leftchangeflag = true;
		// Overshoots the content to -20 px, bounces to 10 and settles at 0, then fades to full
		// opacity; the listener sits on the settle step, so the toggle is reported about 240 ms
		// after release, before the fade.
		ObjectAnimator animx1 = ObjectAnimator.ofFloat(this.contentview, "x", -20).setDuration(150);
		ObjectAnimator animx2 = ObjectAnimator.ofFloat(this.contentview, "x", 10).setDuration(50);
		ObjectAnimator animx3 = ObjectAnimator.ofFloat(this.contentview, "x", 0).setDuration(40);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(this.contentview, "alpha", 1).setDuration(100);
		animx3.addListener(new RebackAnimListener(hasaction, position));
		AnimatorSet animSetX = new AnimatorSet();
		animSetX.playSequentially(animx1, animx2, animx3, animAlpha);
		animSetX.start();
	}

	/**
	 * 向左拖动超过一定距离删除动画
	 * 
	 * @param position
	 */
	private void startdeleteanim(int position) {
		leftchangeflag = true;
		// Slides the row off to the left in 150 ms, then shrinks its height from its current value
		// to 1 px over mAnimationTime with deceleration; lp is kept so each frame writes into the
		// same LayoutParams.
		ObjectAnimator animx1 = ObjectAnimator.ofFloat(this.itemparentview, "x", -itemwidth).setDuration(150);
		lp = this.itemparentview.getLayoutParams();
		mdeleteitemheight = new DeleteItemHeight();
		ObjectAnimator animy = ObjectAnimator.ofInt(this.mdeleteitemheight, "height", itemparentview.getHeight(), 1).setDuration(mAnimationTime);
		animy.setInterpolator(new DecelerateInterpolator());
		animy.addListener(new DeleteHeightAnimListener(position));
		animy.addUpdateListener(new DeleteHeightHeightUpdateListener());
		AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animx1, animy);
		animator.start();
	}

	/**
	 * 删除alarm
	 */
	private void showdeletepop(int position) {
		if (isdestroy) {
			return;
		}
		try {
			autodelete = true;
			// Kept in a field because the dismiss listener reads it later, after this call has
			// returned.
			deleteposition = position;
			LinearLayout deletelayout = (LinearLayout) inflater.inflate(R.layout.deletetaskitempoplayout, null);
			TextView deletebtn = (TextView) deletelayout.findViewById(R.id.okdeletebtn);
			deletepop = new PopupWindow(deletelayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			deletebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing autodelete before dismissing keeps the dismiss listener from
					// reporting a delete; canceldelete then restores the row.
					AlarmSiwpeListView.this.autodelete = false;
					AlarmSiwpeListView.this.deletepop.dismiss();
					AlarmSiwpeListView.this.canceldelete();
				}
			});
			deletepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (AlarmSiwpeListView.this.autodelete) {
						AlarmSiwpeListView.this.autodelete = false;
						ViewHelper.setTranslationX(AlarmSiwpeListView.this.contentview, 0);
						if (AlarmSiwpeListView.this.mSwipeActionListener != null) {
							AlarmSiwpeListView.this.mSwipeActionListener.deleteevent(deleteposition);
						}
					}
				}
			});
			deletepop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.deleteitempopbg));
			deletepop.setAnimationStyle(R.style.BulrDialogAnimStyle);
			if (!isdestroy) {
				deletepop.showAtLocation(this, Gravity.BOTTOM, 0, this.paddingbottom + 30);
				// A fresh timeout replaces any pending one, so the popup closes itself 3000 ms
				// after the latest show and, with autodelete still set, the delete is reported.
				Message message = new Message();
				message.what = SHOWDELETEPOP;
				listhandler.removeMessages(SHOWDELETEPOP);
				listhandler.sendMessageDelayed(message, 3000);
			}
		} catch (Exception e) {
			// If building or showing the popup fails, the pending timeout is dropped.
			listhandler.removeMessages(SHOWDELETEPOP);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the view; its only message closes the popup.
	 */
	private Handler listhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (!isdestroy) {
					deletepop.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Runs once the height collapse ends: the inner content is reset while the row keeps its
	 * off-screen x and 1 px height, then the popup asks for confirmation.
	 */
	private class DeleteHeightAnimListener implements Animator.AnimatorListener {
		private int position;

		public DeleteHeightAnimListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (itemparentview == null || lp == null) {
				return;
			}
			contentview.setX(0F);
			contentview.setAlpha(1F);
			lp.height = 1;
			itemparentview.setLayoutParams(lp);
			showdeletepop(position);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	/**
	 * Gives one short haptic pulse per threshold crossing unless disabled through setisvibrator.
	 */
	private void playonoffmusic() {
		if (isvibrator) {
			vibrator.vibrate(delaypattern, -1);
		}
	}

	/**
	 * Copies the animated height into the row's LayoutParams every frame; setLayoutParams requests
	 * a new layout so the rows below move up.
	 */
	private class DeleteHeightHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (itemparentview != null && lp != null) {
				lp.height = mdeleteitemheight.getHeight();
				itemparentview.setLayoutParams(lp);
			}
		}
	}

	private class RebackAnimListener implements Animator.AnimatorListener {
		private boolean hasaction = false;
		private int position = 1;

		public RebackAnimListener(boolean hasaction, int position) {
			this.hasaction = hasaction;
			this.position = position;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// When a toggle is reported the gate stays closed, so touches reopen only after the
			// owner handles onoffevent and calls backupviewsit or canceldelete.
			if (!hasaction) {
				leftchangeflag = false;
			}
			if (mSwipeActionListener != null && hasaction) {
				mSwipeActionListener.onoffevent(position);
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	/**
	 * 删除动画时逐帧修改item的高度
	 */
	public class DeleteItemHeight {
		int height;

		public void setHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mSwipeActionListener != null) {
			mSwipeActionListener.scrollviewdata();
		}
	}

	/**
	 * 滚动的时候屏蔽滑动操作
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (swipeaction == 1) {

		} else if (swipeaction == 2) {

		}
		// Only touch-driven scrolling pauses swipes; fling and idle states re-enable them.
		setEnableSwipe((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) ? false : true);
	}

	/**
	 * 滚动的时候屏蔽滑动操作
	 * 
	 * @param enabled
	 */
	private void setEnableSwipe(boolean enabled) {
		mPause = !enabled;
	}

	/**
	 * Returns the last swiped row to rest: position, opacity, visibility and a WRAP_CONTENT height
	 * that undoes the delete collapse; also reopens the touch gate.
	 */
	public void backupviewsit() {
		leftchangeflag = false;
		if (this.contentview != null) {
			this.contentview.setX(0);
			this.contentview.setAlpha(1F);
			this.contentview.setVisibility(View.VISIBLE);
		}
		if (this.itemparentview != null) {
			this.itemparentview.setX(0);
			this.itemparentview.setAlpha(1F);
			this.itemparentview.setVisibility(View.VISIBLE);
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.itemparentview.setLayoutParams(lp);
		}
		this.itemparentview = null;
		this.mDownPosition = ListView.INVALID_POSITION;
		swipeaction = 0;
		couldswipedelete = false;
		ischangeeventstate = false;
	}

	/**
	 * Reopens touches and, if a row is still held, restores its height and opacity and slides it
	 * back over 200 ms from where the delete left it.
	 */
	public void canceldelete() {
		leftchangeflag = false;
		if (itemparentview == null) {
			swipeaction = 0;
			ischangeeventstate = false;
			mDownX = 0;
			mDownPosition = ListView.INVALID_POSITION;
			mSwiping = false;
			couldswipedelete = false;
		} else {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemparentview.setLayoutParams(lp);
			itemparentview.setVisibility(View.VISIBLE);
			itemparentview.setAlpha(1F);
			ObjectAnimator animX = ObjectAnimator.ofFloat(this.itemparentview, "x", 0).setDuration(200);
			AnimatorSet animSetX = new AnimatorSet();
			animSetX.setInterpolator(new DecelerateInterpolator());
			animSetX.playSequentially(animX);
			animSetX.start();
			swipeaction = 0;
			ischangeeventstate = false;
			mDownX = 0;
			mDownPosition = ListView.INVALID_POSITION;
			mSwiping = false;
			couldswipedelete = false;
		}

	}

	public void SetSwipeListener(AlarmSwipeActionListener alarmSwipeActionListener) {
		mSwipeActionListener = alarmSwipeActionListener;
	}

	/**
	 * Each callback gets the adapter position captured at ACTION_DOWN: onoffevent after a
	 * rightward toggle settles, deleteevent when the popup closes without its button;
	 * scrollviewdata fires on every scroll callback.
	 */
	public interface AlarmSwipeActionListener {
		void onoffevent(int position);

		void deleteevent(int position);

		void scrollviewdata();
	}

	/**
	 * Only delegates to ListView.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
