// Stand-in for the IM UI kit's RongUtils: screen metrics, MD5 and the picture save folder.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

public class RongUtils {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String md5(Object value) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(value).hashCode());
        }
    }

    public static String getImageSavePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
