// Stand-in for the IM SDK's copy of Universal Image Loader's RoundedBitmapDisplayer: the served UIL 1.9.5 class.
package io.rong.imageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.LoadedFrom;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
        implements BitmapDisplayer {
    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(bitmap, imageAware, loadedFrom.toUil());
    }
}
