/*
 * A radio group that lays out buttons in a row and paints a red strip with a triangle peak along
 * the bottom, under the checked child. onMeasure adds tagBarHeight below the children, onLayout
 * rebuilds the clip rectangle and strip path when the size changes, and draw fills where they
 * overlap. A touch release and setCheckIndex both go through barScrollTo. barScrollTo starts a
 * Scroller carrying the left edge in x and the width in y, which computeScroll applies each frame.
 * check moves the strip without animation by forcing a path rebuild on the next layout.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.lorroria.R;

import java.lang.reflect.Field;

/**
 * The radio group is a more complete ViewGroup used to automatically group buttons together 
 * so that only one button is pressed at one time
 * <br/><br/>
 * Warning: the checked feature is specified to the {@link RadioButton}, so it's more often used 
 * in the assemblage of radio and this is a radio group, otherwise the tagBar's checkIndex 
 * might be fail to ensure the consistency between it and the button checked.
 */
public class TagRadioBarView extends RadioGroup
{
	public static final String TAG = TagRadioBarView.class.getSimpleName();
	private int lastX = 0; // only for the x-order scroller
	private int scrollerDuration = DEFAULT_SCROLL_DURATION;
	private final static int DEFAULT_TAGBAR_HEIGHT = 6;
	private final static int DEFAULT_TRIANGLE_WIDTH = 10;
	private final static int DEFAULT_TRIANGLE_HEIGHT = 8;
	private final static int DEFAULT_SCROLL_DURATION = 500;
	private int checkIndex = 0;
	private int tagBarWidth = 0;
	private int tagBarHeight = DEFAULT_TAGBAR_HEIGHT;
	
	
	private int triangleWidth = DEFAULT_TRIANGLE_WIDTH;
	private int triangleHeight = DEFAULT_TRIANGLE_HEIGHT;
	
	private int layoutMeasureWidth = -100;
	private int layoutMeasureHeight = -100;
	
	private Scroller mScroller;
	private Path path = new Path();
	private Path srcPath = new Path();

	public TagRadioBarView(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public TagRadioBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (isInEditMode() && getChildCount() <= 0)
		{
			// RadioGroup's own params type is a LinearLayout.LayoutParams subclass, so weighted
			// LinearLayout params are accepted for the three preview buttons.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 42);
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
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setOrientation(RadioGroup.HORIZONTAL);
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
		// The given height becomes an upper bound for the children, and the strip's band is added
		// below them.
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
		// Paths are rebuilt only when the size changes or when check resets layoutMeasureWidth to
		// -100.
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
		if (mScroller.computeScrollOffset())
		{
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			// Frames where only the width moves but x has not changed leave the path untouched.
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
		canvas.clipPath(srcPath, Region.Op.INTERSECT);
		// Only the strip shape inside the view bounds is filled red, over the already drawn
		// children.
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawColor(0xFFFF0000);// red
		canvas.save();
	}

	protected void drawTagBarPath(int x, int y)
	{
		int w = tagBarWidth;
		// The strip sits at the view's bottom edge, since callers pass y as 0 and h is the full
		// laid-out height.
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
				// If the private field is missing or unreadable the index stays -1, and
				// barScrollTo does nothing.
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
			barScrollTo(mLastTouchDownIndex);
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
	
	private void barScrollTo(int index)
	{
		// A negative index means no child was recorded; an index past the last child makes
		// getChildAt return null.
		if (index >= 0)
		{
			if (!mScroller.isFinished())
			{
				mScroller.forceFinished(true);
			}
			View startView = getChildAt(checkIndex);
			View targetView = getChildAt(index);
			int startPositionX = startView.getLeft();
			int startPositionY = startView.getWidth();
			int dx = targetView.getLeft() - startView.getLeft();
			int dy = targetView.getWidth() - startView.getWidth();
			// The animation always starts from the checked child's bounds, even when a previous
			// slide was cut off partway; checkIndex changes at once, before the slide ends.
			mScroller.startScroll(startPositionX, startPositionY, dx, dy, scrollerDuration);
			checkIndex = index;
		}
	}
	
	@Override
	public void check(int id)
	{
		// findViewById can also match this group or a deeper descendant; indexOfChild gives -1 for
		// any view that is not a direct child, and the range check then skips the update.
		View checkedView = findViewById(id);
		if (checkedView != null && checkedView instanceof RadioButton)
		{
			int index = indexOfChild(checkedView);
			// The index is updated with no animation; the strip is built again at the new child on
			// the next layout.
			if (checkIndex != index)
			{
				if (index >= 0 && index < getChildCount())
				{
					checkIndex = index;
					// Setting the saved width to the sentinel makes the next onLayout rebuild both
					// paths at the new child even though the size has not changed.
					layoutMeasureWidth = -100;
					requestLayout();
				}
			}
		}
		super.check(id);
	}

	@Override
	public void clearCheck()
	{
		// Only the index returns to 0 here; the strip path is not rebuilt until a later layout
		// with a new size or another index change.
		checkIndex = 0;
		super.clearCheck();
	}

	private void checkIndex(int index)
	{
		// The index is clamped to the child range before comparing, so -2 becomes 0.
		index = index < 0 ? 0 : index;
		index = index >= getChildCount() 
				? getChildCount() - 1 : index;
		if (index != checkIndex)
		{
			barScrollTo(index);
			postInvalidate();
		}
	}
	
	public void setCheckIndex(int index)
	{
		checkIndex(index);
		// By the time check runs, barScrollTo has already set checkIndex to this index, so check
		// does not force a layout and the slide keeps running.
		View view = getChildAt(index);
		if (view != null && view instanceof RadioButton)
		{
			check(view.getId());
		}
	}
	
	public int checkedIndex()
	{
		// Returns the child index the strip last moved to, not a view id.
		return checkIndex;
	}
}
