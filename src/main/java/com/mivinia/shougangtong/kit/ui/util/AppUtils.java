package com.mivinia.shougangtong.kit.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import cn.rongcloud.util.Utils;

import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.ui.messagecenter.AppMessageInfoActivity;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App-level helpers: version name, guide flag, web cookies, signature digest and opening
 * message-center messages and pages.
 */
public class AppUtils {
    private static final String PREFS_NAME = "app_utils";
    private static final String KEY_GUIDE_SHOWED = "guide_showed";

    /** Version name of the installed app; empty when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isGuideShowed(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_GUIDE_SHOWED, false);
    }

    public static void setGuideShowed(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_GUIDE_SHOWED, true);
        editor.apply();
    }

    /** Drops every web view cookie, so the next user starts web pages signed out. */
    public static void clearWebCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /** Upper-case hex MD5 of the bytes. */
    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Opens the detail page of a message-center app message. From a push (no activity), the page
     * starts in a new task.
     */
    public static void openAppMessage(Context context, MessageCenterAppMessageBean bean, boolean fromPush) {
        if (bean == null) {
            return;
        }
        Intent intent = new Intent(context, AppMessageInfoActivity.class);
        intent.putExtra("appMessageBean", bean);
        if (fromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens an app's page in the in-app web view, with the user token appended under tokenName
     * (encryptToken 0 sends it Base64 encoded).
     */
    public static void openWebPage(Context context, String appId, String tokenName, int encryptToken, String url) {
        Intent intent = new Intent(context, RceWebViewActivity.class);
        intent.putExtra(ExtraKeys.url, Utils.handleXXZXJumpUrl(context, url, encryptToken, tokenName, appId));
        intent.putExtra("showOperateBtn", false);
        context.startActivity(intent);
    }
}
