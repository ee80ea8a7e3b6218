package com.lorsaria.view.dragzoom;

/**
 * 拖拽缩放显示类型，此处指从开始到结束时的界面变化状态
 */
public enum DragZoomType {
	/**
	 * 图片按照Drawable本身像素等比例显示。
	 */
	DrawableEqualProportion, /**
	 * 图片显示时，图片最小显示范围为ImageView区域大小，初学样式视为matrix
	 * [1,0,0,0,1,0,0,0,1]，图片最大放大范围为初始样式的2倍以内
	 */
	ImageViewEqualProportion
}
