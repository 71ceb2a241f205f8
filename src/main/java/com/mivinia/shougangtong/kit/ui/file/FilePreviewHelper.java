/*
 * Static helpers for the in-app document preview. init starts the X5 environment and records in
 * x5Inited whether it loaded. An on/off preview setting is kept in private shared preferences.
 * openPreview checks the setting, a null path, file existence and the extension in that order, and
 * returns false at the first check that fails so the caller can fall back. Only when all pass does
 * it add a DocPreviewFragment to the given container.
 */
package com.mivinia.shougangtong.kit.ui.file;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.smtt.sdk.QbSdk;

import io.rong.common.RLog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FilePreviewHelper  {
    private static String TAG = "b";
    /**
     * False until the SDK's onViewInitFinished callback reports a successful load; isX5Inited
     * reads it.
     */
    private static boolean x5Inited;

    private static final String PREF_NAME = "rce_preview_doc";
    private static final String PREF_KEY_PREVIEW_MODE = "preview document mode";

    @NonNull
    public static final Set<String> SUPPORTED_EXTENSIONS = buildSupportedExtensions();

    static String getTag() {
        return TAG;
    }

    private static Set<String> buildSupportedExtensions() {
        Set<String> result = new HashSet<>();

        result.add("doc");
        result.add("docx");
        result.add("ppt");
        result.add("pptx");
        result.add("xls");
        result.add("xlsx");
        result.add("txt");
        result.add("pdf");

        return result;
    }

    public static boolean isX5Inited() {
        return x5Inited;
    }

    /**
     * Defaults to true when the setting was never written; the application context keeps the
     * preferences independent of the caller's lifetime.
     */
    public static boolean isPreviewEnabled(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return preferences.getBoolean(PREF_KEY_PREVIEW_MODE, true);
    }

    public static void init(Context context) {
        initX5(context);
    }

    /**
     * Returns true once the transaction is committed; commit runs asynchronously, so the fragment
     * appears after this method has returned.
     */
    public static boolean openPreview(String path, FragmentActivity activity, int containerId) {
        if (!isPreviewEnabled(activity)) {
            return false;
        }

        if (path == null) {
            return false;
        }

        if (!fileExists(path)) {
            return false;
        }

        String extension = getExtension(path);

        // Case-sensitive lookup: "/a/b.PDF" yields "PDF" and is refused.
        if (!SUPPORTED_EXTENSIONS.contains(extension)) {
            return false;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment previewFragment = DocPreviewFragment.newInstance(path);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(containerId, previewFragment);
        fragmentTransaction.commit();

        return true;
    }

    private static void initX5(Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean loaded) {
                // x5内核初始化完成的回调，参数表示是否加载成功
                RLog.d(getTag(), "initX5Environment onViewInitFinished:" + loaded);

                x5Inited = loaded;
            }

            @Override
            public void onCoreInitFinished() {
                RLog.d(getTag(), "initX5Environment onCoreInitFinished");
            }
        };

        // Lets the SDK download its core over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        // The callbacks come later, so x5Inited stays false until onViewInitFinished runs.
        QbSdk.initX5Environment(context, cb);
    }

    public static boolean fileExists(String path) {
        File file = new File(path);

        return file.exists();
    }

    public static void setPreviewEnabled(Context context, boolean enabled) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PREF_KEY_PREVIEW_MODE, enabled);
        // apply writes to disk in the background, but isPreviewEnabled sees the new value at once
        // through the in-memory preferences.
        editor.apply();
    }

    @NonNull
    public static String getExtension(@NonNull String path) {
        String result;
        // Takes everything after the last dot: "/a/b.doc" gives "doc". With no dot, lastIndexOf
        // returns -1 and the whole path is returned. A dot in a directory name, as in "/x.y/file",
        // gives "y/file".
        int pointIndex = path.lastIndexOf('.');

        result = path.substring(pointIndex + 1);

        return result;
    }
}
