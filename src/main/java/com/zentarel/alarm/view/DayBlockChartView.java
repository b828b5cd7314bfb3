/*
 * Shows a grid of square blocks numbered beginyear + index that unfold one after another in a
 * random chain, and reports taps on them. The three-argument constructor sizes the arrays and
 * builds the chain in initrandom. onLayout computes the square size and the block rectangles. Each
 * draw warps every block through a Matrix mapping src to dst, driven by moveDistances; blocks
 * flagged 1 shrink that distance by 10 px per frame, and the next block starts once its
 * predecessor has moved. onTouchEvent highlights the pressed block and calls the listener when the
 * press is released inside it. Only the three-argument constructor creates the arrays that drawing
 * and touch handling use.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Array;

public class DayBlockChartView extends View {
	/*
	 * 日期自定义View
	 */
	private int chartnum = 0;// 块的总数
	private int mrows = 0;// 每行显示的ChartView个数
	private RectF[] chartrect;
	private float item_width;// 每个rectf的宽度，这个地方是正方形
	private float item_height;
	private boolean mdflag;
	private boolean[] isdown;
	private Paint mpaint;
	private Paint.FontMetrics mFontMetrics;
	private float view_width;
	private float view_height;
	private int choiceyear = 0;// 被点击的年份的id
	private RectF baserect;
	private DayBlockChartChoiceListener mylistener;// 事件回调
	/**
	 * For block i, this holds the index of the block that starts just before it in the random
	 * chain.
	 */
	private int[] matrixorder;// 移动路线数组
	/**
	 * The flag is 0 while a block waits, 1 while it is animating, and 2 when it is done.
	 */
	private int[] chartbeginflag;
	int beginflag;
	private float[][] src = new float[2][8]; // {x1,y1,x2,y2,x3,y3,x4,y4}
	private float[][] dst = new float[2][8]; // 映射转换过的坐标
	private Matrix mMatrix = new Matrix();
	/**
	 * Each distance starts at item_width on the first layout and counts down to 0, at which point
	 * the block is drawn square.
	 */
	private float[] moveDistances;
	private int beginyear = 1;

	public DayBlockChartView(Context context, AttributeSet attr) {
		super(context, attr);
		mdflag = true;
		beginflag = 0;
		mpaint = new Paint();
		mFontMetrics = mpaint.getFontMetrics();
	}

	public DayBlockChartView(Context context, int chartnum, int mrows) {
		super(context);
		mdflag = true;
		beginflag = 0;
		this.mrows = mrows;
		this.chartnum = chartnum;
		chartrect = new RectF[chartnum];
		isdown = new boolean[chartnum];
		moveDistances = new float[chartnum];
		// mrows is the number of blocks per row. For example, with chartnum 10 and mrows 4 there
		// are 3 vertical divider lines and 10/4 = 2 horizontal ones (3 rows of blocks). With
		// chartnum 8 there is only 1 horizontal line.
		linexnum = this.mrows - 1;
		if (chartnum % mrows == 0) {
			lineynum = chartnum / mrows - 1;
		} else {
			lineynum = chartnum / mrows;
		}
		liney = new float[lineynum];
		linex = new float[linexnum];
		matrixorder = new int[chartnum];
		chartbeginflag = new int[chartnum];
		for (int i = 0; i < chartnum; i++) {
			isdown[i] = false;
		}
		mpaint = new Paint();
		mpaint.setAlpha(122);
		mpaint.setAntiAlias(true);
		mpaint.setTextSize(40);
		mpaint.setTextAlign(Paint.Align.CENTER);
		mFontMetrics = mpaint.getFontMetrics();
		initrandom();
		assetManager = context.getAssets();
		typeface = Typeface.createFromAsset(assetManager,
				"fonts/helight.ttf");
		mpaint.setTypeface(typeface);

	}

	public DayBlockChartView(Context context) {
		super(context);
		mdflag = true;
		beginflag = 0;
	}

	private AssetManager assetManager;
	private Typeface typeface;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mpaint.setStrokeWidth(line_radius);
		mpaint.setColor(Color.argb(0xff, 165, 165, 165));
		drawchart(canvas);
	}

	private void drawchart(Canvas canvas) {
		for (int i = 0; i < chartnum; i++) {

			initmatrix(i);
			// The canvas is restored below to the save count it had before these saves.
			int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(chartrect[i].left, chartrect[i].top);
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			// Maps the four corners (8 >> 1 = 4 points). With distance d, the top edge moves down
			// by d and the bottom edge moves up by d, so the block is squeezed to a height of
			// item_width - 2d.
			mMatrix.setPolyToPoly(src[0], 0, dst[0], 0, src[0].length >> 1); // src->dst
			canvas.concat(mMatrix);
			// The shading forms a checkerboard. For example, with mrows 4 and i=5 (row 1, column
			// 1), the block gets the 170 shade.
			if (i / mrows % 2 == 0) {
				if (i % 2 == 0)
					mpaint.setColor(Color.argb(122, 170, 170, 170));
				else
					mpaint.setColor(Color.argb(122, 149, 149, 149));
			} else {
				if ((i % mrows) % 2 == 0)
					mpaint.setColor(Color.argb(122, 149, 149, 149));
				else
					mpaint.setColor(Color.argb(122, 170, 170, 170));
			}
			if (isdown[i]) {
				mpaint.setColor(Color.argb(122, 220, 220, 220));
			}
			mpaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(baserect, mpaint);
			mpaint.setColor(Color.argb(255, 255, 255, 255));
			// Text is drawn only once the block has opened to at least zero height, that is, when
			// d is at most half the width.
			if (moveDistances[i] <= item_width / 2) {
				canvas.drawText(
						beginyear + i + "",
						item_width / 2,
						item_height
								/ 2
								- (mFontMetrics.ascent + mFontMetrics.descent)
								/ 2, mpaint);
			}
			canvas.restoreToCount(saveCount + 1);
			canvas.restoreToCount(saveCount);

			if (chartbeginflag[i] == 1) {
				// Subtracting 10 per frame and calling invalidate keeps frames coming until the
				// distance passes 0. The distance is then clamped to 0 and the block is marked
				// done.
				moveDistances[i] -= +10;
				if (moveDistances[i] < 0) {
					chartbeginflag[i] = 2;
					moveDistances[i] = 0;
				}
				invalidate();
			}
			// A waiting block starts once its predecessor's distance drops to 9/10 of item_height
			// or below. For an item size of 100, that happens after the predecessor's first 10 px
			// step.
			if (chartbeginflag[i] == 0
					&& moveDistances[matrixorder[i]] <= item_height * 9 / 10) {
				chartbeginflag[i] = 1;
			}

		}
	}

	private void initmatrix(int i) {
		src[0] = new float[] { 0, 0, item_width, 0, 0, item_width, item_width,
				item_width };

		src[1] = new float[] { 0, 0, item_width, 0, 0, item_width, item_width,
				item_width };
		dst[0] = new float[] { 0, moveDistances[i], item_width,
				moveDistances[i], 0, item_width - moveDistances[i], item_width,
				item_width - moveDistances[i] };

		dst[1] = new float[] { 0, 0, item_width - moveDistances[i],
				moveDistances[i], moveDistances[i],
				item_width - moveDistances[i], item_width, item_width };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getWidth() != 0 || getHeight() != 0) {

		}
	}

	private float line_radius = 6;// 线条的宽度
	private int linexnum;// x轴上的线个数
	private int lineynum;// y轴上的线个数
	private float[] linex;
	private float[] liney;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		view_height = getHeight();
		view_width = getWidth();
		if (view_height >= view_width) {
			// The square side fits mrows blocks and their gaps into the shorter side. For example,
			// a width of 400 with mrows 4 gives (400 - 18) / 4 = 95.5.
			item_width = (view_width - line_radius * (mrows - 1)) / mrows;
			item_height = item_width;
		} else {
			item_width = (view_height - line_radius * (mrows - 1)) / mrows;
			item_height = item_width;
		}
		baserect = new RectF(0, 0, item_width, item_height);
		mpaint.setTextSize(item_width / 4);
		for (int i = 0; i < linexnum; i++) {
			linex[i] = item_width * (i + 1) + i * line_radius;
		}
		for (int j = 0; j < lineynum; j++) {
			liney[j] = item_height * (j + 1) + j * line_radius;
		}
		if (chartrect != null) {
			float mleft = 0, mtop = 0;
			for (int num = 0; num < chartnum; num++) {
				// mdflag is true only on the first layout, so later layouts keep the animation's
				// progress.
				if (mdflag)
					moveDistances[num] = item_width;
				chartrect[num] = new RectF(mleft, mtop, mleft + item_width,
						mtop + item_height);
				mleft = mleft + item_width + line_radius;
				// After mrows blocks, the position wraps back to x 0 and moves down by one block
				// plus one gap.
				if (num % mrows == mrows - 1) {
					mleft = 0.0f;
					mtop = +item_height + line_radius + mtop;
				}
			}
			invalidate();
		}
		mdflag = false;
	}

	private void initrandom() {
		boolean randomflag;
		int k;
		int[] order = new int[chartnum];
		int num;
		// Builds a random permutation of 0..chartnum-1 by redrawing any value already taken. The
		// array write here needs chartnum of at least 1.
		order[0] = (int) Math.round(Math.random() * (chartnum - 1));
		for (int i = 1; i < chartnum; i++) {
			randomflag = true;
			k = (int) Math.round(Math.random() * (chartnum - 1));
			while (randomflag) {
				num = 0;
				for (int j = 0; j < i; j++) {
					if (order[j] == k) {
						num++;
						break;
					}
				}
				if (num == 0) {
					order[i] = k;
					randomflag = false;
				} else {
					k = (int) Math.round(Math.random() * (chartnum - 1));
				}
			}
		}
		// order[i] is block i's position in the chain, and matrixorder[i] is the block at position
		// order[i] - 1. For example, with order {2,0,1}, block 1 starts first, block 2 waits on
		// block 1, and block 0 waits on block 2.
		for (int i = 0; i < chartnum; i++) {
			if (order[i] != 0) {
				for (int j = 0; j < chartnum; j++) {
					if (order[i] == order[j] + 1) {
						matrixorder[i] = j;
						break;
					}
				}
			} else {
				beginflag = i;
				chartbeginflag[i] = 1;
				matrixorder[i] = 0;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int first_x = (int) event.getX();
			int first_y = (int) event.getY();
			// gettouchdownid returns -1 for a touch in the gaps between blocks or outside all of
			// them.
			choiceyear = gettouchdownid(first_x, first_y);
			if (choiceyear >= 0) {
				isdown[choiceyear] = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int move_x = (int) event.getX();
			int move_y = (int) event.getY();
			if (choiceyear >= 0) {
				// Leaving the block clears the highlight, and coming back does not restore it, so
				// a later release there reports nothing.
				if ((move_x < chartrect[choiceyear].left)
						|| (move_x > chartrect[choiceyear].right)
						|| (move_y < chartrect[choiceyear].top)
						|| (move_y > chartrect[choiceyear].bottom)) {
					if (isdown[choiceyear]) {
						isdown[choiceyear] = false;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (choiceyear >= 0) {
				isdown[choiceyear] = false;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			int end_x = (int) event.getX();
			int end_y = (int) event.getY();
			if (choiceyear >= 0) {
				if ((end_x >= chartrect[choiceyear].left)
						&& (end_x <= chartrect[choiceyear].right)
						&& (end_y >= chartrect[choiceyear].top)
						&& (end_y <= chartrect[choiceyear].bottom)) {
					if (mylistener != null && isdown[choiceyear]) {
						// The reported value is beginyear plus the index, so with beginyear 1 the
						// first block reports 1.
						mylistener.choiceyear(beginyear + choiceyear);
					}
				}
				isdown[choiceyear] = false;
				invalidate();
			}
			break;
		}
		return true;
	}

	private int gettouchdownid(int x, int y) {
		for (int i = 0; i < chartnum; i++) {
			if (chartrect[i].left <= x && chartrect[i].top <= y
					&& chartrect[i].right >= x && chartrect[i].bottom >= y) {
				return i;
			}
		}
		return -1;
	}

	public void setDayChartChoiceListener(
			DayBlockChartChoiceListener listener) {
		mylistener = listener;
	}

	// 定义事件回调接口
	public interface DayBlockChartChoiceListener {
		/*
		 * 被点击的年份回调，id为1的话代表第一个块
		 */
		public void choiceyear(int id);
	}

}
