// Stand-in for the IM SDK's full-screen short video player: plays the "Message" extra's SightMessage (its local
// file, else its url) and closes when done.
package io.rong.sight.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

public class SightPlayerActivity extends Activity implements EasyVideoCallback {
    private EasyVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new EasyVideoPlayer(this);
        player.setCallback(this);
        setContentView(player);
        Message message = getIntent().getParcelableExtra("Message");
        SightMessage sight = message != null && message.getContent() instanceof SightMessage ? (SightMessage) message.getContent() : null;
        Uri source = sight == null ? null : sight.getLocalPath() != null ? sight.getLocalPath() : sight.getMediaUrl();
        if (source == null) {
            finish();
            return;
        }
        player.setSource(source);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) player.pause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        player.start();
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        finish();
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        finish();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onSightListRequest() {
    }
}
