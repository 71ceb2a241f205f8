package com.mivinia.shougangtong.lib.utils;

/**
 * Encodes a typed password for the operation-centre login, with the app's AES cipher.
 */
public class PasswordUtils {
    public static String encode(String password) {
        return PasswordCipher.encrypt(password);
    }
}
