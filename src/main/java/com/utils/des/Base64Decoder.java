/*
 * Decodes Base64 text to UTF-8, returning an empty string rather than throwing for null or
 * non-Base64 input.
 */
package com.utils.des;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64解码，用于扫码得到的内容
 */
public class Base64Decoder {
	public static final String TAG = Base64Decoder.class.getSimpleName();

	/**
	 * @return 解码后的UTF-8文字；输入为空或不是Base64时返回""（调用处会直接打印结果）
	 */
	public static String decode(String base64) {
		String result = "";
		if (base64 != null) {
			try {
				// Bytes that are not valid UTF-8 become replacement characters instead of failing.
				result = new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8"));
			} catch (IllegalArgumentException e) {
				// 不是Base64
			}
		}
		return result;
	}
}
