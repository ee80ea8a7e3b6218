/*
 * Lays out children in a horizontal row and paints a red strip with an upward triangle along the
 * bottom, under the checked child. onMeasure adds tagBarHeight below the children. onLayout
 * records the size and builds both the clip rectangle and the strip path, and draw fills where the
 * two overlap. On ACTION_UP, dispatchTouchEvent starts a Scroller whose x carries the strip's left
 * edge and whose y carries its width. computeScroll copies both values into lastX and tagBarWidth
 * and rebuilds the path each frame, while setCheckIndex jumps the strip without animation.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lorroria.R;

import java.lang.reflect.Field;

public class TagBarView extends LinearLayout
{
	public static final String TAG = TagBarView.class.getSimpleName();
	private int lastX = 0; // only for the x-order scroller
	private int scrollerDuration = DEFAULT_SCROLL_DURATION;
	private final static int DEFAULT_TAGBAR_HEIGHT = 6;
	private final static int DEFAULT_TRIANGLE_WIDTH = 10;
	private final static int DEFAULT_TRIANGLE_HEIGHT = 8;
	private final static int DEFAULT_SCROLL_DURATION = 500;
	private int checkIndex = 0;
	/**
	 * Strip width in pixels, taken from the checked child's width or the scroller's y value; it
	 * stays 0 until a layout finds the checked child.
	 */
	private int tagBarWidth = 0;
	private int tagBarHeight = DEFAULT_TAGBAR_HEIGHT;
	
	
	private int triangleWidth = DEFAULT_TRIANGLE_WIDTH;
	private int triangleHeight = DEFAULT_TRIANGLE_HEIGHT;
	
	/**
	 * Size seen at the last path build; -100 matches no real size, so the first onLayout always
	 * builds the paths.
	 */
	private int layoutMeasureWidth = -100;
	private int layoutMeasureHeight = -100;
	
	private Scroller mScroller;
	private Path path = new Path();
	private Path srcPath = new Path();

	public TagBarView(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public TagBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public TagBarView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, 0);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Gives the layout editor a preview: three equal-weight buttons, with the strip under the
		// middle one.
		if (isInEditMode() && getChildCount() <= 0)
		{
			LayoutParams lp = new LayoutParams(0, 42);
			lp.weight = 1;
			checkIndex = 1;
			for (int i = 0; i < 3; i++)
			{
				Button btn = new Button(getContext());
				addView(btn, lp);
			}
		}
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyleAttr)
	{
		mScroller = new Scroller(context);
		// A ViewGroup skips its own drawing by default; clearing the flag makes the framework run
		// draw so the strip is painted.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setOrientation(LinearLayout.HORIZONTAL);
		TypedArray typedArray = context.getTheme().
				obtainStyledAttributes(attrs, R.styleable.TagBarView, defStyleAttr, 0);
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; ++i)
		{
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.TagBarView_TagBarHeight)
			{
				tagBarHeight = (int) typedArray.getDimension(attr, tagBarHeight);
			}
			else if (attr == R.styleable.TagBarView_TriangleWidth)
			{
				triangleWidth = (int) typedArray.getDimension(attr, triangleWidth);
			}
			else if (attr == R.styleable.TagBarView_TriangleHeight)
			{
				triangleHeight = (int) typedArray.getDimension(attr, triangleHeight);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Children are measured with the given height as an upper bound, then tagBarHeight is
		// added; for example, a 48 px spec whose children need 40 gives a measured height of 46.
		super.onMeasure(widthMeasureSpec, 
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
		int mWidth = getMeasuredWidth();
		int mHeight = getMeasuredHeight();
		mHeight += tagBarHeight;
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		int mWidth = getWidth();
		int mHeight = getHeight();
		if (mWidth != layoutMeasureWidth || mHeight != layoutMeasureHeight)
		{
			// need to re-compute
			layoutMeasureWidth = mWidth;
			layoutMeasureHeight = mHeight;
			//update the width first
			View child = getChildAt(checkIndex);
			if (child != null)
			{
				tagBarWidth = child.getWidth();
				lastX = child.getLeft();
			}
			drawTagBarPath(lastX, 0);
			//Parameters top,left is always 0
			int top = 0, left = 0, right = mWidth, bottom = mHeight + tagBarHeight;
			srcPath.reset();
			srcPath.moveTo(left, top);
			srcPath.lineTo(right, top);
			srcPath.lineTo(right, bottom);
			srcPath.lineTo(left, bottom);
			srcPath.close();
		}
	}

	@Override
	public void computeScroll()
	{
		// The scroller serves as a two-value animator, moving x from the old child's left edge to
		// the new one's and y from the old width to the new width.
		if (mScroller.computeScrollOffset())
		{
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			if (currX != lastX)
			{//redraw the path only if the x location changed
			 //x order scrolling
				lastX = currX;
				tagBarWidth = currY;
				drawTagBarPath(lastX, 0);
			}
			postInvalidate();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Clipping to the view rectangle and then to the strip path makes drawColor paint only the
		// strip, on top of the children already drawn by super.draw.
		canvas.clipPath(srcPath, Region.Op.INTERSECT);
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawColor(0xFFFF0000);// red
		canvas.save();
	}

	protected void drawTagBarPath(int x, int y)
	{
		// The outline runs from bottom-left to bottom-right, up by tagBarHeight, then back along
		// the top with a triangle peak centred on the strip. Example: x 50, width 100, height 60,
		// tagBarHeight 6, triangle 10 by 8. The bottom is at 60 and the top edge at 54, with the
		// triangle base from 95 to 105 and the apex at (100, 46).
		int w = tagBarWidth;
		int h = layoutMeasureHeight;
		path.reset();
		int bar_left = x, bottom = y + h;
		int bar_right = bar_left + w;
		path.moveTo(bar_left, bottom);
		path.lineTo(bar_right, bottom);
		if (triangleWidth > 0 && triangleHeight > 0)
		{
			path.lineTo(bar_right, bottom - tagBarHeight);//point-1
			//point-2
			path.lineTo(w / 2 + bar_left + triangleWidth / 2, bottom - tagBarHeight);
			path.lineTo(w / 2 + bar_left, bottom - tagBarHeight - triangleHeight);//point-3
			path.lineTo(w / 2 + bar_left - triangleWidth / 2, bottom - tagBarHeight);//point-4
			path.lineTo(bar_left, bottom - tagBarHeight);
		}
		else
		{
			path.lineTo(bar_right, bottom - tagBarHeight);
			path.lineTo(bar_left, bottom - tagBarHeight);
		}
		path.close();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean b = super.dispatchTouchEvent(ev);
		int motionEventAction = ev.getAction();
		switch (motionEventAction)
		{
		case MotionEvent.ACTION_UP:
		{
			Class<?> targetClass = ViewGroup.class;
			int mLastTouchDownIndex = -1;
			try
			{
				// Reads ViewGroup's private record of which child took the last touch down; if the
				// field cannot be read, the index stays -1 and no animation starts.
				Field declaredField = targetClass.getDeclaredField("mLastTouchDownIndex");
				declaredField.setAccessible(true);
				mLastTouchDownIndex = declaredField.getInt(this);
			}
			catch (NoSuchFieldException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			if (mLastTouchDownIndex >= 0)
			{
				if (!mScroller.isFinished())
				{
					mScroller.forceFinished(true);
				}
				View startView = getChildAt(checkIndex);
				View targetView = getChildAt(mLastTouchDownIndex);
				int startPositionX = startView.getLeft();
				int startPositionY = startView.getWidth();
				int dx = targetView.getLeft() - startView.getLeft();
				int dy = targetView.getWidth() - startView.getWidth();
				// Example: moving from a child at left 0, width 100, to one at left 200, width 120
				// calls startScroll(0, 100, 200, 20, 500), so x goes from 0 to 200 and y from 100
				// to 120 over 500 ms.
				mScroller.startScroll(startPositionX, startPositionY, dx, dy, scrollerDuration);
				checkIndex = mLastTouchDownIndex;
			}
			invalidate();
		}
		break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return b;
	}
	
	public void setCheckIndex(int index)
	{
		// Out-of-range values are clamped to the first or last child, so -3 becomes 0 and 9
		// becomes the last index.
		index = index < 0 ? 0 : index;
		index = index >= getChildCount() 
				? getChildCount() - 1 : index;
		// The stored index changes and the strip path is rebuilt under the newly checked child.
		if (index != checkIndex)
		{
			checkIndex = index;
			// Stopping any running slide keeps computeScroll from overwriting the jump on later
			// frames.
			mScroller.forceFinished(true);
			View child = getChildAt(checkIndex);
			if (child != null)
			{
				tagBarWidth = child.getWidth();
				lastX = child.getLeft();
			}
			drawTagBarPath(lastX, 0);
			postInvalidate();
		}
	}
}
