/*
 * Pages through a list of image paths in a ViewPager, one zoomable image per page, with a progress
 * ring while loading, a retry icon on failure and a long-press dialog to save or forward the
 * image. instantiateItem builds a PreviewHolder per page and calls loadPageImage, whose loader
 * callbacks switch the page between loading, failed and shown states. Tags link the views: the
 * root view holds the page index, the photo and mask views hold the path and the retry view holds
 * its holder, so the shared onClick and onLongClick can find what they act on. Save and forward
 * both go through fetchImageFile, which hands a local File to a FileCallback.
 */
package io.rongcloud.moment.kit.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.subscaleview.SubsamplingScaleImageView;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.views.CircleProgressView;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.file.ImageUtils;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks;

import java.io.File;
import java.util.List;

public class PicturePreviewAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = PicturePreviewAdapter.class.getSimpleName();
    private Context context;
    private List<String> imagePaths;
    private ImageClickListener listener;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild its pages on notifyDataSetChanged,
        // so a changed path list is loaded again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new holder per page; nothing is reused across pages.
        PreviewHolder holder = new PreviewHolder();
        initPageView(container, holder, position);
        container.addView(holder.rootView);
        return holder.rootView;
    }

    public PicturePreviewAdapter(Context context, List<String> images, ImageClickListener imageClickedListener) {
        this.context = context;
        this.imagePaths = images;
        this.listener = imageClickedListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // Retry: reload the page whose index is stored on the root view.
        if (v.getId() == R.id.refresh_loading) {
            PreviewHolder holder = (PreviewHolder) v.getTag();
            loadPageImage(holder, (int) holder.rootView.getTag());
        } else if (v.getId() == R.id.view_mask) {
            //Mask click to handle same as photoview
            if (listener != null) listener.onImageClicked((String) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // The root view carries an Integer index, mapped here to its path, while the photo view
        // carries the path itself; returning false leaves the long click unconsumed.
        showSaveDialog(tag instanceof Integer ? imagePaths.get((Integer) tag) : (String) tag);
        return false;
    }

    static String getLogTag() {
        return TAG;
    }

    private void initPageView(final ViewGroup container, PreviewHolder holder, int position) {
        holder.rootView = LayoutInflater.from(context).inflate(R.layout.rcm_moment_picture_preview_pager_item, container, false);
        holder.rootView.setOnLongClickListener(this);
        // The Integer tag is what onLongClick maps back to a path.
        holder.rootView.setTag(position);
        holder.refreshView = holder.rootView.findViewById(R.id.refresh_loading);
        holder.descriptionView = holder.rootView.findViewById(R.id.description);
        holder.progressView = holder.rootView.findViewById(R.id.rc_progress);
        holder.maskView = holder.rootView.findViewById(R.id.view_mask);
        holder.photoView = holder.rootView.findViewById(R.id.rc_photoView);
        holder.photoView.setOnLongClickListener(this);
        // Taps on the image report the path that loadPageImage tags onto the photo view.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onImageClicked((String) holder.photoView.getTag());
            }
        });
        holder.refreshView.setOnClickListener(this);
        holder.maskView.setOnClickListener(this);
        // The mask covers the page while loading; tagging it with the path makes taps there report
        // the same path as taps on the image.
        holder.maskView.setTag(imagePaths.get(position));
        holder.refreshView.setTag(holder);
        loadPageImage(holder, position);
    }

    private void loadPageImage(final PreviewHolder holder, final int position) {
        // A null entry becomes an empty string so Uri.parse gets a non-null value.
        final String imagePath = (imagePaths.get(position) == null ? "" : imagePaths.get(position));
        Uri imageUri = Uri.parse(imagePath);
        String path = imageUri.getPath();
        // The loading placeholder is decoded from the path part of the URI, so for a readable
        // local image file the picture itself shows during the load.
        Drawable defaultImage = Drawable.createFromPath(path);
        DisplayImageOptions options = null;
        // considerExifParams applies the rotation stored in the photo's EXIF data.
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE)
                //设置不进行resize,不进行放大，保证清晰度。
                .considerExifParams(true).build();
        // Tagged before the load starts, so taps during loading already report the path.
        holder.photoView.setTag(imagePaths.get(position));
        // No target view is given; the callbacks below drive the page's views and hand the bitmap
        // to photoView.
        ImageLoader.getInstance().loadImage(imagePaths.get(position), null, options, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                holder.refreshView.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                holder.refreshView.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(uri)) {
                    // The loader's disk copy is looked up so photoView also gets a file URI for
                    // the image; if it isn't on disk the URI stays null and only the bitmap is
                    // set.
                    File file = ImageLoader.getInstance().getDiskCache().get(uri);
                    Uri imageUri = null;
                    if (file != null) {
                        imageUri = Uri.fromFile(file);
                    }
                    holder.photoView.setBitmapAndFileUri(bitmap, imageUri);
                } else {
                    RLog.e(getLogTag(), "Exception: image load complete but uri is null");
                }
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason cause) {
                RLog.e(getLogTag(), "onLoadingFailed failReason: " + cause.getCause());
                // Show the retry icon; its click reloads the page through onClick.
                holder.refreshView.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.refreshView.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
                // The mask stays up until onLoadingComplete hides it; the failure and cancel paths
                // leave it visible.
                holder.maskView.setVisibility(View.VISIBLE);
                holder.progressView.setTop(100);
                // Progress sits at 1 until the first update sets the real values.
                holder.progressView.setProgress(1);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String arg0, View arg1, int current, int total) {
                // The ring scales to the reported counts, e.g. current 300 of total 1200 fills a
                // quarter of it.
                holder.progressView.setMax(total);
                holder.progressView.setProgress(current);
            }
        });
    }

    private void showSaveDialog(final String path) {
        // Permissions are requested only when the context is an Activity; if the check returns
        // false no dialog opens and the user has to long-press again.
        if (context instanceof Activity) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionCheckUtil.requestPermissions((Activity) context, permissions)) {
                return;
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        // The dialog's default content is replaced after show(), so its two text views are looked
        // up on the window.
        window.setContentView(R.layout.rcm_moment_dialog_select_pictures);
        TextView forwardView = window.findViewById(R.id.tv_taking_pictures);
        TextView saveView = window.findViewById(R.id.tv_selecting_albums);
        // The first text view acts as Forward and the second as Save.
        forwardView.setText(context.getResources().getString(R.string.rc_moment_view_pager_forward));
        saveView.setText(context.getResources().getString(R.string.rc_moment_view_pager_save));
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A toast reports success when a file came back and exists, and failure otherwise.
                fetchImageFile(path, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        if (file != null && file.exists()) {
                            DeviceUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_save_picture_at));
                        } else {
                            DeviceUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_view_pager_save_media_failure));
                        }
                    }
                });
            }
        });
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fetchImageFile(path, new FileCallback() {
                    @Override
                    public void onFileReady(final File file) {
                        if (file != null && file.exists()) {
                            try {
                                // The existing file goes as a file URI, along with the forward
                                // view, to the event listener; any exception from it is logged
                                // instead of propagated.
                                MomentManager.getInstance().getEventListener().onClickItem(forwardView, Uri.fromFile(file));
                            } catch (Exception e) {
                                Log.e(PicturePreviewAdapter.class.getSimpleName(), e.toString());
                            }
                        } else {
                            DeviceUtils.showToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_view_pager_save_media_failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sources are tried in this order: the ImageLoader disk cache, then an http(s) path fetched
     * into ImageUtils's cache dir under a generated name, then a content or file URI resolved to
     * a real path. Anything else reports null. Each branch calls the callback exactly once.
     */
    private void fetchImageFile(String path, @NonNull final FileCallback callback) {
        RLog.d(TAG, "origin image-path: " + path);
        // Looked up with the same path string that the loader used as its key.
        File file = ImageLoader.getInstance().getDiskCache().get(path);
        if (file != null && file.exists()) {
            RLog.d(TAG, "ImageLoader cache-path: " + file.getAbsolutePath());
            // A cached copy is also scanned and copied to the public media directory via
            // KitStorageUtils before the callback gets the cache file.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            KitStorageUtils.saveMediaToPublicDir(context, file, "image");
            callback.onFileReady(file);
            return;
        }
        // Name under which the http branch expects the fetched file in ImageUtils's cache dir.
        final String cacheName = ImageUtils.generateImageName(path);
        if (ImageUtils.isHttpUrl(path)) {
            MomentsManager.getInstance().uploadMedia(path, cacheName, null, new NetCallbacks.ResultCallback2<Boolean>(){
                @Override
                public void onSuccess(Boolean ignored) {
                    File file = new File(ImageUtils.getImageCacheDir() + File.separator + cacheName);
                    RLog.d(getLogTag(), "Download cache-path: " + file.getAbsolutePath());
                    callback.onFileReady(file);
                }

                @Override
                public void onError(MomentErrorCode e) {
                    callback.onFileReady(null);
                }
            }, null);
        } else if (ImageUtils.isContentOrFileUri(path)) {
            String realPath = ImageUtils.getPathFromUri(Uri.parse(path), context.getApplicationContext().getContentResolver());
            // The resolved path is wrapped as is; both callers check exists() before using the
            // file.
            callback.onFileReady(new File(realPath));
        } else {
            callback.onFileReady(null);
        }
    }

    public interface ImageClickListener {
        void onImageClicked(String imagePath);
    }

    /**
     * Views of one page, filled by initPageView; the retry view's tag points back to this holder.
     */
    public static class PreviewHolder {
        View rootView;
        CircleProgressView progressView;
        ImageView refreshView;
        TextView descriptionView;
        SubsamplingScaleImageView photoView;
        View maskView;
    }

    /**
     * Receives the local image file, or null when none could be obtained.
     */
    public interface FileCallback {
        void onFileReady(File file);
    }
}
