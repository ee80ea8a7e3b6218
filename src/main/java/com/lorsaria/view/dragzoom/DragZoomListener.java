/*
 * Touch listener that lets an ImageView's picture be dragged with one finger and pinch-zoomed with
 * two, by editing the view's image matrix. Each gesture starts from savedMatrix, and every move
 * rebuilds matrix from it, so changes never pile up. mode tracks whether moves drag, zoom or are
 * ignored. When a gesture that moved ends, the animation carries the picture back; a touch that
 * never moved becomes a click. Every event is consumed.
 */
package com.lorsaria.view.dragzoom;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 图片拖拽缩放的触摸监听：单指拖动、双指缩放，松开后由DragZoomAnimation回弹到允许范围内；</br>
 * 没有拖动也没有缩放的轻点交给View的OnClickListener
 */
public class DragZoomListener implements View.OnTouchListener {
	protected static final String TAG = DragZoomListener.class.getSimpleName();

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	DragZoomAnimation animation;

	/**
	 * 手势（或双指缩放）开始时的图片矩阵，也是回弹动画的结束矩阵
	 */
	Matrix savedMatrix = new Matrix();
	Matrix matrix = new Matrix();

	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the zoom starts. On each move the scale is the current distance divided
	 * by this value.
	 */
	float startDistance = 1f;

	int mode = NONE;

	/**
	 * 本次手势是否拖动或缩放过，未动过则视为点击
	 */
	boolean isMoved = false;

	public DragZoomListener(DragZoomType type) {
		animation = new DragZoomAnimation(type);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		int action = event.getActionMasked();
		// 没有图片时只处理点击
		boolean hasImage = view.getDrawable() != null;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isMoved = false;
			mode = NONE;
			if (hasImage) {
				// 停止上次的回弹动画
				view.clearAnimation();
				// The view may still use another scale type on the first touch. Copying its
				// current image matrix before switching to MATRIX keeps the picture where it is.
				if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
					// 从当前显示的矩阵开始，切换到矩阵模式
					matrix.set(view.getImageMatrix());
					view.setScaleType(ImageView.ScaleType.MATRIX);
					view.setImageMatrix(matrix);
				}
				// Drag offsets are measured from this matrix and this touch point.
				savedMatrix.set(view.getImageMatrix());
				start.set(event.getX(), event.getY());
				mode = DRAG;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (hasImage && event.getPointerCount() >= 2) {
				startDistance = distance(event);
				// Fingers closer than 10 px do not start a zoom, which also avoids dividing by a
				// near-zero distance later.
				if (startDistance > 10f) {
					savedMatrix.set(view.getImageMatrix());
					mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mode = ZOOM;
					isMoved = true;
					// 缩放时不让父View（如ViewPager）截走事件
					ViewParent parent = view.getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Moves within the system touch slop are ignored so that a tap does not turn into
				// a drag. Once isMoved is set, every move drags.
				int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
				if (isMoved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					isMoved = true;
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
					view.setImageMatrix(matrix);
				}
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				// Example: fingers 100 px apart at the start and 150 px apart now give a scale of
				// 1.5 around the start midpoint; 50 px apart gives 0.5.
				float scale = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
				view.setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 缩放中抬起一指后不再拖动，等全部抬起再回弹
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoved) {
				// 从当前矩阵回弹到允许的位置和缩放范围
				animation.preStart(view, savedMatrix, view.getImageMatrix());
				view.startAnimation(animation);
			} else if (action == MotionEvent.ACTION_UP) {
				// onTouch returns true for every event, so the view's own click handling never
				// sees the UP; the click is fired here instead.
				view.performClick();
			}
			mode = NONE;
			isMoved = false;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
