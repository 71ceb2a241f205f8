// Stand-in for the IM UI kit's KitStorageUtils: the media save folder and copying a file into the public folders.
package io.rong.imkit.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class KitStorageUtils {
    public static String getImageSavePath(Context context) {
        return RongUtils.getImageSavePath(context);
    }

    /** Copies the file into the public Pictures (type "image") or Movies folder; true when copied. */
    public static boolean saveMediaToPublicDir(Context context, File file, String type) {
        if (file == null || !file.exists()) return false;
        File dir = Environment.getExternalStoragePublicDirectory("image".equals(type) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        if (dir == null) return false;
        dir.mkdirs();
        File dest = new File(dir, file.getName());
        if (dest.getAbsolutePath().equals(file.getAbsolutePath())) return true;
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
