/*
 * Draws a grid of numbered squares that flip open one after another in a random order, and reports
 * which square is tapped. The counting constructor sizes the per-block arrays and has initrandom
 * pick the order. onLayout sizes the squares from the view's smaller side and places them.
 * drawchart warps each square with the points from initmatrix and steps the running blocks,
 * invalidating until none is left running. Touch handling and drawchart share isdown, so a pressed
 * square draws lighter.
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

//月视图法块布
public class MonthBlockChartView extends View {
	private RectF baserect;// 矩形块
	private RectF[] chartrect;// 各矩形块的位置
	private boolean[] isdown;// 矩形块被选中
	private int chartnum = 0;// 矩形块的数目
	private int mrows = 0;// 矩形块的行和列
	private float item_width, item_height;// 矩形块的宽和高
	private Matrix mMatrix = new Matrix();
	private int beginyear = 1;// 开始的年份
	private int choiceyear = 0;// 选择到的年份
	private float line_radius = 8F;// 线的粗细
	private float view_height;// view的宽和高
	private float view_width;
	private float[][] src = new float[2][8];// 矩阵填充数组
	private float[][] dst = new float[2][8];// 矩阵填充数组
	/**
	 * Fold offset per block in px: item_width draws the block mirrored, item_width / 2 collapses
	 * it to a line, and 0 shows it open.
	 */
	private float[] md;// 矩阵数组
	private int linexnum, lineynum;// 线的数目
	private float[] linex, liney;// 线条
	private MonthBlockChartChoiceListener mylistener;
	/**
	 * Only the first layout folds every block; later layouts keep the animation progress.
	 */
	private boolean mdflag = true;
	/**
	 * Index of the block that unfolds just before each block.
	 */
	private int[] matrixorder;
	private Paint mpaint;
	private Paint.FontMetrics mFontMetrics;
	int beginflag = 0;
	private AssetManager asm;
	private Typeface tf;
	/**
	 * 0 waiting, 1 unfolding, 2 done.
	 */
	private int[] chartbeginflag;

	public interface MonthBlockChartChoiceListener {
		public void choiceyear(int year);
	}

	public MonthBlockChartView(Context context) {
		super(context);
	}

	/**
	 * rows is the number of blocks per row, and chartnum must be at least 1. Example: 10 blocks
	 * with 3 per row gives 4 rows, so lineynum = 3.
	 */
	public MonthBlockChartView(Context context, int chartnum, int rows) {
		super(context);
		mrows = rows;
		this.chartnum = chartnum;
		chartrect = new RectF[chartnum];
		isdown = new boolean[chartnum];
		md = new float[chartnum];
		linexnum = mrows - 1;
		if (chartnum % rows == 0) {
			lineynum = (chartnum / rows) - 1;
		} else {
			lineynum = chartnum / rows;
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
		mpaint.setTextSize(40F);
		mpaint.setTextAlign(Paint.Align.CENTER);
		mFontMetrics = mpaint.getFontMetrics();
		initrandom();
		asm = context.getAssets();
		tf = Typeface.createFromAsset(asm, "fonts/helight.ttf");
		mpaint.setTypeface(tf);
	}

	public MonthBlockChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mpaint = new Paint();
		mFontMetrics = mpaint.getFontMetrics();
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mpaint.setStrokeWidth(line_radius);
		mpaint.setColor(Color.argb(255, 165, 165, 165));
		drawchart(canvas);
	}
	

	// 画块
    private void drawchart(Canvas canvas) {
		// Each frame moves every running block 10 px, and the invalidate calls keep frames coming
		// while any block runs.
		for (int i = 0; i < chartnum; i++) {
			initmatrix(i);
			int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(chartrect[i].left, chartrect[i].top);
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			// Maps the square's corners onto the dst[0] quad; while md is above item_width / 2,
			// its top and bottom are swapped, so the block shows mirrored.
			mMatrix.setPolyToPoly(src[0], 0, dst[0], 0, src[0].length >> 1);// 设置映射
			canvas.concat(mMatrix);
			// Even rows start on an even index, so both branches give column parity, swapped on
			// odd rows, which makes a checkerboard.
			if (i / mrows % 2 == 0) {
				if (i % 2 == 0) {
					mpaint.setColor(Color.argb(122, 170, 170, 170));
				} else {
					mpaint.setColor(Color.argb(122, 149, 149, 149));
				}
			} else {
				if (i % mrows % 2 == 0) {
					mpaint.setColor(Color.argb(122, 149, 149, 149));
				} else {
					mpaint.setColor(Color.argb(122, 170, 170, 170));
				}
			}
			if (isdown[i]) {
				mpaint.setColor(Color.argb(122, 220, 220, 220));// 被选中
			}
			mpaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(baserect, mpaint);
			mpaint.setColor(Color.argb(255, 255, 255, 255));// 设置字体颜色;
			// Labels show only on the face-up half of the flip.
			if (md[i] <= item_width / 2) {
				canvas.drawText((beginyear + i) + "", item_width / 2,
						(item_height / 2)
								- (mFontMetrics.ascent + mFontMetrics.descent)
								/ 2, mpaint);// 绘制数字
			}
			// Restores to the save depths taken at the start of this block.
			canvas.restoreToCount(saveCount + 1);
			canvas.restoreToCount(saveCount);

			// 展开动画
			if (chartbeginflag[i] == 1) {
				// Example: item_width 354 takes 36 frames, ending at -6, which is clamped to 0.
				md[i] = md[i] - 10;
				if (md[i] < 0) {
					chartbeginflag[i] = 2;
					md[i] = 0;
				}
				invalidate();
			}

			// Chains the animation: a block starts once the block matrixorder[i] names is at most
			// 90% of item_height still folded.
			if (chartbeginflag[i] == 0
					&& md[matrixorder[i]] <= item_height * 9 / 10) {
				// Example: item_height 354 gives a threshold of 318.6, which the predecessor
				// passes on its fourth frame at 314.
				chartbeginflag[i] = 1;
			}

		}
	}
    
    //计算坐标
	private void initmatrix(int i) {
		src[0] = new float[] { 0, 0, item_width, 0, 0, item_width, item_width,
				item_width };
		src[1] = new float[] { 0, 0, item_width, 0, 0, item_width, item_width,
				item_width };
		// Keeps x and moves the top corners down and the bottom corners up by md[i]; on a 354
		// square, md 177 puts both edges at y = 177.
		dst[0] = new float[] { 0, md[i], item_width, md[i], 0, item_width
				- md[i], item_width, item_width - md[i] };
		dst[1] = new float[] { 0, 0, item_width - md[i], md[i], md[i],
				item_width - md[i], item_width, item_width };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getWidth() != 0) {
			getHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		view_height = getHeight();
		view_width = getWidth();
		if (view_height >= view_width) {
			// Example: 1080 x 1500 with 3 per row gives (1080 - 16) / 3 ≈ 354.7 px squares.
			item_width = (view_width - line_radius * (mrows - 1)) / mrows;
			item_height = item_width;

		} else {
			item_width = (view_height - line_radius * (mrows - 1)) / mrows;
			item_height = item_width;
		}
		baserect = new RectF(0, 0, item_width, item_height);
		mpaint.setTextSize(item_width / 4);// 设置字体
		for (int i = 0; i < linexnum; i++) {
			linex[i] = item_width * (i + 1) + i * line_radius;
		}
		for (int j = 0; j < lineynum; j++) {
			liney[j] = item_height * (j + 1) + j * line_radius;
		}
		if (chartrect != null) {
			float mleft = 0;
			float mtop = 0;
			float mright = 0;
			float mbottom = 0;
			// Row-major with line_radius gaps; a new row starts after every mrows blocks.
			for (int num = 0; num < chartnum; num++) {
				if (mdflag) {
					md[num] = item_width;
				}
				mright = mleft + item_width;
				mbottom = mtop + item_height;
				chartrect[num] = new RectF(mleft, mtop, mright, mbottom);
				mleft = mright + line_radius;
				if (num % mrows == (mrows - 1)) {
					mtop = mbottom + line_radius;
					mleft = 0;
				}
			}
			invalidate();
		}
		mdflag = false;
	}

	// 产生按序显示的数列
	private void initrandom() {
		// Builds a random permutation of ranks by redrawing each pick until it differs from all
		// earlier ones.
		int[] order = new int[chartnum];
		order[0] = (int) Math.round(Math.random() * (chartnum - 1));
		for (int j = 1; j < chartnum; j++) {
			boolean randomflag = true;
			int k = (int) Math.round(Math.random() * (chartnum - 1));
			while (randomflag) {
				boolean count = false;
				for (int i = 0; i < j; i++) {
					if (order[i] == k) {
						count = true;
						break;
					}
				}
				if (!count) {
					order[j] = k;
					randomflag = false;
					break;
				} else {
					k = (int) Math.round(Math.random() * (chartnum - 1));
				}
			}
		}
		// Example, order {2, 0, 1}: block 1 has rank 0 and starts at once, block 2 follows block
		// 1, and block 0 follows block 2.
		for (int i = 0; i < chartnum; i++) {
			if (order[i] != 0) {
				for (int j = 0; j < chartnum; j++) {
					if (order[i] == (order[j] + 1)) {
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

	//触摸效果
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// choiceyear holds a block index, or -1 outside all blocks; every event is consumed so the
		// rest of the gesture arrives.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int first_x = (int) event.getX();
			int first_y = (int) event.getY();
			choiceyear = gettouchdownid(first_x, first_y);
			if (choiceyear >= 0) {
				isdown[choiceyear] = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			int up_x = (int) event.getX();
			int up_y = (int) event.getY();
			// A tap is reported only if the finger lifts inside the same block while it is still
			// pressed, as beginyear plus its index.
			if (choiceyear >= 0) {
				if (up_x >= chartrect[choiceyear].left
						&& up_x <= chartrect[choiceyear].right
						&& up_y >= chartrect[choiceyear].top
						&& up_y <= chartrect[choiceyear].bottom) {
					if (mylistener != null) {
						if (isdown[choiceyear]) {
							mylistener.choiceyear(beginyear + choiceyear);
						}
					}
				}
				isdown[choiceyear] = false;
				invalidate();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int move_x = (int) event.getX();
			int move_y = (int) event.getY();
			if (choiceyear >= 0) {
				// Leaving the block cancels the press; moving back in does not restore it.
				if (!(move_x >= chartrect[choiceyear].left
						&& move_x <= chartrect[choiceyear].right
						&& move_y >= chartrect[choiceyear].top
						&& move_y <= chartrect[choiceyear].bottom)) {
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

		}

		return true;
	}

	/**
	 * Returns the first block containing the point, edges included; points in the gaps give -1.
	 */
	private int gettouchdownid(int x, int y) {
		for (int i = 0; i < chartnum; i++) {
			if (chartrect[i].left <= x && chartrect[i].top <= y
					&& chartrect[i].right >= x && chartrect[i].bottom >= y) {
				return i;
			}

		}
		return -1;
	}

	public void setMonthChartChoiceListener(
			MonthBlockChartChoiceListener listener) {
		mylistener = listener;
	}

	/**
	 * Refolds all blocks and draws a new order, so the flip sequence replays.
	 */
	public void resetdate() {
		for (int i = 0; i < chartnum; i++) {
			chartbeginflag[i] = 0;
			md[i] = item_width;
		}
		initrandom();
		invalidate();
	}

}
