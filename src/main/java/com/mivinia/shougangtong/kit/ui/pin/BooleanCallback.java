package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Context;

import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;

import java.io.File;

/**
 * Start-up step of the pin screens (run from ProviderConfig.init): makes sure the attachment
 * directory exists and empties the preview cache that earlier pin drafts left behind, so a new
 * draft never shows a stale copy of a file with the same name.
 */
public class BooleanCallback {

    public static void init(Context context) {
        FilePreviewUtils.getFileSaveDir(context);
        File[] cached = new File(FilePreviewUtils.getCacheDirPath(context)).listFiles();
        if (cached != null) {
            for (File file : cached) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
