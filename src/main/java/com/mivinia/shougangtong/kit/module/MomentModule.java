/*
 * Connects the app to an optional moments feature whose task class is found by name at runtime.
 * isEnabled needs both the moment feature flag and that class. The two open methods build a rong
 * URI with the authority "<package>.rongcloud.moment". Each adds the watermark flag and the user's
 * mobile number, or the staff number when the mobile is empty. Each starts a matching activity in
 * this app if one resolves and reports true or false through the optional callback.
 */
package com.mivinia.shougangtong.kit.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;

import java.lang.reflect.Constructor;

/**
 * 朋友圈的插件。插件任务类需实现ITask接口。
 */
public class MomentModule {
    private static final String TAG = "MomentModule";

    private static final String MOMENT_TASK_CLASS = "com.mivinia.shougangtong.MomentsInitTask";

    /**
     * 如果没有返回值，说明没有模块插件。
     */
    public static ITask createTask() {
        try {
            // Missing class, missing no-argument constructor, construction failure or a non-ITask
            // result all end here. Each is logged as "No module." and returns null.
            Class<?> momentTaskClass = Class.forName(MOMENT_TASK_CLASS);
            Constructor<?> constructor = momentTaskClass.getConstructor();
            Object result = constructor.newInstance();
            return (ITask) result;
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, "No module.");
        }
        return null;
    }

    /**
     * 获取功能配置中是否要展示朋友圈功能
     *
     * @return true为需要展示朋友圈功能。
     */
    public static boolean isEnabled() {
        FeatureConfigManager configManager = FeatureConfigManager.getInstance();
        // The flag is read first, so the class lookup is skipped when the feature is off.
        return configManager.getFeature(FeatureConfigManager.ConfigType.CONFIG_MOMENT) && isAvailable();
    }

    /**
     * 获取本模块插件是否存在。
     *
     * @return true为存在。
     */
    public static boolean isAvailable() {
        boolean result = false;

        try {
            Class<?> momentTaskClass = Class.forName(MOMENT_TASK_CLASS);
            if (momentTaskClass != null) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 通过 intent 方式打开公共朋友圈列表页面。
     *
     * @param theView 需要开启朋友圈的类的 View。
     */
    public static void openPublicMoment(View theView, SimpleResultCallback<Boolean> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("rong")
                .authority(theView.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment").appendPath("public")
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num", !TextUtils.isEmpty(AppSession.getInstance().getCurrentStaffInfo().getMobile()) ? AppSession.getInstance().getCurrentStaffInfo().getMobile(): AppSession.getInstance().getCurrentStaffInfo().getStaffNo());
        Uri uri = builder.build();
        String widgetUrl = uri.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(widgetUrl));
        intent.setPackage(theView.getContext().getPackageName());
        // A null result means no activity in this package declares a filter for this URI. The
        // callback then gets false and the URL is logged.
        if (intent.resolveActivity(theView.getContext().getPackageManager()) != null) {
            theView.getContext().startActivity(intent);
            // True means the launch was requested, not that the page finished opening.
            if (callback != null) callback.onSuccess(true);
        } else {
            if (callback != null) callback.onSuccess(false);
            LogHelper.logError(TAG, "Intent Url, " + widgetUrl + ", cannot be resolved.");
        }
    }

    /**
     * 通过 intent 打开个人朋友圈详情页面。
     *
     * @param theView  需要开启朋友圈的类的 View。
     * @param targetId 个人朋友圈 id。
     */
    public static void openPrivateMoment(View theView, String targetId, SimpleResultCallback<Boolean> callback) {
        // Same flow as openPublicMoment. The path ends in "private" and the target id goes in the
        // userId query parameter ahead of the other two.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("rong")
                .authority(theView.getContext().getPackageName() + ".rongcloud.moment")
                .appendPath("moment").appendPath("private")
                .appendQueryParameter(ExtraKeys.userId, targetId)
                .appendQueryParameter("is_moment_open_water_mark", String.valueOf(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)))
                .appendQueryParameter("user_mobile_phone_num", !TextUtils.isEmpty(AppSession.getInstance().getCurrentStaffInfo().getMobile()) ? AppSession.getInstance().getCurrentStaffInfo().getMobile(): AppSession.getInstance().getCurrentStaffInfo().getStaffNo());
        Uri uri = builder.build();
        String widgetUrl = uri.toString();
        // The URL is logged at error level on every call, even on success.
        LogHelper.logError(TAG, "Intent Url is " + widgetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(widgetUrl));
        // Restricts resolution to this app's own activities, as the public page does.
        intent.setPackage(theView.getContext().getPackageName());
        if (intent.resolveActivity(theView.getContext().getPackageManager()) != null) {
            theView.getContext().startActivity(intent);
            if (callback != null) callback.onSuccess(true);
        } else {
            if (callback != null) callback.onSuccess(false);
            LogHelper.logError(TAG, "Intent Url, " + widgetUrl + ", cannot be resolved.");
        }
    }
}
