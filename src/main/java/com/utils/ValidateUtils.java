/*
 * Checks text input against fixed patterns, and reads required EditText values, reporting an empty
 * field on the field itself.
 */
package com.utils;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtils {
	public static final String TAG = ValidateUtils.class.getSimpleName();

	/**
	 * Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For example, 12345678901
	 * fails on its second digit.
	 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * An http, https or ftp scheme in any letter case, followed by at least one non-space
	 * character and no spaces anywhere.
	 */
	private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGIT = Pattern.compile("^\\d+$");

	/**
	 * @return 输入框去掉首尾空白的文字；为空时输入框获取焦点并提示errMsg，返回null
	 */
	public static String isEmpty(EditText edit, CharSequence errMsg) {
		String text = edit.getText().toString().trim();
		// Input is trimmed first, so whitespace-only input counts as empty.
		if (StrUtils.isEmpty(text)) {
			edit.requestFocus();
			edit.setError(errMsg);
			return null;
		}
		return text;
	}

	/**
	 * @see #isEmpty(EditText, CharSequence)
	 */
	public static String isEmpty(EditText edit, int errResId) {
		// The message resource is resolved through the field's own context.
		return isEmpty(edit, edit.getContext().getText(errResId));
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isMobileNo(String src) {
		return src != null && MOBILE_NO.matcher(src.trim()).matches();
	}

	/**
	 * 是否为网址（如扫码结果）
	 */
	public static boolean isUrl(String src) {
		return src != null && URL.matcher(src.trim()).matches();
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isDigit(String src) {
		// Unlike the other checks this one does not trim, so " 12" fails; an empty string fails
		// too.
		return src != null && DIGIT.matcher(src).matches();
	}
}
