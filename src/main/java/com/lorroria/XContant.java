/*
 * Shared constants: a rollback duration and the divisor that damps finger distance when pulling.
 */
package com.lorroria;

public class XContant {
    public static final String TAG = XContant.class.getSimpleName();
    /**
     * Milliseconds for the rollback animation.
     */
    public static final int SCROLL_DURATION = 400;
    public static final float OFFSET_RADIO = 3.0f;
}
