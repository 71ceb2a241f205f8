/*
 * Each call to compress starts one new thread. That thread runs the images in list order through
 * decoding, optional downscaling, JPEG re-encoding and writing, then posts a single result to the
 * main looper. The first image that throws stops the run; images before it keep their new compress
 * path and flag, and the error text goes to onCompressFailed. A null or empty list fails at once
 * on the calling thread without starting a thread.
 */
package io.dcloud.uniplugin.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.uniplugin.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Compresses the images one after another on a worker thread: scales the longer side down to
 * maxPixel (pixel compression) and lowers the JPEG quality until the file fits maxSize (quality
 * compression). With reserveRaw the result goes to a new file beside the original, otherwise it
 * replaces the original. The listener is called on the main thread.
 */
public class CompressImageImpl implements CompressImage {
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;
    /**
     * Bound to the main looper so the listener runs on the UI thread, whichever thread did the
     * work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        if (images == null || images.isEmpty()) {
            listener.onCompressFailed(images, "images is null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (TImage image : images) {
                    try {
                        compressOne(image);
                    } catch (IOException | RuntimeException e) {
                        error = e.toString();
                        break;
                    }
                }
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onCompressSuccess(images);
                        } else {
                            listener.onCompressFailed(images, failure);
                        }
                    }
                });
            }
        }).start();
    }

    private void compressOne(TImage image) throws IOException {
        File source = new File(image.getOriginalPath());
        if (!source.isFile()) {
            throw new IOException("file not found: " + source);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        if (config.isPixelCompress()) {
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > config.getMaxPixel()) {
                // Example: a 3000x4000 photo with maxPixel 1200 gives scale 1200/4000 = 0.3 and a
                // 900x1200 bitmap; Math.max(1, …) keeps a side from rounding down to zero.
                float scale = (float) config.getMaxPixel() / longer;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 per pass (100, 90, …, 10), so there are at most nine re-encodes; at
        // 10 the result is written even if it is still larger than maxSize.
        while (config.isQualityCompress() && out.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // With reserveRaw the copy gets the prefix "compress_" in the same folder, so a.jpg
        // becomes compress_a.jpg; an earlier file of that name is overwritten.
        File target = config.isReserveRaw()
                ? new File(source.getParentFile(), "compress_" + source.getName()) : source;
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
        }
        image.setCompressPath(target.getPath());
        image.setCompressed(true);
    }
}
