/*
 * Animates the translation part of an image matrix with an Android Scroller. startDragAnimation
 * works out the start point and distance, startScroll launches the scroller, and on each frame
 * getAnimationValue advances the scroller and writes the new position into the caller's matrix
 * array.
 */
package com.lorsaria.view.dragzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 设置拖拽事件
 */
public class DragScroller {
	protected static final String TAG = DragScroller.class.getSimpleName();
	/**
	 * 拖拽计时器
	 */
	Scroller dragScroller;
	/**
	 * 判断移动是否结束
	 */
	boolean isScrolling = false;

	/**
	 * Last position handed out; a frame in which the scroller has not moved returns null.
	 */
	private int lastX = 0;
	private int lastY = 0;

	public DragScroller(Context context, Interpolator interpolator) {
		super();
		dragScroller = new Scroller(context, interpolator);
	}

	/**
	 * 开始拖拽事件
	 */
	public int[] startDragAnimation(float[] currentValue, float[] originValue,
			DragRange dragRange, float[] matrixScale, ZoomRange zoomRage) {
		int[] result = null;
		float originX = originValue[Matrix.MTRANS_X];
		float originY = originValue[Matrix.MTRANS_Y];
		float currentX = currentValue[Matrix.MTRANS_X];
		float currentY = currentValue[Matrix.MTRANS_Y];

		// currentValue supplies the start translation and originValue the target, which DragRange
		// may replace with a clamped origin.
		originX = dragRange.reCaculateOriginDragX((int) currentX,
				(int) originX, matrixScale[0], zoomRage);
		originY = dragRange.reCaculateOriginDragY((int) currentY,
				(int) originY, matrixScale[1], zoomRage);

		float originValueX = originX - currentX;
		float originValueY = originY - currentY;

		// A drag starts only when either axis must move more than 1 pixel; otherwise the method
		// returns null. For example, current -600 and target -520 give startX -600 and dx 80.
		if (originValueX > 1 || originValueX < -1 || originValueY > 1
				|| originValueY < -1) {
			result = new int[4];
			result[0] = (int) currentX;
			result[1] = (int) currentY;
			result[2] = (int) originValueX;
			result[3] = (int) originValueY;
		}

		return result;
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		dragScroller.startScroll(startX, startY, dx, dy, duration);
	}

	/**
	 * 获取变换的位置数组
	 */
	float[] getNewLocation() {
		float[] result = null;
		int dragX = dragScroller.getCurrX();
		int dragY = dragScroller.getCurrY();

		if (dragX != lastX || dragY != lastY) {
			lastX = dragX;
			lastY = dragY;

			result = new float[2];
			result[0] = dragX;
			result[1] = dragY;
		}
		return result;
	}

	/**
	 * 将拖拽位置写入矩阵数组
	 */
	float[] genDragValue(float[] matrixValues, float[] dragValue) {
		// Writes into the same array it returns, so the caller's matrix values change in place.
		matrixValues[Matrix.MTRANS_X] = dragValue[0];
		matrixValues[Matrix.MTRANS_Y] = dragValue[1];

		return matrixValues;
	}

	/**
	 * 返回移动的位置
	 * 
	 * @param matrixValues
	 * @param zoomValues
	 * @return
	 */
	public float[] getAnimationValue(float[] matrixValues, float[] zoomValues) {
		float[] result = null;
		// computeScrollOffset returns false once the scroll has finished; reStart reads the stored
		// flag through isScrolling.
		isScrolling = dragScroller.computeScrollOffset();
		if (isScrolling) {
			float[] dragValues = getNewLocation();
			if (null != dragValues) {
				result = genDragValue(matrixValues, dragValues);
			}
		}
		return result;
	}

	public boolean isScrolling() {
		return isScrolling;
	}

}
