/*
 * Holds the minimum and maximum zoom of one ImageView's drawable in three forms: float
 * proportions, widths and heights in pixels, and integer values derived through
 * ZoomScroller.genScaleScrollerSource. setImageView reads the view and drawable sizes and sets the
 * pixel bounds, and each setter converts its value into the other forms so that the three stay in
 * step. reCaculateOriginZoomX/Y then clamp integer zoom values into the stored range.
 */
package com.lorsaria.view.dragzoom;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * 图片放大缩小范围
 */
public class ZoomRange {
	protected static final String TAG = ZoomRange.class.getSimpleName();

	/**
	 * The defaults 1.5 and 0.7 apply until setImageView or a setter replaces them.
	 */
	float zoomXMaxProportion = 1.5f;
	float zoomYMaxProportion = 1.5f;

	float zoomXMinProportion = 0.7f;
	float zoomYMinProportion = 0.7f;

	/**
	 * Integer forms of the four proportions, kept in step by every setter and by initialize.
	 */
	int zoomXMinIntProportion;
	int zoomXMaxIntProportion;
	int zoomYMinIntProportion;
	int zoomYMaxIntProportion;

	int viewWidth = -1;
	int viewHeight = -1;

	// 图片宽度以及高度
	int imageWidth = -1;
	int imageHeight = -1;

	/**
	 * The pixel bounds start at -1, so the first setZoomMaxWidth/Height call passes its check
	 * against the minimum for any width or height of 0 or more.
	 */
	int zoomMinWidth = -1;
	int zoomMinHeight = -1;
	int zoomMaxWidth = -1;
	int zoomMaxHeight = -1;

	int imageHashCode = -1;

	/***
	 * 初始化 缩放值
	 */
	public ZoomRange() {
		initialize();
	}

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 * @param type
	 * @return 图片是否已更换
	 */
	public boolean setImageView(ImageView imageView, DragZoomType type) {
		boolean result = false;
		if (null == imageView) {
			Log.e(TAG, "ImageView must be not null!");
			return result;
		}

		Drawable drawable = imageView.getDrawable();
		if (null != drawable) {
			if (imageHashCode != drawable.hashCode()) {
				result = true;
				imageHashCode = drawable.hashCode();
			}
		} else {
			Log.e(TAG, "ImageView must be not had a drawable!");
		}

		viewWidth = imageView.getWidth();
		viewHeight = imageView.getHeight();

		if (null != drawable) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		} else {
			// With no drawable both sizes are 0, so the divisions in the setters give Infinity, or
			// NaN when the bound is also 0.
			imageWidth = 0;
			imageHeight = 0;
		}

		// ImageViewEqualProportion bounds zoom by the view size and other types by the drawable
		// size, in both cases from 1x to 2x. For a drawable 200 wide in a 480-wide view,
		// ImageViewEqualProportion gives proportions 4.8 and 2.4, and DrawableEqualProportion
		// gives 2.0 and 1.0.
		if (type == DragZoomType.ImageViewEqualProportion) {
			// The maximum is set before the minimum because each setter checks against the other
			// bound's current value; if the new maximum is not above a minimum left from an
			// earlier image, it is refused and logged.
			this.setZoomMaxWidth(viewWidth * 2);
			this.setZoomMaxHeight(viewHeight * 2);
			this.setZoomMinWidth(viewWidth);
			this.setZoomMinHeight(viewHeight);
		} else {
			this.setZoomMaxWidth(imageWidth * 2);
			this.setZoomMaxHeight(imageHeight * 2);
			this.setZoomMinWidth(imageWidth);
			this.setZoomMinHeight(imageHeight);
		}

