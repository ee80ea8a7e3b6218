/*
 * Null-tolerant helpers for collections. They copy one collection into a new or a given list, and
 * find the first non-null element of a List or a SparseArrayCompat.
 */
package com.lorsaria.utils;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具
 */
public class ArraysUtils {
	public static final String TAG = ArraysUtils.class.getSimpleName();

	/**
	 * 集合（如keySet）转为新的ArrayList
	 */
	public static <T> ArrayList<T> toArray(Collection<T> src) {
		ArrayList<T> result = new ArrayList<T>();
		// A null src gives an empty list, never null.
		copy(src, result);
		return result;
	}

	/**
	 * 集合追加到out中
	 */
	public static <T> void toArray(Collection<? extends T> src, List<T> out) {
		copy(src, out);
	}

	/**
	 * 把src追加到dst中，src为null时不做处理
	 */
	public static <T> void copy(Collection<? extends T> src, Collection<T> dst) {
		if (src != null) {
			// dst must not be null. Whether duplicates from src are kept depends on dst; a Set,
			// for example, drops them.
			dst.addAll(src);
		}
	}

	/**
	 * @return 第一个不为null的元素，没有时返回null
	 */
	public static <T> T getFirstNotNull(List<T> src) {
		if (src != null) {
			for (T item : src) {
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * @return 按key顺序第一个不为null的值，没有时返回null
	 */
	public static <T> T getFirstNotNull(SparseArrayCompat<T> src) {
		if (src != null) {
			// SparseArrayCompat keeps its keys sorted ascending, so index order is key order. For
			// key 5 mapped to null and key 9 mapped to "a", the result is "a".
			for (int i = 0; i < src.size(); i++) {
				T item = src.valueAt(i);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}
}
