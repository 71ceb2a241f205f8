/*
 * Rewrites paths and URIs by replacing each occurrence of the legacy host substring with the
 * current one. Empty input gives "" for the String form and null for both Uri forms.
 */
package io.rong.imkit.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 当前文件路径转换Utils
 */
public class FilePathConvertUtils {
    public static String convertToNewPath(String path) {
        if (TextUtils.isEmpty(path)) {
            // Returns "" rather than null, so callers of this overload never receive null.
            return "";
        }
        return path.replace("files.legacy.example", "files.current.example");
    }

    public static Uri convertToNewUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return  Uri.parse(path.replace("files.legacy.example", "files.current.example"));
    }

    public static Uri convertToNewUri(Uri path) {
        if (path == null) {
            // A null Uri, or one whose string form is empty, yields null instead of an empty Uri.
            return null;
        }
        String pathString= path.toString();
        if (TextUtils.isEmpty(pathString)){
            return null;
        }
        return  Uri.parse(pathString.replace("files.legacy.example", "files.current.example"));
    }
}
