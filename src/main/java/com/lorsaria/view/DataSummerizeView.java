/*
 * Draws a line chart with a grid of reference lines, numeric tick labels, data points and an
 * animated polyline, and lets a tap select one point to show its value in a tag. setData and
 * setLineData store the ranges and points and raise the isRangeChange flag. onMeasure and onDraw
 * then call relayout, which computes the axes, the grid line arrays and each point's pixel
 * position, in that order. setLineData also starts an animation through the SummerizeHandler:
 * START_SCROLL runs linning, and repeated SCROLL messages run caculateLinningPoint, which moves
 * scrollerLineX/scrollerLineY along the polyline. onDraw draws the segments up to nextPointIndex,
 * then the tag for the selected point last.
 */
package com.lorsaria.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataSummerizeView extends View {
	
	public final static String TAG = DataSummerizeView.class.getSimpleName();
	
	DisplayMetrics displayMetrics;
	
	private ColorStateList paintColor;
	
	private ColorStateList horizontalLineColor;
	
	/**
	 * Pixel tip of the animated polyline; onDraw draws the segment at nextPointIndex from the
	 * previous point to this tip, and caculatePointPosition resets it to the first point.
	 */
	private int scrollerLineX;
	
	private int scrollerLineY;
	
	/**
	 * X最小刻度
	 */
	private int xmin = 0;
	
	/**
	 * x最大刻度
	 */
	private int xmax = 1;
	
	/**
	 * x间度
	 */
	private int xdelta = 1;
	
	/**x刻度数量*/
	private int xLineCount = (xmax-xmin)/xdelta+1;
	
	/**
	 * 经过计算的真实x轴间距,根据实际线宽、字宽、控件宽、xLineCount计算显示
	 */
	private int caculateXdistance = 0;
	
	/**
	 * 横坐标最右边距离坐标容器宽度的长度
	 */
	private float xEdgeWidth = 20f;
	
	/**
	 * 横坐标字体所占高度
	 */
	private float xmaxTextheight = 0; 
	
	/**
	 * 横坐标字与底边横线的空白距离:文字下边距离+字的上边距底边横线的距离总和
	 */
	private float xTextmarginButtonDistance = 5;
	
	
	/**
	 * Y最小刻度
	 */
	private int ymin = 0;
	
	/**
	 * y最大刻度
	 */
	private int ymax = 1;
	
	/**
	 * y间度
	 */
	private int ydelta = 1;
	
	/**y刻度数量*/
	private int yLineCount = (ymax-ymin)/ydelta+1;
	
	/**
	 * 经过计算的真实y轴间距,根据实际线宽、字宽、控件宽、yLineCount计算显示
	 */
	private int caculateYdistance = 0;
	
	/**
	 * 纵坐标最上面的一个刻度距离坐标系容器顶部的高度
	 */
	private float yEdgeHeight = 20f;
	
	/**
	 * 纵坐标字体所占最大长度
	 */
	private float ymaxTextlen = 0; 
	
	/**
	 * 纵坐标字与右边竖线的空白距离:文字右边距离+字的左边距右边横线的距离总和
	 */
	private float yTextmarginLeftDistance = 5;
	
	/**
	 * 字体的宽度
	 */
	private float yTextWidth = 0f;
	
	/**
	 * Axis stroke width; it shifts the axis and grid positions, and the two axis lines are stroked
	 * only when it is positive.
	 */
	private float lineWidth = 0;
	
	/**
	 * 水平线宽
	 */
	private float horizontalLineWidth = 2;
	
	/**
	 * 垂直线宽
	 */
	private float verticalLineWidth = 2;
	
	/**
	 * Dirty flag raised by setData, setLineData and onMeasure and cleared by relayout, so the
	 * layout work runs once per change even though onDraw calls relayout on every frame.
	 */
	private boolean isRangeChange = false;
	
	/**
	 * 上一次测量的宽度
	 */
	private int lastMeasureWidth = 0;
	
	/**
	 * 上一次测量的高度
	 */
	private int lastMeasureHeight = 0;
	
	/**点击半径*/
	private int clickRadius = 30;
	
	private float paintTextSize = 18f;
	
	/**
	 * One Paint shared by every drawing step; each step sets its own color and stroke width first,
	 * because drawValueTag leaves it white.
	 */
	private Paint mPaint = new Paint();
	
	/**
	 * X轴起点
	 */
	private Point xLineStart = new Point();
	
	/**
	 * X轴终点
	 */
	private Point xLineEnd = new Point();
	
	/**
	 * Y轴起点
	 */
	private Point yLineStart = new Point();
	
	/**
	 * Y轴终点
	 */
	private Point yLineEnd = new Point();
	
	/**
	 * 回收的点列表
	 */
	private LinkedList<Point> recyclePoints = new LinkedList<Point>();
	
	/**
	 * 网格线坐标列表
	 */
	private ArrayList<Integer> linePoints = new ArrayList<Integer>();
	
	/**
	 * 水平线点列表
	 */
	private ArrayList<Point> horizontalLineStartPoints = new ArrayList<Point>();
	
	/**
	 * 水平线点数据
	 */
	private float [] horizontalLinePointArray = null;
	
	/**
	 * 垂直线点列表
	 */
	private ArrayList<Point> verticalLineStartPoints = new ArrayList<Point>();
	
	/**
	 * 垂直线数据
	 */
	private float [] verticalLinePointArray = null;
	
	/*----------------------------------------------------------------------------*/
	/*-----------------------------数据点相关变量声明---------------------------------*/
	/*----------------------------------------------------------------------------*/
	/**
	 * 提示三角形的宽
	 */
	private int triangleWidth = 10;
	
	/**
	 * 提示三角形的高
	 */
	private int triangleHeight = 8;
	
	/**
	 * 提示文字条的宽
	 */
	private int tagBarWidth = 50;
	
	/**
	 * 提示文字条的高
	 */
	private int tagBarHeight = 25;
	
	/**
	 * Reused outline of the value tag, reset on each drawValueTag call.
	 */
	private Path path = new Path();
	
	/**
	 * Previous point while onDraw walks the polyline; it starts at the first point, so the first
	 * segment has zero length.
	 */
	private Point lastDot = new Point();
	
	/**
	 * Radius of an unselected dot; the selected dot is drawn at twice this radius.
	 */
	private int dotRadius = 4;
	
	/**
	 * Points in list order; their pixel x/y fields are filled in by caculatePointPosition from
	 * xData/yData.
	 */
	private ArrayList<CheckPoint> lineData = new ArrayList<CheckPoint>();
	
	/**走势线步进*/
	private int xStep = 0;
	
	/**
	 * Start of the segment being animated; linning sets it to xLineStart, and caculateLinningPoint
	 * later moves it to each reached point.
	 */
	private Point lastPoint = null;
	
	private Point nextPoint = null;
	
	/**
	 * Index of the point the animation is heading to; onDraw draws full segments to points below
	 * this index and a partial one to this index.
	 */
	private int nextPointIndex = 0;
	
	/**
	 * 主线程消息处理器
	 */
	private SummerizeHandler handler;
	
	public DataSummerizeView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public DataSummerizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public DataSummerizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Reads the styled attributes, falling back to the field defaults when an attribute is absent,
	 * and configures mPaint before any drawing.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle){
		// Forces a software layer; drawValueTag draws through canvas.clipPath with a Region.Op.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Sumerize, defStyle, 0);
		
		paintColor = typedArray.getColorStateList(R.styleable.Sumerize_paint_color);
		//首次运行，若为空的话，默认为蓝色
		if(paintColor == null){
			// A single empty state set matches every state, so the list holds one color: the
			// attribute's color, or blue.
			paintColor = new ColorStateList(new int[][]{new int[0]}, new int[]{
					typedArray.getColor(R.styleable.Sumerize_paint_color, Color.BLUE)
			});
		}
		horizontalLineWidth = typedArray.getDimension(R.styleable.Sumerize_horizontalLineWidth,horizontalLineWidth);
		
		horizontalLineColor = typedArray.getColorStateList(R.styleable.Sumerize_horizontalLineColor);
		//首次运行，若为空的话，默认为浅灰色
		if(horizontalLineColor == null){
			horizontalLineColor = new ColorStateList(new int[][]{new int[0]}, new int[]{
					typedArray.getColor(R.styleable.Sumerize_horizontalLineColor, Color.LTGRAY)
			});
		}
		// Default text size is 16sp, converted to pixels with the screen's scaled density.
		paintTextSize = typedArray.getDimension(R.styleable.Sumerize_textsize, sp2px(16));
		
		verticalLineWidth = typedArray.getDimension(R.styleable.Sumerize_verticalLineWidth,verticalLineWidth);
		
		xEdgeWidth = typedArray.getDimension(R.styleable.Sumerize_xEdgeWidth, xEdgeWidth);
		
		yEdgeHeight = typedArray.getDimension(R.styleable.Sumerize_yEdgeHeight, yEdgeHeight);
		
		xTextmarginButtonDistance = typedArray.getDimension(R.styleable.Sumerize_xTextMarginBottom, xTextmarginButtonDistance);
		
		yTextmarginLeftDistance = typedArray.getDimension(R.styleable.Sumerize_yTextMarginLeft, yTextmarginLeftDistance);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(paintColor.getDefaultColor());
		mPaint.setTextSize(paintTextSize);
		
		// Layout-editor preview: range 0..10 on both axes with four sample points, the third one
		// selected.
		if(isInEditMode()){
			setData(0, 10, 1, 1, 10, 1);
			CheckPoint point = new CheckPoint();
			point.xData = 1;
			point.yData = 8;
			lineData.add(point);
			
			point = new CheckPoint();
			point.xData = 4;
			point.yData = 3;
			lineData.add(point);
			
			point = new CheckPoint();
			point.xData = 6;
			point.yData = 5;
			point.isChecked = true;
			lineData.add(point);
			
			point = new CheckPoint();
			point.xData = 7;
			point.yData = 2;
			lineData.add(point);
		}
		// Built last so the handler's callbacks see a fully set-up view; its messages run on the
		// looper of the thread that built the view.
		handler = new SummerizeHandler(this);
	}
	
	/**
	 * 设置数据刻度
	 * @param xmin
	 * @param xmax
	 * @param xdelta
	 * @param ymin
	 * @param ymax
	 * @param yelta
	 */
	public void setData(int xmin,int xmax,int xdelta,int ymin,int ymax,int yelta){
		// Positions are not computed here; the flag makes the next relayout, reached through
		// onMeasure or onDraw, rebuild everything.
		isRangeChange = true;
		
		//刻度设置出错
		if(xdelta==0){
			// A zero step would divide by zero in the tick counts and in caculatePointPosition, so
			// it falls back to 1.
			xdelta = 1;
		}
		
		if(yelta== 0){
			yelta = 1;
		}
		
		this.xmin = xmin;
		this.xmax = xmax;
		this.xdelta = xdelta;
		
		this.ymin = ymin;
		this.ymax = ymax;
		ydelta = yelta;
		
		// Integer division drops a partial step: xmin 0, xmax 10, xdelta 3 gives 10/3+1 = 4 ticks
		// (0, 3, 6, 9).
		xLineCount = (xmax-xmin)/xdelta+1;
		yLineCount = (ymax-ymin)/yelta+1;
		
		postInvalidate();
	}
	/**
	 * px转换为dip
	 */
	protected int px2dip(float pxValue) {    
		// Display metrics are read lazily and cached; adding 0.5 before the int cast rounds
		// non-negative results to the nearest whole number.
		if(displayMetrics == null){
			displayMetrics = getResources().getDisplayMetrics();
		}
		float scale = displayMetrics.density;
	    return (int) (pxValue / scale + 0.5f);  
	}
	
	protected int dp2px(int dp){
		if(displayMetrics == null){
			displayMetrics = getResources().getDisplayMetrics();
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}
	
	protected int px2sp(float pxValue) { 
		if(displayMetrics == null){
			displayMetrics = getResources().getDisplayMetrics();
		}
	    float fontScale = displayMetrics.scaledDensity; 
	    return (int) (pxValue / fontScale + 0.5f); 
	} 
	
	protected int sp2px(float spValue) { 
	  if(displayMetrics == null){
		  displayMetrics = getResources().getDisplayMetrics();
	  }
	  float fontScale = displayMetrics.scaledDensity; 
	  return (int) (spValue * fontScale + 0.5f); 
	  
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null){
			int preferWidth = params.width;
			int preferHeight = params.height;
		}
		int measureWidth = getMeasuredWidth();//测量宽度
		int measureHeight = getMeasuredHeight();//测量高度
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Layout is redone when the range changed or the measured size differs from the previous
		// pass.
		boolean needLayout = isRangeChange ? true : (!(lastMeasureWidth == measureWidth && lastMeasureHeight == measureHeight));
		if(needLayout){
			lastMeasureWidth = measureWidth;
			lastMeasureHeight = measureHeight;
			// Sets the flag again because relayout does its work only while the flag is up.
			isRangeChange = true;//标识为数据位置变更，需重绘
			relayout();
		}
	}
	
	/**
	 * 重新计算定位
	 */
	protected void relayout(){
		// Clearing the flag first means later onDraw calls reuse the cached arrays until something
		// raises it again.
		if(isRangeChange){
			isRangeChange = false;
			int pLeft = getPaddingLeft();
			int pTop = getPaddingTop();
			int pRight = getPaddingRight();
			int pBottom = getPaddingBottom();
			//计算宽度的时候，以最宽的字体计算
			yTextWidth = mPaint.measureText(String.valueOf(ymax));
			xmaxTextheight = mPaint.getTextSize();
			tagBarHeight = (int) (mPaint.getTextSize()+triangleHeight);
			// Before the first measure the size is 0, so positions stay uncomputed; the order
			// below matters because the grid reads the axes and the points read the grid start
			// lists.
			if(lastMeasureWidth > 0){
				//首先计算XY轴间距，依据实际布局减去padding以及xy实际轴宽
				caculateXYdistance(pLeft,pTop,pRight,pBottom);
				//根据测量得到的空间宽度分布布局
				caculateXline();//根据xy轴间距计算起始
				caculateYline();//根据xy轴间距计算起始
				caculateHorizontalLine();//水平参考线必须依赖于x坐标轴
				caculateVerticalLine();//垂直参考线依赖于y坐标轴
				caculatePointPosition();//根据xy轴参考坐标得出点位置
			}
		}
	}
	
	/***
	 * 计算坐标系XY轴间距
	 */
	private void caculateXYdistance(int pLeft,int pTop,int pRight,int pBottom){
		// Example: width 500, no padding, margin 5, xEdgeWidth 20, ymax label 20px, 11 ticks gives
		// realXlen 490 and (490-20-20)/11+0.5 = 41.4, so the x spacing is 41; the y spacing is
		// truncated without rounding.
		int realXlen = (int) (lastMeasureWidth - pLeft - pRight - yTextmarginLeftDistance*2);
		int realYlen = (int) (lastMeasureHeight - pTop - pBottom - xTextmarginButtonDistance*2);
		//y轴最大字宽度
		caculateXdistance = (int) ((realXlen - xEdgeWidth-mPaint.measureText(String.valueOf(ymax)))/xLineCount +0.5);
		//x轴文字采用最大高度
		caculateYdistance = (int) ((realYlen - yEdgeHeight-mPaint.getTextSize())/yLineCount);
	}
	
	/***
	 *X轴计算坐标
	 */
	private void caculateXline(){
		// The x axis starts after the y labels plus a margin on each side of them, and sits above
		// the x-label band at the bottom.
		xLineStart.x = (int) (yTextmarginLeftDistance*2+yTextWidth);
		xLineStart.y = xLineEnd.y = lastMeasureHeight - (int) (xTextmarginButtonDistance*2+xmaxTextheight+lineWidth);
		xLineEnd.x = (int) (lastMeasureWidth-xEdgeWidth);
	}
	
	/**
	 * Y轴计算坐标
	 */
	private void caculateYline(){
		// The y axis shares the x axis's origin and runs up to yEdgeHeight from the top.
		yLineStart.x = yLineEnd.x = (int) (yTextmarginLeftDistance*2+yTextWidth);
		yLineStart.y = lastMeasureHeight - (int) (xTextmarginButtonDistance*2+xmaxTextheight+lineWidth);
		yLineEnd.y = (int) yEdgeHeight;
		
	}
	/**
	 * 计算水平网格线
	 */
	private void caculateHorizontalLine(){
		// Returns the previous start points to the pool so a relayout reuses Point objects instead
		// of allocating new ones.
		recyclePoints(horizontalLineStartPoints);
		int startX = xLineStart.x;
		int endX = xLineEnd.x;
		linePoints.clear();
		for(int i = 0;i<=yLineCount;i++){
			Point start = reusePoint();
			int lineY = (int) (xLineStart.y+lineWidth -horizontalLineWidth - caculateYdistance*i);
			start.x = startX;
			start.y = lineY;
			horizontalLineStartPoints.add(start);
			linePoints.add(startX);
			linePoints.add(start.y);
			linePoints.add(endX);
			linePoints.add(lineY);
		}
		horizontalLinePointArray = list2Arrays(linePoints);
	}
	
	/**
	 * 计算垂直网格线
	 */
	private void caculateVerticalLine(){
		recyclePoints(verticalLineStartPoints);
		int startY = yLineStart.y;
		int endY = yLineEnd.y;
		linePoints.clear();
		// Same scheme for vertical lines: xLineCount+1 lines spaced caculateXdistance apart from
		// the y axis, each spanning the full height of the y axis.
		for(int i = 0;i<=xLineCount;i++){
			Point start = reusePoint();
			int lineX = (int) (yLineStart.x - lineWidth +(caculateXdistance*i));
			start.x = lineX;
			start.y = startY;
			verticalLineStartPoints.add(start);
			linePoints.add(lineX);
			linePoints.add(startY);
			linePoints.add(lineX);
			linePoints.add(endY);
		}
		verticalLinePointArray = list2Arrays(linePoints);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for every event; only ACTION_DOWN is hit-tested, and returning true keeps the
		// rest of the gesture coming to this view.
		performClick();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			float x = event.getX();
			float y = event.getY();
			float xRangeDis = clickRadius;
			float yRangeDis = clickRadius;
			int selectionIndex = -1;
			int size = lineData.size();
			// The hit area is a square of half-side clickRadius around each point, and the first
			// matching point in list order wins.
			for(int i = 0;i<size;i++){
				CheckPoint point = lineData.get(i);
				if(point.x - xRangeDis<x && x <point.x + xRangeDis){
					if(point.y - yRangeDis<y && y <point.y + yRangeDis){
						selectionIndex = i;
						break;
					}
				}
			}
			// Selection is exclusive, and a tap that hits no point leaves the current selection
			// unchanged.
			if(selectionIndex != -1){
				for(int i = 0;i<size;i++){
					CheckPoint point = lineData.get(i);
					if(i == selectionIndex){//取消其他点的选中状态
						point.isChecked = true;
					}else{
						point.isChecked = false;
					}
				}
			}
			postInvalidate();
		}
		return true;
	}
	
	/**
	 * 复用上次回收的点对象,如果没有则新建
	 * @return
	 */
	private Point reusePoint(){
		// Takes a pooled point if one exists, so the pool only grows to the largest number of grid
		// lines built so far.
		Point result = recyclePoints.poll();
		if(result == null){
			result = new Point();
		}
		return result;
	}
	
	private void recyclePoints(List<Point> points){
		for(Point p:points){
			recyclePoints.add(p);
		}
		points.clear();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//数据变更后需重新计算定位
		relayout();
		mPaint.setAntiAlias(true);
		//画网格线
		if(horizontalLineWidth >0){
			mPaint.setStrokeWidth(horizontalLineWidth);
			mPaint.setColor(horizontalLineColor.getDefaultColor());
			canvas.drawLines(horizontalLinePointArray, mPaint);
		}
		if(verticalLineWidth >0){
			mPaint.setStrokeWidth(verticalLineWidth);
			mPaint.setColor(horizontalLineColor.getDefaultColor());
			canvas.drawLines(verticalLinePointArray, mPaint);
		}
		
		//画刻度
		if(lineWidth > 0){
			mPaint.setStrokeWidth(lineWidth);
			mPaint.setColor(paintColor.getDefaultColor());
			canvas.drawLine(xLineStart.x, xLineStart.y, xLineEnd.x, xLineEnd.y, mPaint);
			canvas.drawLine(yLineStart.x, yLineStart.y, yLineEnd.x, yLineEnd.y, mPaint);
		}
		
		//画Y轴对应的刻度数字
		mPaint.setColor(paintColor.getDefaultColor());
		mPaint.setAntiAlias(true);
		// About a third of the text size pushes a baseline down so a y label sits roughly centered
		// on its grid line; x labels go a full text size below the axis.
		float textOffset = mPaint.getTextSize()/3.0f;
		for(int i = 1;i<=yLineCount;i++){
			Point p = horizontalLineStartPoints.get(i);
			String text = String.valueOf(ymin+ydelta*i);
			// Centers the label in the gap between the left edge and the axis start.
			float x = (p.x - mPaint.measureText(text))/2.0f;
			float y = p.y + textOffset;
			canvas.drawText(text, x, y, mPaint);
		}
		
		//画X轴对应的刻度数字,最后一根垂直线不标注
		for(int i = 0;i<=xLineCount;i++){
			Point p = verticalLineStartPoints.get(i);
			String text = String.valueOf(xmin+xdelta*i);
			float x = p.x - mPaint.measureText(text)/2.0f;
			float y = p.y + 3.0f*textOffset;
			if(i != xLineCount){
				canvas.drawText(text, x, y, mPaint);
			}
		}
		
		CheckPoint checkedPoint = null;
		int size = lineData.size();
		//折线起点
		if(size > 0){
			CheckPoint firstPoint = lineData.get(0);
			lastDot.x = firstPoint.x;
			lastDot.y = firstPoint.y;
		}else{
			lastDot.x = xLineStart.x;
			lastDot.y = xLineStart.y;
		}
		//画数据点及折线
		for(int i = 0;i<size;i++){
			CheckPoint dot = lineData.get(i);
			if(!dot.isChecked){
				canvas.drawCircle(dot.x, dot.y, dotRadius, mPaint);
			}else{
				checkedPoint = dot;
				canvas.drawCircle(dot.x, dot.y, dotRadius*2, mPaint);
			}
			// With nextPointIndex 2, segments into points 0 and 1 are drawn in full and the
			// segment into point 2 stops at the animated tip; after the animation ends the index
			// equals the list size, so every segment is full.
			if(i<=nextPointIndex){
				if(i<nextPointIndex){
					canvas.drawLine(lastDot.x, lastDot.y, dot.x, dot.y, mPaint);
				}else if(i==nextPointIndex){
					canvas.drawLine(lastDot.x, lastDot.y, scrollerLineX, scrollerLineY, mPaint);
				}
			}
			lastDot.x = dot.x;
			lastDot.y = dot.y;
		}
		
		//画选中点的提示标签
		if(checkedPoint != null){
			// Drawn last because drawValueTag clips the canvas without restoring it, which would cut
			// off anything drawn afterwards.
			drawValueTag(canvas,checkedPoint.x,checkedPoint.y,checkedPoint.yData);
		}
	}
	
	/**
	 * Converts the boxed grid coordinates into the float array canvas.drawLines takes.
	 */
	public static float[] list2Arrays(List<Integer> list){
		int len = list.size();
		float [] result = new float[len];
		for(int i = 0;i<len;i++){
			result[i] = list.get(i);
		}
		return result;
	}
	
	/**
	 * Traces a small triangle pointing down at the point and a bar above it, clips the canvas to
	 * that outline and fills it, so the fill covers only the tag.
	 */
	private void drawValueTag(Canvas canvas,int pointX,int pointY,int data){
		//先绘制路径
		String tmp = String.valueOf(data);
		float textWidth = mPaint.measureText(tmp);
		// The bar is at least 50 wide, otherwise the text width plus 20: a 30px value gives 50, a
		// 60px value gives 80.
		tagBarWidth = (int) ((50>textWidth ? 50:textWidth+20));
		
		float halfTriangleWidth = triangleWidth/2.0f;
		// With width 50 and triangle 10, halfWidth is 20, so the bar spans pointX-25 to pointX+25.
		float halfWidth = (tagBarWidth-triangleWidth)/2.0f;
		path.reset();
		path.moveTo(pointX, pointY);
		path.lineTo(pointX+halfTriangleWidth,pointY-triangleHeight);
		path.lineTo(pointX+halfTriangleWidth+halfWidth,pointY-triangleHeight);
		path.lineTo(pointX+halfTriangleWidth+halfWidth,pointY-triangleHeight-tagBarHeight);
		path.lineTo(pointX-halfTriangleWidth-halfWidth, pointY-triangleHeight-tagBarHeight);
		path.lineTo(pointX-halfTriangleWidth-halfWidth,pointY-triangleHeight);
		path.lineTo(pointX-halfTriangleWidth,pointY-triangleHeight);
		path.close();
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawColor(Color.rgb(3, 164, 255));
		mPaint.setColor(Color.WHITE);
		//在标签中间写入y值
		canvas.drawText(tmp, pointX - textWidth/2, pointY - paintTextSize/2, mPaint);
	}
	
	protected void drawTip(){
	}
	
	/**
	 * Stores the caller's point objects themselves and overwrites their x, y, xData and yData with
	 * absolute values; null just clears the list.
	 */
	public void setLineData(ArrayList<CheckPoint> lineData){
		this.lineData.clear();
		if(lineData != null){
			for(CheckPoint cp:lineData){
				cp.x = Math.abs(cp.x);
				cp.y = Math.abs(cp.y);
				cp.xData = Math.abs(cp.xData);
				cp.yData = Math.abs(cp.yData);
				this.lineData.add(cp);
			}
		}
		isRangeChange = true;
		
		// Computes pixel positions now if the view is already measured; otherwise onMeasure
		// computes them later.
		relayout();
		postLinning();
		postInvalidate();
	}
	
	/**
	 * Starts the animation after 100ms by posting START_SCROLL.
	 */
	private void postLinning(){
		handler.sendEmptyMessageDelayed(START_SCROLL, 100);
	}
	
	private void linning(){
		// While the view is unmeasured, it keeps polling every 100ms until a layout exists.
		if(lastMeasureWidth <= 0){
			postInvalidate();
			handler.sendEmptyMessageDelayed(START_SCROLL, 100);
		}else{
			if(lineData.size()>0){
				//走势线默认分为100步
				int size = 100;
				// Divides the x axis into 100 integer steps, so a 400px axis advances the tip 4px
				// every 10ms tick.
				xStep = (xLineEnd.x - xLineStart.x) / size;
				lastPoint = xLineStart;
				nextPointIndex = 0;
				nextPoint = lineData.get(nextPointIndex);
				handler.sendEmptyMessageDelayed(SCROLL, 10);
			}
		}
	}
	
	private void caculatePointPosition(){
		for(CheckPoint p:lineData){
			//当前x刻度区间
			int xIndex = (p.xData-xmin)/xdelta;
			if(xIndex >= verticalLineStartPoints.size()){
				xIndex = verticalLineStartPoints.size()-1;
			}
			if(xIndex <0){
				xIndex = 0;
			}
			int yIndex = (p.yData-ymin)/ydelta;
			if(yIndex >= horizontalLineStartPoints.size()){
				yIndex = horizontalLineStartPoints.size()-1;
			}
			if(yIndex<0){
				yIndex = 0;
			}
			int mXdelta = (p.xData-xmin)%xdelta;
			int mYdelta = (p.yData-ymin)%ydelta;
			Point pX = verticalLineStartPoints.get(xIndex);
			Point pY = horizontalLineStartPoints.get(yIndex);
			p.x = pX.x;
			p.y = pY.y;
			if(mXdelta > 0){//相对区间点存在于刻度间，需要计算
				float xdistance =  caculateXdistance*1.0f*mXdelta/xdelta;
				p.x += xdistance;
			}
			if(mYdelta > 0){
				float ydistance = caculateYdistance*1.0f*mYdelta/ydelta;
				// Subtracted because screen y grows downward while data values grow upward.
				p.y -= ydistance;
			}
		}
		// Moves the animated tip to the first point so drawing starts there.
		if(lineData.size()>0){
			Point p = lineData.get(0);
			scrollerLineX = p.x;
			scrollerLineY = p.y;
		}
	}
	
	//计算走势线下一步的位置
	protected void caculateLinningPoint(){
		// Moves the tip one step right; while it is still short of the target point, y is
		// interpolated linearly: from (100,300) to (200,100) with tip x 150 gives 300 +
		// (-200)*50/100 = 200.
		scrollerLineX += xStep;
		if(scrollerLineX<nextPoint.x){
			scrollerLineY = (int) (lastPoint.y + (nextPoint.y - lastPoint.y)*(scrollerLineX-lastPoint.x)/(nextPoint.x-lastPoint.x));
			handler.sendEmptyMessageDelayed(SCROLL, 10);
			postInvalidate();
		}else{
			// Once the tip reaches or passes the target, the reached point becomes the next
			// segment's start; after the last point no further SCROLL is posted.
			nextPointIndex++;
			lastPoint = nextPoint;
			if(nextPointIndex < lineData.size()){
				nextPoint = lineData.get(nextPointIndex);
				handler.sendEmptyMessageDelayed(SCROLL, 10);
				postInvalidate();
			}else{
				handler.removeMessages(SCROLL);
			}
		}
	}
	
	/**
	 * Message codes for the handler; SCROLL is START_SCROLL+1, so the two never collide.
	 */
	private static final int START_SCROLL = 0X93;
	
	private static final int SCROLL = START_SCROLL + 1;
	
	/**
	 * Forwards START_SCROLL to linning and SCROLL to caculateLinningPoint, which run on the
	 * handler's looper; other codes are ignored.
	 */
	public static class SummerizeHandler extends Handler{
		private DataSummerizeView dView;
		
		protected SummerizeHandler(DataSummerizeView dView){
			this.dView = dView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case START_SCROLL:
				dView.linning();
				break;
			case SCROLL:
				dView.caculateLinningPoint();
				break;
			}
		}
	}
}
