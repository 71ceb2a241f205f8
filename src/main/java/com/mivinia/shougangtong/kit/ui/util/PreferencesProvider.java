/*
 * Lets other processes read and write one SharedPreferences file through the content-provider
 * calls. Each call opens the file by the name the subclass gives. query turns every stored value
 * into text, insert simply runs update, and all writes go through an editor with apply.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Content provider that shares one SharedPreferences file between processes. The file is named by
 * {@link #getPreferencesName()}. A uri's last path segment, when given, names one key; query returns
 * rows of (key, value), insert/update write the given values, delete removes the named key or all.
 */
public abstract class PreferencesProvider extends ContentProvider {
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public abstract String getPreferencesName();

    /**
     * Looked up on each call, so getPreferencesName must return the same name every time for all
     * operations to reach one file.
     */
    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_KEY, COLUMN_VALUE});
        // A uri with no path segments gives null here, and then every stored entry is returned.
        String key = uri.getLastPathSegment();
        Map<String, ?> all = getPreferences().getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (key == null || key.equals(entry.getKey())) {
                Object value = entry.getValue();
                // Values come back as text, so a stored boolean reads "true" and an int 5 reads
                // "5".
                cursor.addRow(new Object[]{entry.getKey(), value == null ? null : String.valueOf(value)});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row count from update is dropped, and the same uri is handed back.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (key == null) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        // apply changes the in-memory preferences at once and writes the file in the background.
        editor.apply();
        // Reports 1 whether or not the key existed.
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            return 0;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            // A null value removes that key instead of storing null.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Types with no matching put method, such as Double or Short, are stored in their
                // string form.
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
        // Counts every key written or removed.
        return values.size();
    }
}
