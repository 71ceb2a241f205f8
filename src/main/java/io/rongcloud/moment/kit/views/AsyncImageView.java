/*
 * Displays remote images in an ImageView through the shared ImageLoader singleton, with optional
 * rounded corners. Each load method builds display options with buildDisplayOptions, then uses the
 * view's tag to remember the last requested URL. A repeated request for the same URL starts no new
 * load, while a different URL replaces the tag and triggers a display. The corner radius comes
 * from the styled attribute or from setRadius and is read only when options are built, so a change
 * applies from the next load.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.display.RoundedBitmapDisplayer;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.FeedRowWithText;

public class AsyncImageView extends ImageView {
    /**
     * Corner radius in pixels; 0 leaves corners unclipped because no rounded displayer is
     * installed.
     */
    private int radius;

    private static final int DEFAULT_SIZE = 40;

    /**
     * Target decode size, 40x40 until loadUrlWithSize replaces it; only loadUrlWithSize passes it
     * to the loader.
     */
    private ImageSize imageSize;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RcmAsyncImageView);
        // getDimension returns pixels as a float and the cast truncates, e.g. 4.5 px becomes a
        // radius of 4.
        radius = (int) mTypedArray.getDimension(R.styleable.RcmAsyncImageView_radius, 0);
        mTypedArray.recycle();
        imageSize = new ImageSize(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /**
     * set corner radius of the image.
     *
     * @param radius 0 means no clip
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * load image from url.
     */
    public void loadUrl(String url) {
        DisplayImageOptions options = buildDisplayOptions(0);
        // The tag holds the URL last requested for this view; a null tag means nothing has been
        // requested yet.
        if (getTag() == null) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
        } else if (!((String) getTag()).equals(url)) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
        }
    }

    public void loadUrlWithSize(String url, int width, int height) {
        DisplayImageOptions options = buildDisplayOptions(0);
        // The size is stored before the tag check, so it changes even when the URL matches and no
        // load starts.
        imageSize = new ImageSize(width, height);
        if (getTag() == null) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options, imageSize, null, null);
        } else if (!((String) getTag()).equals(url)) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options, imageSize, null, null);
        }
    }

    /**
     * load image of a feed item with the given placeholder.
     *
     * @param feedRowNews data
     * @param position placeholder drawable resource, 0 for the default image
     */
    public void loadItemImage(FeedRowWithText feedRowNews, int position) {
        DisplayImageOptions options = buildDisplayOptions(position);
        // The feed row's text is used as the image URL.
        String url = feedRowNews.getText();
        if (getTag() == null) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
        } else if (!((String) getTag()).equals(url)) {
            setTag(url);
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
        }
    }

    /**
     * 自定义style：占位图、缓存、bitmap配置、图片缩放、圆角半径。详情参照 {@link DisplayImageOptions}
     *
     * @param position placeholder drawable resource, 0 for the default image
     * @return options of Image
     */
    private DisplayImageOptions buildDisplayOptions(int position) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A rounded displayer is added only when a radius is set.
        if (radius != 0) {
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }
        // A position of 0 selects the default image as both the loading and the failure
        // placeholder; any other value is used directly as a drawable resource id. RGB_565 stores
        // no alpha and uses half the memory of ARGB_8888, and power-of-2 sampling downscales while
        // decoding.
        builder.showImageOnLoading(position == 0 ? R.drawable.rcm_default_image : position)
                .showImageOnFail(position == 0 ? R.drawable.rcm_default_image : position).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true).build();
        return builder.build();
    }

}
