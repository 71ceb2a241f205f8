// Stand-in for the IM SDK's copy of Universal Image Loader's ImageViewAware: the served UIL 1.9.5 class.
package io.rong.imageloader.core.imageaware;

import android.widget.ImageView;

public class ImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {
    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }

    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }
}
