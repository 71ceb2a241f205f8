/*
 * Sizes an ImageView to the proportions of the image it shows, then displays that image through
 * the shared ImageLoader. The public path, displayImageAlmostFully, first loads the bitmap with
 * the options from getDisplayImageOptions and works out its height-to-width ratio. It then
 * registers a one-shot global-layout listener, so the view's width is set only once the view has a
 * real height. The private displayImage path instead derives both height and width from the view's
 * current width. Heights pass through setHeight, which caps them at the view's max height, and
 * widths pass through setWidth, which clamps them between the view's minimum and max width.
 */
package io.rong.imkit.reference;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.listener.SimpleImageLoadingListener;

public class ReferenceImageDisplayHelper {
    private static final String TAG = "REF_IMG_HELPER";
    /**
     * Built on the first call to getDisplayImageOptions and returned as-is on every later call.
     */
    private static DisplayImageOptions displayImageOptions;

    /**
     * The resize is deferred to the next layout pass because getWidth returns 0 until the view has
     * been laid out.
     */
    private static void displayImage(String imageUri, final @NonNull ImageView imageView, final float aspectRatio) {
        imageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that later layout passes, including
                        // the one that setLayoutParams triggers, do not run the resize again.
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resetViewHeight(imageView, aspectRatio);
                        // Both calls read getWidth before the new layout params take effect, so
                        // width and height come from the same original width: at width 300 and
                        // ratio 0.5, both requests are 150 before clamping.
                        resetViewWidth(imageView, aspectRatio);
                    }
                });
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Display starts at once, and the listener above fires independently at the next layout.
        ImageLoader.getInstance().displayImage(imageUri, imageView);
    }

    public static void displayImageAlmostFully(@NonNull Uri uri, final @NonNull ImageView imageView) {
        String imageUri = uri.toString();
        ImageLoader.getInstance()
                .loadImage(imageUri, getDisplayImageOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        RLog.d(TAG, "imageUri:" + imageUri);
                        // A failed or empty load leaves the view untouched, since there is nothing
                        // to size from.
                        if (loadedImage == null) {
                            return;
                        }
                        final int imageHeight = loadedImage.getHeight();
                        final int imageWidth = loadedImage.getWidth();
                        // This guard stops the ratio below from dividing by zero.
                        if (imageWidth == 0) {
                            return;
                        }
                        // The ratio is height over width, so a 600-wide, 400-tall image gives
                        // 0.667; it is only logged on this path, and the listener below rescales
                        // by view height instead.
                        final float aspectRatio = (float) imageHeight / imageWidth;
                        RLog.d(TAG, "imageWidth:" + imageWidth + ", imageHeight:" + imageHeight + ", aspectRatio:"
                                + aspectRatio);
                        imageView.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        // Scales the image so its height matches the view's
                                        // height: a 400-tall, 800-wide image in a 200-tall view
                                        // gives a factor of 2.0 and a width of 400. A view height
                                        // of 0 makes the factor infinite and the width round to 0.
                                        final float widthHeightFactor = (float) imageHeight / imageView.getHeight();
                                        final int changedImageWidth = Math.round(imageWidth / widthHeightFactor);
                                        final int maxWidth = imageView.getMaxWidth();
                                        final int minWidth = imageView.getMinimumWidth();
                                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                        // Same clamp as setWidth: with max 300 and min 100, a
                                        // width of 400 becomes 300 and a width of 50 becomes 100.
                                        layoutParams.width = changedImageWidth <= maxWidth ? Math.max(changedImageWidth, minWidth) : maxWidth;
                                        imageView.setLayoutParams(layoutParams);
                                    }
                                });
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // This display call uses ImageLoader's default options, not the ones built
                        // by getDisplayImageOptions.
                        ImageLoader.getInstance().displayImage(imageUri, imageView);
                    }
                });
    }

    /**
     * Views are not cleared before loading, results are cached in memory and on disk, and bitmaps
     * decode as RGB_565, which uses 2 bytes per pixel and has no alpha.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        if (displayImageOptions == null) {
            displayImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayImageOptions;
    }

    /**
     * At width 300 and ratio 0.5 this requests a height of 150, which setHeight may still cap.
     */
    private static void resetViewHeight(@NonNull ImageView imageView, float aspectRatio) {
        int width = imageView.getWidth();
        RLog.d(TAG, "width:" + width);
        setHeight(imageView, Math.round(width * aspectRatio));
    }

    /**
     * This multiplies the current width by the ratio as well, so at width 300 and ratio 0.5 it
     * requests a width of 150, which setWidth then clamps.
     */
    private static void resetViewWidth(@NonNull ImageView imageView, float aspectRatio) {
        int width = imageView.getWidth();
        RLog.d(TAG, "width:" + width);
        setWidth(imageView, Math.round(width * aspectRatio));
    }

    private static void resizeViewHeightWithWidth(@NonNull ImageView imageView, float aspectRatio) {
        int width = imageView.getWidth();
        RLog.d(TAG, "width:" + width);
        setHeight(imageView, Math.round(width * aspectRatio));
    }

    private static void setHeight(@NonNull ImageView imageView, int height) {
        int maxHeight = imageView.getMaxHeight();
        RLog.d(TAG, "height:" + height + ", maxHeight:" + maxHeight);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Only an upper cap applies here; when no max height has been set, getMaxHeight returns
        // Integer.MAX_VALUE and the value passes through unchanged.
        layoutParams.height = height > maxHeight ? maxHeight : height;
        imageView.setLayoutParams(layoutParams);
    }

    private static void setWidth(@NonNull ImageView imageView, int width) {
        int maxWidth = imageView.getMaxWidth();
        int minimumWidth = imageView.getMinimumWidth();
        RLog.d(TAG, "width:" + width + ", maxWidth:" + maxWidth);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Values above max become max, and everything else is raised to at least the minimum
        // width: with max 300 and min 100, 500 becomes 300 and 80 becomes 100.
        layoutParams.width = width <= maxWidth ? Math.max(width, minimumWidth) : maxWidth;
        imageView.setLayoutParams(layoutParams);
    }

}
