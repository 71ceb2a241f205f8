// Stand-in for the IM SDK's bitmap helpers: sampled decoding of an image uri to a bounded size.
package io.rong.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtil {
    /** The image scaled so that its shorter side is at most sizeLimit (quality is the caller's JPEG quality). */
    public static Bitmap getThumbBitmap(Context context, Uri uri, int sizeLimit, int quality) {
        return decode(context, uri, sizeLimit, sizeLimit, true);
    }

    /** The image scaled to fit within width x height. */
    public static Bitmap getResizedBitmap(Context context, Uri uri, int width, int height) {
        return decode(context, uri, width, height, false);
    }

    private static Bitmap decode(Context context, Uri uri, int w, int h, boolean shortSide) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = open(context, uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            if (o.outWidth <= 0 || o.outHeight <= 0) return null;
            int sample = 1;
            while ((shortSide ? Math.min(o.outWidth, o.outHeight) : Math.max(o.outWidth / w, o.outHeight / h) * Math.min(w, h))
                    / (sample * 2) >= Math.min(w, h)) sample *= 2;
            BitmapFactory.Options d = new BitmapFactory.Options();
            d.inSampleSize = sample;
            Bitmap b;
            try (InputStream in = open(context, uri)) {
                b = BitmapFactory.decodeStream(in, null, d);
            }
            if (b == null) return null;
            float scale = shortSide ? (float) w / Math.min(b.getWidth(), b.getHeight())
                    : Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
            if (scale >= 1) return b;
            return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
                    Math.max(1, Math.round(b.getHeight() * scale)), true);
        } catch (Exception e) {
            return null;
        }
    }

    private static InputStream open(Context context, Uri uri) throws java.io.IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return new java.io.FileInputStream(uri.getPath());
        return context.getContentResolver().openInputStream(uri);
    }
}
