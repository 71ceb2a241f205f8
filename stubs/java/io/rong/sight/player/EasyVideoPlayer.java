// Stand-in for the IM SDK's short video player view: a VideoView that plays the source on a tap, reports its
// states to the callback, and an image button that asks for the conversation's video list.
package io.rong.sight.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

public class EasyVideoPlayer extends FrameLayout {
    public interface OnInfoCallBack {
        void onInfo();
    }

    private final VideoView videoView;
    private final ImageView imageViewSightList;
    private EasyVideoCallback callback;
    private OnInfoCallBack infoCallBack;
    private Uri source;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imageViewSightList = new ImageView(context);
        imageViewSightList.setImageResource(android.R.drawable.ic_menu_gallery);
        addView(imageViewSightList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        imageViewSightList.setOnClickListener(v -> {
            if (callback != null) callback.onSightListRequest();
        });
        videoView.setOnPreparedListener(mp -> {
            if (callback != null) callback.onPrepared(this);
            mp.setOnInfoListener((p, what, extra) -> {
                if (infoCallBack != null) infoCallBack.onInfo();
                return false;
            });
            mp.setOnBufferingUpdateListener((p, percent) -> {
                if (callback != null) callback.onBuffering(percent);
            });
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("video error " + what + "/" + extra));
            return true;
        });
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) pause();
            else start();
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setOnInfoListener(OnInfoCallBack callBack) {
        this.infoCallBack = callBack;
    }

    public void setSource(Uri source) {
        this.source = source;
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public Uri getSource() {
        return source;
    }

    public View getImageViewSightList() {
        return imageViewSightList;
    }

    public void start() {
        videoView.start();
        if (infoCallBack != null) infoCallBack.onInfo();
        if (callback != null) callback.onStarted(this);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        videoView.pause();
        if (callback != null) callback.onPaused(this);
    }

    public void stop() {
        videoView.stopPlayback();
    }

    public void release() {
        videoView.stopPlayback();
        if (callback != null) callback.onClose();
    }
}
