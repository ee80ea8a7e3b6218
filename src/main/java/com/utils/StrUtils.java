/*
 * String helpers: a blank-or-"null" test, formatting that falls back to the unformatted text, and
 * random digit strings built on the shared Random and StringBuilder from StaticUtils.
 */
package com.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Random;

public class StrUtils {
    public static final String TAG = StrUtils.class.getSimpleName();

    public static boolean isEmpty(String src) {
        boolean result = false;
        if (src == null) {
            result = true;
        } else {
            // All whitespace is removed first, so "  n u l l " becomes "null" and counts as empty,
            // as does any string made only of whitespace.
            src = src.replaceAll("\\s*", "");
            if (src.length() <= 0) {
                result = true;
            } else if ("NULL".equals(src.toUpperCase(Locale.getDefault()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 格式化输出的数据
     */
    public static String format(String format, Object... args) {
        // On a bad pattern or a null format, the original format string is returned unchanged.
        String result = format;
        try {
            result = String.format(Locale.getDefault(), format, args);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // format为null时返回原值
        }
        return result;
    }

    /**
     * 格式化
     */
    public static String format(Context context, int resId, Object... fixStr) {
        // Returns "" when the resource id is not found.
        String result = "";
        try {
            result = context.getResources().getString(resId);
            result = String.format(result, fixStr);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param len 生成随机数的个数
     * @return String
     */
    public static String randomString(int len) {
        final Random random = StaticUtils.getRandomInstance();
        final StringBuilder sb = StaticUtils.getClearStrBuilder();
        for (int i = 0; i < len; i++) {
            // nextInt() % 10 lies in -9..9 and negatives are flipped below, so -1234567 gives -7
            // and then 7. A len of zero or less yields "".
            int tmp = random.nextInt() % 10;
            if (tmp < 0) {
                tmp = 0 - tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }
}
