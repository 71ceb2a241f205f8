// Stand-in for the IM UI kit's StickerPackageStorageTask: where each user's sticker packages are stored
// (files/stickers/<userId>/<package>/, with the package's config.json).
package io.rong.imkit.emoticon.task;

import android.content.Context;

import java.io.File;

import io.rong.imkit.emoticon.util.FileUtil;
import io.rong.imkit.model.EmotionInfo;

public class StickerPackageStorageTask {
    private static String homeDir;

    public static void init(Context context, String userId) {
        homeDir = getPath(context, userId);
        new File(homeDir).mkdirs();
    }

    public static String getPath(Context context, String userId) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "stickers" + File.separator + userId + File.separator;
    }

    public static String getStickerHomeDir() { return homeDir; }

    public static File getStickerPackageConfigFile(String packageName) {
        return new File(homeDir + packageName + File.separator + "config.json");
    }

    public static boolean isStickerExist(String packageName) {
        return homeDir != null && new File(homeDir + packageName).isDirectory();
    }

    public static void deleteEmotionPackage(Context context, EmotionInfo info) {
        if (homeDir != null) FileUtil.recursiveDelete(new File(homeDir + info.getName()));
    }
}
