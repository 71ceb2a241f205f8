/*
 * Decodes an image file at reduced size. A bounds-only pass reads its dimensions, then a second
 * pass decodes it with a power-of-two sample size, optionally as RGB_565, into a mutable bitmap or
 * into the bitmap passed for reuse.
 */
package io.dcloud.uniplugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Bitmap缩小
 */
public class BitmapSizeReduce {
    private static final String TAG = "BitmapSizeReduce";

    public static Bitmap getResizedBitmap(String imagePath, int targetW, int targetH, boolean keepConfig, Bitmap inBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int photoW = options.outWidth;
        int photoH = options.outHeight;

        int scaleFactor = 1;
        if (photoW > targetW || photoH > targetH) {
            // Doubles until both sides fit. For example, 4000x3000 into 1280x720 gives 2000x1500
            // at 2, 1000x750 at 4 and 500x375 at 8, so the sample size is 8.
            while (photoW / scaleFactor > targetW || photoH / scaleFactor > targetH) {
                scaleFactor *= 2;
            }
            Log.w(TAG, "getResizedBitmap inSampleSize=" + scaleFactor);
        }

        options.inSampleSize = scaleFactor;
        if (!keepConfig) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        options.inBitmap = inBitmap;
        return BitmapFactory.decodeFile(imagePath, options);
    }

}
