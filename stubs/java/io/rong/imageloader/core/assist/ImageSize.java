// Stand-in for the IM SDK's copy of Universal Image Loader's ImageSize: the served UIL 1.9.5 class by this name.
package io.rong.imageloader.core.assist;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {
    public ImageSize(int width, int height) {
        super(width, height);
    }
}
