package com.mivinia.shougangtong.kit.ui.skin;

import android.content.Context;
import android.text.TextUtils;

import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.util.FileUtil;

import java.io.File;

/**
 * The type Skin file utils.
 */
public class SkinFileUtils {
    private static final String SKIN_DIR_NAME = "skin";//皮肤主目录
    /**
     * Null until initSkinDir runs; everything built on getSkinDir depends on it.
     */
    private static String currentSkinDir;

    /**
     * Build skin dir string.
     *
     * @param context the context
     * @param userId  the user id
     * @return the string
     */
    public static String buildSkinDir(Context context, final String userId) {
        // Yields filesDir/userId/skin/ with a trailing separator, e.g. /data/files and u1 give
        // /data/files/u1/skin/. A null userId becomes the segment "null".
        String[] dirs = {context.getFilesDir().toString(), userId, SKIN_DIR_NAME};
        StringBuilder sb = new StringBuilder();
        for (String dir : dirs) {
            sb.append(dir).append(File.separator);
        }
        return sb.toString();
    }

    /**
     * Init skin dir.
     *
     * @param context the context
     * @param userId  the user id
     */
    public static void initSkinDir(Context context, final String userId) {
        currentSkinDir = buildSkinDir(context, userId);
    }

    /**
     * 获取皮肤子目录
     *
     * @param subDirName the sub dir name
     * @return the skin dir path
     */
    private static String getSkinDirPath(String subDirName) {
        return getSkinDir() + subDirName + File.separator;
    }

    /**
     * Gets the last path segment of a url.
     *
     * @param url the url
     * @return the file name
     */
    public static String getFileNameFromUrl(String url) {
        // Text after the last slash: a/b.zip gives b.zip, no slash gives the whole string, and a
        // trailing slash gives an empty string.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Is skin downloaded.
     *
     * @param originName the origin name
     * @return boolean
     */
    public static boolean isSkinDownloaded(final String originName) {
        if (TextUtils.isEmpty(originName)) {
            return false;
        }
        // The .skin suffix matches the name SkinApi.downloadSkin saves under. getSkinFile also
        // creates the parent dirs.
        File file = getSkinFile(originName + ".skin");
        return file.exists();
    }

    /**
     * 获取文件
     *
     * @param name the name
     * @return 文件 skin file
     */
    public static File getSkinFile(String name) {
        String destFile = getSkinDir() + name;
        File file = new File(destFile);
        // Missing parent dirs are created as a side effect, even when the caller only checks
        // existence.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Gets skin dir.
     *
     * @return the skin dir
     */
    public static String getSkinDir() {
        return currentSkinDir;
    }

    /**
     * Delete user skin dir.
     *
     * @param context  the context
     * @param skinInfo the skin info
     */
    public static void deleteUserSkinDir(final Context context, SkinInfo skinInfo) {
        // The URL's last segment must contain a dot; the part before the last dot names the
        // directory removed.
        final String fileName = skinInfo.getDownloadPath().substring(skinInfo.getDownloadPath().lastIndexOf("/") + 1);
        FileUtil.recursiveDelete(new File(buildSkinDir(context, RongIM.getInstance().getCurrentUserId()) + File.separator + fileName.substring(0, fileName.lastIndexOf("."))));
    }

    /**
     * Delete skin dir.
     *
     * @param subDirName the sub dir name
     */
    public static void deleteSkinDir(String subDirName) {
        String dirName = getSkinDirPath(subDirName);
        FileUtil.recursiveDelete(new File(dirName));
    }

    /**
     * Delete skin file.
     *
     * @param context  the mContext
     * @param skinInfo the skinInfo
     */
    public static void deleteSkinFile(Context context, SkinInfo skinInfo) {
        final String fileName = skinInfo.getDownloadPath().substring(skinInfo.getDownloadPath().lastIndexOf("/") + 1);
        // Removes the file named by the URL's last segment, then the per-user directory named
        // without its extension.
        final String destFile = getSkinDir() + "/" + fileName;
        FileUtil.recursiveDelete(new File(destFile));
        deleteUserSkinDir(context, skinInfo);
    }
}
