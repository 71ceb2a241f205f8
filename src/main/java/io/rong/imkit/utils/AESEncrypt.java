package io.rong.imkit.utils;

import com.mivinia.shougangtong.lib.utils.AesUtils;

/**
 * Encrypts the tokens the kit keeps in the "RceSp" preferences, with the same AES scheme as the
 * app's other stored values (AesUtils).
 */
public class AESEncrypt {

    public static String encrypt(String clearText) {
        return AesUtils.encrypt(clearText);
    }

    /** The clear text, or null when the value is empty or cannot be decrypted. */
    public static String decrypt(String encryptedText) {
        if (encryptedText == null || encryptedText.isEmpty()) {
            return null;
        }
        return AesUtils.decrypt(encryptedText);
    }
}
