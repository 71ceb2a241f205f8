/*
 * Pages through a list of chat messages, showing each image message as a zoomable picture and each
 * short-video message as a thumbnail with a play button that downloads and plays the clip.
 * instantiateItem builds each page into one of four reused PictureHolder slots, picked by position
 * modulo four, and destroyItem releases that slot's player. Images come from the image loader's
 * disk cache when an entry exists; otherwise they go through the loader, with progress shown in
 * the holder's circle view, and an out-of-memory failure falls back to a tiled load from a file.
 * For received burn-after-reading messages, a successful load or play on the focused page stamps a
 * read time, buffers a destruction command and starts the countdown, whose ticks go to the
 * DestructListener. Taps and long presses go to the PictureActionListener, and image load states
 * go to the LoadStateListener.
 */
package com.mivinia.shougangtong.kit.ui.preview.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.preview.CircleProgressView;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.destruct.DestructManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.FilePathConvertUtils;
import io.rong.imkit.utils.ImageDownloadManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.sight.player.EasyVideoCallback;
import io.rong.sight.player.EasyVideoPlayer;
import io.rong.subscaleview.ImageSource;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import cn.rongcloud.util.Utils;

/**
 * 显示图片或视频的容器
 */
public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener, EasyVideoCallback, View.OnLongClickListener {
    private static final String TAG = "ImageViewPagerAdapter";

    /**
     * Number of holder slots. Positions with the same remainder share a slot, so positions 1 and 5
     * both use holders[1], and building one page replaces the other's views in that slot.
     */
    private static final int PREPARE_COUNT = 4;
    /**
     * Indexed directly by pager position in every callback below, so positions held in view tags
     * must stay valid for this list.
     */
    private ArrayList<Message> messages;
    /**
     * Starts at the opening position, and no method here changes it. Load and download callbacks
     * mark a burn message read only when their page position equals this value.
     */
    private int focusPosition;
    private PictureHolder[] holders = new PictureHolder[PREPARE_COUNT];
    /**
     * Page whose video starts downloading or playing as soon as its page is loaded. It is reset to
     * -1, which matches no position, after first use, so returning to that page does not autoplay
     * again.
     */
    private int pendingPlayPosition;
    private DestructListener destructListener;
    private LoadStateListener loadListener;
    private Context context;
    /**
     * The message that startDestructTimer and startDestruct act on, whichever page is being built.
     * It must be set before the first page is instantiated, because both methods dereference it.
     */
    private Message currentMessage;
    private ImagePagerAdapter.PictureActionListener actionListener;

    /**
     * Fills all four slots up front, so getHolder never returns null.
     */
    public ImagePagerAdapter(Context context, ArrayList<Message> messages, int playPosition) {
        this.context = context;
        this.messages = messages;
        pendingPlayPosition = playPosition;
        focusPosition = playPosition;
        for (int i = 0; i < PREPARE_COUNT; i++) {
            holders[i] = new ImagePagerAdapter.PictureHolder();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImagePagerAdapter.PictureHolder holder = getHolder(position);
        if (holder.itemView == object && holder.videoPlayer != null) {
            holder.videoPlayer.release();
            holder.videoPlayer = null;
        }
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImagePagerAdapter.PictureHolder holder = getHolder(position);
        initHolder(container, holder, position);
        container.addView(holder.itemView);
        startDestructTimer(holder);
        return holder.itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void onItemSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // initHolder tags each clickable view with its page position, which is how a shared click
        // handler finds the message.
        int position = (Integer) v.getTag();
        Message message = messages.get(position);
        if (v.getId() == R.id.refresh_loading) {
            retryLoad(position);
        } else if (v.getId() == R.id.play_sight_message) {
            ImagePagerAdapter.PictureHolder holder = getHolder(position);
            downloadVideo(position, holder, message);
        } else if (v.getId() == R.id.picture_container) {
            // Tapping the area around the picture closes the screen, but only when the view's
            // context is an Activity.
            if (v.getContext() != null && v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        } else if (v.getId() == R.id.rc_photoView) {
            if (actionListener != null) {
                actionListener.onPictureClick(v);
            }
        }
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        // The player carries its page position as a tag, so when playback ends the thumbnail and
        // play button come back for that page.
        int position = (int) player.getTag();
        showPlayState(position);
    }

    @Override
    public boolean onLongClick(View v) {
        if (actionListener != null) {
            int position = (int) v.getTag();
            actionListener.onPictureLongClick(v, position);
        }
        // Returns false, so the long press is reported as not consumed after the listener has been
        // told about it.
        return false;
    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    /**
     * Hides the player and shows the thumbnail container and play button again. The holder's
     * player must not have been nulled by destroyItem.
     */
    private void showPlayState(int position) {
        Message message = messages.get(position);
        ImagePagerAdapter.PictureHolder holder = getHolder(position);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.videoPlayer.setVisibility(View.GONE);
        holder.pictureContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    @Override
    public void onSightListRequest() {
    }

    /**
     * Images reload in their non-original form (isOriginal false), and videos restart their
     * download.
     */
    private void retryLoad(int position) {
        Message message = messages.get(position);
        MessageContent msgContent = message.getContent();
        ImagePagerAdapter.PictureHolder holder = getHolder(position);
        if (msgContent instanceof ImageMessage) {
            loadImage(holder, position, false);
        } else if (msgContent instanceof SightMessage) {
            downloadVideo(position, holder, message);
        }
    }

    /**
     * Maps a position to its slot; for example, position 6 gives 6 % 4 = 2, which is holders[2].
     */
    public ImagePagerAdapter.PictureHolder getHolder(int position) {
        return holders[position % PREPARE_COUNT];
    }

    /**
     * Only video pages have a player to pause; image pages are ignored.
     */
    public void pauseVideo(int position) {
        Message message = messages.get(position);
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof SightMessage) {
            ImagePagerAdapter.PictureHolder holder = getHolder(position);
            holder.videoPlayer.pause();
        }
    }

    public void resetVideo(int position) {
        Message message = messages.get(position);
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof SightMessage) {
            // Cancels any download still running before stopping playback. Non-video pages are
            // left as they are.
            RongIM.getInstance().cancelDownloadMediaMessage(message, null);
            ImagePagerAdapter.PictureHolder holder = getHolder(position);
            holder.videoPlayer.stop();
            // Restores the thumbnail and play button, so the page looks unplayed the next time it
            // is shown.
            showPlayState(position);
        }
    }

    public void setDestructListener(ImagePagerAdapter.DestructListener destructListener) {
        this.destructListener = destructListener;
    }

    public void setLoadListener(LoadStateListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public void setCurrentMessage(Message currentMessage) {
        this.currentMessage = currentMessage;
    }

    /**
     * Registers a countdown listener keyed by the message UId only for a received burn message. It
     * then calls startDestruct, which checks the same condition again.
     */
    private void startDestructTimer(ImagePagerAdapter.PictureHolder holder) {
        MessageContent content = currentMessage.getContent();
        boolean condition = content.isDestruct() && currentMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE);
        if (condition) {
            DestructManager.getInstance().addListener(currentMessage.getUId(),
                    new ImagePagerAdapter.DestructTimerListener(holder, currentMessage.getUId()), "ImageViewPagerAdapter");
        }
        startDestruct();
    }

    /**
     * Starts the countdown for currentMessage and posts a changeDestructionReadTimeEvent for it.
     * It is called from instantiateItem, initHolder, image load completion and markDestructRead,
     * so one page can reach DestructManager several times.
     */
    private void startDestruct() {
        MessageContent content = currentMessage.getContent();
        boolean condition = content.isDestruct() && currentMessage.getMessageDirection().equals(Message.MessageDirection.RECEIVE);
        if (condition) {
            DestructManager.getInstance().startDestruct(currentMessage);
            EventBus.getDefault().post(new Event.changeDestructionReadTimeEvent(currentMessage));
        }
    }

    /**
     * Reads from the shared slot, so the result is whichever page last used that slot.
     */
    public String getImageUri(int position) {
        ImagePagerAdapter.PictureHolder holder = getHolder(position);
        return holder.photoView.getUri().toString();
    }

    /**
     * Inflates a new page view on every call, replacing the views left in the slot. The video
     * player starts hidden behind the picture container until a clip is ready.
     */
    private void initHolder(ViewGroup container, ImagePagerAdapter.PictureHolder holder, int position) {
        holder.itemView = LayoutInflater.from(context).inflate(R.layout.rce_photo_viewpager_item, container, false);
        holder.retryButton = (ImageView) holder.itemView.findViewById(R.id.refresh_loading);
        holder.descriptionView = (TextView) holder.itemView.findViewById(R.id.description);
        holder.progressView = (CircleProgressView) holder.itemView.findViewById(R.id.rc_progress);
        holder.playButton = (ImageView) holder.itemView.findViewById(R.id.play_sight_message);
        holder.pictureContainer = (RelativeLayout) holder.itemView.findViewById(R.id.picture_container);
        holder.videoPlayer = (EasyVideoPlayer) holder.itemView.findViewById(R.id.playbackView);
        holder.videoPlayer.getImageViewSightList().setVisibility(View.GONE);
        holder.photoView = (SubsamplingScaleImageView) holder.itemView.findViewById(R.id.rc_photoView);
        holder.pictureContainer.setVisibility(View.VISIBLE);
        holder.videoPlayer.setVisibility(View.GONE);
        holder.retryButton.setOnClickListener(this);
        holder.pictureContainer.setOnClickListener(this);
        holder.videoPlayer.setCallback(this);
        holder.playButton.setOnClickListener(this);
        holder.photoView.setOnClickListener(this);
        holder.photoView.setOnLongClickListener(this);
        // Each clickable view and the player gets the page position as a tag, for onClick,
        // onLongClick and onCompletion.
        holder.photoView.setTag(position);
        holder.retryButton.setTag(position);
        holder.playButton.setTag(position);
        holder.videoPlayer.setTag(position);
        holder.pictureContainer.setTag(position);
        // The first load is never the original form. startDestruct then runs before the page is
        // even attached.
        loadImage(holder, position, false);
        startDestruct();
    }

    /**
     * For an image, the local URI wins and the remote URI is the fallback. The thumbnail replaces
     * it when thumbnails are to be shown and isOriginal is false, or when neither URI exists.
     */
    public void loadImage(final ImagePagerAdapter.PictureHolder holder, final int position, boolean isOriginal) {
        final Message message = messages.get(position);
        if (message == null) {
            return;
        }
        MessageContent msgContent = message.getContent();
        Uri thumbUri = null;
        Uri localUri = null;
        if (msgContent instanceof ImageMessage) {
            holder.playButton.setVisibility(View.GONE);
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            thumbUri = imageMessage.getThumUri();
            if (imageMessage.getLocalUri() == null) {
                localUri = imageMessage.getRemoteUri();
            } else {
                localUri = imageMessage.getLocalUri();
            }
            // && binds tighter than ||, so a missing URI falls back to the thumbnail even when
            // isOriginal is true.
            if (Utils.isShowImageThumb(message) && !isOriginal || localUri == null) {
                localUri = thumbUri;
            }
            localUri = FilePathConvertUtils.convertToNewUri(localUri);
            loadPicture(message, holder, position, thumbUri, localUri, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    holder.progressView.setMax(total);
                    holder.progressView.setProgress(current);
                }
            });
        } else if (msgContent instanceof SightMessage) {
            SightMessage sightMessage = (SightMessage) msgContent;
            thumbUri = sightMessage.getThumbUri();
            // For a video, the thumbnail is decoded from its file path. A failed decode leaves the
            // newly inflated photo view with no bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(thumbUri.getEncodedPath());
            if (bitmap != null) {
                holder.photoView.setBitmapFitX(bitmap);
            }
            // Zoom is turned off so the video thumbnail stays fitted while the play button sits
            // over it.
            holder.photoView.setZoomEnabled(false);
            holder.playButton.setVisibility(View.VISIBLE);
            // Only the page opened first starts its video without a tap.
            if (pendingPlayPosition == position) {
                downloadVideo(position, holder, message);
                pendingPlayPosition = -1;
            }
        }
    }

    /**
     * Needs storage read and write permission on an Activity context. If permission is not yet
     * granted, it returns and the user must tap play again. A clip already on disk is marked read
     * and played at once; otherwise progress is shown and the other controls are hidden during the
     * download.
     */
    public void downloadVideo(final int position, final ImagePagerAdapter.PictureHolder holder, Message message) {
        SightMessage sightMessage = (SightMessage) message.getContent();
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = PermissionCheckUtil.requestPermissions((Activity) context, permissions);
        if (!hasPermission) {
            return;
        }
        if (!Utils.isSightDownloaded(sightMessage)) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                @Override
                public void onSuccess(Message message) {
                    // The message is re-read from the list by position, and only the focused page
                    // marks it read.
                    if (position == focusPosition) {
                        markDestructRead(messages.get(position), position, holder);
                    }
                    holder.playButton.setVisibility(View.GONE);
                    holder.videoPlayer.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    SightMessage sightMessage = (SightMessage) message.getContent();
                    // Uses the message handed back by the download, whose content carries the
                    // local path that setupVideo plays.
                    setupVideo(holder, sightMessage);
                }

                @Override
                public void onProgress(Message message, int progress) {
                    holder.progressView.setProgress(progress);
                }

                @Override
                public void onCanceled(final Message message) {
                    // After a cancel, the play button comes back so the download can be started
                    // again.
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    // After a failure, the retry button and description are shown, and tapping
                    // retry leads back to downloadVideo through retryLoad.
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
            });
        } else {
            markDestructRead(message, position, holder);
            setupVideo(holder, sightMessage);
        }
    }

    private void loadPicture(final Message message, final ImagePagerAdapter.PictureHolder holder, final int position, final Uri thumbUri,
                             final Uri uri, ImageLoadingProgressListener progressListener) {
        // The disk cache is looked up by the URI string. A hit that exists on disk takes the short
        // path below with default display options and returns early.
        final File diskFile = ImageLoader.getInstance().getDiskCache().get(uri.toString());
        if (diskFile != null && diskFile.exists()) {
            ImageLoader.getInstance().loadImage(uri.toString(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    loadListener.onLoadFailed();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Uri imgFileContentUri = Uri.fromFile(diskFile);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.descriptionView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    String filePath = imgFileContentUri.getPath();
                    // A still image is shown from the cached file, both as a bitmap and as a tiled
                    // source. For a GIF, the thumbnail file is decoded and fitted instead.
                    if (!isGifFile(filePath)) {
                        holder.photoView.setBitmapAndFileUri(bitmap, imgFileContentUri);
                        holder.photoView.setImage(ImageSource.uri(imgFileContentUri));
                    } else {
                        Bitmap gifBitmap = BitmapFactory.decodeFile(thumbUri.getPath());
                        holder.photoView.setBitmapFitX(gifBitmap);
                    }
                    if (position == focusPosition) {
                        markDestructRead(message, position, holder);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            return;
        }
        // 此处加载的 uri 会根据缓存情况自动路由到网络、sd 卡上的文件、cache 缓存文件
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        ImageLoader.getInstance().loadImage(uri.toString(), null, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The thumbnail is shown as a placeholder while the full image loads.
                Bitmap gifBitmap = BitmapFactory.decodeFile(thumbUri.getPath());
                holder.photoView.setBitmapFitX(gifBitmap);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
                loadListener.onLoadStarted();
            }

            @Override
            public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
                LogHelper.logVerbose(TAG, "onLoadingFailed() failReason.getType() = " + failReason.getType() + "; imageUri:" + imageUri);
                loadListener.onLoadFailed();
                // On out-of-memory, the image is shown through tiled decoding from a file instead
                // of a full bitmap, but only when write permission is held. Without it, permission
                // is requested and the retry controls are shown.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    boolean hasPermission = PermissionCheckUtil.checkPermissions(context, permissions);
                    if (!hasPermission) {
                        PermissionCheckUtil.requestPermissions((ConversationPicturesPagerActivity) context, permissions);
                        holder.retryButton.setVisibility(View.VISIBLE);
                        holder.descriptionView.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        return;
                    }
                    // Sets a static flag on the pictures screen recording that this out-of-memory
                    // fallback was used.
                    ConversationPicturesPagerActivity.isOOM = true;
                    final long s = System.currentTimeMillis();
                    // A local file URI can be handed straight to the tiled view. Anything else is
                    // first downloaded to a path by ImageDownloadManager, and the time taken is
                    // logged from s.
                    if (imageUri.startsWith("file://")) {
                        holder.photoView.setImage(ImageSource.uri(imageUri));
                        holder.retryButton.setVisibility(View.GONE);
                        holder.descriptionView.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                    } else {
                        io.rong.imkit.utils.ImageDownloadManager.getInstance().downloadImage(imageUri, new io.rong.imkit.utils.ImageDownloadManager.DownloadStatusListener() {
                            @Override
                            public void downloadSuccess(String path, Bitmap bitmap) {
                                holder.photoView.setImage(ImageSource.uri(path));
                                holder.retryButton.setVisibility(View.GONE);
                                holder.descriptionView.setVisibility(View.GONE);
                                holder.progressView.setVisibility(View.GONE);
                                Log.e(io.rong.imkit.utils.ImageDownloadManager.class.getSimpleName(), "use time : " + (System.currentTimeMillis() - s));
                            }

                            @Override
                            public void downloadFailed(ImageDownloadManager.DownloadStatusError error) {
                                if (error != ImageDownloadManager.DownloadStatusError.DEVICE_DISABLE) {
                                    ImageDownloadManager.DownloadStatusError failed = ImageDownloadManager.DownloadStatusError.DOWNLOAD_FAILED;
                                }
                                holder.retryButton.setVisibility(View.VISIBLE);
                                holder.descriptionView.setVisibility(View.VISIBLE);
                                holder.progressView.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.descriptionView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // markDestructRead acts only while the read time is zero or less, and it sets the
                // read time itself. So the second call further down does nothing after this one
                // has succeeded.
                if (position == focusPosition) {
                    markDestructRead(message, position, holder);
                }
                // Looks up the file the loader just cached for this URI, so the tiled view can
                // read it.
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                Uri uri = null;
                if (file != null) {
                    uri = Uri.fromFile(file);
                }
                holder.retryButton.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                startDestruct();
                loadListener.onLoadSucceeded();
                // With no cached file the path is empty, and isGifFile returns false because the
                // File for an empty path does not exist.
                String filePath = uri != null ? uri.getPath() : "";
                // For a GIF, the thumbnail placeholder from onLoadingStarted stays in place.
                if (isGifFile(filePath)) {
                    return;
                }
                holder.photoView.setBitmapAndFileUri(loadedImage, uri);
                // The tiled source is set only when the cache had no entry before loading began.
                // When diskFile existed but its file was missing, only the bitmap is applied.
                if (diskFile == null) {
                    if (uri != null) {
                        holder.photoView.setImage(ImageSource.uri(uri));
                    }
                }
                if (position == focusPosition) {
                    markDestructRead(message, position, holder);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancel hides the error controls and reports the cancel to the load listener.
                holder.retryButton.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.GONE);
                loadListener.onLoadCancelled();
            }
        }, progressListener);
    }

    /**
     * 判断文件是否是 gif 图片
     *
     * @param pathName 文件绝对路径
     * @return 是 gif 文件为 true，不是 gif 文件或出错为 false
     */
    public static boolean isGifFile(String pathName) {
        File file = new File(pathName);
        if (!file.exists()) {
            return false;
        }
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[6];
            // A file shorter than six bytes, or a read that returns fewer bytes, counts as not a
            // GIF.
            if (is.read(buffer, 0, buffer.length) < buffer.length) {
                return false;
            }
            // The first three bytes must spell GIF, and the next three must be one of the two
            // standard GIF versions, 87a or 89a.
            String type = new String(buffer, 0, 3, "US-ASCII");
            String ver = new String(buffer, 3, 3, "US-ASCII");
            return "GIF".equals(type) && ("87a".equals(ver) || "89a".equals(ver));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将消息进行已读操作
     */
    private void markDestructRead(Message message, int position, ImagePagerAdapter.PictureHolder holder) {
        // Applies only to a received burn message that has no read time yet and a non-empty UId.
        // Sent messages and messages already stamped are left unchanged.
        MessageContent messageContent = message.getContent();
        if (messageContent.isDestruct() && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            if (message.getReadTime() <= 0 && !TextUtils.isEmpty(message.getUId())) {
                // The local clock is corrected by the client's delta time; for example, local
                // 1,000,000 ms with a delta of 500 gives 999,500.
                long readTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
                RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), readTime, null);
                // Setting the read time on the in-memory message makes later calls for this
                // message return without doing anything.
                message.setReadTime(readTime);
                DestructionCmdMessage destructionCmdMessage = new DestructionCmdMessage();
                destructionCmdMessage.addBurnMessageUId(message.getUId());
                // Buffers a destruction command addressed to the same conversation and naming this
                // message's UId.
                MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(message.getTargetId(), message.getConversationType(), destructionCmdMessage));
                // Posts an UpdateMessageEvent so other parts of the app can refresh this message,
                // then starts the countdown for currentMessage.
                EventBus.getDefault().post(new com.mivinia.shougangtong.lib.model.Event.UpdateMessageEvent(message));
                startDestruct();
            }
        }
    }

    private void setupVideo(ImagePagerAdapter.PictureHolder holder, SightMessage sightMessage) {
        holder.videoPlayer.setVisibility(View.VISIBLE);
        // The background is made transparent, and the thumbnail container stays visible until the
        // player fires its info callback.
        holder.videoPlayer.setBackgroundColor(0x00000000);
        holder.videoPlayer.setOnInfoListener(new EasyVideoPlayer.OnInfoCallBack() {
            @Override
            public void onInfo() {
                holder.pictureContainer.setVisibility(View.GONE);
            }
        });
        // Plays from the clip's local path, so the clip must already be downloaded when this is
        // called.
        holder.videoPlayer.setSource(sightMessage.getLocalPath());
    }

    public void setActionListener(ImagePagerAdapter.PictureActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the countdown for the received burn message, as milliseconds left on each tick and
     * a final stop, keyed by message id.
     */
    public interface DestructListener {
        void onStop(String messageId);

        void onTick(long millisUntilFinished, String messageId);
    }

    /**
     * Called directly from loadPicture's callbacks, so it must be set before any image page loads.
     */
    public interface LoadStateListener {
        void onLoadStarted();

        void onLoadSucceeded();

        void onLoadCancelled();

        void onLoadFailed();
    }


    /**
     * Optional; every call site checks it for null first.
     */
    public interface PictureActionListener {
        void onPictureClick(View v);

        void onPictureLongClick(View v, int position);

        void onClose();
    }

    /**
     * Views of the page currently built into one slot. initHolder overwrites every field, and
     * destroyItem nulls videoPlayer.
     */
    public class PictureHolder {

        View itemView;
        ImageView retryButton;
        TextView descriptionView;
        CircleProgressView progressView;
        SubsamplingScaleImageView photoView;
        ImageView playButton;
        EasyVideoPlayer videoPlayer;
        RelativeLayout pictureContainer;
    }

    /**
     * Forwards countdown events from DestructManager to destructListener, but only for the UId it
     * was created with. It holds the holder through a weak reference.
     */
    private class DestructTimerListener implements RongIMClient.DestructCountDownTimerListener {
        private WeakReference<ImagePagerAdapter.PictureHolder> holderRef;
        private String messageUId;

        DestructTimerListener(ImagePagerAdapter.PictureHolder holder, String uId) {
            holderRef = new WeakReference<>(holder);
            messageUId = uId;
        }

        @Override
        public void onTick(long l, String messageId) {
            // Events for other messages are dropped. destructListener must be set before a
            // countdown starts, because it is called directly.
            if (messageUId.equals(messageId)) {
                destructListener.onTick(l, messageId);
            }
        }

        @Override
        public void onStop(String messageId) {
            if (messageUId.equals(messageId)) {
                destructListener.onStop(messageId);
            }
        }
    }

}
