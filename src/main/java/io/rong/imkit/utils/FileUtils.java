package io.rong.imkit.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File helpers for the eDoc uploads.
 */
public class FileUtils {

    /**
     * The MIME type for a file name's extension; "application/octet-stream" when it is unknown.
     */
    public static String getMimeTypeByFileType(String fileName) {
        String mime = null;
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime == null ? "application/octet-stream" : mime;
    }
}
