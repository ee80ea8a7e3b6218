/*
 * Declares native DES routines that produce or read hex or Base64 text with a long key; their
 * library must be loaded before any call.
 */
package com.utils.des;

/**
 * 使用java和c接口相互调用
 */
public class DES {

    public static final String TAG = DES.class.getSimpleName();
    public native static String encrypt2hex(String str, long key);

    public native static String decryptHex(String str, long key);

    public native static String encrypt2base64(String str, long key);

    public native static String decryptBase64(String str, long key);

}
