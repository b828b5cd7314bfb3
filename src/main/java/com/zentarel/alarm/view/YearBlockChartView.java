/*
 * Draws a grid of square tiles, one per year counting up from beginyear with mrows tiles per grid
 * row, and reports the year of a tapped tile to a YearBlockChartChoiceListener. Each tile flips
 * into place: its offset md shrinks by 10 per frame and a four-point matrix carries the tile from
 * upside-down through flat to upright, with the year label shown once past flat. initrandom links
 * the tiles into a random chain, so each starts once the one before it has moved a tenth of the
 * way. onLayout sets the tile size and rectangles that both drawing and hit-testing read.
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

public class YearBlockChartView extends View {
	/*
	 * chart个数
	 * 行数
	 * 
	 */
	
	private int chartnum = 0;
	private int mrows = 0;
	private int beginyear = 2013;
	private RectF[] chartrect;//记录每个chart的矩形，用于点击判断及绘制位置
	private int[] matrixorder;//记录波浪动画所需要的运动顺序，根据随机得来
	private int[] chartbeginflag;//判断某个chart是否开始波浪动画
	private float item_width ,item_height;//单个chart的宽度和高度，按最大值设置，保证chart是方形的
	private float[] md;//记录每个chart的波浪高度
	private boolean[] isdown;//点击按下状态
	private float view_height ,view_width;//整个view的高度和宽度
	private RectF baserect;//item矩形，用于矩阵变化时的矩形
	
	private Paint mpaint;//画笔
	
	private float[] liney;//横线坐标
	private float[] linex;//竖线坐标
	private int linexnum ,lineynum;//纵线 横线数量
	private float line_radius = 10;//间隔
	private Matrix mMatrix = new Matrix();//变换矩阵

	/**
	 * Each row holds four x,y corners in the order top-left, top-right, bottom-left, bottom-right;
	 * setPolyToPoly maps the four points of row 0.
	 */
	private float[][] src = new float[2][8];//矩阵初始坐标
	private float[][] dst = new float[2][8];//矩阵终止坐标
	
	private YearBlockChartChoiceListener mylistener;//点击监听器
	private int choiceyear = 0;//点击的chart序号
	
	int beginflag = 0;//第一个开始波浪动画的chart
	private boolean mdflag = true;//用于首次布局时初始化波浪高度
	
	public interface YearBlockChartChoiceListener{
		public void choiceyear(int year);
	}

	private Paint.FontMetrics mFontMetrics;
	
	private AssetManager asm;
	private Typeface tf;
	
	public YearBlockChartView(Context context) {
		super(context);
	}
	
	/**
	 * chartnum must be at least one, as initrandom writes orderarray[0]. lineynum is the grid row
	 * count minus one: 10 tiles at 4 per row fill 3 grid rows, giving 10/4 = 2, while 8 at 4 per
	 * row give 8/4 - 1 = 1.
	 */
	public YearBlockChartView(Context context ,int chartnum ,int rows){
		super(context);
		mrows = rows;
		this.chartnum = chartnum;
		chartrect = new RectF[chartnum];
		isdown = new boolean[chartnum];
		md = new float[chartnum];
		linexnum = mrows - 1;
		lineynum = chartnum % rows == 0 ? chartnum / rows - 1 : chartnum / rows;
		liney = new float[lineynum];
		linex = new float[linexnum];
		matrixorder = new int[chartnum];
		chartbeginflag = new int[chartnum];
		for(int i = 0 ; i < chartnum ; i ++){
			isdown[i] = false;
		}
		
		mpaint = new Paint();
		mpaint.setAlpha(122);
		mpaint.setAntiAlias(true);
		mpaint.setTextSize(20.0f);
		mpaint.setTextAlign(Paint.Align.RIGHT);
		mFontMetrics = mpaint.getFontMetrics();
		
		initrandom();
		
		asm = context.getAssets();
		tf = Typeface.createFromAsset(asm, "fonts/helight.ttf");
		mpaint.setTypeface(tf);
	}
	
	/**
	 * This constructor leaves chartnum at zero and chartrect null, so no tile is drawn and every
	 * touch misses.
	 */
	public YearBlockChartView(Context context ,AttributeSet attrs) {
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
	
	private void drawchart(Canvas canvas){
		for(int i = 0 ; i < chartnum ; i ++){
			initmatrix(i);
			// The translation moves the origin to the tile corner, so baserect and the matrix work
			// in tile coordinates from 0 to item_width.
			int matrixcount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(chartrect[i].left, chartrect[i].top);
			int clipcount = canvas.save(Canvas.CLIP_SAVE_FLAG);
			// src[0].length >> 1 is 4, the number of point pairs, which lets setPolyToPoly fit a
			// full perspective mapping of all four corners.
			mMatrix.setPolyToPoly(src[0], 0, dst[0], 0, src[0].length >> 1);
			canvas.concat(mMatrix);
			// In even grid rows shades alternate by index parity, in odd grid rows by column
			// parity with the two shades swapped; a pressed tile overrides both.
			if(i / mrows % 2 == 0){
				if(i % 2 == 0){
				mpaint.setColor(Color.argb(122, 170, 170, 170));
				}else{
				mpaint.setColor(Color.argb(122, 149, 149, 149));
	        	}
			}else{	
				if(i % mrows % 2 == 0){
				mpaint.setColor(Color.argb(122, 149, 149, 149));
				}else{
				mpaint.setColor(Color.argb(122, 170, 170, 170));
				}
			}
			if(isdown[i]) mpaint.setColor(Color.argb(122, 220, 220, 220));
			mpaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(baserect, mpaint);
			mpaint.setColor(Color.argb(255, 255, 255, 255));
			// The label appears only once md is at most half the side, which is where the squeezed
			// tile turns from flipped to upright.
			if(md[i] <= item_width / 2){
				canvas.drawText(((beginyear + i) + ""), item_width - line_radius, item_height - mFontMetrics.bottom - line_radius, mpaint);
			}
			// Restores to the save counts returned by the two saves above, leaving any states
			// saved before this view untouched.
			canvas.restoreToCount(clipcount);
			canvas.restoreToCount(matrixcount);
			// States: 0 waits, 1 animates, 2 is done. While animating, md drops by 10 and
			// invalidate asks for the next frame; a drop below zero clamps to 0, the identity
			// mapping.
			if(chartbeginflag[i] == 1){
				md[i] = md[i] - 10;
				if(md[i] < 0 ){
					chartbeginflag[i] = 2;
					md[i] = 0;
				}
				invalidate();
			}
			if(chartbeginflag[i] == 0 ){
				// A waiting tile starts when its predecessor in the chain, matrixorder[i], has
				// moved a tenth of the side: for a 100-pixel side, once that tile's md is 90 or
				// less.
				if(md[matrixorder[i]] <= item_height * 9 / 10){
					chartbeginflag[i] = 1;
				}
			}
		}
	}
	
	private void initmatrix(int i){
		// With md equal to item_width the destination swaps top and bottom, at half of it both
		// edges meet in one horizontal line, and at 0 it equals src.
		src[0] = new float [] {0.0f, 0.0f, item_width, 0.0f, 0.0f, item_width, item_width, item_width};
		src[1] = new float [] {0.0f, 0.0f, item_width, 0.0f, 0.0f, item_width, item_width, item_width};
		
		dst[0] = new float [] {0.0f, md[i], item_width, md[i], 0.0f, item_width - md[i], item_width, item_width - md[i]};
		dst[1] = new float [] {0.0f, 0.0f, item_width - md[i], md[i], md[i], item_width - md[i], item_width, item_width};
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(getWidth() != 0 && getHeight() != 0 ){
			
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		view_height = getHeight();
		view_width = getWidth();
		if(view_height >= view_width){//计算每个chart的边长
			// Tiles are square and sized from the shorter side so mrows tiles and mrows - 1 gaps
			// fit: a 400-wide view with mrows 4 and gaps of 10 gives (400 - 30) / 4 = 92.5.
			item_width = (view_width - (line_radius * (mrows - 1))) / mrows;
			item_height = item_width;
		}else{
			item_width = (view_height - (line_radius * (mrows - 1))) / mrows;
			item_height = item_width;
		}
		baserect = new RectF(0, 0, item_width, item_height);
		mpaint.setTextSize(item_width / 4);
		for(int i = 0 ; i < linexnum ; i ++){//计算竖线坐标
			linex[i] = (item_width * (i + 1)) + (line_radius * i);
		}
		for(int j = 0 ; j < lineynum ; j ++){//计算横线坐标
			liney [j] = (item_height * (j + 1)) + (line_radius * j);
		}
		if(chartrect != null){
		float mleft = 0 ,mtop = 0;
		for(int num = 0 ; num < chartnum ; num ++){//计算每个chart的矩形
			// md is reset to the full side only on the first layout, so later layouts do not
			// restart a running or finished animation.
			if(mdflag) {
				md[num] = item_width;
			}
			chartrect[num] = new RectF(mleft, mtop, mleft + item_width, mtop + item_height);
			mleft = mleft + item_width + line_radius;
			// After the last tile of a grid row, the next one starts at the left edge, one tile
			// and one gap lower.
			if(num % mrows == mrows - 1 ){
				mleft = 0;
				mtop = mtop + item_height + line_radius;
			}
		}
		invalidate();
		}
		mdflag = false;//测量完成
	}
	
	//随机顺序产生，避免重复
	private void initrandom(){
		int[] orderarray = new int[chartnum];
		// Builds a random permutation of 0 to chartnum - 1 by rejection: each new value is redrawn
		// until it differs from every earlier one.
		orderarray[0] = (int)Math.round(Math.random() * (chartnum - 1));//第一个随机
		for(int i = 1 ; i < chartnum ; i ++){//随机
			int num = 0;
			boolean flag = true;
			int k = (int)Math.round(Math.random() * (chartnum - 1));
			while(flag){
				for(int j = 0 ; j < i ; j ++){
					if(orderarray[j] == k){
						num ++;
						break;
					}
				}
				if(num == 0){
					orderarray[i] = k;
					flag = false;
				}else{
					k = (int)Math.round(Math.random() * (chartnum - 1));
					num = 0;
				}
			}
		}
		// orderarray[n] is tile n's place in the chain, and matrixorder[n] becomes the tile one
		// place earlier; place 0 starts at once. Example: {2, 0, 1} starts tile 1, then tile 2,
		// then tile 0, with matrixorder {2, 0, 1}.
		for(int n = 0 ; n < chartnum ; n ++){
			if(orderarray[n] != 0){//舍弃0，防止越界，然后得到顺序
				for(int m = 0 ; m < chartnum ; m ++){
					if(orderarray[n] == orderarray[m] + 1){
						matrixorder[n] = m;
						break;
					}
				}
			}else{
				beginflag = n;
				chartbeginflag[n] = 1;
				matrixorder[n] = 0;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			int first_x = (int) event.getX();
			int first_y = (int) event.getY();
			// choiceyear holds a tile index, or -1 when the press hits no tile; the year itself is
			// formed only on release.
			choiceyear = gettouchdownid(first_x, first_y);
			if(choiceyear >= 0){
				isdown[choiceyear] = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int move_x = (int) event.getX();
			int move_y = (int) event.getY();
			if(choiceyear >= 0){
				// Leaving the pressed tile cancels the press, and coming back does not restore it,
				// so that release reports nothing.
				if(!(move_x >= chartrect[choiceyear].left && move_x <= chartrect[choiceyear].right && move_y >= chartrect[choiceyear].top && move_y <= chartrect[choiceyear].bottom)){
					if(isdown[choiceyear]){
						isdown[choiceyear] = false;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if(choiceyear >= 0){
				isdown[choiceyear] = false;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			int touch_x = (int) event.getX();
			int touch_y = (int) event.getY();
			if(choiceyear >= 0){
				if(touch_x >= chartrect[choiceyear].left && touch_x <= chartrect[choiceyear].right && touch_y >= chartrect[choiceyear].top && touch_y <= chartrect[choiceyear].bottom){
					// A tap counts only when it ends inside the tile it started in and that tile
					// is still pressed.
					if(mylistener != null && isdown[choiceyear]) {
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
	
	//根据点击坐标，判断chart范围，得到点击的chart ,chartid为负时无点击操作
	private int gettouchdownid(int x ,int y){
		for(int i = 0 ; i < chartnum ; i ++){
			if(chartrect[i].left <= x && chartrect[i].top <= y && chartrect[i].right >= x && chartrect[i].bottom >= y){
				return i;
			}
		}
		return -1;
		
	}
	
	public void setYearChartChoiceListener(YearBlockChartChoiceListener listener){
		mylistener = listener;
	}
	
	/**
	 * Returns every tile to waiting and upside-down and draws a new random chain, so the following
	 * frames replay the flip animation.
	 */
	public void resetdate(){
		for(int i = 0 ; i < chartnum ; i ++){
			chartbeginflag[i] = 0;
			md[i] = item_width;
		}
		initrandom();
		invalidate();
	}

}
