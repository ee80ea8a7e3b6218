/*
 * Measures, formats and deletes file trees, recursing into subdirectories.
 */
package com.utils;

import java.io.File;
import java.util.Locale;

/**
 * 文件夹大小计算、格式化以及清除（如缓存目录）
 */
public class FileSizeUtils {
	public static final String TAG = FileSizeUtils.class.getSimpleName();

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * @return 文件或文件夹（含子目录）的字节数，不存在时为0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// listFiles returns null for a plain file and for a missing or unreadable path. A plain
		// file is then measured by its own length, and anything else counts as 0.
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File item : files) {
				size += item.isDirectory() ? getFolderSize(item) : item.length();
			}
		} else if (file != null && file.isFile()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * 格式化字节数，如 1536 → 1.50KB
	 */
	public static String getFormatSize(double size) {
		int unit = 0;
		// Divides by 1024 until the value is below 1024, stopping at TB. For example, 3145728
		// becomes 3 in MB and prints as 3.00MB.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// Plain bytes are shown as a whole number without decimals.
		if (unit == 0) {
			return (long) size + UNITS[0];
		}
		// The default locale decides the decimal separator.
		return String.format(Locale.getDefault(), "%.2f%s", size, UNITS[unit]);
	}

	/**
	 * 删除文件夹下的所有文件和子目录
	 * 
	 * @param deleteThisPath
	 *            是否同时删除path本身
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File item : files) {
				// Children are always deleted together with their subdirectories, so
				// deleteThisPath only matters for the top path. Failed deletes are ignored.
				deleteFolderFile(item.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
