package com.mivinia.shougangtong.kit.ui.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splash ad images stored on the device, in the "startup_ads" folder of the app's files. The
 * splash shows them in file-name order, three seconds each.
 */
public class StartupChecker {

    private static final String AD_DIR = "startup_ads";

    /**
     * Prepares the ad folder for the current run: creates it when missing and drops empty files
     * left by an interrupted download, so the next splash shows only complete images.
     */
    public StartupChecker(Context context) {
        File dir = getAdDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() == 0) {
                file.delete();
            }
        }
    }

    /**
     * @return absolute paths of the stored ad images in name order, or null when there are none
     */
    public static List<String> getAdImagePaths(Context context) {
        File[] files = getAdDir(context).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.isEmpty() ? null : paths;
    }

    private static File getAdDir(Context context) {
        return new File(context.getFilesDir(), AD_DIR);
    }
}
