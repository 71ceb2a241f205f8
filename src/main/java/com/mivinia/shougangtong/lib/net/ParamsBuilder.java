package com.mivinia.shougangtong.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.common.thread.SessionStore;

import io.rong.imkit.utils.AESEncrypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

/**
 * The operation-centre login values: access and refresh token (the access token in the same
 * SharedPreferences entry SessionStore reads; both also AES-encrypted in "UserToken", where OkGoUtils
 * reads them), user name, and the SM4 encryption of values sent to it, with a key generated once
 * per install.
 */
public class ParamsBuilder {
    public static final String HEADER_ACCESS_TOKEN = "access-token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER_NAME = "yyzx_user_name";
    private static final String KEY_PASSWORD = "yyzx_password";
    private static final String KEY_SM4 = "sm4_key";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SessionStore.PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences userTokens(Context context) {
        return context.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return sp(context).getString(SessionStore.KEY_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        sp(context).edit().putString(SessionStore.KEY_TOKEN, token).commit();
        userTokens(context).edit().putString("data-access-token", AESEncrypt.encrypt(token)).commit();
    }

    public static String getRefreshToken(Context context) {
        return sp(context).getString(KEY_REFRESH_TOKEN, null);
    }

    public static void setRefreshToken(Context context, String token) {
        sp(context).edit().putString(KEY_REFRESH_TOKEN, token).commit();
        userTokens(context).edit().putString("data-refresh-token", AESEncrypt.encrypt(token)).commit();
    }

    public static String getUserName(Context context) {
        return sp(context).getString(KEY_USER_NAME, null);
    }

    public static void saveUserNameAndPwd(Context context, String userName, String password) {
        sp(context).edit().putString(KEY_USER_NAME, userName).putString(KEY_PASSWORD, password).commit();
    }

    /**
     * File transfers bypass the client's interceptors, so the token goes on by hand.
     */
    public static void fileAddHeader(Request.Builder builder, Context context) {
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.header(HEADER_ACCESS_TOKEN, token);
        }
    }

    /**
     * The logged-in user name, SM4-encrypted, as hex.
     */
    public static String getEncryptHex() {
        Context context = MultiDexApp.getContext();
        String name = context == null ? null : getUserName(context);
        return sm4Encrypt(name == null ? "" : name);
    }

    /**
     * SM4/ECB/PKCS5 of the UTF-8 value, as lower-case hex; null when the cipher is unavailable.
     */
    public static String sm4Encrypt(String value) {
        try {
            // SM4 comes from the BouncyCastle provider (org.bouncycastle:bcprov-jdk18on).
            java.security.Provider provider = (java.security.Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                    .getDeclaredConstructor().newInstance();
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", provider);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sm4Key(), "SM4"));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(value.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sm4Key() {
        SharedPreferences prefs = sp(MultiDexApp.getContext());
        String hex = prefs.getString(KEY_SM4, null);
        if (hex == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder sb = new StringBuilder();
            for (byte b : key) sb.append(String.format("%02x", b & 0xff));
            hex = sb.toString();
            prefs.edit().putString(KEY_SM4, hex).commit();
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }
}
