/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 with no line breaks. Both directions build their key by passing the
 * transformation string to makeKeySpec, so output from encrypt decrypts with decrypt. Any failure
 * is logged and reported as a null result.
 */
package com.mivinia.shougangtong.lib.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String TAG = AesUtils.class.getSimpleName() + " --> ";
    public static final int KEY_LENGTH = 32;
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final String PAD_CHAR = "0";

    /**
     * Appends padding once for each missing character: "abc" with target 5 and "0" gives "abc00".
     * A source of target length or longer comes back unchanged, never truncated.
     */
    private static String padString(String source, int targetLength, String padding) {
        int sourceLength = source.length();
        if (sourceLength >= targetLength) {
            return source;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(source);

            for (int i = 0; i < targetLength - sourceLength; ++i) {
                sb.append(padding);
            }

            return sb.toString();
        }
    }

    public static String decrypt(String encryptedText) {
        String decryptedText = null;

        try {
            byte[] encryptedBytes = base64Decode(encryptedText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 2 is Cipher.DECRYPT_MODE; the key matches the one encrypt builds.
            cipher.init(2, makeKeySpec(TRANSFORMATION));
            // doFinal strips the PKCS5 padding; a wrong key or corrupt input throws, which the
            // catch turns into a null return.
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decryptedText = new String(decryptedBytes, CHARSET);
        } catch (Exception e) {
            logException(e);
        }

        return decryptedText;
    }

    public static String encrypt(String clearText) {
        String encryptedText = null;

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, makeKeySpec(TRANSFORMATION));
            byte[] encryptedBytes = cipher.doFinal(clearText.getBytes(CHARSET));
            encryptedText = base64Encode(encryptedBytes);
        } catch (Exception e) {
            logException(e);
        }

        return encryptedText;
    }

    /**
     * Length is counted in characters but the key is built from UTF-8 bytes, so a key longer than
     * 32 characters or one containing multi-byte characters gives a byte length Cipher.init can
     * reject.
     */
    public static SecretKeySpec makeKeySpec(String key) {
        String paddedKey = padString(key, KEY_LENGTH, PAD_CHAR);
        return new SecretKeySpec(paddedKey.getBytes(CHARSET), ALGORITHM);
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    private static void logException(Exception e) {
        e.printStackTrace();
        Log.e(TAG, TAG + e);
    }
}
