/*
 * Animates an ImageView from its current matrix toward a target matrix by running a zoom scroller
 * and a drag scroller side by side. preStart must be called before the animation runs: it rebuilds
 * the range helpers and the scrollers, then starts whichever scroller has work to do. On each
 * frame applyTransformation takes the zoom values, lets the drag values replace them when present,
 * and applies the result. When the animation ends, reStart runs it again while either scroller is
 * still moving.
 */
package com.lorsaria.view.dragzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 拖拽缩放动画，包含图片缩放动画以及移动动画
 */
public class DragZoomAnimation extends ImageViewAnimation {
	protected static final String TAG = DragZoomAnimation.class.getSimpleName();

	DragScroller dragScroller;
	ZoomScroller zoomScroller;

	/**
	 * Matrix values of the start matrix; both scrollers read this array, and the drag scroller
	 * writes its translation into it on each frame.
	 */
	float[] currentValues;

	/**
	 * 判断缩放是否开始
	 */
	boolean isZoomStart = false;

	/**
	 * 判断移动是否开始
	 */
	boolean isDragStart = false;

	/**
	 * 是否已达到最大缩放比例
	 */
	boolean isSaveZoomMatrix = false;

	/**
	 * 拖拽缩放显示类型
	 */
	private DragZoomType zoomType = DragZoomType.DrawableEqualProportion;
	DragRange dragRange;
	ZoomRange zoomRange;

	public DragZoomAnimation(DragZoomType type) {
		super();
		this.zoomType = type;

		dragRange = new DragRange();
		zoomRange = new ZoomRange();
	}

	public float getZoomMaxXProportion() {
		return zoomRange.getZoomXMaxProportion();
	}

	public float getZoomMaxYProportion() {
		return zoomRange.getZoomYMaxProportion();
	}

	/**
	 * Latches: returns true only on the first call after preStart in which either scale reaches
	 * its maximum, then false until preStart resets the flag.
	 */
	public boolean isZoomProportionBigger(Matrix imageMatrix) {
		boolean bResult = false;
		if (!isSaveZoomMatrix) {
			float[] matrixValue = getMatrixValue(imageMatrix);
			if (matrixValue[Matrix.MSCALE_X] >= zoomRange
					.getZoomXMaxProportion()) {
				isSaveZoomMatrix = true;
				bResult = true;
			}
			if (matrixValue[Matrix.MSCALE_Y] >= zoomRange
					.getZoomYMaxProportion()) {
				isSaveZoomMatrix = true;
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 初始化设置参数
	 */
	@Override
	protected boolean initialize(ImageView imageView) {
		boolean result = false;
		if (null == imageView) {
			Log.e(TAG, "ImageView must be not null!");
			return result;
		}

		this.imageView = imageView;
		// 移动事件范围初始化
		result = dragRange.setImageView(imageView, zoomType);

		// 放大缩小范围初始化
		zoomRange.setImageView(this.imageView, zoomType);

		Context context = this.imageView.getContext();
		Interpolator sInterpolator = new DecelerateInterpolator();
		// Both scrollers are created anew on every initialize, so each preStart begins with new
		// scroller objects.
		dragScroller = new DragScroller(context, sInterpolator);
		zoomScroller = new ZoomScroller(context, sInterpolator);
		return result;
	}

	@Override
	protected void reStart() {
		if (dragScroller.isScrolling() || zoomScroller.isScrolling()) {
			this.start();
		}
	}

	/**
	 * 初始化矩阵
	 */
	@Override
	public void preStart(ImageView view, Matrix endMatrix, Matrix startMatrix) {

		// True when the drawable has changed; in that case the target translation is reset to 0,
		// 0.
		boolean isChangePicture = initialize(view);
		isSaveZoomMatrix = false;

		// 设置图片矩阵值
		float[] imageMatrixValue = null;
		imageMatrixValue = getMatrixValue(startMatrix);

		// 设置初始化矩阵值
		float[] endMatrixValue = null;
		endMatrixValue = getMatrixValue(endMatrix);
		if (isChangePicture) {
			endMatrixValue[Matrix.MTRANS_X] = 0;
			endMatrixValue[Matrix.MTRANS_Y] = 0;
		}

		// 当前变量
		currentValues = imageMatrixValue;

		isDragStart = false;
		isZoomStart = false;

		// 初始位置
		float[] start = new float[2];
		// start holds the target scales and current holds the start-matrix scales; the drag range
		// uses current to size the image.
		start[0] = endMatrixValue[Matrix.MSCALE_X];
		start[1] = endMatrixValue[Matrix.MSCALE_Y];
		// 当前矩阵位置
		float[] current = new float[2];
		current[0] = imageMatrixValue[Matrix.MSCALE_X];
		current[1] = imageMatrixValue[Matrix.MSCALE_Y];

		// 若开启缩放动画

		int[] result = zoomScroller.startZoomAnimation(imageMatrixValue,
				endMatrixValue, zoomRange, start);

		if (null != result) {
			isZoomStart = true;
			// The scroll runs 50 ms shorter than the animation, and so lasts at least 200 ms
			// because getDuration never returns less than 250.
			int duration = (int) this.getDuration() - 50;
			zoomScroller.startScroll(result[0], result[1], result[2],
					result[3], duration);
		}

		// 若开启拖拽动画
		result = dragScroller.startDragAnimation(imageMatrixValue,
				endMatrixValue, dragRange, current, zoomRange);
		if (null != result) {
			isDragStart = true;
			int duration = (int) this.getDuration() - 50;
			dragScroller.startScroll(result[0], result[1], result[2], result[3],
					duration);
		}
	}

	/**
	 * 开始动画
	 */
	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		float[] matrixValue = null;

		if (isZoomStart) {
			matrixValue = zoomScroller.getAnimationValue(currentValues);
		}

		// When present, the drag output is currentValues with the new translation, and it replaces
		// the zoom output; if the drag has not moved, the zoom output is applied alone.
		if (isDragStart) {
			float[] dragValue = dragScroller.getAnimationValue(currentValues,
					matrixValue);
			if (null != dragValue) {
				matrixValue = dragValue;
			}
		}

		excuteAnimation(matrixValue);
	}
}
