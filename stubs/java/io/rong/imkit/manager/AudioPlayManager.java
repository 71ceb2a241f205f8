// Stand-in for the IM UI kit's AudioPlayManager: plays one voice message at a time with MediaPlayer.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    private MediaPlayer player;
    private Uri playingUri;
    private IAudioPlayListener listener;

    public static AudioPlayManager getInstance() { return INSTANCE; }

    public void setPlayListener(IAudioPlayListener listener) { this.listener = listener; }

    /**
     * This stub does not request audio focus or switch to the earpiece by proximity sensor as the
     * kit does; it only plays the uri through a new MediaPlayer.
     */
    public void startPlay(Context context, final Uri uri, IAudioPlayListener listener) {
        stopPlay();
        this.listener = listener;
        playingUri = uri;
        try {
            player = new MediaPlayer();
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    IAudioPlayListener l = AudioPlayManager.this.listener;
                    release();
                    if (l != null) l.onComplete(uri);
                }
            });
            player.prepare();
            player.start();
            if (listener != null) listener.onStart(uri);
        } catch (Exception e) {
            release();
            if (listener != null) listener.onStop(uri);
        }
    }

    public void stopPlay() {
        if (player == null) return;
        Uri uri = playingUri;
        IAudioPlayListener l = listener;
        try { player.stop(); } catch (Exception ignored) { }
        release();
        if (l != null) l.onStop(uri);
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        playingUri = null;
    }

    public boolean isPlaying() { return player != null && player.isPlaying(); }

    public Uri getPlayingUri() { return playingUri == null ? Uri.EMPTY : playingUri; }

    public boolean isInNormalMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am == null || am.getMode() == AudioManager.MODE_NORMAL;
    }

    public boolean isInVOIPMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }
}
