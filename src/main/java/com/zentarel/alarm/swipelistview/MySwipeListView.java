/*
 * Turns horizontal drags on list rows into two gestures. A right drag past a quarter of the row
 * width flips the row's on/off icon, and after release and snap-back it reports onoffevent. A left
 * drag past a third of the width arms deletion; on release the row slides out, collapses to 1 px,
 * and waits on a confirm dialog or a timed undo popup before deleteevent is reported. The touched
 * row, its content view and its adjusted position are fields shared by the touch handler, the
 * animation listeners and the public restore methods. seteventtype and settasklist must be called
 * before rows are swiped.
 */
package com.zentarel.alarm.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zentarel.alarm.fragment.MainFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as its own touch and scroll listener in the constructor, so onTouch sees each
 * event before the ListView's own onTouchEvent.
 */
public class MySwipeListView extends ListView implements View.OnTouchListener,
		AbsListView.OnScrollListener {
	/**
	 * True while the list is being touch-scrolled; ACTION_MOVE ignores swipes while it is set.
	 */
	private boolean mPause;
	private float mDownX;
	private float mDownY;
	/**
	 * Set when a left drag is released, and cleared only when the delete dialog or undo popup is
	 * dismissed.
	 */
	public boolean mAutoSwiping = false;
	private boolean mCouldSwipe;
	private int mAnimationTime;
	private int mSlop;
	private int paddingbottom;

	private View itemparentview;

	private ImageView leftimageview;
	private View contentview;
	private int[] leftimage;
	private Context mContext;
	private Animation alphaanim;
	private boolean isvirable = true;
	private Vibrator vibrator;
	/**
	 * Off 0 ms, on 10 ms, then zero-length off and on: one short tick.
	 */
	private long[] delaypattern = new long[] { 0, 10, 0, 0 };
	private LayoutInflater inflater;
	/**
	 * Per-row type indexed by the adjusted position: 0 rows cannot be swiped, 1 to 4 pick an icon
	 * pair from leftimage, and 1 also enables the repeatday confirmation.
	 */
	private int[] viewtype;
	private boolean isrepeatalarmdelete = false;

	/**
	 * Row data indexed the same way as viewtype; only the task_switch and repeatday keys are read.
	 */
	private ArrayList<HashMap<String, String>> tasklist;

	/**
	 * List position of the touched row minus one, or -1 when no swipeable row is tracked.
	 */
	private int mDownPosition;
	private SwipeActionListener mSwipeActionListener;

	private ViewGroup.LayoutParams lp;
	private boolean couldshowdialog = true;

	private DeleteItemHeight mdeleteitemheight;

	private int itemwidth = 0;

	/**
	 * Icon state when the right drag began (old) and the state now shown (new); they diverge when
	 * the drag crosses the toggle mark and match again when it crosses back.
	 */
	private int leftswipenewflag = 0;
	private int leftswipeoldflag = 0;
	private PopupWindow deletepop;
	/**
	 * Touch lock: while true, onTouch consumes every event without acting. Both release animations
	 * set it.
	 */
	private boolean leftchangeflag = false;
	/**
	 * -1 before a swipe starts, 0 when the latest move was rightward, 1 when leftward; ACTION_UP
	 * picks the release animation from it.
	 */
	private int swipeaction = 0;
	/**
	 * True while a left drag is past a third of the row width, so releasing deletes.
	 */
	private boolean couldswipedelete = false;
	private boolean ischangeeventstate = false;
	/**
	 * Remembers that the left drag was outside the delete zone, so the vibration fires on each
	 * entry into it.
	 */
	private boolean isdeleteflagchanged = false;
	private Handler listhandler;
	/**
	 * True while the undo popup is up and not undone; its dismiss listener deletes only while this
	 * is still set.
	 */
	private boolean autodelete = false;

	/**
	 * Host callbacks: deleteevent after a confirmed or timed-out delete, onoffevent after a
	 * right-swipe toggle (always passed flag 0 here), scrollviewdata on each scroll callback.
	 */
	public interface SwipeActionListener {
		public void deleteevent(int position);

		public void onoffevent(int position, int flag);

		public void scrollviewdata();
	}

	public MySwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// closes the delete popup after its timeout
		listhandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Any message dismisses the popup regardless of its what; the dismissal runs the
				// popup's own listener, which performs the pending delete. Exceptions, such as no
				// popup yet, are swallowed.
				try{
					if(couldshowdialog){
					   deletepop.dismiss(); 
					}
				}catch(Exception e){
					
				}
			}
		};
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		// Swipe thresholds use this width, read once here, so later changes to
		// MainFragment.screenwidth are not seen.
		itemwidth = MainFragment.screenwidth;
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Duration of the height collapse in startdeleteanim.
		mAnimationTime = getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		setOnTouchListener(this);
		setOnScrollListener(this);

		// Two icons per row type 1 to 4, in that order; ACTION_MOVE computes the index.
		leftimage = new int[] { R.drawable.slide_id_alarm_on,
				R.drawable.slide_id_alarm_off, R.drawable.slide_id_event_time,
				R.drawable.slide_id_event_time, R.drawable.slide_id_timer_on,
				R.drawable.slide_id_timer_pause,
				R.drawable.slide_id_location_on,
				R.drawable.slide_id_location_off, };
		alphaanim = AnimationUtils.loadAnimation(mContext,
				R.anim.swpie_left_anim_alpha_in);

		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		mSlop = vc.getScaledTouchSlop();

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Gates the delete dialog, the undo popup and the timed dismissal. When false at a left
	 * release nothing is shown, and the row stays collapsed with touches locked until
	 * backupviewsit or canceldelete.
	 */
	public void couldshow(boolean flag) {
		this.couldshowdialog = flag;
	}

	public void setisvirator(boolean flag) {
		this.isvirable = flag;
	}

	/**
	 * Popup gap in pixels above the bottom edge; 30 is added to it.
	 */
	public void setpadding(int padding) {
		this.paddingbottom = padding;
	}

	/**
	 * DOWN finds the touched row, MOVE decides on and drives a horizontal swipe, UP or CANCEL
	 * starts the matching release animation. Returning false on DOWN leaves the gesture to
	 * ListView.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (leftchangeflag) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			try {
				// Clear the previous gesture's state before hit-testing.
				swipeaction = -1;
				mCouldSwipe = false;
				Rect frame = new Rect();
				int childCount = getChildCount();
				int[] listViewCoords = new int[2];
				getLocationOnScreen(listViewCoords);
				// Raw screen coordinates made relative to the list so they match the children's
				// hit rects.
				int x = (int) event.getRawX() - listViewCoords[0];
				int y = (int) event.getRawY() - listViewCoords[1];
				leftimageview = null;
				itemparentview = null;
				isdeleteflagchanged = false;
				ischangeeventstate = false;
				mDownPosition = -1;
				couldswipedelete = false;
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					child.getHitRect(frame);
					if (frame.contains(x, y)) {
						itemparentview = child;
						break;
					}
				}
				if (itemparentview == null) {
					return false;
				}

				mDownX = event.getRawX();
				mDownY = event.getRawY();

				mDownPosition = getPositionForView(itemparentview);
				// Shift down by one to index viewtype and tasklist: list position 5 becomes 4, and
				// list position 0 becomes -1 and is never swiped.
				mDownPosition--;

				if (mDownPosition == -1) {
					return false;
				}
				if (viewtype[mDownPosition] == 0) {
					return false;
				}
				
				// DOWN still reaches the ListView, so taps and scrolling work until a swipe takes
				// over.
				v.onTouchEvent(event);
				return true;
			} catch (Exception e) {
				// A null viewtype, for example, ends up here: the list still gets the event but
				// the gesture is not tracked.
				v.onTouchEvent(event);
				return false;
			}
		}
		case MotionEvent.ACTION_CANCEL:
			// A cancelled swipe snaps back like a short release, without toggling or deleting.
			ischangeeventstate = false;
			couldswipedelete = false;
		case MotionEvent.ACTION_UP: {
			if (viewtype == null) {
				return false;
			}
			if (mDownPosition == -1 || viewtype[mDownPosition] == 0) {
				return false;
			}
			// A tap or vertical drag leaves swipeaction at -1, so no animation runs.
			if(swipeaction == 0){
				alphaanim.cancel();
				if(leftimageview != null){
				  leftimageview.setVisibility(View.GONE);
				}
				// Snaps back and, if released past the quarter-width mark, reports the toggle.
				startrebackanim(ischangeeventstate,mDownPosition);
			}
			else if(swipeaction == 1){
				mAutoSwiping = true;
				if(couldswipedelete){
					startdeleteanim(mDownPosition);
				}
				else{
					startrebackanim(false,mDownPosition);
				}
			}
			
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (viewtype == null) {
				return false;
			}
			if (mDownPosition == -1 || viewtype[mDownPosition] == 0
					|| mPause) {
				return false;
			}
			float deltaX = event.getRawX() - mDownX;
			float deltaY = event.getRawY() - mDownY;
			// A swipe starts only for a mostly horizontal drag: beyond slop sideways while still
			// within slop vertically. Once started, vertical movement is ignored.
			if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop
					&& !mCouldSwipe) {
				mCouldSwipe = true;
				// Keep parents from intercepting, and send the list a CANCEL so it drops its own
				// press and scroll tracking.
				requestDisallowInterceptTouchEvent(true);
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent
						.setAction(MotionEvent.ACTION_CANCEL
								| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				// A task_switch of "1" reads as 1; any other value reads as 0.
				leftswipeoldflag = Integer.parseInt(tasklist
						.get(mDownPosition).get("task_switch")
						.equals("1") ? "1" : "0");
				leftswipenewflag = leftswipeoldflag;
				leftimageview = (ImageView) itemparentview
						.findViewById(R.id.taskleftimage);
				// Index is (type-1)*2 plus the current state: type 3 with state 1 gives 5,
				// slide_id_timer_pause; with state 0 it gives 4, slide_id_timer_on.
				leftimageview.setImageResource(leftswipeoldflag == 1 ? leftimage[((viewtype[mDownPosition]-1)*2+1)]
						: leftimage[((viewtype[mDownPosition]-1)*2)]);
				contentview = itemparentview.findViewById(R.id.contentlayout);
			}
			if (mCouldSwipe) {
				// Direction is rechecked on every move, so a drag can switch between toggle and
				// delete before release.
				if(deltaX >=0 ){
					swipeaction = 0;
					contentview.setX(deltaX);
					// Integer threshold: with itemwidth 1080 the toggle arms at deltaX 270.
					ischangeeventstate = deltaX >= itemwidth/4 ? true : false;
					// Flip the shown state once when entering the toggle zone and once when
					// leaving it, vibrating each time.
					if(ischangeeventstate && leftswipeoldflag == leftswipenewflag){
						leftswipenewflag = (leftswipenewflag + 1)%2;
						leftimageview.setVisibility(View.VISIBLE);
						leftimageview.startAnimation(alphaanim);
						playonoffmusic();
					}
					else if( !ischangeeventstate && leftswipeoldflag != leftswipenewflag){
						leftswipenewflag = (leftswipenewflag + 1)%2;
						playonoffmusic();
						alphaanim.cancel();
						leftimageview.setVisibility(View.GONE);
					}
				}
				else{
					// With itemwidth 1080, deletion arms past 360 px to the left.
					if(Math.abs(deltaX) > itemwidth/3){
						couldswipedelete = true;
					}
					else{
						couldswipedelete = false;
					}
					swipeaction = 1;
					// Vibrates only on entering the delete zone after being outside it; a first
					// move already inside the zone gives no tick.
					if(!isdeleteflagchanged && !couldswipedelete){
						isdeleteflagchanged = true;
					}
					else if(isdeleteflagchanged && couldswipedelete){
						isdeleteflagchanged = false;
						playonoffmusic();
					}
					contentview.setX(deltaX);
					// Fades with distance: deltaX -540 at width 1080 gives alpha 0.5.
					contentview.setAlpha(Math.abs((itemwidth + deltaX)/itemwidth));
				}
				// Consuming the move keeps the list from scrolling.
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Overshoots to -20, then 10, then 0, then restores alpha, with touches locked meanwhile.
	 */
	private void startrebackanim(boolean flag,int position) {
		leftchangeflag = true;
		ObjectAnimator animx1 = ObjectAnimator.ofFloat(contentview, "x",
				-20.0f).setDuration(150);
		ObjectAnimator animx2 = ObjectAnimator.ofFloat(contentview, "x", 10.0f)
				.setDuration(50);
		ObjectAnimator animx3 = ObjectAnimator.ofFloat(contentview, "x", 0.0f)
				.setDuration(40);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(contentview, "alpha",
				1.0f).setDuration(100);
		// The listener sits on the return to 0, so the outcome is handled before the alpha step
		// runs.
		animx3.addListener(new RebackAnimListener(flag,position));
		AnimatorSet animSetX = new AnimatorSet();
		animSetX.playSequentially(animx1, animx2, animx3, animAlpha);
		animSetX.start();
	}
	
	/**
	 * Without a toggle it unlocks touches at the end. With one it reports onoffevent and leaves
	 * leftchangeflag true, so the host must unlock with setleftflag, backupviewsit or
	 * canceldelete.
	 */
	private class RebackAnimListener implements Animator.AnimatorListener{
		private boolean mHasAction = false;
		private int position = 1;
		public RebackAnimListener(boolean flag,int pos){
			mHasAction = flag;
			position = pos;
		}
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if(!mHasAction){
				leftchangeflag = false;
			}
			if (mSwipeActionListener != null && mHasAction) {
				mSwipeActionListener.onoffevent(position, 0);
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
	 * Slides the whole row, not just its content, off to the left, then animates its height from
	 * the current value down to 1 px through a DeleteItemHeight holder.
	 */
	private void startdeleteanim(int position) {
		leftchangeflag = true;
		ObjectAnimator animx1 = ObjectAnimator.ofFloat(itemparentview, "x",
				(float) -itemwidth).setDuration(150);
		lp = itemparentview.getLayoutParams();
		mdeleteitemheight = new DeleteItemHeight();
		// ObjectAnimator finds setHeight on the holder from the property name "height".
		ObjectAnimator animy = ObjectAnimator.ofInt(mdeleteitemheight, "height", itemparentview.getHeight(),1).setDuration(mAnimationTime);
		animy.setInterpolator(new DecelerateInterpolator());
		animy.addListener(new DeleteHeightAnimListener(position));
		animy.addUpdateListener(new DeleteHeightHeightUpdateListener());
		AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animx1, animy);
		animator.start();

	}
	
	private class DeleteHeightAnimListener implements Animator.AnimatorListener{
		private int position;
		
		public DeleteHeightAnimListener(int position){
			this.position = position;
		}
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The tracked row may have been cleared, for example by backupviewsit, during the
			// animation.
			if(itemparentview == null || lp == null){
				return;
			}
			// The drag moved and faded only the content, so reset it now that the row itself is
			// off screen.
			contentview.setX(0);
			contentview.setAlpha(1);
			// The height is held at 1 px while the undo popup or confirm dialog is up. canceldelete
			// and backupviewsit restore WRAP_CONTENT.
			lp.height = 1;
			itemparentview.setLayoutParams(lp);
			// Type 1 rows with repeatday above 1 need explicit confirmation; all other rows get
			// the undo popup. repeatday must parse as an integer.
			if(viewtype[position] == 1){
				int repeatday = Integer.parseInt(tasklist.get(position).get("repeatday").toString());
		    	if(repeatday > 1){
		    		showdeletedialog(position);
		    	}
		    	else{
		    		showdeletepop(position);
		    	}
			}else{
				showdeletepop(position);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
	}
	
	
	private class DeleteHeightHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if(itemparentview == null && lp == null){
				return;
			}
			// Copies each animated height into the row's layout params.
			lp.height = mdeleteitemheight.getHeight();
			itemparentview.setLayoutParams(lp);
		}
	}
	

	/**
	 * Plays delaypattern once (-1 means no repeat) when vibration is enabled.
	 */
	private void playonoffmusic() {
		if (isvirable) {
			vibrator.vibrate(delaypattern, -1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(mSwipeActionListener != null){
		  mSwipeActionListener.scrollviewdata();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(swipeaction == 1){
			
		}else if(swipeaction == 2){
			
		}
		// Swipes pause while the finger scrolls the list and resume on idle or fling.
		setEnableSwipe(scrollState != SCROLL_STATE_TOUCH_SCROLL);
	}
	
	private void setEnableSwipe(boolean enable) {
		mPause = !enable;
		
	}

	/**
	 * Confirm calls deleteevent. Cancel, back, or any other dismissal restores the row through
	 * canceldelete. Every dismissal clears mAutoSwiping.
	 */
	private void showdeletedialog(final int position) {
		if(couldshowdialog){
			try {
				// Reset so a dismissal without the confirm button counts as cancelled.
				isrepeatalarmdelete = false;
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				View view = inflater.inflate(R.layout.deleteitemdialoglayout,
						null);
				b.setView(view);
				b.setNegativeButton(
						mContext.getResources().getString(R.string.swpieundo),
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isrepeatalarmdelete = false;
							}
						});
				b.setPositiveButton(mContext.getResources().getString(
						R.string.deletealarm),
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isrepeatalarmdelete = true;
								if (mSwipeActionListener != null) {
									mSwipeActionListener.deleteevent(position);
								}
							}
						});
				Dialog dialog = b.create();
				// The no-title feature must be requested before the dialog is shown.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				if(couldshowdialog){
				  dialog.show();
				}
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							isrepeatalarmdelete = false;
							dialog.dismiss();
							flag = true;
						}
						return flag;
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
					@Override
					public void onDismiss(DialogInterface dialog) {
						mAutoSwiping = false;
						if (!isrepeatalarmdelete) {
							canceldelete();
						}
					}
				});
			} catch (Exception e) {
	
			}
		}
	}

	/**
	 * Lets the host release the touch lock, for example after handling onoffevent.
	 */
	public void setleftflag(boolean flag) {
		leftchangeflag = flag;
	}

	/**
	 * Jumps the tracked row back to full position, opacity, visibility and wrap-content height
	 * without animating, then forgets it and unlocks touches. mCouldSwipe and mDownX are left as
	 * they are.
	 */
	public void backupviewsit() {
		leftchangeflag = false;
		if (contentview != null) {
			contentview.setX(0);
			contentview.setAlpha(1);
			contentview.setVisibility(View.VISIBLE);
		}
		if (itemparentview != null) {
			itemparentview.setX(0);
			itemparentview.setAlpha(1f);
			itemparentview.setVisibility(View.VISIBLE);
			// Fresh params replace the ones whose height was forced to 1 px.
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			itemparentview.setLayoutParams(lp);
		}
		itemparentview = null;
		mDownPosition = -1;
		swipeaction = -1;
		couldswipedelete = false;
		ischangeeventstate = false;
		isdeleteflagchanged = false;
	}

	/**
	 * Unlocks touches and, if a row is still tracked, restores its height and slides it back to x
	 * 0 over 200 ms; the swipe state is cleared either way.
	 */
	public void canceldelete() {
		leftchangeflag = false;
		if (itemparentview == null) {
			swipeaction = -1;
			isdeleteflagchanged = false;
			ischangeeventstate = false;
			mDownX = 0;
			mDownPosition = -1;
			mCouldSwipe = false;
			couldswipedelete = false;
		} else {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			itemparentview.setLayoutParams(lp);
			itemparentview.setVisibility(View.VISIBLE);
			ObjectAnimator animX = ObjectAnimator
					.ofFloat(itemparentview, "x", 0).setDuration(200);
			AnimatorSet animSetX = new AnimatorSet();
			animSetX.setInterpolator(new DecelerateInterpolator());
			animSetX.playSequentially(animX);
			animSetX.start();
			swipeaction = -1;
			isdeleteflagchanged = false;
			ischangeeventstate = false;
			mDownX = 0;
			mDownPosition = -1;
			mCouldSwipe = false;
			couldswipedelete = false;
		}

	}

	/**
	 * Must be set before swiping; indexed by list position minus one.
	 */
	public void seteventtype(int[] viewitemtype) {
		this.viewtype = viewitemtype;
	}

	/**
	 * Must be set before swiping; indexed like viewtype.
	 */
	public void settasklist(ArrayList<HashMap<String, String>> viewtasklist) {
		tasklist = viewtasklist;
	}

	public void SetSwipeListener(SwipeActionListener swipeActionListener) {
		mSwipeActionListener = swipeActionListener;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	/**
	 * Deletes when the popup closes, unless the okdeletebtn view was clicked first. listhandler
	 * closes it after 3 seconds.
	 */
	private void showdeletepop(final int position){
		if(couldshowdialog){
			try {
				autodelete = true;
				LinearLayout deletelayout = (LinearLayout) inflater.inflate(R.layout.deletetaskitempoplayout,
						null);
				TextView deletebtn = (TextView) deletelayout.findViewById(R.id.okdeletebtn);
				deletepop = new PopupWindow(deletelayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				deletebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cleared before dismissing so the dismiss listener skips the delete.
						autodelete = false;
						deletepop.dismiss();
						canceldelete();
					}
				});
				deletepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						try {
							mAutoSwiping = false;
							// Every dismissal except the button click, including the timeout,
							// deletes.
							if(autodelete){
								autodelete = false;
								if(mSwipeActionListener != null){
									mSwipeActionListener.deleteevent(position);
								}
							}
							
						} catch (Exception e1) {
						}
					}
				});
				deletepop.setBackgroundDrawable(getResources().getDrawable(R.drawable.deleteitempopbg));
				deletepop.setAnimationStyle(R.style.BulrDialogAnimStyle);
				if(couldshowdialog){
				  // Placed paddingbottom + 30 px above the bottom of the window.
				  deletepop.showAtLocation(this, Gravity.BOTTOM, 0, paddingbottom + 30);
				}
				Message message = new Message();
				message.what = 1;
				// Drops any earlier pending timeout so this popup gets its full 3 seconds.
				listhandler.removeMessages(1);
				listhandler.sendMessageDelayed(message,3000);
			} catch (Exception e) {
				listhandler.removeMessages(1);
			}
		}
	}

	/**
	 * Holder for the animated height; setHeight and getHeight must stay public with these names
	 * for the "height" property animation.
	 */
	public class DeleteItemHeight {

		int height;

		public void setHeight(int newHeight) {
			this.height = newHeight;
		}

		public int getHeight() {
			return height;
		}
	}
}
