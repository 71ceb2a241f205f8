/*
 * Stores per-program resource version strings in the private "program" SharedPreferences file,
 * builds storage paths for uni mini-program packages, extracts zip archives and launches mini
 * programs through DCUniMPSDK. launchUniApp is the entry point. With a .wgt package on disk it
 * calls releaseAndOpenUniApp, which releases the package to the SDK run path and opens it in the
 * release callback. Without one it shows an install prompt whose UpdatePromptListener fetches and
 * downloads the package, and the flow then returns to releaseAndOpenUniApp. Launch outcomes are
 * posted as UniAppStartResult events on the EventBus.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.mivinia.uniappplugin.R;
import com.mivinia.uniappplugin.UniappBean;
import com.mivinia.uniappplugin.UniappStore;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;
import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imkit.utilities.PromptDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class MiniProgramUtils {

    // 资源版本名称key
    public static String versionNameKey = "resourceVersionName";
    // 资源版本code key
    public static String versionCodeKey = "resourceVersionCode";
    // cordova文件夹
    public static String cordovaFolder = "NewCordova";
    // 小程序文件夹
    public static String miniProgramFolder = "MiniProgram";

    // 小程序根目录文件夹
    public static String rootAppFolder = "rootApp";

    // Shared Preference文件名
    public static String prefsName = "program";

    // 默认资源版本name
    public static String defaultVersionName = "0.0.1";

    // 默认资源版本code
    public static String defaultVersionCode = "001";

    // 默认新闻版本资源版本name
    public static String defaultNewsVersionName = "1.0.6";

    // 默认新闻资源版本code
    public static String defaultNewsVersionCode = "2022111201";

    // 保存新闻资源版本
    public static void saveNewsCordovaVersion(Context context, String versionCode, String versionName) {
        // commit writes synchronously before returning. The keys are "newsCordova" directly
        // followed by the key names, so they never collide with the per-program keys.
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();

        preferencesEditor.putString("newsCordova" + versionCodeKey, versionCode);
        preferencesEditor.putString("newsCordova" + versionNameKey, versionName);
        preferencesEditor.commit();
    }

    /** 获取新闻资源版本名称 */
    public static String getNewsCordovaVersionName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns the built-in news version until saveNewsCordovaVersion has stored one.
        String saveName = settings.getString("newsCordova" + versionNameKey, defaultNewsVersionName);
        return saveName;
    }

    /** 获取新闻资源版本code */
    public static String getNewsCordovaVersionCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String saveName = settings.getString("newsCordova" + versionCodeKey, defaultNewsVersionCode);
        return saveName;
    }

    /**
     * 传递一个uni应用的应用id，用来获取资源版本名称
     * 
     * @param programId 应用id
     * @return 资源版本名称
     */
    public static String getResourceVersionName(Context context, String programId) {
        // An empty id yields defaultVersionName, but a real id with nothing saved yields an empty
        // string, so callers must handle both results.
        if (TextUtils.isEmpty(programId)) {
            return defaultVersionName;
        }
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Key example: id abc reads "abc_resourceVersionName".
        String versionName = settings.getString(programId + "_" + versionNameKey, "");
        return versionName;
    }

    /**
     * 传递一个链接，用来获取资源版本名称
     * 
     * @param downloadUrl 下载链接
     * @return 资源版本名称
     */
    public static String getResourceVersionNameFromUrl(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return defaultVersionName;
        }
        // The id here is the URL's last path segment, extension included, and the key has no
        // underscore: a path ending in abc.wgt reads "abc.wgtresourceVersionName". A URL without a
        // path gives a null segment and the default.
        String programId = getFileNameFromUrl(downloadUrl);
        if (programId == null) {
            return defaultVersionName;
        } else {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String versionName = settings.getString(programId + versionNameKey, defaultVersionName);
            return versionName;
        }
    }

    public static String getMiniProgramFolder() {
        return miniProgramFolder;
    }

    /**
     * 保存资源版本名称
     * 
     * @param programId 应用id
     * @param versionName 资源版本名称
     */
    public static void saveResourceVersionName(Context context, String programId, String versionName) {
        // Empty ids are ignored, so no key made only of the suffix is ever written.
        if (TextUtils.isEmpty(programId)) {
            return ;
        }
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();

        preferencesEditor.putString(programId + "_" + versionNameKey, versionName);
        preferencesEditor.commit();
    }

    /**
     * 保存资源版本号和版本名称
     * 
     * @param programId 应用id
     * @param versionCode 资源版本号
     * @param versionName 资源版本名称
     */
    public static void saveResourceVersion(Context context, String programId, String versionCode, String versionName) {
        // Both values go through one editor and one commit, so they are stored together.
        if (TextUtils.isEmpty(programId)) {
            return ;
        }
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();

        preferencesEditor.putString(programId + "_" + versionCodeKey, versionCode);
        preferencesEditor.putString(programId + "_" + versionNameKey, versionName);
        preferencesEditor.commit();
    }

    /**
     * 传递一个uni应用的应用id，用来获取资源版本code
     * 
     * @param programId 应用id
     * @return 资源版本code
     */
    public static String getResourceVersionCode(Context context, String programId) {
        // Same split as getResourceVersionName: defaultVersionCode for an empty id, and an empty
        // string when nothing was saved.
        if (TextUtils.isEmpty(programId)) {
            return defaultVersionCode;
        }
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String versionCode = settings.getString(programId + "_" + versionCodeKey, "");
        return versionCode;
    }

    /**
     * 保存资源版本号
     * 
     * @param programId 应用id
     * @param versionCode 资源版本号
     */
    public static void saveResourceVersionCode(Context context, String programId, String versionCode) {
        if (TextUtils.isEmpty(programId)) {
            return ;
        }
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();

        preferencesEditor.putString(programId + "_" + versionCodeKey, versionCode);
        preferencesEditor.commit();
    }

    /**
     * 传递一个链接，用来获取资源版本code
     * 
     * @param downloadUrl 下载链接
     * @return 资源版本code
     */
    public static String getResourceVersionCodeFromUrl(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return defaultVersionCode;
        }
        // Same key scheme as getResourceVersionNameFromUrl, with the code suffix and
        // defaultVersionCode as the fallback.
        String programId = getFileNameFromUrl(downloadUrl);
        if (programId == null) {
            return defaultVersionCode;
        } else {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String versionCode = settings.getString(programId + versionCodeKey, defaultVersionCode);
            return versionCode;
        }
    }


    /**
     * 获取URL中文件名
     * 
     * @param url 链接
     * @return 文件名
     */
    public static String getFileNameFromUrl(String url) {
        // Returns "" for empty input, otherwise the last path segment, which is null when the URL
        // has no path. A path ending in abc.wgt gives "abc.wgt".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    // 获取wgt包存放路径
    public static  String getWgtPath(Context context, String appId) {
        // Example: appId abc gives .../uniapp/MiniProgram/abc/rootApp/abc.wgt under the app's
        // external files directory. ProgramUpdateCallback relies on this shape to derive its
        // download folder.
        return getUniAppDir(context) + "/" + miniProgramFolder + "/" + appId + "/" + "rootApp" + "/" + appId + ".wgt";
    }

    // 获取uni应用资源存放路径
    public static String getUniAppDir(Context context) {
        // Root of every path built here: the app's external files directory named uniapp.
        return context.getExternalFilesDir("uniapp").getPath();
    }

    /**
     * 解压缩功能 将zipFilePath文件解压到targetDir目录下
     * 
     * @param zipFilePath 压缩文件路径
     * @param targetDir 目标目录
     * @return 是否解压成功
     */
    public static Boolean unzip(String zipFilePath, String targetDir, Integer progress) {
        // Entries are listed through ZipInputStream, but their bytes are read through
        // ZipFile.getInputStream, so the file is opened twice. Try-with-resources closes both.
        try {
            File zipFile = new File(zipFilePath);
            try (ZipFile zip = new ZipFile(zipFile);
                 ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = null; (entry = in.getNextEntry()) != null; ) {
                String zipEntryName = entry.getName();
                // 当名称中有几率包含 '../'时，即解压后得到的文件不一定随放在此文件同目录下。 这样很容易对手机系统文件造成攻击。
                if (!TextUtils.isEmpty(zipEntryName) && zipEntryName.contains("../")) {
                    // Extraction stops at the first such entry with false, and entries already
                    // written stay on disk.
                    return false;
                }
                // An existing file at the target path is overwritten.
                File targetFile = new File(targetDir + File.separator + zipEntryName);
                if (entry.isDirectory()) {
                    File file = new File(targetDir + File.separator + zipEntryName);
                    file.mkdirs();
                } else {
                    // Parent folders are created for file entries, because an archive need not
                    // list a directory entry before its files.
                    if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    byte[] temp = new byte[1024];
                    try (OutputStream os = new FileOutputStream(targetFile);
                         InputStream is = zip.getInputStream(entry)) {
                    int len = -1;
                    while ((len = is.read(temp)) != -1) {
                        os.write(temp, 0, len);
                    }
                    }
                }
            }
            }
        } catch (Exception e) {
            // Any I/O or zip error is printed and reported as false, possibly after a partial
            // extraction.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false instead of throwing, even for a null path, because the File constructor's
     * NullPointerException is swallowed.
     */
    public static boolean isFileExists(String filePath) {
        boolean isExists = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                isExists = true;
            }
        } catch (Exception e) {
        }
        return isExists;
    }

    public static void launchUniApp(Context context, String wgtPath, String appId,String appName,  JSONObject extraData, boolean isSendBroadcast) {
        try {
            // The presence of the wgt file decides between a direct launch and the install flow.
            if (FileUtils.isFileExists(wgtPath)) {
                // 首先查询本地路径是否有资源文件
                releaseAndOpenUniApp(context, wgtPath, appId, appName, extraData);
            } else {
                UniappBean bean = null;
                // Takes the first saved entry with this app id. When none matches, bean stays null
                // and the install button only closes its dialogs.
                List<UniappBean> subAppsLogs = UniappStore.loadSavedList(context);
                for(UniappBean uniAppBean : subAppsLogs){
                    if(uniAppBean.getAppId().equals(appId)){
                        bean = uniAppBean;
                        break;
                    }
                }

                // 显示未安装提示弹窗
                PromptDialog promptDialog = PromptDialog.newInstance(context, "提示", context.getResources().getString(R.string.app_not_install),
                    context.getString(R.string.rc_install));
                promptDialog.setCanceledOnTouchOutside(false);

                promptDialog.setPromptButtonClickedListener(new UpdatePromptListener(promptDialog, context,bean, appName, wgtPath, appId, extraData));
                //发送广播，通知需要安装该应用
                if(isSendBroadcast){
                    // The broadcast is limited to this package and sent before the prompt shows. A
                    // null extraData throws here and ends in the failure event below.
                    Intent intent = new Intent(context.getPackageName()+".uniapp.needInstall");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("data", extraData.toString());
                    intent.putExtra("appId", appId);
                    // Before the first install no entry is saved: the app id (the workbench passes the
                    // sub-app id) names the program to install.
                    intent.putExtra("subAppId", bean != null ? bean.getSubAppId() : appId);
                    intent.putExtra("appName", appName);
                    context.sendBroadcast(intent);
                }

                promptDialog.show();
            }
        } catch (Exception e) {
            // Any exception in this flow becomes a failed UniAppStartResult carrying the exception
            // text.
            EventBus.getDefault().post(new Event.UniAppStartResult(appName, appId, wgtPath, false, e.toString()));
            Log.e(UniappStore.class.getSimpleName(), e.toString());
        }
    }

    public static void releaseAndOpenUniApp(Context context, String wgtPath, String appId, String appName, JSONObject extraData) {
        try {
            // Without the wgt file nothing happens, and no result event is posted.
            if (FileUtils.isFileExists(wgtPath)) {
                // 释放wgt资源到运行目录后启动
                UniMPReleaseConfiguration releaseConfig = new UniMPReleaseConfiguration();
                releaseConfig.wgtPath = wgtPath;
                DCUniMPSDK.getInstance().isExistsApp(appId);
                // Release runs asynchronously, so the app opens only inside the callback, where
                // resultCode 1 is the value treated as success.
                DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, releaseConfig, new IUniMPReleaseCallBack() {
                    @Override
                    public void onCallBack(int resultCode, Object data) {
                        if (resultCode == 1) {
                            //然后启动
                            try {
                                // extraData is changed in place, so the caller's object gains
                                // platform. The same object is passed as both extraData and
                                // arguments, and its path, when present, becomes the start page.
                                extraData.put("platform", "android");
                                UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
                                uniMPOpenConfiguration.extraData = extraData;
                                uniMPOpenConfiguration.arguments = extraData;
                                if (extraData != null && extraData.has("path")) {
                                    uniMPOpenConfiguration.path = extraData.getString("path");
                                }
                                // The success event is posted before openUniMP runs, so an
                                // exception from opening or saving follows the success event with
                                // a failure event.
                                EventBus.getDefault().post(new Event.UniAppStartResult(appName, appId, wgtPath, true,"success"));
                                DCUniMPSDK.getInstance().openUniMP(context, appId, uniMPOpenConfiguration);
                                // 保存到日志中
                                List<UniappBean> subAppsLogs = UniappStore.loadList(context);
                                // Recent list: an entry equal to the new one is removed and the
                                // new one appended, so the most recently opened app sits at the
                                // end.
                                UniappBean bean = new UniappBean();
                                bean.setAppId(appId);
                                bean.setAppName(appName);

                                //查询是否存在已经使用过的程序
                                if (subAppsLogs.contains(bean)) {
                                    //删除使用过的程序
                                    subAppsLogs.remove(bean);
                                }
                                //将程序添加到列表末尾
                                subAppsLogs.add(bean);

                                UniappStore.saveList(context, subAppsLogs);

                            } catch (Exception e) {
                                Log.e(UniappStore.class.getSimpleName(), e.toString());
                                e.printStackTrace();
                                EventBus.getDefault().post(new Event.UniAppStartResult(appName, appId, wgtPath, false, e.toString()));
                            }
                        } else {
                            // A failed release posts a failure event and shows a short toast.
                            EventBus.getDefault().post(new Event.UniAppStartResult(appName, appId, wgtPath, false, "资源释放失败"));
                            Toast.makeText(context, "资源释放失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            EventBus.getDefault().post(new Event.UniAppStartResult(appName, appId, wgtPath, false,e.toString()));
            Log.e(UniappStore.class.getSimpleName(), e.toString());
        }
    }
}
