/*
 * Loads images into an AppCompatImageView through the Rong image loader, with a placeholder and a
 * shape that can come from XML attributes. A shape of 1 makes the image a circle. Otherwise a
 * positive corner radius gives rounded corners, and failing both the image is shown plain. With
 * the mask attribute set, onDraw paints the drawable into an off-screen bitmap held by a weak
 * reference. invalidate and window detach recycle that bitmap, so the next draw rebuilds it.
 */
package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivinia.shougangtong.kit.R;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.LoadedFrom;
import io.rong.imageloader.core.display.CircleBitmapDisplayer;
import io.rong.imageloader.core.display.SimpleBitmapDisplayer;
import io.rong.imageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.lang.ref.WeakReference;

public class FavAsyncImageView extends AppCompatImageView {
    private static final String TAG = "FavAsyncImageView";

    /**
     * Used as the loading, empty-URI and failure image unless a positive resId passed to the
     * options builder overrides it.
     */
    private Drawable defaultDrawable;
    /**
     * Checked before cornerRadius, so a circle wins even when a radius is also set.
     */
    private boolean circle;
    private int cornerRadius = 0;
    private boolean mask;

    /**
     * Weak so the GC may reclaim it between draws; onDraw rebuilds it whenever it is cleared or
     * recycled.
     */
    private WeakReference<Bitmap> cachedBitmap;

    /**
     * Reads no attributes, so there is no default drawable, the displayer is the plain one and
     * onDraw always defers to super.
     */
    public FavAsyncImageView(Context context) {
        super(context);
    }

    private DisplayImageOptions createDisplayImageOptions(int resId, boolean memory) {
        return createDisplayImageOptions(resId, memory,null);
    }

    /**
     * A drawable with no positive intrinsic size is drawn at 1 pixel, because createBitmap throws
     * for a width or height of 0 or less. A non-opaque drawable gets ARGB_8888 so its transparency is kept; an
     * opaque one gets RGB_565 at half the memory.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap so the drawable fills it exactly.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Every invalidate drops the cached mask bitmap, so the next onDraw repaints it from the
     * current drawable rather than reusing a stale frame.
     */
    @Override
    public void invalidate() {
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            cachedBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            cachedBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the mask attribute drawing is left entirely to AppCompatImageView.
        if (mask) {
            // Draw the drawable through an off-screen bitmap that is kept weakly between draws
            Bitmap maskBitmap = null;
            if (cachedBitmap != null) {
                maskBitmap = cachedBitmap.get();
            }
            Drawable drawable = getDrawable();
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                int w = getWidth(),h = getHeight();
                // Before layout the size is 0 and createBitmap would throw, so nothing is drawn
                // for this frame.
                if (w <= 0 || h <= 0) {
                    return;
                }
                try {
                    maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    RLog.e(TAG, "onDraw OutOfMemoryError");
                    System.gc();
                }
                if (maskBitmap != null) {
                    Canvas mCanvas = new Canvas(maskBitmap);
                    // The bitmap is cached only when a drawable was painted; with no drawable an
                    // empty transparent bitmap is drawn and rebuilt on the next draw.
                    if (drawable != null) {
                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(mCanvas);
                        cachedBitmap = new WeakReference<>(maskBitmap);
                    }
                    canvas.drawBitmap(maskBitmap, 0, 0, null);
                }
            } else {
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Uses the default drawable as placeholder and caches in memory; a null path leaves the
     * current image unchanged.
     */
    public void setResource(Uri path) {
        DisplayImageOptions options = createDisplayImageOptions(0, true);
        if (path != null) {
            File cacheFile = new File(path.getPath());
            ImageViewAware lImageAware = new ImageViewAware(this);

            ImageLoader.getInstance().displayImage(path.toString(), lImageAware, options, null, null);
        }
    }

    /**
     * A resId of 0 or less keeps defaultDrawable; an unknown resId is ignored and also falls back
     * to it.
     */
    private DisplayImageOptions createDisplayImageOptions(int resId, boolean memory, Object extra) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        Drawable def = defaultDrawable;
        if (resId > 0) {
            try {
                def = getContext().getResources().getDrawable(resId);
            } catch (Resources.NotFoundException e) {
            }
        }

        if (def != null) {
            builder.showImageOnLoading(def);
            builder.showImageForEmptyUri(def);
            builder.showImageOnFail(def);
        }

        if (extra != null) {
            builder.extraForDownloader(extra);
        }

        // The displayer chosen here also shapes the placeholder shown by the attribute
        // constructor.
        if (circle) {
            builder.displayer(new CircleBitmapDisplayer());
        } else if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer2(cornerRadius));
        } else {
            builder.displayer(new SimpleBitmapDisplayer());
        }

        // resetViewBeforeLoading(false) keeps the current image up until the new one arrives, and
        // RGB_565 decoding has no alpha channel; disk caching is always on.
        return builder.resetViewBeforeLoading(false).cacheInMemory(memory).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public FavAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout previews skip attribute parsing and the placeholder bitmap.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavAsyncImageView);
        int defId = a.getResourceId(R.styleable.FavAsyncImageView_FavDefDrawable, 0);
        // FavShape value 1 selects the circle; any other value leaves circle false.
        circle = a.getInt(R.styleable.FavAsyncImageView_FavShape, 0) == 1;
        // The dimension is truncated to whole pixels, so 2.7px becomes 2.
        cornerRadius = (int) a.getDimension(R.styleable.FavAsyncImageView_FavCornerRadius, 0);
        mask = a.getBoolean(R.styleable.FavAsyncImageView_FavMask, false);

        if (defId != 0) {
            defaultDrawable = getResources().getDrawable(defId);
        }
        a.recycle();

        // Shows the placeholder at once through the configured displayer, so it gets the same
        // circle or rounded shape as loaded images. The options use defId, so their empty-URI
        // image is that same default drawable. It is converted to a bitmap because the displayer
        // takes one.
        if (defaultDrawable != null) {
            DisplayImageOptions options = createDisplayImageOptions(defId, false);

            Bitmap bitmap = drawableToBitmap(options.getImageForEmptyUri(null));
            ImageViewAware lImageAware = new ImageViewAware(this);
            options.getDisplayer().display(bitmap, lImageAware, LoadedFrom.DISC_CACHE);
        }
    }

    /**
     * Returns only when both are missing. A null uri with a positive resId still goes to the
     * loader, which shows the resId drawable as the empty-URI image.
     */
    public void setResource(String uri, int resId) {
        if (uri == null && resId <= 0) {
            return;
        }

        DisplayImageOptions options = createDisplayImageOptions(resId, true);

        ImageLoader.getInstance().displayImage(uri, this, options);
    }

}
