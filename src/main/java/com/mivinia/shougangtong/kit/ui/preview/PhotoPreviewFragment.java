/*
 * Shows one image message as a page inside the image viewer pager. newInstance stores the message
 * and pager position as arguments, onCreate reads them back, and onCreateView inflates the page,
 * tags the clickable views with the position and starts loadImage3. loadImage3 picks the thumbnail
 * or the full image, and displayImage hands it to the shared ImageLoader, whose callbacks switch
 * between the progress circle, the retry button with its description, and the finished picture.
 * Taps on the retry button reload, taps on the surrounding container close the activity, and taps
 * or long presses on the photo go to the PhotoEventListener.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import cn.rongcloud.util.Utils;

/**
 *图片查看器中，图片查看页面
 */
public class PhotoPreviewFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ImageViewPagerAdapter";
    /**
     * View references set in onCreateView; the loader callbacks in displayImage write to them when
     * loading reports back.
     */
    RelativeLayout pictureContainer;
    SubsamplingScaleImageView photoView;
    ImageView refreshView;
    TextView descriptionView;
    private int position;
    CircleProgressView progressView;
    private Message message;//消息体
    private PhotoEventListener listener;

    public Message getMessage() {
        return message;
    }

    public static PhotoPreviewFragment newInstance(int position, Message message) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("message", message);
        arguments.putInt("position", position);
        PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();
        photoPreviewFragment.setArguments(arguments);
        return photoPreviewFragment;
    }


    @Override
    public void onClick(View v) {
        // Every view with this listener was tagged with the page position in onCreateView, which
        // this cast relies on.
        int position = (Integer) v.getTag();
        if (v.getId() == R.id.refresh_loading) {
            retryLoad(position);
        } else if (v.getId() == R.id.picture_container) {//响应点击事件finish当前页面
            if (v.getContext() != null) {
                if (v.getContext() instanceof Activity) {
                    Activity activity = (Activity) v.getContext();
                    activity.finish();
                }
            }
        } else if (v.getId() == R.id.rc_photoView) {
            if (listener != null) {
                listener.onPhotoClick(v);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be built through
        // newInstance.
        message = arguments.getParcelable("message");
        position = arguments.getInt("position");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_photo_viewpager_fragment_item, container, false);
        refreshView = (ImageView) view.findViewById(R.id.refresh_loading);
        descriptionView = (TextView) view.findViewById(R.id.description);
        progressView = (CircleProgressView) view.findViewById(R.id.rc_progress);
        pictureContainer = (RelativeLayout) view.findViewById(R.id.picture_container);
        photoView = (SubsamplingScaleImageView) view.findViewById(R.id.rc_photoView);


        refreshView.setOnClickListener(this);
        pictureContainer.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoView.setOnLongClickListener(this);


        // The position tag lets onClick and onLongClick tell which page a shared listener was
        // invoked for.
        photoView.setTag(position);
        refreshView.setTag(position);
        pictureContainer.setTag(position);

        loadImage3(position, false);//在图片查看器中加载图片
        return view;
    }


    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            int currentItem = (int) v.getTag();
            listener.onPhotoLongClick(v, currentItem);
        }
        // Returning false reports the long press as unhandled to the framework.
        return false;
    }

    public void loadImage3(final int positon, boolean refresh) {
        // Without a message nothing loads, and the views keep the state their layout gives them.
        if (message == null) {
            return;
        }
        message.getContent();
        ImageMessage imageContent = (ImageMessage)message.getContent();
        Uri imageUri = null;
        Uri largeImageUri = null;
        Uri thumUri = imageContent.getThumUri();
        // A local copy is preferred; the remote URI is used only when no local URI exists.
        if (imageContent.getLocalUri() == null) {//本地图片未加载
            largeImageUri = imageContent.getRemoteUri();//远程图片加载
        } else {
            largeImageUri = imageContent.getLocalUri();//本地图片加载
        }

        // The thumbnail is shown when Utils.isShowImageThumb says so and this is not a refresh, or
        // when there is no large image URI; otherwise the local or remote full image loads.
        if ((Utils.isShowImageThumb(message) && !refresh) || largeImageUri == null) {
            imageUri = thumUri;
        } else {
            imageUri = largeImageUri;
        }
        displayImage(positon, thumUri, imageUri, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Max is set before progress because setProgress clamps to the current max;
                // current and total come straight from the loader.
                progressView.setMax(total);
                progressView.setProgress(current);
            }
        });
    }

    private void displayImage(final int position, final Uri thuUri, final Uri imageUri, ImageLoadingProgressListener progressListener) {

        // Caches in memory and on disk, keeps the original size, decodes to RGB_565 at two bytes
        // per pixel, and applies EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // No target view is passed, so the result only reaches the page through the callbacks
        // below.
        ImageLoader.getInstance().loadImage(imageUri.toString(), null, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        refreshView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View arg1, Bitmap bitmap) {
                        // The disk cache file, when present, gives the photo view a file URI
                        // alongside the bitmap; uri stays null otherwise.
                        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                        Uri uri = null;
                        if (file != null) {
                            uri = Uri.fromFile(file);
                        }
                        refreshView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        photoView.setBitmapAndFileUri(bitmap, uri);
                    }


                    @Override
                    public void onLoadingFailed(String imageUri, View arg1, FailReason failReason) {
                        LogHelper.logVerbose(TAG, "onLoadingFailed() failReason.getType() = " + failReason.getType());
                        // A failure shows the retry button and its description; clicking the
                        // button runs retryLoad.
                        refreshView.setVisibility(View.VISIBLE);
                        descriptionView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        // The thumbnail is decoded from its file path and shown in the photo view
                        // while the requested image loads.
                        Bitmap bitmap = BitmapFactory.decodeFile(thuUri.getPath());
                        photoView.setBitmapFitX(bitmap);//显示缩略图


                        progressView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.GONE);
                    }
                }, progressListener);
    }


    /**
     * Repeats the normal load with refresh false, so the thumbnail or full image choice is the
     * same as on first display.
     */
    private void retryLoad(int position) {
        loadImage3(position, false);
    }


    /**
     * Callbacks the host registers through setEventListener; the click and long-click handlers
     * both check for null, so a listener is optional.
     */
    public interface PhotoEventListener {


        void onPhotoClick(View view);

        void onPhotoLongClick(View view, int positon);

        void onDismiss();
    }

    public void setEventListener(PhotoEventListener photoEventListener) {
        listener = photoEventListener;
    }
}
