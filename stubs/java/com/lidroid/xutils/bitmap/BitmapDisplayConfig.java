// Stand-in replacement of the xUtils BitmapDisplayConfig API, written from the app's callers.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/** The drawables BitmapUtils shows while an image loads and when it fails. */
public class BitmapDisplayConfig {
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}
}
