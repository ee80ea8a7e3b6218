/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, taking the key and IV as strings
 * turned into UTF-8 bytes. Each encrypt or decrypt call builds a fresh key, then reuses one static
 * Cipher and one static IV spec, reinitialising the cipher for the requested mode. Because these
 * statics are shared, the first IV string passed stays in effect for the life of the class, and
 * all callers use the same Cipher object.
 */
package com.utils.des;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesAlgorithm {
    public static final String TAG = DesAlgorithm.class.getSimpleName();

    private static AlgorithmParameterSpec algorithmParameterSpec = null;
    private static Cipher cipher = null;

    private static Key newKeyInstance(String desKey) {
        // A key that is not exactly eight characters is replaced by a fixed default. DESKeySpec
        // reads only the first eight bytes, which matters when a character encodes to more than
        // one UTF-8 byte. The method returns null if key generation fails.
        if (desKey == null || desKey.length() != 8) {
            desKey = "12345678";
        }
        Key encryptKey = null;
        byte[] Deskeys = getBytes(desKey);
        try {
            DESKeySpec keySpec = new DESKeySpec(Deskeys);
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            encryptKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return encryptKey;
    }

    private static AlgorithmParameterSpec getAlgorithmParameterSpecInstance(String DESIVKey) {
        // Built once from the first IV string, so later DESIVKey arguments are ignored. DES in CBC
        // mode needs an eight-byte IV, otherwise init rejects it.
        if (algorithmParameterSpec == null) {
            byte[] DESIV = getBytes(DESIVKey);
            algorithmParameterSpec = new IvParameterSpec(DESIV);
        }
        return algorithmParameterSpec;
    }

    private static Cipher getCipherInstance() {
        if (cipher == null) {
            try {
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }

        return cipher;
    }

    private static Cipher cipher(int opmode, Key encryptKey, String DESIVKey) {
        AlgorithmParameterSpec aps = getAlgorithmParameterSpecInstance(DESIVKey);

        Cipher cipher = getCipherInstance();
        if (cipher != null) {
            try {
                // init resets the shared cipher to this mode, key and IV, so the doFinal that
                // follows must run before any other call reinitialises it.
                cipher.init(opmode, encryptKey, aps);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return cipher;

    }

    private static byte[] getBytes(String arg) {
        byte result[];
        try {
            result = arg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the platform default charset, and getString does the same when
            // decoding.
            result = arg.getBytes();
        }
        return result;
    }

    private static String getString(byte[] arg) {
        String result;
        try {
            result = new String(arg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = new String(arg);
        }

        return result;
    }

    protected static byte[] encrypt(String msg, String key, String DESIVKey) {
        byte[] pasByte = null;
        Key encryptKey = newKeyInstance(key);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, encryptKey, DESIVKey);
        if (cipher != null) {
            try {
                pasByte = getBytes(msg);

                // Output is padded up to the next multiple of eight bytes: a 5-byte message gives
                // 8 bytes and an 8-byte message gives 16.
                pasByte = cipher.doFinal(pasByte);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }
        return pasByte;
    }

    protected static byte[] decrypt(byte[] msg, String key, String DESIVKey) {
        byte[] pasByte = null;
        Key encryptKey = newKeyInstance(key);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, encryptKey, DESIVKey);
        if (cipher != null) {
            try {

                // Returns null when the input length is not a multiple of eight or the padding
                // fails to check out, as happens with a wrong key or IV.
                pasByte = cipher.doFinal(msg);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }
        return pasByte;
    }

}
