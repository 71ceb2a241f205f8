/*
 * Shows a user's portrait full screen in a zoomable PhotoView and closes when the picture is
 * tapped. onCreate reads the portrait URI from the intent and calls displayPortraitView, which
 * first looks for the image in ImageLoader's disk cache. A cached file is decoded through
 * AlbumBitmapCacheHelper. Otherwise ImageLoader loads the URI with the options from
 * createDisplayImageOptions and falls back to a default portrait if loading fails.
 */
package cn.rongcloud.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseNoActionbarActivity;
import cn.rongcloud.common.Const;

import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.plugin.image.AlbumBitmapCacheHelper;
import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.io.File;

public class UserBigPortraitActivity extends BaseNoActionbarActivity {
    private static final String TAG = "UserBigPortraitActivity";

    private PhotoView portraitView;
    private String portraitUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout is styled by it.
        this.setTheme(R.style.RceGuideTheme);
        this.setContentView(R.layout.rce_activity_user_big_portrait);
        this.portraitUri = this.getIntent().getStringExtra(Const.PORTRAIT);
        this.portraitView = (PhotoView)this.findViewById(R.id.userPortrait);
        this.displayPortraitView();
        this.portraitView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            public void onPhotoTap(View view, float x, float y) {
                UserBigPortraitActivity.this.finish();
            }

            public void onOutsidePhotoTap() {
            }
        });
    }

    /**
     * The placeholder drawable is decoded from the URI's path and reused for the empty-URI,
     * failure and loading states. Memory caching is off and disk caching on, so a loaded image is
     * kept under its URI in the disk cache that displayPortraitView checks first. RGB_565 stores
     * two bytes per pixel instead of four. The Handler binds to the looper of the calling thread,
     * the main thread here because onCreate calls this.
     */
    private DisplayImageOptions createDisplayImageOptions(Uri uri) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        Drawable loadingDrawable = Drawable.createFromPath(uri.getPath());
        return builder.resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(loadingDrawable).showImageOnFail(loadingDrawable).showImageOnLoading(loadingDrawable).handler(new Handler()).build();
    }

    private void displayPortraitView() {
        File cacheFile = ImageLoader.getInstance().getDiskCache().get(this.portraitUri);
        // A missing cache entry and a cache file that no longer exists both lead to a fresh load
        // through ImageLoader.
        if (cacheFile == null || !cacheFile.exists()) {
            ImageViewAware imageViewAware = new ImageViewAware(this.portraitView);
            ImageLoader.getInstance().displayImage(this.portraitUri, imageViewAware, this.createDisplayImageOptions(Uri.parse(this.portraitUri)), new ImageLoadingListener() {
                public void onLoadingStarted(String s, View view) {
                }

                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogHelper.logVerbose(UserBigPortraitActivity.TAG, "onLoadingFailed");
                    // On failure the showImageOnFail placeholder is replaced by the bundled
                    // default portrait.
                    UserBigPortraitActivity.this.portraitView.setImageResource(R.drawable.rce_default_portrait);
                }

                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                public void onLoadingCancelled(String s, View view) {
                }
            });
        } else {
            // The helper is initialised and the path is added to its show list before getBitmap is
            // asked for that path.
            AlbumBitmapCacheHelper.init(this);
            AlbumBitmapCacheHelper.getInstance().addPathToShowlist(cacheFile.getAbsolutePath());
            Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(cacheFile.getAbsolutePath(), 0, 0, new AlbumBitmapCacheHelper.ILoadImageCallback() {
                public void onLoadImageCallBack(Bitmap bitmap, String path, Object... object) {
                    if (null == bitmap) {
                        LogHelper.logVerbose(UserBigPortraitActivity.TAG, "bitmap is null.");
                    } else {
                        UserBigPortraitActivity.this.portraitView.setImageBitmap(bitmap);
                    }
                }
            });
            // getBitmap can return a bitmap directly, and the callback above also sets the image,
            // so a bitmap delivered either way reaches the view; a null result leaves the view
            // unchanged and the callback only logs it.
            if (null != bitmap) {
                this.portraitView.setImageBitmap(bitmap);
            }
        }

    }
}
