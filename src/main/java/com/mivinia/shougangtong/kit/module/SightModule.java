/*
 * Gives the chat UI access to an optional short-video feature without a compile-time dependency.
 * Each helper loads its class by name and calls it through reflection. On a missing class or
 * method, or any exception, it returns null, false, 0 or an empty Uri. The message helpers first
 * require the message's runtime class to be exactly the sight message class, then call
 * getLocalPath, getThumbUri or getDuration on it. copySightFileTo copies a downloaded video into a
 * target or default folder under a timestamped .mp4 name and has the media scanner index it.
 */
package com.mivinia.shougangtong.kit.module;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.common.FileUtils;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 发送大视频的插件。插件任务类需实现ITask接口。
 */
public class SightModule {
    private static final String TAG = SightModule.class.getSimpleName();

    public static final String SIGHT_MSG_TYPE = "RC:SightMsg";

    private static final String SIGHT_TASK_CLASS = "com.mivinia.shougangtong.SightInitTask";
    private static final String SIGHT_MESSAGE_CLASS = "io.rong.message.SightMessage";
    private static final String SIGHT_FRAGMENT_CLASS = "io.rong.sight.SightViewPagerFragment";
    private static final String SIGHT_PROVIDER_CLASS = "io.rong.imkit.widget.provider.SightMessageItemProvider";

