// Stand-in for the IM SDK's copy of Universal Image Loader's LoadedFrom (hands on to the served UIL 1.9.5).
package io.rong.imageloader.core.assist;

public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE;

    public com.nostra13.universalimageloader.core.assist.LoadedFrom toUil() {
        return com.nostra13.universalimageloader.core.assist.LoadedFrom.valueOf(name());
    }
}
