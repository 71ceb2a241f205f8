// Stand-in for the IM UI kit's FileTypeUtils: file sizes as text, the icon for a file type, and the
// intent that opens a file.
package io.rong.imkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileTypeUtils {
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024d) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / (1024d * 1024)) + "MB";
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    private static String ext(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The drawable rc_file_icon_<kind> of the app for the file's extension. */
    public static int fileTypeImageId(Context context, String fileName) {
        String e = ext(fileName);
        String kind;
        if (e.matches("jpe?g|png|gif|bmp|webp")) kind = "picture";
        else if (e.matches("mp3|wav|amr|aac|m4a")) kind = "audio";
        else if (e.matches("mp4|avi|mov|rmvb|3gp|mkv")) kind = "video";
        else if (e.matches("docx?")) kind = "word";
        else if (e.matches("xlsx?")) kind = "excel";
        else if (e.matches("pptx?")) kind = "ppt";
        else if (e.equals("pdf")) kind = "pdf";
        else if (e.matches("txt|log")) kind = "file";
        else if (e.matches("zip|rar|7z")) kind = "zip";
        else kind = "else";
        int id = context.getResources().getIdentifier("rc_file_icon_" + kind, "drawable", context.getPackageName());
        if (id == 0) id = context.getResources().getIdentifier("rc_file_icon_else", "drawable", context.getPackageName());
        return id != 0 ? id : android.R.drawable.ic_menu_save;
    }

    public static Intent getOpenFileIntent(String fileName, String filePath) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext(fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // shared with the viewer through the app's FileProvider (authority: package + rc_authorities_fileprovider)
        Context app = io.rong.imkit.RongIM.getInstance().getApplicationContext();
        Uri uri = app == null ? Uri.fromFile(new File(filePath)) : androidx.core.content.FileProvider.getUriForFile(app,
                app.getPackageName() + app.getString(io.rong.imkit.R.string.rc_authorities_fileprovider), new File(filePath));
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        return intent;
    }
}
