package com.mivinia.shougangtong.lib.utils;

/**
 * Encrypts passwords before they are sent or stored, with the app's AES cipher (AesUtils).
 */
public class PasswordCipher {
    public static String encrypt(String password) {
        return password == null ? null : AesUtils.encrypt(password);
    }

    public static String decrypt(String encrypted) {
        return encrypted == null ? null : AesUtils.decrypt(encrypted);
    }
}
