/*
 * Animates a matrix's horizontal and vertical scale factors with an Android Scroller, which works
 * only in ints, so each scale is multiplied by 100000 going in and divided by it coming out.
 * startZoomAnimation turns the current scales and a ZoomRange target into the four ints
 * startScroll expects, or null when nothing should move. The caller passes them to startScroll and
 * then polls getAnimationValue each frame until isScrolling turns false. The last ints emitted are
 * kept so that frames with no change yield null.
 */
package com.lorsaria.view.dragzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ZoomScroller
{
	protected final static String TAG = ZoomScroller.class.getSimpleName();
	Scroller zoomScroller;
	private static final float SCALE_MULTIPLE = 100000f;
	/**
	 * Set only by getAnimationValue from computeScrollOffset, so it reads false until that method
	 * is first called after startScroll.
	 */
	boolean isScrolling = false;
	/**
	 * Last X and Y emitted by getNewLocation; startScroll does not reset them, so they carry over
	 * from one animation to the next.
	 */
	private int lastScaleIntValue_x = 0;
	private int lastScaleIntValue_y = 0;
	
	public ZoomScroller(Context context,Interpolator interpolator)
	{
		zoomScroller = new Scroller(context, interpolator);
	}

	float[] getNewLocation()
	{
		float[] result = null;

		int currentX = zoomScroller.getCurrX();
		int currentY = zoomScroller.getCurrY();

		// A frame where the Scroller has not moved by a whole unit (1/100000 of scale) returns
		// null, so the caller can skip redrawing.
		if (currentX != lastScaleIntValue_x
				|| currentY!=lastScaleIntValue_y)
		{

			lastScaleIntValue_x = currentX;
			lastScaleIntValue_y = currentY;
			
			result = new float[]
			{ genMatrixScaleValue(currentX), genMatrixScaleValue(currentY) };
		}
		return result;
	}

	float[] genZoomValue(float[] matrixValue, float[] zoomValue)
	{
		matrixValue[Matrix.MSCALE_X] = zoomValue[0];// 横向缩放
		matrixValue[Matrix.MSCALE_Y] = zoomValue[1]; // 纵向缩放
		return matrixValue;
	}

	public int[] startZoomAnimation(float[] currentValue,float[] originValue, ZoomRange zoomRange, float[] originScale)
	{
		int[] result = null;

		int zoomDistance_x = 0;
		int zoomDistance_y = 0;
		// Example: a scale of 1.5 becomes 150000; anything below 1/100000 is truncated, so
		// 1.234567 becomes 123456.
		int currentScaleIntValue_x = genScaleScrollerSource(currentValue[Matrix.MSCALE_X]);
		int currentScaleIntValue_y = genScaleScrollerSource(currentValue[Matrix.MSCALE_Y]);
		
		int originScaleIntValue_x = genScaleScrollerSource(originValue[Matrix.MSCALE_X]);
		int originScaleIntValue_y = genScaleScrollerSource(originValue[Matrix.MSCALE_Y]);
		
		// The target comes from zoomRange given the current scaled value, and it replaces the
		// value just read from originValue.
		originScaleIntValue_x = zoomRange.reCaculateOriginZoomX(currentScaleIntValue_x);
		originScaleIntValue_y = zoomRange.reCaculateOriginZoomY(currentScaleIntValue_y);

		// originScale is an out parameter: its two slots receive the target scales as floats even
		// when the method returns null.
		originScale[0] = genMatrixScaleValue(originScaleIntValue_x);
		originScale[1] = genMatrixScaleValue(originScaleIntValue_y);

		if (currentScaleIntValue_x != originScaleIntValue_x
				|| currentScaleIntValue_y != originScaleIntValue_y)
		{
			zoomDistance_x = originScaleIntValue_x - currentScaleIntValue_x;
			zoomDistance_y = originScaleIntValue_y - currentScaleIntValue_y;
		}
		// The result layout {startX, startY, dx, dy} matches the first four arguments of
		// startScroll; going from 200000 toward 100000 gives dx = -100000.
		if (zoomDistance_x != 0 || zoomDistance_y != 0)
		{
			result = new int[]
			{ currentScaleIntValue_x, currentScaleIntValue_y, zoomDistance_x,
					zoomDistance_y };
		}
		return result;
	}

	public float[] getAnimationValue(float[] currentValues)
	{
		float[] result = null;

		isScrolling = zoomScroller.computeScrollOffset();
		if (isScrolling)
		{
			float[] zoomValues = getNewLocation();
			if (zoomValues != null)
			{
				// Writes into and returns the caller's own currentValues array rather than a copy.
				result = genZoomValue(currentValues, zoomValues);
			}
		}

		return result;
	}

	public boolean isScrolling()
	{
		return isScrolling;
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		zoomScroller.startScroll(startX, startY, dx, dy, duration);
	}

	public static int genScaleScrollerSource(float source)
	{
		return (int) (source * SCALE_MULTIPLE);
	}

	public static float genMatrixScaleValue(int scorller)
	{
		return scorller / SCALE_MULTIPLE;
	}
}
