/*
 * Builds a square group avatar from member portraits on one background thread, writes it as a PNG
 * in the cache directory, and posts the result or the failure to the main thread. Member portraits
 * are loaded from file or http(s) URIs, and when one cannot be loaded the letter portrait from
 * PortraitGenerator is used instead. The static helpers find, check and delete the cached file by
 * group id. The static context set through generate(Context) picks the cache directory, with
 * MultiDexApp's context used when none was set.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;

import com.mivinia.common.application.MultiDexApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.UserInfo;

/**
 * Group avatars: up to nine member portraits in a grid on a light background, saved as
 * avatar/&lt;id&gt;.png in the app's cache; members without a loadable portrait get their letter
 * portrait (PortraitGenerator). Results and errors arrive on the main thread.
 */
public class AvatarGenerator {
    /**
     * At most nine portraits are drawn, in a grid of at most three columns.
     */
    private static final int MAX_MEMBERS = 9;
    /**
     * Gap in pixels between cells and along the outer edges of the grid.
     */
    private static final int GAP = 4;
    private static Context context;
    private static final AvatarGenerator INSTANCE = new AvatarGenerator();
    /**
     * A single worker thread, so avatar jobs run one after another in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One of these is called on success (overriding any one is enough), onError on failure.
     */
    public abstract static class AvatarCallback {
        /**
         * Each callback method calls the next, and the chain ends at onAvatarReady. Overriding one
         * link without calling super stops the calls that would follow it.
         */
        public void onAvatarGenerated(Bitmap bitmap, File file) {
            onSuccess(bitmap, file);
        }

        public void onSuccess(Bitmap bitmap, File file) {
            onPortraitCreated(bitmap, file);
        }

        public void onPortraitCreated(Bitmap bitmap, File file) {
            onAvatarReady(bitmap, file);
        }

        public void onAvatarReady(Bitmap bitmap, File file) {
        }

        public void onError() {
        }
    }

    public static AvatarGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the context whose cache holds the avatars.
     */
    public static void generate(Context ctx) {
        // A null context leaves the earlier one in place.
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    private static Context context() {
        return context != null ? context : MultiDexApp.getContext();
    }

    private static File avatarFile(String id) {
        // The directory is created when missing, so any lookup by id, even a read, may create it.
        File dir = new File(context().getCacheDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, id + ".png");
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * A web URL, or a local file that exists.
     */
    public static boolean isUrlAvailable(String url) {
        if (isBlank(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // For a file URI only its existence is checked, and for web schemes the URL is not
        // contacted.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public static boolean isInvalidPortraitUrl(String url) {
        return !isUrlAvailable(url);
    }

    public static void clearAvatarCache(String id) {
        avatarFile(id).delete();
    }

    public static void prepareGroupPortrait(String id) {
        avatarFile(id).getParentFile().mkdirs();
    }

    /**
     * The generated avatar of the group, or null when none was generated.
     */
    public static Uri getLocalGroupPortrait(String id) {
        File file = avatarFile(id);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * The generated avatar, else the letter portrait of the id.
     */
    public static Uri getDefaultAvatarUri(String id) {
        Uri uri = getLocalGroupPortrait(id);
        if (uri == null) {
            // The id is passed as both the name and the id of the letter portrait.
            String portrait = PortraitGenerator.getPortraitUri(id, id);
            uri = portrait == null ? null : Uri.parse(portrait);
        }
        return uri;
    }

    public static int dipToPx(Context ctx, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
    }

    public static int toPixelSize(Context ctx, int dip) {
        return dipToPx(ctx, dip);
    }

    public static int getSize(Context ctx, int dip) {
        return dipToPx(ctx, dip);
    }

    /**
     * Runs on the executor. Any exception, including no usable portraits or a failed write, ends
     * in onError on the main thread. An earlier file for the same id is overwritten.
     */
    public void generateAvatar(final String id, final int size, final AvatarCallback callback, final List<UserInfo> users) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = compose(size, users);
                    final File file = avatarFile(id);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAvatarGenerated(bitmap, file);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    public void createPortrait(String id, int size, AvatarCallback callback, List<UserInfo> users) {
        generateAvatar(id, size, callback, users);
    }

    public void generate(String id, int size, AvatarCallback callback, List<UserInfo> users) {
        generateAvatar(id, size, callback, users);
    }

    private static Bitmap compose(int size, List<UserInfo> users) {
        List<Bitmap> portraits = new ArrayList<>();
        if (users != null) {
            for (UserInfo user : users) {
                // Users after the ninth added portrait are not loaded. A user whose portrait and
                // letter portrait both fail is skipped, so a later user takes the slot.
                if (portraits.size() == MAX_MEMBERS) break;
                Bitmap b = load(user.getPortraitUri());
                if (b == null) b = PortraitGenerator.getPortraitBitmap(user.getName(), user.getUserId());
                if (b != null) portraits.add(b);
            }
        }
        if (portraits.isEmpty()) {
            throw new IllegalStateException("no portraits");
        }
        int n = portraits.size();
        // One portrait fills a single column, two to four use two columns, and five to nine use
        // three; for example n = 5 gives 3 columns and 2 rows.
        int columns = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        // Leaves a GAP on both outer edges and between columns; for example size 100 with 3
        // columns gives (100 - 16) / 3 = 28.
        int cell = (size - GAP * (columns + 1)) / columns;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.rgb(0xDD, 0xDE, 0xE0));
        // Centres the rows vertically; for example size 100, 2 rows and cell 28 give (100 - 56 -
        // 4) / 2 = 20.
        int top = (size - rows * cell - (rows - 1) * GAP) / 2;
        // the first row takes the remainder and is centred; the others are full
        int firstRow = n - (rows - 1) * columns;
        for (int i = 0; i < n; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int col = i < firstRow ? i : (i - firstRow) % columns;
            int inRow = i < firstRow ? firstRow : columns;
            // Each row is centred on its own count; for example size 100, cell 28 and a two-cell
            // row give (100 - 56 - 4) / 2 = 20, so the cells start at x = 20 and x = 52.
            int left = (size - inRow * cell - (inRow - 1) * GAP) / 2 + col * (cell + GAP);
            int y = top + row * (cell + GAP);
            canvas.drawBitmap(portraits.get(i), null, new Rect(left, y, left + cell, y + cell), null);
        }
        return result;
    }

    private static Bitmap load(Uri uri) {
        // Returns null for an empty URI, an unknown scheme or any loading error, which makes
        // compose fall back to the letter portrait.
        if (uri == null || TextUtils.isEmpty(uri.toString())) return null;
        try {
            if ("file".equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // The download runs on the single executor thread, so a slow server delays every
                // later avatar job.
                InputStream in = new URL(uri.toString()).openStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                in.close();
                return b;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
