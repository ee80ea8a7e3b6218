package com.lorroria;

/**
 * 下拉刷新和上拉加载回调
 */
public interface XListener {
	/**
	 * 下拉刷新调用
	 */
	void onUpdate();

	/**
	 * 上拉加载更多调用
	 */
	void onLoadmore();
}
