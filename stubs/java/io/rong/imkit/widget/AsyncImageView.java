// Stand-in for the IM UI kit's AsyncImageView: an ImageView that loads a portrait or picture from a URI
// (file, content, http) off the main thread, or draws a letter portrait from a name.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {
    private static final int[] COLORS = {0xFF4A90E2, 0xFF50B7A4, 0xFFF5A623, 0xFFE86A6A, 0xFF8E7CC3, 0xFF6AB04C};
    private int cornerRadius;
    private String loading;

    public AsyncImageView(Context context) { super(context); }
    public AsyncImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setCornerRadius(int radius) { this.cornerRadius = radius; }

    public void setAvatar(Uri uri) { setAvatar(uri == null ? null : uri.toString(), 0); }
    public void setAvatar(String url) { setAvatar(url, 0); }
    public void setAvatar(String url, int defaultResId) { load(url, defaultResId, null); }

    /** A portrait drawn from the name's first letter, coloured by the id. */
    public void setAvatar(String id, String name, int defaultResId) {
        if (TextUtils.isEmpty(name)) { setDefault(defaultResId); return; }
        setImageBitmap(letterPortrait(id, name));
    }

    public void setAvatar(String url, String name, String id, int defaultResId) {
        if (TextUtils.isEmpty(url)) setAvatar(id, name, defaultResId);
        else load(url, defaultResId, TextUtils.isEmpty(name) ? null : letterPortrait(id, name));
    }

    public void setResource(Uri uri) { setAvatar(uri); }
    public void setResource(String url, int defaultResId) { setAvatar(url, defaultResId); }
    public void setBitmap(Bitmap bitmap) { setImageBitmap(bitmap); }

    private void setDefault(int resId) { if (resId != 0) setImageResource(resId); else setImageDrawable(null); }

    private Bitmap letterPortrait(String id, String name) {
        int size = 96;
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(COLORS[Math.abs((id == null ? name : id).hashCode()) % COLORS.length]);
        if (cornerRadius > 0) c.drawRoundRect(0, 0, size, size, cornerRadius, cornerRadius, p);
        else c.drawRect(0, 0, size, size, p);
        p.setColor(0xFFFFFFFF);
        p.setTextSize(size / 2f);
        p.setTextAlign(Paint.Align.CENTER);
        String letter = name.trim().isEmpty() ? "?" : name.trim().substring(name.trim().length() > 2 ? name.trim().length() - 2 : 0);
        c.drawText(letter, size / 2f, size / 2f - (p.descent() + p.ascent()) / 2, p);
        return bmp;
    }

    private void load(final String url, final int defaultResId, Bitmap placeholder) {
        loading = url;
        if (placeholder != null) setImageBitmap(placeholder); else setDefault(defaultResId);
        if (TextUtils.isEmpty(url)) return;
        final Uri uri = Uri.parse(url);
        final Context ctx = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bitmap bmp = null;
                try {
                    String scheme = uri.getScheme();
                    InputStream in;
                    if (scheme == null || "file".equals(scheme)) {
                        bmp = BitmapFactory.decodeFile(scheme == null ? url : uri.getPath());
                        in = null;
                    } else if (scheme.startsWith("http")) {
                        in = new URL(url).openStream();
                    } else {
                        in = ctx.getContentResolver().openInputStream(uri);
                    }
                    if (in != null) { try { bmp = BitmapFactory.decodeStream(in); } finally { in.close(); } }
                } catch (Exception ignored) {
                }
                final Bitmap result = bmp;
                if (result != null) main.post(new Runnable() {
                    public void run() { if (url.equals(loading)) setImageBitmap(result); }
                });
            }
        }).start();
    }
}
