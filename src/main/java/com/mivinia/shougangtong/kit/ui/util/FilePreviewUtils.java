/*
 * Gives the pin and share code storage directories under the app's external files, or its internal
 * files when external storage is absent. Classifies files by the lowercase extension after the
 * last dot and turns picked uris into file paths. decodeBitmap reads an image's bounds first to
 * choose a power-of-two sample size. saveBitmap and saveGif write into a share directory under
 * fresh names, delete a half-written file and report any failure as FileNotFoundException.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.mivinia.shougangtong.kit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;

import io.rong.imkit.utils.FileTypeUtils;

/**
 * File helpers of the pin screens and the share entry: where attachments are cached and saved,
 * file kinds by name, sizes as text, paths of picked content and scaled decoding.
 */
public class FilePreviewUtils {
    /**
     * Compared with the lowercase extension, so "Photo.JPG" counts as an image and
     * "photo.jpeg.txt" does not.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private static String extension(String name) {
        // A null name or one with no dot gives "", which matches no image extension; "report.PDF"
        // gives "pdf".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so files fall back
        // to the internal files directory.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isImageFile(String name) {
        String ext = extension(name);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static String getMimeType(String name) {
        // MimeTypeMap is tried first, then URLConnection's table; a type neither one knows becomes
        // the generic binary type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(name));
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    public static String formatFileSize(long size) {
        return FileTypeUtils.formatFileSize(size);
    }

    public static int getFileTypeIcon(String name) {
        // Images get the pin's image placeholder; every other kind gets the generic file icon.
        return isImageFile(name) ? R.drawable.rce_pin_no_image_holder : R.drawable.rce_ic_file;
    }

    public static int getFileIconRes(String name) {
        return getFileTypeIcon(name);
    }

    /** Local copies of attachments picked while creating a pin. */
    public static String getCacheDirPath(Context context) {
        return dir(context, "pin/cache");
    }

    /** The directory the pin screens look in for a local copy of an attachment by its name. */
    public static String getRootPath(Context context) {
        return getCacheDirPath(context);
    }

    /** Downloaded attachments. */
    public static String getFileSaveDir(Context context) {
        return dir(context, "pin/attachments");
    }

    public static String getAttachmentDir(Context context) {
        return getFileSaveDir(context);
    }

    /** The file path of a file or media-store uri, or null when it has none. */
    public static String getPath(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Reads the media-store DATA column. A provider without that column gives index -1 and
            // so null, and any query failure also gives null. The finally block closes the cursor
            // on every path, including the early returns.
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getFilePath(Uri uri, ContentResolver resolver) {
        return getPath(uri, resolver);
    }

    /** Decodes the file at no more than about twice the requested size. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Doubles the sample while halving again still leaves either side at or above the
        // requested size. Example: a 4000x3000 image asked at 1000x1000 goes 1, 2, 4, stops
        // because 8 would give 500x375, and decodes at 1000x750. A zero or negative request keeps
        // sample 1 and decodes at full size.
        int sample = 1;
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String shareFile(Context context, String source, String ext) {
        // Joins the source's hash in hex with the current time in milliseconds, so repeated saves
        // of one source land in separate files.
        return new File(dir(context, "share"), Integer.toHexString(source.hashCode()) + "_" + System.currentTimeMillis() + ext).getAbsolutePath();
    }

    /** Saves the bitmap as a JPEG file in the app's share directory and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String source) throws FileNotFoundException {
        String path = shareFile(context, source, ".jpg");
        OutputStream out = new FileOutputStream(path);
        try {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Closed before the result is checked so the data is flushed. A false result from
            // compress becomes an IOException and is handled like a write error.
            out.close();
            if (!saved) {
                throw new IOException("JPEG compression failed");
            }
        } catch (IOException e) {
            throw notSaved(path, e);
        }
        return path;
    }

    private static FileNotFoundException notSaved(String path, IOException cause) {
        // Deletes the partial file and wraps the cause, so callers handle one checked exception
        // type and find no broken file left behind.
        new File(path).delete();
        FileNotFoundException e = new FileNotFoundException(path + " not saved");
        e.initCause(cause);
        return e;
    }

    /** Copies the GIF behind the uri into the app's share directory and returns its path. */
    public static String saveGif(Context context, String uri) throws FileNotFoundException {
        String path = shareFile(context, uri, ".gif");
        // The source is opened before any file exists, so a missing source throws
        // FileNotFoundException with nothing to delete.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // Closed here on success and in the catch after a copy error; out is closed by the
            // finally block in both cases.
            in.close();
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            throw notSaved(path, e);
        }
        return path;
    }
}