    /**
     * 如果没有返回值，说明没有模块插件。
     */
    public static ITask createTask() {
        try {
            Class<?> sightTaskClass = Class.forName(SIGHT_TASK_CLASS);
            Constructor<?> constructor = sightTaskClass.getConstructor();
            Object result = constructor.newInstance();
            return (ITask) result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取本模块插件是否存在。
     *
     * @return true为存在。
     */
    public static boolean isAvailable() {
        boolean result = false;

        try {
            Class<?> sightTaskClass = Class.forName(SIGHT_TASK_CLASS);
            if (sightTaskClass != null) {
                result = true;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static Class<? extends MessageContent> getSightMessageClass() {
        Class<? extends MessageContent> sightMessageClass=null;
        try {
            // The generic cast is unchecked, so only a failed class load lands in the catch, and
            // null is returned.
            sightMessageClass = (Class<? extends MessageContent>) Class.forName(SIGHT_MESSAGE_CLASS);
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, "isSightDownloaded Exception: " + e.getMessage());
        }
        return sightMessageClass;
    }

    public static Fragment newSightFragment(int position, final Message message) {
        Fragment fragment= null;
        try {
            Class<?> sightViewPagerFragmentClass = Class.forName(SIGHT_FRAGMENT_CLASS);
            Method newInstance = sightViewPagerFragmentClass.getMethod("newInstance",int.class,Message.class);
            // newInstance is called as a static factory with position and message. The Class
            // object passed as receiver is ignored for a static method.
            fragment = (Fragment) newInstance.invoke(sightViewPagerFragmentClass,position,message);
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, "getSightViewPagerFragment Exception: " + e.getMessage());
        }
        return fragment;
    }

    public static IContainerItemProvider.MessageProvider getSightProvider() {
        IContainerItemProvider.MessageProvider provider =null;
        try {
            Class messageItemProviderClass = Class.forName(SIGHT_PROVIDER_CLASS);
            // The provider needs a public no-argument constructor; otherwise null is returned.
            Constructor<?> constructor = messageItemProviderClass.getConstructor();
            Object result = constructor.newInstance();
            provider = (IContainerItemProvider.MessageProvider) result;
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, "getSightMessageItemProviderClass Exception: " + e.getMessage());
        }
        return provider;
    }

    /**
     * 保存视频到默认目录
     *
     * @param messageContent
     * @param theActivity
     */
    public static void copySightFile(MessageContent messageContent, Activity theActivity) {
        // A null target makes copySightFileTo use the default save folder.
        copySightFileTo(messageContent,null,theActivity);
    }

    /**
     * 保存视频到制定目录
     * @param messageContent
     * @param targetFile
     * @param theActivity
     */
    public static void copySightFileTo(MessageContent messageContent,File targetFile, Activity theActivity) {
        if (messageContent != null) {
            try {
                Class<?> sightMessageClass = Class.forName(SIGHT_MESSAGE_CLASS);

                // Exact class equality: a subclass of the sight message is skipped without
                // copying.
                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method getLocalPathMethod = messageContent.getClass().getMethod("getLocalPath");
                    // A null local path throws here and is caught, so nothing is copied.
                    String uri = getLocalPathMethod.invoke(messageContent).toString();
                    String path = "";
                    if (uri.startsWith("file://"))
                        path = uri.substring(7);
                    else
                        path = uri;
                    File to = new File(path);

                    if(targetFile == null)
                        targetFile = getSightSaveDir(theActivity);
                    // The current time in milliseconds becomes the file name, so each save gets a
                    // new name rather than replacing an earlier copy.
                    String fileName = System.currentTimeMillis()+".mp4";
                    File file = FileUtils.copyFile(to, targetFile.getPath()+File.separator,fileName );

                    // The media scanner runs only when the copy returned an existing file. It is
                    // given the same folder-plus-name path the copy used.
                    if (file != null && file.exists()) {
                        MediaScannerConnection.scanFile(theActivity, new String[]{targetFile.getPath()+File.separator+fileName}, null, null);
                    }
                }
            } catch (Exception e) {
                LogHelper.logVerbose(TAG, "copySightFile Exception: " + e.getMessage());
            }
        }
    }


    /**
     * 视频是否下载完成
     *
     * @param messageContent
     * @returns
     */
    public static boolean isSightDownloaded(MessageContent messageContent) {
        if (messageContent != null) {
            try {
                Class<?> sightMessageClass = Class.forName(SIGHT_MESSAGE_CLASS);

                // Non-sight content skips this block and ends with false.
                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method getLocalPathMethod = messageContent.getClass().getMethod("getLocalPath");
                    String uri = getLocalPathMethod.invoke(messageContent).toString();
                    String path = "";
                    if (uri.startsWith("file://"))
                        path = uri.substring(7);
                    else
                        path = uri;
                    // "Downloaded" means only that a file exists at the stripped local path.
                    return new File(path).exists();

                }
            } catch (Exception e) {
                LogHelper.logVerbose(TAG, "isSightDownloaded Exception: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * 获取缩略图Uri
     *
     * @param messageContent
     * @returns
     */
    public static Uri getThumbUri(MessageContent messageContent) {
        if (messageContent != null) {
            try {
                Class<?> sightMessageClass = Class.forName(SIGHT_MESSAGE_CLASS);

                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method getThumbUriMethod = messageContent.getClass().getMethod("getThumbUri");
                    Uri uri = (Uri) getThumbUriMethod.invoke(messageContent);
                    return uri;

                }
            } catch (Exception e) {
                LogHelper.logVerbose(TAG, "isSightDownloaded Exception: " + e.getMessage());
            }
        }

        // Non-sight content and failures give Uri.parse("") rather than null.
        return Uri.parse("");
    }

    /**
     * Builds the folder from the external storage root, then the default-saved-path string
     * resource, then the app name and a separator when the name is known. Missing folders are
     * created, and the mkdirs result is not checked.
     */
    private static File getSightSaveDir(Context context) {
        File dir = null;
        File filePath = Environment.getExternalStorageDirectory();
        StringBuilder mImagePath = new StringBuilder(context.getString(R.string.rc_image_default_saved_path));
        String appName = SystemUtils.getAppName(context);
        if (appName != null) {
            mImagePath.append(appName + File.separator);
        }
        dir = new File(filePath, mImagePath.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * 获取时长
     *
     * @param messageContent
     * @return
     */
    public static int getDuration(MessageContent messageContent) {
        if (messageContent != null) {
            try {
                Class<?> sightMessageClass = Class.forName(SIGHT_MESSAGE_CLASS);

                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method getLocalPathMethod = messageContent.getClass().getMethod("getDuration");
                    // The reflective result is unboxed to int. A null or non-Integer value throws,
                    // is caught, and gives 0.
                    int duration = (int) getLocalPathMethod.invoke(messageContent);
                    return duration;

                }
            } catch (Exception e) {
                LogHelper.logVerbose(TAG, "isSightDownloaded Exception: " + e.getMessage());
            }
        }
        return 0;
    }

}
