// Stand-in for the IM SDK's copy of Universal Image Loader's FadeInBitmapDisplayer: the served UIL 1.9.5 class.
package io.rong.imageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.LoadedFrom;

public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
        implements BitmapDisplayer {
    public FadeInBitmapDisplayer(int durationMillis) {
        super(durationMillis);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(bitmap, imageAware, loadedFrom.toUil());
    }
}
