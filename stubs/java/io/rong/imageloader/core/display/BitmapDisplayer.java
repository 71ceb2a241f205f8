// Stand-in for the IM SDK's copy of Universal Image Loader's BitmapDisplayer; also usable as the served UIL's one.
package io.rong.imageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.LoadedFrom;

public interface BitmapDisplayer extends com.nostra13.universalimageloader.core.display.BitmapDisplayer {
    void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);

    @Override
    default void display(Bitmap bitmap, ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom from) {
        display(bitmap, imageAware, LoadedFrom.valueOf(from.name()));
    }
}
