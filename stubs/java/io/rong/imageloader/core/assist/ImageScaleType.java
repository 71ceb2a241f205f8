// Stand-in for the IM SDK's copy of Universal Image Loader's ImageScaleType (hands on to the served UIL 1.9.5).
package io.rong.imageloader.core.assist;

public enum ImageScaleType {
    NONE, NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
