/*
 * Reads the current user's stored public token from the "RceSp" preferences and returns it after
 * AESEncrypt.decrypt.
 */
package io.rong.imkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imkit.RongIM;

/**
 * 获取EdocToken
 */
public class EdocTokenTask {
    /**
     * 从本地缓存读取当前用户的token并解密
     *
     * @return 解密后的token
     */
    public static String getEdocToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        // The key is the current user id plus a suffix; a missing entry yields "", which is still
        // passed to decrypt.
        String   publicToken =sharedPreferences.getString(RongIM.getInstance().getCurrentUserId()+ "_EDoc_public_token", "");
        publicToken = AESEncrypt.decrypt(publicToken);
        return  publicToken;
    }
}
