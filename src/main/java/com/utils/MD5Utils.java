/*
 * Computes MD5 digests as hexadecimal text for strings, varargs objects, file contents and a
 * password joined with a login name. The varargs form concatenates its arguments and hands off to
 * the string form, and each method builds its own MessageDigest, so no digest state is shared
 * between calls. Failures are printed and show up in the return value instead of being thrown.
 */
package com.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 该类的主要功能如下 :1.md5各种字段 2.生成相应的密钥
 */
public class MD5Utils {
    public static final String TAG = MD5Utils.class.getSimpleName();

    /**
     * Returns null instead of throwing when no MD5 provider exists, so callers check the result
     * for null.
     */
    private static MessageDigest getMD5Instance() {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Null arguments are skipped and the rest are joined with no separator, so md5("ab", null,
     * "c") hashes the same as md5("abc"). With no arguments it hashes the empty string.
     */
    public static String md5(Object... objs) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objs) {
            if (obj != null) {
                sb.append(obj.toString());
            }
        }
        return md5(sb.toString());
    }

    public static String md5(String string) {
        // Null input returns null, and if MD5 is unavailable the input itself comes back
        // unchanged.
        String result = string;
        if (string != null) {
            MessageDigest md5 = getMD5Instance();
            if (md5 != null) {
                byte[] hash;
                try {
                    md5.update(string.getBytes("UTF-8"));
                    hash = md5.digest();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    hash = null;
                }
                if (hash != null) {
                    // Signum 1 reads the digest as unsigned, and toString(16) drops leading zeros,
                    // so the lowercase text can be shorter than 32 characters: a digest starting
                    // with byte 0x0a gives text starting with "a".
                    result = new BigInteger(1, hash).toString(16);
                }
            }
        }
        return result;
    }

    /***
     * 计算File文件内容的md5
     */
    public static String md5(File file) {
        String rs = null;
        if (file != null) {
            MessageDigest md5 = getMD5Instance();
            if (md5 != null) {
                MappedByteBuffer byteBuffer = null;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // Maps the whole file read-only. Any failure leaves byteBuffer null, and the
                    // method then returns null.
                    byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file
                            .length());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the stream before hashing is fine because a mapping stays valid
                    // after its channel is closed.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (byteBuffer != null) {
                    md5.update(byteBuffer);
                    try {
                        BigInteger bi = new BigInteger(1, md5.digest());
                        rs = bi.toString(16);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rs;
    }

    /**
     * 将密码与登录名拼接后计算md5,返回大写十六进制字符串,出错时返回null
     */
    public static String md5(String passWord, String loginName) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // Uses the platform default charset, unlike the UTF-8 in md5(String).
            byte[] btInput = (passWord + loginName).getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask after the shift keeps only the
                // high nibble. Byte 0xA3 gives 'A' here and '3' on the next line, for a fixed 32
                // uppercase digits in total.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
