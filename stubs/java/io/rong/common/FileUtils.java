// Stand-in for the IM SDK's file helpers (cache dirs, byte/bitmap/file copies, uri checks).
package io.rong.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** A dir under the app's external cache (or internal cache when there is none), created if missing. */
    public static String getCachePath(Context context, String dir) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File f = new File(base, dir);
        if (!f.exists()) f.mkdirs();
        return f.getAbsolutePath();
    }

    public static String getMediaDownloadDir(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) base = new File(context.getFilesDir(), "download");
        base.mkdirs();
        return base.getAbsolutePath();
    }

    /** The path of the record that keeps a download's progress state for the given key. */
    public static String getTempFilePath(Context context, String key) {
        return getCachePath(context, "download_temp") + File.separator + key + ".tmp";
    }

    public static File byte2File(byte[] data, String path, String fileName) {
        if (data == null || path == null || fileName == null) return null;
        if (path.startsWith("file://")) path = path.substring(7);
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            RLog.e(TAG, "byte2File", e);
            return null;
        }
    }

    public static byte[] file2byte(File file) {
        if (file == null || !file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            RLog.e(TAG, "file2byte", e);
            return null;
        }
    }

    public static File copyFile(File src, String path, String name) {
        if (src == null || !src.exists()) return null;
        byte[] data = file2byte(src);
        return data == null ? null : byte2File(data, path, name);
    }

    public static File convertBitmap2File(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return byte2File(out.toByteArray(), dir, name);
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    public static void removeFile(String path) {
        if (path == null) return;
        File f = new File(path);
        if (f.exists()) f.delete();
    }

    public static String getStringFromFile(String path) {
        if (path == null) return null;
        byte[] data = file2byte(new File(path));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static boolean uriStartWithFile(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean uriStartWithContent(Uri uri) {
        return uri != null && "content".equals(uri.getScheme());
    }

    public static FileInfo getFileInfoByUri(Context context, Uri uri) {
        if (uri == null) return null;
        FileInfo info = new FileInfo();
        if (uriStartWithContent(uri)) {
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c == null || !c.moveToFirst()) return null;
                int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME), s = c.getColumnIndex(OpenableColumns.SIZE);
                if (n >= 0) info.setName(c.getString(n));
                if (s >= 0) info.setSize(c.getLong(s));
            }
            info.setType(context.getContentResolver().getType(uri));
        } else {
            File f = new File(uri.getPath());
            if (!f.exists()) return null;
            info.setName(f.getName());
            info.setSize(f.length());
        }
        if (info.getType() == null && info.getName() != null) {
            int dot = info.getName().lastIndexOf('.');
            String ext = dot < 0 ? "" : info.getName().substring(dot + 1).toLowerCase();
            info.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        }
        return info;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
