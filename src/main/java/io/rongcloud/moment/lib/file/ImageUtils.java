/*
 * Image helpers: resolving file paths and MediaStore URIs, naming generated files, reading MIME
 * types and preparing images for upload. compressImage re-encodes a source image as an
 * EXIF-rotated JPEG in the cache directory from getImageCacheDir. prepareUploadFile turns WebP or
 * GIF input into a PNG in that same directory and passes other files through. Names for generated
 * files come from buildImageName, and image types come from a header-only decode in
 * getImageMimeType.
 */
package io.rongcloud.moment.lib.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rongcloud.moment.lib.MomentsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = "c";
    public static final String MOMENT_IMAGE_DIR = "/moment/images";


    /**
     * 将本地路径转换为getMediaStore的URI，转换后，分享时，所有支持图片的应用都能解析图片。
     *
     * @param context 应用上下文。
     * @param file    原图文件。
     * @return getMediaStore的URI。
     */
    public static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        // Looks up an existing MediaStore row by absolute path and returns its content URI; if
        // none matches and the file exists, it inserts a row to get one, otherwise it returns
        // null.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri imageUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return imageUri;
    }

    public static String getPathFromUri(Uri uri, ContentResolver resolver) {
        // Starts from the URI's own path, which is kept when the resolver returns no row for the
        // DATA column.
        String path = uri.getPath();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return path;
    }


    public static String generateImageName(String imagePath) {
        // lastIndexOf gives -1 when there is no separator, so the +1 turns that into 0 and sends
        // the path to the timestamp branch.
        int lastSeparator = imagePath.lastIndexOf(File.separator) + 1;
        String imageName;
        if (lastSeparator > 0) {
            imageName = imagePath.substring(lastSeparator);
            int lastPoint = imageName.lastIndexOf('.');
            // substring(6) drops the "image/" prefix of the decoded MIME type, so "photo.jpeg"
            // holding PNG data becomes "photo.png"; a file that cannot be decoded has no MIME type
            // and throws here.
            imageName = lastPoint > 0 ? (imageName.substring(0, lastPoint) + "." + getImageMimeType(imagePath).substring(6)) : imageName + "." + getImageMimeType(imagePath).substring(6);
        } else {
            imageName = System.currentTimeMillis() + "." + getImageMimeType(imagePath).substring(6);
        }
        RLog.d(TAG, "Moment image name is " + imageName);
        return imageName;
    }

    public static boolean isContentOrFileUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        } else if (uri.toLowerCase().startsWith("content")) {
            return true;
        } else {
            return uri.toLowerCase().startsWith("file");
        }
    }

    public static boolean isHttpUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        } else if (uri.toLowerCase().startsWith("http")) {
            return true;
        } else {
            return uri.toLowerCase().startsWith("https");
        }
    }

    private static String getImageMimeType(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no pixels are allocated; outMimeType stays null when the
        // format is not recognised.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outMimeType;
    }

    public static String getImageCacheDir() {
        String cachePath = FileUtils.getCachePath(MomentsManager.getInstance().getAppContext(), MOMENT_IMAGE_DIR);
        File dir = new File(cachePath);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the parent cache path must already exist.
            dir.mkdir();
        }
        return cachePath;
    }

    public static String buildImageName(String path, String type) {
        // Follows the generateImageName rule with a given extension: "/a/photo.webp" with "png"
        // gives "photo.png", "/a/.hidden" gives ".hidden.png" because a leading dot is not treated
        // as an extension, and a path with no separator gives a timestamp name.
        int lastSeparator = path.lastIndexOf(File.separator) + 1;
        String imageName;
        if (lastSeparator > 0) {
            imageName = path.substring(lastSeparator);
            int lastPoint = imageName.lastIndexOf('.');
            imageName = lastPoint > 0 ? (imageName.substring(0, lastPoint) + "." + type) : imageName + "." + type;
        } else {
            imageName = System.currentTimeMillis() + "." + type;
        }
        RLog.d(TAG, "Moment image name is " + imageName);
        return imageName;
    }

    /**
     * Writes the image as JPEG quality 80, rotated per EXIF, to a new file in the image cache and
     * returns its path; the source file is left as it was. Returns the source path when it cannot
     * be decoded, or "" when the file is missing.
     */
    public static String compressImage(Uri uri, ContentResolver contentResolver) {

        String path = getPathFromUri(uri, contentResolver);

        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return "";
        }
        Bitmap bmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight with the full-size dimensions that the
        // canvas below uses.
        bmp = BitmapFactory.decodeFile(path, options);
        int orgHeight = options.outHeight;
        int orgWidth = options.outWidth;
        int raito1 = orgWidth / orgHeight;
        options.inJustDecodeBounds = false;
        try {
            // A failed full decode leaves bmp null, and the method then returns the source path.
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError er) {
            Log.e(ImageUtils.class.getSimpleName(), er.toString());
        }

        Bitmap newBmp = null;
        try {
            // ARGB_4444 uses two bytes per pixel, so a 4000x3000 image needs about 24 MB here.
            newBmp = Bitmap.createBitmap(orgWidth, orgHeight, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError er) {
            Log.e(ImageUtils.class.getSimpleName(), er.toString());
        }

        // Both decodes use the same options with no sample size, so each ratio is 1 and the matrix
        // keeps the image at its size.
        float scaleWidth = ((float) orgWidth) / options.outWidth;
        float scaleHeight = ((float) orgHeight) / options.outHeight;
        float px = orgWidth / 2.0f;
        float py = orgHeight / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, px, py);
        if (bmp == null || newBmp == null) return path;
        Canvas canvas = new Canvas(newBmp);
        canvas.setMatrix(matrix);
        // With equal sizes the offsets are zero (px 2000 minus half of 4000), so the bitmap is
        // drawn at the origin.
        canvas.drawBitmap(bmp, px - (bmp.getWidth() / 2), py - (bmp.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(path);
            // The default 0 means no orientation tag; 6, 3 and 8 get turns of 90, 180 and 270
            // degrees, and every other value leaves the image as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            RLog.d("EXIF", "Exif: " + orientation);
            Matrix matrix2 = new Matrix();
            if (orientation == 6) {
                matrix2.postRotate(90);
                RLog.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix2.postRotate(180);
                RLog.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix2.postRotate(270);
                RLog.d("EXIF", "Exif: " + orientation);
            }
            if (newBmp != null) {
                // A 90 or 270 degree turn swaps the sides, so 4000x3000 comes out as 3000x4000; if
                // reading EXIF fails, the unrotated bitmap is kept.
                newBmp = Bitmap.createBitmap(newBmp, 0, 0, newBmp.getWidth(), newBmp.getHeight(), matrix2, true); // rotating bitmap
            }
        } catch (IOException|NullPointerException e) {
            Log.e(ImageUtils.class.getSimpleName(), e.toString());
        }

        FileOutputStream fos = null;
        try {
            // A unique moment_*.jpg in the cache dir replaces path, so only a failure before this
            // assignment returns the source path; a later write failure returns the new, possibly
            // empty file.
            path = File.createTempFile("moment_", ".jpg", new File(getImageCacheDir())).getPath();
            fos = new FileOutputStream(path);
            if (newBmp != null) newBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (Exception e) {
            Log.e(ImageUtils.class.getSimpleName(), e.toString());
        }
        return path;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Rounds each axis ratio and keeps the smaller one, so 4000x3000 for 1000x1000 gives
            // min(3, 4) = 3.
            int halfHeight = Math.round((float) height / (float) reqHeight);
            int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Raises the factor until the decoded pixel count is at most twice the requested area:
        // 12,000,000 / 9 is about 1,333,000, under 2,000,000, so 3 stays.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public static void showScaledBitmap(String imagePath, ImageView imageView) {

        // Get the dimensions of the View
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The decoder rounds the sample size down to a power of two and treats 0 as 1, so 3
        // decodes like 2.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

        imageView.setImageBitmap(bitmap);
    }


    public static File prepareUploadFile(String filePath) {
        RLog.d(TAG, "Uploaded image url is " + filePath);
        String imageType = getImageMimeType(filePath);
        RLog.d(TAG, "Image format:" + imageType);
        if (TextUtils.isEmpty(imageType)) return new File(filePath);
        File uploadFile;
        switch (imageType) {
            // WebP and GIF images are re-encoded as PNG before upload
            case "image/webp":
            case "image/gif":
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // Only the first frame of a GIF is decoded, so any animation is lost in the PNG.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Written into the cache dir under the source name with a png extension, so
                // "/c/moment_1.gif" becomes "moment_1.png".
                uploadFile = FileUtils.byte2File(stream.toByteArray(),
                        getImageCacheDir(),
                        buildImageName(filePath, "png"));
                // release immediately RAM
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(ImageUtils.class.getSimpleName(), e.toString());
                }
                if (!bitmap.isRecycled()) bitmap.recycle();
                break;
            default:
                uploadFile =  new File(filePath);
                break;
        }
        return uploadFile;
    }

}
