/*
 * Base Animation that drives an ImageView by setting its image matrix on each frame. Subclasses
 * supply initialize, preStart and reStart, and the listener registered in the constructor calls
 * reStart when the animation ends.
 */
package com.lorsaria.view.dragzoom;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public abstract class ImageViewAnimation extends Animation {
	protected static final String TAG = ImageViewAnimation.class
			.getSimpleName();

	/**
	 * 最小执行持续时间
	 */
	static final int minDurationTime = 250;

	protected ImageView imageView = null;

	protected Matrix matrix = new Matrix();

	public ImageViewAnimation() {
		super();

		nextFrameListener = new NextFrameListener(this);
		this.setAnimationListener(nextFrameListener);
	}

	/**
	 * Field initializers run before the constructor body, so this null does not undo the
	 * assignment made in the constructor.
	 */
	protected NextFrameListener nextFrameListener = null;

	/**
	 * 获取矩阵值
	 * 
	 * @param matrix
	 * @return
	 */
	float[] getMatrixValue(Matrix matrix) {
		float[] value = new float[9];
		matrix.getValues(value);
		return value;
	}

	/**
	 * 初始化动画播放时间
	 */
	@Override
	public long getDuration() {
		// Raises any duration below 250 ms to 250 and stores it, so calling this getter also
		// changes the animation.
		int time = (int) super.getDuration();
		if (time < minDurationTime) {
			time = minDurationTime;
		}
		this.setDuration(time);
		return time;
	}

	void excuteAnimation(float[] matrixValue) {
		// The frame is skipped while the view is not visible or when fewer than 9 values are
		// given.
		if (imageView.getVisibility() == View.VISIBLE && matrixValue != null
				&& matrixValue.length >= 9) {

			matrix.setValues(matrixValue);
			imageView.setImageMatrix(matrix);
		}
	}

	/**
	 * 动画结束后按需重新开始
	 */
	protected abstract void reStart();

	/**
	 * 初始化
	 * 
	 * @param view
	 * @return
	 */
	protected abstract boolean initialize(ImageView view);

	/**
	 * 动画开始之前初始化矩阵等各类参数
	 */
	public abstract void preStart(ImageView view, Matrix endMatrix,
			Matrix startMatrix);
}
