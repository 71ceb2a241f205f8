package com.mivinia.shougangtong.kit.ui.favorites.handler;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Contents stored as they are (text, file, links): nothing to do either way. The media handlers
 * extend it and use its file helpers.
 */
public class DefaultFavoriteHandler implements FavoriteHandler {
    private final Context context;

    public DefaultFavoriteHandler(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void beforeEncode(Message message) {
    }

    @Override
    public void afterDecode(Message message, MessageContent content) {
    }

    /**
     * True for a file uri (or a bare path) whose file exists on this device. Other schemes count as
     * present, since they are read through their own provider.
     */
    protected static boolean isPresent(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return true;
    }

    /**
     * The bytes behind a file or content uri as base64 without line breaks, or null when they
     * cannot be read.
     */
    protected String readBase64(Uri uri) {
        if (!isPresent(uri)) {
            return null;
        }
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes base64 data to the favourites cache directory under the given name and returns its
     * file uri, or null when there is nothing to write or the write fails.
     */
    protected Uri writeCache(String name, String base64) {
        if (base64 == null || base64.isEmpty() || name == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File dir = new File(context.getCacheDir(), "favorites");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A file name for the message's cached data: its uid, or the sent time when it has none.
     */
    protected static String cacheName(Message message, String suffix) {
        String id = message.getUId() != null ? message.getUId() : String.valueOf(message.getSentTime());
        return id.replaceAll("[^A-Za-z0-9_-]", "_") + suffix;
    }
}
