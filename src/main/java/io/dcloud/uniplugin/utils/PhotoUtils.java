package io.dcloud.uniplugin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap work for the photo editor: loading at screen size, rotating, colour filtering, saving. */
public class PhotoUtils {

    /**
     * Decodes the photo scaled down to fit DEFAULT_PHOTO_OUTPUT_X x DEFAULT_PHOTO_OUTPUT_Y and
     * turned upright by its EXIF orientation; null when it is no image.
     */
    public static Bitmap dealPhotoSize(String path) {
        Bitmap bitmap = BitmapSizeReduce.getResizedBitmap(path, MyConstant.DEFAULT_PHOTO_OUTPUT_X, MyConstant.DEFAULT_PHOTO_OUTPUT_Y, true, null);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        return degrees == 0 ? bitmap : rotate(bitmap, degrees);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A copy of the bitmap drawn through the colour matrix. */
    public static Bitmap getColorImage(Bitmap bitmap, ColorMatrix colorMatrix) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Writes the bitmap as a JPEG to path. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("could not write " + path);
            }
        }
    }
}
