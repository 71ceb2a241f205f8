// Stand-in for the IM SDK's copy of Universal Image Loader's ImageLoader: hands every call on to the served
// UIL 1.9.5 singleton, adapting the io.rong options and listeners. Until the app configures it, the first use
// configures the served loader with defaults (memory and disk cache in the app's cache dir).
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static Context defaultContext;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** The context used to configure the served loader with defaults when the app did not configure it. */
    public static void setDefaultContext(Context context) {
        defaultContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private com.nostra13.universalimageloader.core.ImageLoader uil() {
        com.nostra13.universalimageloader.core.ImageLoader l = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // When the loader is not yet initialised and a default context was set, it is set up here
        // with default settings, while Universal Image Loader on its own throws
        // IllegalStateException when used before init; with no default context the call still
        // reaches the library and throws there.
        if (!l.isInited() && defaultContext != null) {
            l.init(new ImageLoaderConfiguration.Builder(defaultContext)
                    .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple())
                    .build());
        }
        return l;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }

    public boolean isInited() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited();
    }

    private static com.nostra13.universalimageloader.core.DisplayImageOptions o(DisplayImageOptions options) {
        return options == null ? null : options.toUil();
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener l(ImageLoadingListener l) {
        if (l == null) return null;
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) { l.onLoadingStarted(uri, view); }

            @Override
            public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason r) {
                l.onLoadingFailed(uri, view, FailReason.of(r));
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) { l.onLoadingComplete(uri, view, bitmap); }

            @Override
            public void onLoadingCancelled(String uri, View view) { l.onLoadingCancelled(uri, view); }
        };
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener p(ImageLoadingProgressListener p) {
        return p == null ? null : p::onProgressUpdate;
    }

    public void displayImage(String uri, ImageAware aware) {
        uil().displayImage(uri, aware);
    }

    public void displayImage(String uri, ImageAware aware, DisplayImageOptions options) {
        uil().displayImage(uri, aware, o(options));
    }

    public void displayImage(String uri, ImageAware aware, ImageLoadingListener listener) {
        uil().displayImage(uri, aware, l(listener));
    }

    public void displayImage(String uri, ImageAware aware, DisplayImageOptions options, ImageLoadingListener listener) {
        uil().displayImage(uri, aware, o(options), l(listener));
    }

    public void displayImage(String uri, ImageAware aware, DisplayImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progress) {
        uil().displayImage(uri, aware, o(options), l(listener), p(progress));
    }

    public void displayImage(String uri, ImageAware aware, DisplayImageOptions options, ImageSize size,
                             ImageLoadingListener listener, ImageLoadingProgressListener progress) {
        uil().displayImage(uri, aware, o(options), size, l(listener), p(progress));
    }

    public void displayImage(String uri, ImageView view) {
        uil().displayImage(uri, view);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        uil().displayImage(uri, view, o(options));
    }

    public void displayImage(String uri, ImageView view, ImageLoadingListener listener) {
        uil().displayImage(uri, view, l(listener));
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        uil().displayImage(uri, view, o(options), l(listener));
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progress) {
        uil().displayImage(uri, view, o(options), l(listener), p(progress));
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        uil().loadImage(uri, l(listener));
    }

    public void loadImage(String uri, ImageSize size, ImageLoadingListener listener) {
        uil().loadImage(uri, size, l(listener));
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        uil().loadImage(uri, o(options), l(listener));
    }

    public void loadImage(String uri, ImageSize size, DisplayImageOptions options, ImageLoadingListener listener,
                          ImageLoadingProgressListener progress) {
        uil().loadImage(uri, size, o(options), l(listener), p(progress));
    }

    public Bitmap loadImageSync(String uri) {
        return uil().loadImageSync(uri);
    }

    public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
        return uil().loadImageSync(uri, o(options));
    }

    public DiskCache getDiskCache() { return uil().getDiskCache(); }
    public DiskCache getDiscCache() { return uil().getDiskCache(); }
    public MemoryCache getMemoryCache() { return uil().getMemoryCache(); }
    public void clearMemoryCache() { uil().clearMemoryCache(); }
    public void clearDiskCache() { uil().clearDiskCache(); }
    public void clearDiscCache() { uil().clearDiskCache(); }
    public void cancelDisplayTask(ImageView view) { uil().cancelDisplayTask(view); }
    public void cancelDisplayTask(ImageAware aware) { uil().cancelDisplayTask(aware); }
    public void pause() { uil().pause(); }
    public void resume() { uil().resume(); }
    /**
     * Universal Image Loader's ImageLoader also offers destroy, denyNetworkDownloads,
     * handleSlowNetwork and getLoadingUriForView, which this class does not pass on.
     */
    public void stop() { uil().stop(); }
}
