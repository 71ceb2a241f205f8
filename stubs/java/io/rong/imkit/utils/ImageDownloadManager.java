// Stand-in for the IM UI kit's ImageDownloadManager: downloads a picture into the cache and hands back its path and bitmap.
package io.rong.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageDownloadManager {
    public enum DownloadStatusError { DEVICE_DISABLE, DOWNLOAD_FAILED }

    public interface DownloadStatusListener {
        void downloadSuccess(String localPath, Bitmap bitmap);
        void downloadFailed(DownloadStatusError error);
    }

    private static final ImageDownloadManager INSTANCE = new ImageDownloadManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ImageDownloadManager getInstance() { return INSTANCE; }

    public void downloadImage(final String url, final DownloadStatusListener listener) {
        final File dir = new File(System.getProperty("java.io.tmpdir"), "rc_images");
        if (!dir.exists() && !dir.mkdirs()) {
            listener.downloadFailed(DownloadStatusError.DEVICE_DISABLE);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
                try {
                    if (!file.exists()) {
                        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                        }
                    }
                    final Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    final String path = file.getAbsolutePath();
                    main.post(new Runnable() { public void run() {
                        if (bmp != null) listener.downloadSuccess(path, bmp); else listener.downloadFailed(DownloadStatusError.DOWNLOAD_FAILED);
                    } });
                } catch (Exception e) {
                    file.delete();
                    main.post(new Runnable() { public void run() { listener.downloadFailed(DownloadStatusError.DOWNLOAD_FAILED); } });
                }
            }
        }).start();
    }
}
