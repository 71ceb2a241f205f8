// Stand-in for the IM SDK's copy of Universal Image Loader's DisplayImageOptions: wraps the served UIL 1.9.5 options.
package io.rong.imageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.display.BitmapDisplayer;
import io.rong.imageloader.core.display.SimpleBitmapDisplayer;

public final class DisplayImageOptions {
    private final com.nostra13.universalimageloader.core.DisplayImageOptions uil;
    private final BitmapDisplayer displayer;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions uil, BitmapDisplayer displayer) {
        this.uil = uil;
        this.displayer = displayer;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    /** The served library's options these stand for. */
    public com.nostra13.universalimageloader.core.DisplayImageOptions toUil() {
        return uil;
    }

    /**
     * Only these getters are offered, unlike Universal Image Loader's DisplayImageOptions, which
     * also has getters such as getImageScaleType, getDelayBeforeLoading and
     * isResetViewBeforeLoading; those values are reached through toUil().
     */
    public BitmapDisplayer getDisplayer() { return displayer; }
    public Drawable getImageForEmptyUri(Resources res) { return uil.getImageForEmptyUri(res); }
    public Drawable getImageOnFail(Resources res) { return uil.getImageOnFail(res); }
    public Drawable getImageOnLoading(Resources res) { return uil.getImageOnLoading(res); }
    public boolean isCacheInMemory() { return uil.isCacheInMemory(); }
    public boolean isCacheOnDisk() { return uil.isCacheOnDisk(); }
    public Object getExtraForDownloader() { return uil.getExtraForDownloader(); }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder showImageOnLoading(int resId) { b.showImageOnLoading(resId); return this; }
        public Builder showImageOnLoading(Drawable d) { b.showImageOnLoading(d); return this; }
        public Builder showImageForEmptyUri(int resId) { b.showImageForEmptyUri(resId); return this; }
        public Builder showImageForEmptyUri(Drawable d) { b.showImageForEmptyUri(d); return this; }
        public Builder showImageOnFail(int resId) { b.showImageOnFail(resId); return this; }
        public Builder showImageOnFail(Drawable d) { b.showImageOnFail(d); return this; }
        public Builder resetViewBeforeLoading(boolean v) { b.resetViewBeforeLoading(v); return this; }
        public Builder cacheInMemory(boolean v) { b.cacheInMemory(v); return this; }
        public Builder cacheOnDisk(boolean v) { b.cacheOnDisk(v); return this; }
        public Builder cacheOnDisc(boolean v) { b.cacheOnDisk(v); return this; }
        public Builder imageScaleType(ImageScaleType t) { b.imageScaleType(t.toUil()); return this; }
        public Builder bitmapConfig(Bitmap.Config c) { b.bitmapConfig(c); return this; }
        public Builder decodingOptions(BitmapFactory.Options o) { b.decodingOptions(o); return this; }
        public Builder delayBeforeLoading(int ms) { b.delayBeforeLoading(ms); return this; }
        public Builder extraForDownloader(Object extra) { b.extraForDownloader(extra); return this; }
        public Builder considerExifParams(boolean v) { b.considerExifParams(v); return this; }
        /**
         * This builder has no preProcessor or postProcessor setters, which Universal Image
         * Loader's builder offers.
         */
        public Builder handler(Handler h) { b.handler(h); return this; }

        public Builder displayer(BitmapDisplayer d) {
            displayer = d;
            b.displayer(d);
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions o) {
            b.cloneFrom(o.uil);
            displayer = o.displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(b.build(), displayer);
        }
    }
}
