// Stand-in replacement of the xUtils BitmapUtils API, written from the app's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Loads images from an http(s) URL or a local file path in the background and shows them in a view,
 * keeping the decoded bitmaps in a memory cache keyed by the URI.
 */
public class BitmapUtils {
	private final Context context;
	/**
	 * Holds at most 32 bitmaps whatever their size; xUtils sizes its memory cache in bytes.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<>(32);
	/** The URI each view was last asked to show, so a late load does not replace a newer one. */
	private final Map<View, String> shown = new WeakHashMap<>();
	private BitmapDisplayConfig config = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this(context, null);
	}

	/** The decoded images are held in memory only; diskCachePath is not written. */
	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		this.config = config;
	}

	public void clearCache(String uri) {
		if (uri != null)
			memoryCache.remove(uri);
	}

	public void closeCache() {
		memoryCache.evictAll();
	}

	public <T extends View> void display(T view, String uri) {
		shown.put(view, uri);
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		if (cached != null) {
			show(view, new BitmapDrawable(context.getResources(), cached));
			return;
		}
		show(view, copy(config.getLoadingDrawable()));
		Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap bitmap = uri == null || uri.isEmpty() ? null : load(uri);
			main.post(() -> {
				if (bitmap != null)
					memoryCache.put(uri, bitmap);
				if (Objects.equals(uri, shown.get(view)))
					show(view, bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : copy(config.getLoadFailedDrawable()));
			});
		});
	}

	private static Bitmap load(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://"))
			return new File(uri).isFile() ? BitmapFactory.decodeFile(uri) : null;
		try {
			URLConnection connection = new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Each view gets its own drawable, as views size the drawables they show. */
	private static Drawable copy(Drawable drawable) {
		return drawable == null || drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable();
	}

	private static void show(View view, Drawable drawable) {
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		else
			view.setBackground(drawable);
	}
}
