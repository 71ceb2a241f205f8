// Stand-in for the IM UI kit's AlbumBitmapCacheHelper: decodes local pictures (scaled to a size when given),
// keeps them in a memory cache, and hands them back at once when cached or later through the callback.
package io.rong.imkit.plugin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

public class AlbumBitmapCacheHelper {
    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
    }

    private static AlbumBitmapCacheHelper instance;
    private final LruCache<String, Bitmap> cache;
    private final Set<String> showList = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private AlbumBitmapCacheHelper() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
        };
    }

    public static synchronized void init(Context context) {
        if (instance == null) instance = new AlbumBitmapCacheHelper();
    }

    public static AlbumBitmapCacheHelper getInstance() { return instance; }

    public void addPathToShowlist(String path) { showList.add(path); }

    public Bitmap getBitmap(final String path, final int width, final int height, final ILoadImageCallback callback, final Object... objects) {
        final String key = path + "_" + width + "_" + height;
        Bitmap cached = cache.get(key);
        if (cached != null) return cached;
        new Thread(new Runnable() {
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (width > 0 && height > 0) {
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    int sample = 1;
                    while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2;
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = sample;
                }
                final Bitmap bmp = BitmapFactory.decodeFile(path, opts);
                if (bmp != null) cache.put(key, bmp);
                main.post(new Runnable() { public void run() {
                    if (callback != null && showList.contains(path)) callback.onLoadImageCallBack(bmp, path, objects);
                } });
            }
        }).start();
        return null;
    }
}