		initialize();
		return result;
	}

	/**
	 * 初始化
	 */
	public void initialize() {
		zoomXMaxIntProportion = ZoomScroller
				.genScaleScrollerSource(zoomXMaxProportion);

		zoomYMaxIntProportion = ZoomScroller
				.genScaleScrollerSource(zoomYMaxProportion);

		zoomXMinIntProportion = ZoomScroller
				.genScaleScrollerSource(zoomXMinProportion);

		zoomYMinIntProportion = ZoomScroller
				.genScaleScrollerSource(zoomYMinProportion);
	}

	/**
	 * 设置X轴最大放大倍数
	 * 
	 * @param maxXProportion
	 */
	public void setXMaxProportion(float maxXProportion) {
		// Accepted only when above the current minimum; the pixel width is also rescaled, for
		// example 3.0 with imageWidth 200 gives 600.
		if (maxXProportion > zoomXMinProportion) {
			this.zoomXMaxProportion = maxXProportion;
			zoomXMaxIntProportion = ZoomScroller
					.genScaleScrollerSource(maxXProportion);
			zoomMaxWidth = (int) (imageWidth * maxXProportion);
		} else {
			Log.e(TAG, "setXMaxProportion()输入的最大值   小于   已存在的最小值!");
		}
	}

	/**
	 * 设置X轴最小放大倍数
	 * 
	 * @param minXProportion
	 */
	public void setXMinProportion(float minXProportion) {
		// Accepted only when below the current maximum; the pixel width follows as imageWidth
		// times the proportion.
		if (minXProportion < zoomXMaxProportion) {
			this.zoomXMinProportion = minXProportion;
			zoomXMinIntProportion = ZoomScroller
					.genScaleScrollerSource(minXProportion);
			zoomMinWidth = (int) (imageWidth * minXProportion);
		} else {
			Log.e(TAG, "setXMinProportion()输入的最小值  大于  已存在的最大值!");
		}
	}

	/**
	 * 设置Y轴最大值
	 * 
	 * @param MaxProportion
	 */
	public void setYMaxProportion(float MaxProportion) {
		if (MaxProportion > zoomYMinProportion) {
			this.zoomYMaxProportion = MaxProportion;
			zoomYMaxIntProportion = ZoomScroller
					.genScaleScrollerSource(MaxProportion);
			zoomMaxHeight = (int) (imageHeight * MaxProportion);
		} else {
			Log.e(TAG, "setYMaxProportion()输入的最大值  小于  已存在的最小值!");
		}
	}

	/**
	 * 设置Y轴最小值
	 * 
	 * @param MinProportion
	 */
	public void setYMinProportion(float MinProportion) {
		if (MinProportion < zoomYMaxProportion) {
			this.zoomYMinProportion = MinProportion;
			zoomYMinIntProportion = ZoomScroller
					.genScaleScrollerSource(MinProportion);
			zoomMinHeight = (int) (imageHeight * MinProportion);
		} else {
			Log.e(TAG, "setYMinProportion()输入的最小值  大于  已存在的最大值!");
		}
	}

	/**
	 * 设置最大宽度值ImageView的倍数
	 * 
	 * @param maxWidth
	 */
	public void setZoomMaxWidth(int maxWidth) {
		if (maxWidth > zoomMinWidth) {
			this.zoomMaxWidth = maxWidth;
			// The proportion is the pixel bound divided by the drawable width, for example 960 /
			// 200 = 4.8.
			float max = ((float) maxWidth) / imageWidth;
			this.zoomXMaxProportion = max;
			this.zoomXMaxIntProportion = ZoomScroller
					.genScaleScrollerSource(max);
		} else {
			Log.e(TAG, "setZoomMaxWidth()传入的最大宽度值  小于  已存在的最小宽度值!");
		}
	}

	/**
	 * 设置最小宽度值ImageView的倍数
	 * 
	 * @param minWidth
	 */
	public void setZoomMinWidth(int minWidth) {
		// The minimum must stay below zoomMaxWidth; an equal value is refused.
		if (minWidth < zoomMaxWidth) {
			this.zoomMinWidth = minWidth;
			float min = ((float) minWidth) / imageWidth;
			this.zoomXMinProportion = min;
			this.zoomXMinIntProportion = ZoomScroller
					.genScaleScrollerSource(min);
		} else {
			Log.e(TAG, "setZoomMinWidth()传入的最小宽度值   大于   已存在的最大宽度值!");
		}
	}

	/**
	 * 设置最大高度值ImageView的倍数
	 * 
	 * @param maxHeight
	 */
	public void setZoomMaxHeight(int maxHeight) {
		if (maxHeight > zoomMinHeight) {
			this.zoomMaxHeight = maxHeight;
			float maxYProportion = ((float) maxHeight) / imageHeight;
			this.zoomYMaxProportion = maxYProportion;
			this.zoomYMaxIntProportion = ZoomScroller
					.genScaleScrollerSource(maxYProportion);
		} else {
			Log.e(TAG, "setZoomMaxHeight()传入的最大高度值   小于  已存在的最小高度值");
		}
	}

	/**
	 * 设置最小高度值ImageView的倍数
	 * 
	 * @param minHeight
	 */
	public void setZoomMinHeight(int minHeight) {
		if (minHeight < zoomMaxHeight) {
			this.zoomMinHeight = minHeight;
			float minYProportion = ((float) minHeight) / imageHeight;
			this.zoomYMinProportion = minYProportion;
			this.zoomYMinIntProportion = ZoomScroller
					.genScaleScrollerSource(minYProportion);
		} else {
			Log.e(TAG, "setZoomMinHeight()传入的最小高度值   大于  已存在的最大高度值!");
		}
	}

	/**
	 * 通过ImageView当前的X-Matrix值来调整X缩放值
	 * 
	 * @param currentX
	 * @return
	 */
	public int reCaculateOriginZoomX(int currentX) {
		int result = currentX;
		// Clamps the value into the range from the minimum to the maximum integer proportion; a
		// value equal to either bound maps to that bound.
		if (zoomXMinIntProportion >= currentX) {
			result = zoomXMinIntProportion;
		}
		if (zoomXMaxIntProportion <= currentX) {
			result = zoomXMaxIntProportion;
		}

		return result;
	}

	/**
	 * 通过ImageView当前的Y-Matrix值来调整Y缩放值
	 * 
	 * @param currentY
	 * @return
	 */
	public int reCaculateOriginZoomY(int currentY) {
		int result = currentY;
		if (zoomYMinIntProportion >= currentY) {
			result = zoomYMinIntProportion;
		}
		if (zoomYMaxIntProportion <= currentY) {
			result = zoomYMaxIntProportion;
		}

		return result;
	}

	/**
	 * 获得X、Y轴最大整型缩放比例中较小的一个
	 * 
	 * @return
	 */
	protected int getMinIntProportion() {
		int Zoom_Int_Proportion;
		// Returns the smaller of the X and Y maximum integer values; when they are equal, the X
		// value is returned.
		Zoom_Int_Proportion = (zoomXMaxIntProportion > zoomYMaxIntProportion) ? zoomYMaxIntProportion
				: zoomXMaxIntProportion;
		return Zoom_Int_Proportion;
	}

	public float getZoomXMaxProportion() {
		return zoomXMaxProportion;
	}

	public float getZoomYMaxProportion() {
		return zoomYMaxProportion;
	}

	public float getZoomXMinProportion() {
		return zoomXMinProportion;
	}

	public float getZoomYMinProportion() {
		return zoomYMinProportion;
	}

}
