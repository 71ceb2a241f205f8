// Stand-in for the IM SDK's copy of Universal Image Loader's SimpleBitmapDisplayer: sets the bitmap as it is.
package io.rong.imageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.LoadedFrom;

public class SimpleBitmapDisplayer implements BitmapDisplayer {
    public SimpleBitmapDisplayer() {
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
    }
}
