/*
 * Stores the sizes of one ImageView and its drawable, and turns a translation into a drag origin
 * that keeps the scaled image within the view. setImageView must run first, because every
 * calculation reads the sizes it stores. reCaculateOriginDragX/Y are the entry points: they keep
 * the target origin or rebuild one from the current translation, then pass it through
 * validateOriginDrag for a final clamp.
 */
package com.lorsaria.view.dragzoom;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * 设置图片拖拽时的范围
 */
public class DragRange {
	protected static final String TAG = DragRange.class.getSimpleName();
	int viewWidth = -1;
	int viewHeight = -1;

	// 图片宽度以及高度
	int imageWidth = -1;
	int imageHeight = -1;
	/**
	 * Hash code of the last drawable seen; it stays -1 until one is recorded and is used only to
	 * report a changed picture.
	 */
	int imageHashCode = -1;

	private DragZoomType type = DragZoomType.DrawableEqualProportion;

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 * @param type
	 * @return 图片是否已更换
	 */
	public boolean setImageView(ImageView imageView, DragZoomType type) {
		boolean result = false;
		// The type is stored even when imageView is null, in which case the method returns false
		// and keeps the old sizes.
		this.type = type;
		if (null == imageView) {
			Log.e(TAG, "ImageView must be not null!");
			return result;
		}

		Drawable drawable = imageView.getDrawable();
		if (null != drawable) {
			// Returns true only when the drawable's hashCode differs from the stored one; a null
			// drawable leaves the hash as it is and sets both image sizes to 0.
			if (imageHashCode != drawable.hashCode()) {
				result = true;
				imageHashCode = drawable.hashCode();
			}
		} else {
			Log.e(TAG, "ImageView must be not had a Bitmap!");
		}

		viewWidth = imageView.getWidth();
		viewHeight = imageView.getHeight();
		if (null != drawable) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		} else {
			imageWidth = 0;
			imageHeight = 0;
		}

		return result;
	}

	/**
	 * 修整拖拽原点
	 * 
	 * @param originDrag
	 * @param imageRange
	 * @return
	 */
	public int validateOriginDrag(int originDrag, int imageRange, int viewRange,
			ZoomRange zoomRange, float matrixScale) {
		int result = originDrag;

		// Example: imageRange 400 at scale 1.5 gives 600, and with viewRange 480 the lower bound
		// is -120, so -200 becomes -120, -50 stays and 30 becomes 0. When the scaled image is
		// narrower than the view the bound is positive, for example 480 - 300 = 180, and any
		// negative origin moves to it.
		int removableRange = (int) (imageRange * matrixScale);
		if (result < 0) {
			if (result < (viewRange - removableRange)) {
				result = viewRange - removableRange;
			}
		} else if (result > 0) {
			result = 0;
		}
		return result;
	}

	/**
	 * 通过动画参数获得适当的拖拽移动原点X
	 * 
	 * @param currentX
	 * @param zoomRange
	 * @return
	 */
	public int reCaculateOriginDragX(int currentX, int originX,
			float matrixScaleX, ZoomRange zoomRange) {
		final float MaxProportion_real = zoomRange == null ? 1.5f : zoomRange
				.getZoomXMaxProportion();

		int result = 0;
		int imageRangeX = caculateImageRangeX(matrixScaleX);

		// Above the maximum proportion the origin from the target matrix is kept; otherwise the
		// origin is rebuilt from the current translation.
		if (matrixScaleX > MaxProportion_real) {// 图片缩放到一定程度后它将定住
			result = originX;
		} else {
			result = reCaculateOriginDragX(currentX, imageRangeX);
		}

		// The final clamp passes the maximum proportion as the scale, so the bound is viewWidth
		// minus imageWidth times that proportion.
		result = validateOriginDrag(result, imageWidth, viewWidth, zoomRange,
				MaxProportion_real);
		return result;
	}

	/**
	 * 通过动画参数获得适当的拖拽移动原点Y
	 * 
	 * @param currentY
	 * @param zoomRange
	 * @return
	 */
	public int reCaculateOriginDragY(int currentY, int originY,
			float matrixScaleY, ZoomRange zoomRange) {
		final float MaxProportion_real = zoomRange == null ? 1.5f : zoomRange
				.getZoomYMaxProportion();

		int result = 0;
		int imageRangeY = caculateImageRangeY(matrixScaleY);

		if (matrixScaleY > MaxProportion_real) {// 图片缩放到一定程度后它将定住
			result = originY;
		} else {
			result = reCaculateOriginDragY(currentY, imageRangeY);
		}

		result = validateOriginDrag(result, imageHeight, viewHeight,
				zoomRange, MaxProportion_real);
		return result;
	}

	/**
	 * 获得当前X轴图片缩放后的宽度
	 * 
	 * @param matrixScaleX
	 * @return
	 */
	int caculateImageRangeX(float matrixScaleX) {
		int imageRangeX = 0;
		imageRangeX = (int) (imageWidth * matrixScaleX);
		return imageRangeX;
	}

	/**
	 * 获得当前Y轴图片缩放后的高度
	 * 
	 * @param matrixScaleY
	 * @return
	 */
	int caculateImageRangeY(float matrixScaleY) {
		int imageRangeY = 0;
		imageRangeY = (int) (imageHeight * matrixScaleY);
		return imageRangeY;
	}

	/**
	 * 初始化X轴拖拽原点坐标
	 */
	int reCaculateOriginDragX(int originX_current, int imageRangeX) {
		int result = originX_current;
		// A positive offset snaps to 0 for ImageViewEqualProportion and is centred for other
		// types, for example view 480 and scaled 300 give 90. An offset of zero passes unchanged.
		if (originX_current > 0) {
			if (type == DragZoomType.ImageViewEqualProportion) {
				result = 0;
			} else {
				result = (viewWidth - imageRangeX) / 2;
			}
		}
		if (originX_current < 0) {
			// When the offset is negative and the image is narrower than the view, it snaps or
			// centres as above; otherwise it is only clamped, for example view 480 and scaled 1000
			// turn -700 into -520.
			int removableRangeX = viewWidth - imageRangeX;
			if (removableRangeX > 0) {
				if (type == DragZoomType.ImageViewEqualProportion) {
					result = 0;
				} else {
					result = (viewWidth - imageRangeX) / 2;
				}
			} else {
				if (originX_current < removableRangeX) {
					result = removableRangeX;
				}
			}
		}

		return result;
	}

	/**
	 * 初始化Y轴拖拽原点坐标
	 */
	int reCaculateOriginDragY(int originY_current, int imageRangeY) {
		int result = originY_current;
		// Same rules as the X version, applied to heights.
		if (originY_current > 0) {
			if (type == DragZoomType.ImageViewEqualProportion) {
				result = 0;
			} else {
				result = (viewHeight - imageRangeY) / 2;
			}
		}
		if (originY_current < 0) {
			int removableRangeY = viewHeight - imageRangeY;
			if (removableRangeY > 0) {
				if (type == DragZoomType.ImageViewEqualProportion) {
					result = 0;
				} else {
					result = (viewHeight - imageRangeY) / 2;
				}
			} else {
				if (originY_current < removableRangeY) {
					result = removableRangeY;
				}
			}
		}

		return result;
	}
}
