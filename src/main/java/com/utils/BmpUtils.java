/*
 * Image helpers. They decode a picture downsampled by a power of two, save a bitmap as JPEG, and
 * turn a URI from a gallery or document picker into a file path. Path lookup tries document URIs
 * first, by authority, then plain file and content URIs. Whenever a provider must be queried, it
 * reads the media DATA column.
 */
package com.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、保存以及图库Uri转文件路径
 */
public class BmpUtils {
	public static final String TAG = BmpUtils.class.getSimpleName();

	/**
	 * 压缩后的最长边与最短边
	 */
	private static final int MAX_LONG_SIDE = 800;
	private static final int MAX_SHORT_SIDE = 480;

	/**
	 * 图片压缩：按比例缩小读入，长边不超过800、短边不超过480左右
	 * 
	 * @return 缩小后的图片，无法解码时为null
	 */
	public static Bitmap getimage(String path) {
		// The first decode reads only the size, without allocating pixels, so that the sample size
		// can be chosen.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		// The sample doubles while halving once more would still leave the long side at least 800
		// or the short side at least 480. Example: 4000×3000 goes from sample 2 to 4 and stops
		// there, since 500 and 375 are both below the limits; the decode is about 1000×750. An
		// undecodable file reports negative sizes, so the sample stays 1 and the second decode
		// returns null.
		while (longSide / (sample * 2) >= MAX_LONG_SIDE || shortSide / (sample * 2) >= MAX_SHORT_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以JPEG格式保存图片，覆盖原文件
	 * 
	 * @param quality
	 *            压缩质量0-100
	 */
	public static void saveImageToSD(String path, Bitmap bmp, int quality) throws IOException {
		if (bmp == null) {
			throw new IOException("no bitmap to save: " + path);
		}
		// Opening the stream truncates any existing file at path.
		FileOutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			// close runs even when compress or flush throws, and the exception still reaches the
			// caller.
			out.close();
		}
	}

	/**
	 * 图库返回的Uri（file、content以及4.4起的document Uri）转为文件路径
	 * 
	 * @return 文件路径，无法得到时为null
	 */
	public static String imguri2imgpath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// split[1] is the part of the document id after the colon.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// primary:DCIM/xx.jpg
				return split.length > 1 ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// An id that starts with raw: already holds the path, which is returned with the
				// prefix cut off.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId));
					// A non-numeric id makes Long.valueOf throw, and the method returns null.
					return queryData(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// image:123
				return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			// Other document authorities are not resolved.
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryData(context, uri, null, null);
		}
		return null;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String result = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column. With no row,
				// the result stays null.
				result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return result;
	}
}
