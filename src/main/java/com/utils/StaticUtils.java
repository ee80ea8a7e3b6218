/*
 * Hands out shared Random, StringBuilder and SimpleDateFormat instances held through soft
 * references. The garbage collector may reclaim them under memory pressure, and each getter
 * rebuilds its object once the reference has been cleared.
 */
package com.utils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * 静态资源的生产过程,通过软引用来完成一些操作的运用
 */
public class StaticUtils {
    public static final String TAG = StaticUtils.class.getSimpleName();

    /**
     * 使用软引用保存
     */
    private static SoftReference<SimpleDateFormat> fmRef = null;
    private static SoftReference<Random> randomRef;
    private static SoftReference<StringBuilder> sbRef;

    public static Random getRandomInstance() {
        Random result = null;
        if (randomRef != null) {
            result = randomRef.get();
        }
        if (result == null) {
            // Seeded from the current time whenever it is first built or rebuilt after collection.
            result = new Random(System.currentTimeMillis());
            randomRef = new SoftReference<Random>(result);
        }
        return result;
    }

    /**
     * 必须在获取新的内容之前,先删除内容
     */
    public static StringBuilder getClearStrBuilder() {
        // Every caller gets the same builder, emptied on each call, so text built from an earlier
        // result is lost once anyone calls again. Copy the text out before that happens.
        StringBuilder sb;
        if (sbRef == null || sbRef.get() == null) {
            sb = new StringBuilder();
            sbRef = new SoftReference<>(sb);
        } else {
            sb = sbRef.get();
            sb.delete(0, sb.length());
        }
        return sb;
    }

    /**
     * 获得日期生产对象
     */
    public static SimpleDateFormat getDateFm() {
        SimpleDateFormat dFm = null;
        if (fmRef != null) {
            dFm = fmRef.get();
        }
        if (dFm == null) {
            dFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            fmRef = new SoftReference<>(dFm);
        }
        return dFm;
    }
}
