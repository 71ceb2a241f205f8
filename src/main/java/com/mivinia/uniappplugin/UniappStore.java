/*
 * Keeps two lists of mini-program entries as fastjson text in one SharedPreferences file: the main
 * list and a saved list. Static methods read, append to, replace and clear these lists. An empty
 * or missing value always reads back as an empty list. A lazily created singleton also starts the
 * uni-app SDK and builds file paths under the app's external "uniapp" directory.
 */
package com.mivinia.uniappplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UniappStore {

    public static String PREFS_NAME = "uniAppSp";
    public static String LIST_KEY = "uniAppList";
    public static String LIST_SAVE_KEY = "uniAppListSave";

    private UniappStore() {
    }

    /**
     * Holder-class idiom: the instance is created the first time InstanceHolder is used, and class
     * initialisation makes that creation thread-safe.
     */
    public static UniappStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Missing and empty-string values both give a new empty ArrayList, so callers never need to
     * handle null here.
     */
    public static List<UniappBean> loadList(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final String json = sharedPreferences.getString(LIST_KEY, "");
        List<UniappBean> list;
        if (!TextUtils.isEmpty(json)) {
            list = JSON.parseArray(json, UniappBean.class);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<UniappBean> loadSavedList(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final String json = sharedPreferences.getString(LIST_SAVE_KEY, "");
        List<UniappBean> list;
        if (!TextUtils.isEmpty(json)) {
            list = JSON.parseArray(json, UniappBean.class);

        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Reads, appends and writes the whole list back. Duplicates are judged by List.contains, which
     * uses the bean's equals. The write happens only when the bean was added.
     */
    public static void addToSavedList(Context context, UniappBean bean) {
        if (bean == null) {
            return;
        }
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        List<UniappBean> list = loadSavedList(context);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!list.contains(bean)) {
            list.add(bean);
            preferences.edit().putString(LIST_SAVE_KEY, JSON.toJSONString(list)).commit();
        }
    }

    /**
     * Writes empty strings instead of removing the keys. Both load methods treat that as an empty
     * list.
     */
    public static void clearStored(Context context) {
        if (context != null) {
            final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
            preferences.edit().putString(LIST_SAVE_KEY, "").commit();
            preferences.edit().putString(LIST_KEY, "").commit();
        }
    }

    /**
     * A null list is stored as an empty string, which reads back as an empty list.
     */
    public static void saveList(Context context, List<UniappBean> list) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        if (list != null) {
            preferences.edit().putString(LIST_KEY, JSON.toJSONString(list)).commit();
        } else {
            preferences.edit().putString(LIST_KEY, "").commit();
        }


    }

    /**
     * Builds the SDK configuration and forwards the SDK's init flag to the caller's callback. If
     * an exception is thrown, it is only logged and the caller's callback is not called.
     */
    public void initSdk(Context context, IDCUniMPPreInitCallback callback) {
        try {
            DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                    .setCapsule(true)
                    .setMenuDefFontSize("16px")
                    .setMenuDefFontColor("#4a4a4a")
                    .setMenuDefFontWeight("normal")
                    .setMenuActionSheetItems(null)
                    .setCapsule(false)
                    .setEnableBackground(false)
                    .build();
            DCUniMPSDK.getInstance().initialize(context, config, new IDCUniMPPreInitCallback() {
                @Override
                public void onInitFinished(boolean p1) {
                    Log.e("uniapp初始化", "初始化成功");
                    callback.onInitFinished(p1);
                }
            });
        } catch (Exception e) {
            Log.e(UniappStore.class.getSimpleName(), e.toString());
        }
    }

    public String getAppDir(Context context) {
        // Resolves to the app-specific external files directory, subfolder "uniapp".
        File filesDir = context.getExternalFilesDir("uniapp");
        return filesDir.getPath();
    }

    @Deprecated
    public String getLegacyWgtPath(Context context, String appid) {
        String rootPath = getAppDir(context);
        return rootPath + "/MiniProgram/" + appid + "/rootApp/" + appid + ".wgt";
    }


    /**
     * For appid "__UNI__95AE006" the result is
     * <appDir>/MiniProgram/__UNI__95AE006/rootApp/__UNI__95AE006.wgt.
     */
    public String getWgtPath(Context context, String appid) {
        String rootPath = getAppDir(context);
        return rootPath + "/MiniProgram/" + appid + "/rootApp/" + appid + ".wgt";
    }

    private static class InstanceHolder {
        private final static UniappStore INSTANCE = new UniappStore();
    }
}
