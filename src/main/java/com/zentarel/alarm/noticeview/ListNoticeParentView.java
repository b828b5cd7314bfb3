/*
 * Lets the user swipe the first child of this LinearLayout sideways, handling the layout's own
 * touch events. The child follows the finger and fades as it moves. On release it either springs
 * back or flies off to the swiped side. After a fly-off, all children are removed and the factory
 * given to setviewfactory is asked for the next notice, so that factory must be set for a new card
 * to appear.
 */
package com.zentarel.alarm.noticeview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ListNoticeParentView extends LinearLayout implements
		View.OnTouchListener {
	private NoticeViewFactory viewfactory;
	private int screenwidth;

	public ListNoticeParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		// Touch slop is the horizontal distance a finger must travel before a move counts as a
		// swipe.
		mSlop = vc.getScaledTouchSlop();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);
		// Screen width drives the edge margins, the fade, the delete threshold and the fly-off
		// distance.
		screenwidth = dm.widthPixels;
		setOnTouchListener(this);
	}

	public void setviewfactory(NoticeViewFactory factory) {
		viewfactory = factory;
	}

	private float mDownx;
	private float mSwipex;
	private View childview;
	private boolean mCouldDelete = false;
	private boolean mCouldSwipe = false;
	private int mSlop;
	private boolean swipeorientationleft = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first child is ever swiped.
			childview = this.getChildAt(0);
			mCouldSwipe = false;
			if (childview != null) {
				mDownx = event.getX();
				// A touch starting within 50 px of either screen edge is declined, so this layout
				// does not claim that gesture.
				if (mDownx < 50 || mDownx > screenwidth - 50)
					return false;
				return true;
			} else {
				return false;
			}
		case MotionEvent.ACTION_MOVE:
			if (childview != null) {
				mSwipex = event.getX() - mDownx;
				// Once the slop is passed, mCouldSwipe stays true until the next down event.
				// Disallowing intercept stops enclosing scroll containers from taking over the
				// gesture.
				if (Math.abs(mSwipex) > mSlop) {
					mCouldSwipe = true;
					requestDisallowInterceptTouchEvent(true);
				}
				if (mCouldSwipe) {

					if (mSwipex > 0) {
						swipeorientationleft = false;
					} else {
						swipeorientationleft = true;
					}
					ViewHelper.setTranslationX(childview, mSwipex);
					// Alpha is (width - |dx|) / width in float math. For example, with a width of
					// 1080 and dx = -270, alpha is 0.75.
					ViewHelper.setAlpha(childview,
							Math.abs((screenwidth - Math.abs(mSwipex))
									/ screenwidth));
					// Delete is armed past half the width, e.g. beyond 540 px on a 1080 px screen.
					// It is re-evaluated on every move, so dragging back below that point disarms
					// it.
					if (Math.abs(mSwipex) > screenwidth / 2) {
						mCouldDelete = true;
					} else {
						mCouldDelete = false;
					}

				}
				return true;
			} else {
				return false;
			}
		// A cancelled gesture always springs back without deleting.
		case MotionEvent.ACTION_CANCEL:
			if (childview != null) {
				ViewPropertyAnimator.animate(childview).translationX(0)
						.alpha(1).setDuration(150).setListener(null);
				requestDisallowInterceptTouchEvent(false);
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (childview != null) {
				// The direction comes from the last move. The card travels a full screen width
				// that way, and alpha returns to 1 as it leaves.
				if (mCouldDelete) {
					if (swipeorientationleft) {
						ViewPropertyAnimator.animate(childview)
								.translationX(-screenwidth).alpha(1)
								.setDuration(150)
								.setListener(new MySwipeDeleteListener());
					} else {
						ViewPropertyAnimator.animate(childview)
								.translationX(screenwidth).alpha(1)
								.setDuration(150)
								.setListener(new MySwipeDeleteListener());
					}
				} else {
					ViewPropertyAnimator.animate(childview).translationX(0)
							.alpha(1).setDuration(150).setListener(null);
				}
				mCouldDelete = false;
				requestDisallowInterceptTouchEvent(false);
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Replaces the card once a fly-off animation finishes. Exceptions raised while removing or
	 * requesting the next card are ignored.
	 */
	private class MySwipeDeleteListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			try {
				// Skips the work if the layout has already been emptied before the animation ends.
				if (ListNoticeParentView.this.getChildCount() > 0) {
					ListNoticeParentView.this.removeAllViews();
					viewfactory.getnewnoticeview();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationStart(Animator animation) {

		}
	}
}
