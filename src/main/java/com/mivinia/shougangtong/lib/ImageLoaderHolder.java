/*
 * Holds one process-wide portrait loader that the app installs with setLoader. getLoader returns
 * null until then, and a later setLoader replaces the earlier loader.
 */
package com.mivinia.shougangtong.lib;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class ImageLoaderHolder {
    private static ImageLoader loader;

    public static void setLoader(ImageLoader l2) {
        loader = l2;
    }

    public static ImageLoader getLoader() {
        return loader;
    }

    public interface ImageLoader {
        @NonNull
        Bitmap loadPortrait(String name, String id);
    }
}
