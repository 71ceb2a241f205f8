/*
 * Plays a saved voice message and shows its duration, using the shared AudioPlayManager singleton.
 * bindDetail writes the duration, keeps the icon view in a field and registers a PlayListener.
 * openItem toggles playback: a tap on the clip already playing stops it, and a tap on another clip
 * stops the old one and starts this one. onBind stops playback when the playing clip is this
 * message's. PlayListener callbacks mark the message listened, switch the icon between an
 * animation and a static image, and may post a continuous-play event when playback ends.
 * bindDetail must run before any callback, because setPlayingIcon reads the icon field it sets.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.IAudioPlayListener;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

/**
 * 语音消息详情
 */
public class VoiceMessageRenderer extends BaseDetailBinder {
    /**
     * Holds the icon from the most recent bindDetail call; every playback callback updates this
     * one view.
     */
    private ImageView voiceIcon;
    /**
     * Kept only to read resources for the duration text in bindDetail.
     */
    private Context context;
    public VoiceMessageRenderer(Context context) {
        this.context=context;
    }

    @Override
    public void bindData(View view, Object data) {
        bindDetail(view, (UIFavoritesInfo) data);
    }

    @Override
    public View newView(Context context, ViewGroup root) {
        return LayoutInflater.from(context).inflate(R.layout.rc_favorites_detail_voice_message, null);
    }

    @Override
    public void openItem(View v, UIFavoritesInfo data) {
        VoiceMessage voiceMessage = (VoiceMessage) data.getMessage().getContent();
        // Content that is null just returns, so nothing plays and no listener is installed.
        if (voiceMessage == null) {
            return;
        }

        if (AudioPlayManager.getInstance().isPlaying()) {
            // The same URI means a second tap on the playing clip, which only stops it. A
            // different URI stops the current clip and falls through to play this one.
            if (AudioPlayManager.getInstance().getPlayingUri().equals(voiceMessage.getUri())) {
                AudioPlayManager.getInstance().stopPlay();
                return;
            } else {
                AudioPlayManager.getInstance().stopPlay();
            }
        }

        // Playback is refused with a toast only when audio is out of normal mode and a VoIP call
        // holds it.
        if (!AudioPlayManager.getInstance().isInNormalMode(v.getContext())
                && AudioPlayManager.getInstance().isInVOIPMode(v.getContext())) {
            Toast.makeText(v.getContext(), v.getContext().getString(io.rong.imkit.R.string.rc_voip_occupying), Toast.LENGTH_SHORT).show();
            return;
        }
        AudioPlayManager.getInstance().startPlay(v.getContext(), voiceMessage.getUri(), new PlayListener(v.getContext(), data, false));
    }

    @Override
    public void bindDetail(View view, final UIFavoritesInfo info) {
        TextView durationView = view.findViewById(R.id.favorites_item_voice_duration);

        VoiceMessage msg = (VoiceMessage)info.getMessage().getContent();
        // The duration string resource is formatted with the message's duration as its single
        // argument.
        durationView.setText(String.format(context.getResources().getString(R.string.rce_favorites_voice_time),msg.getDuration()));
        voiceIcon = view.findViewById(R.id.favorites_item_voice_icon);
        // This replaces any listener the manager held, so callbacks for the current playback now
        // update this item.
        AudioPlayManager.getInstance().setPlayListener(new PlayListener(view.getContext(), info, false));


    }
    private void setPlayingIcon(Context context, boolean playing){

        // A new animation drawable is loaded on each call. When playing, it is shown and started;
        // otherwise the static voice icon replaces it.
        AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.rce_an_voice_favorites);
        if(playing){
            voiceIcon.setImageDrawable(drawable);
            if (drawable != null) {
                drawable.start();
            }
        } else{
            voiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.rce_ic_favorites_voice));
            if (drawable != null) {
                drawable.stop();
            }
        }
    }

    @Override
    public void onBind(UIFavoritesInfo data) {
        // Rebinding stops playback only when this message's audio is the one playing; other clips
        // continue.
        if (AudioPlayManager.getInstance().isPlaying()) {
            VoiceMessage voiceMessage = (VoiceMessage)data.getMessage().getContent();
            if (AudioPlayManager.getInstance().getPlayingUri().equals(voiceMessage.getUri())) {
                AudioPlayManager.getInstance().stopPlay();
            }
        }
    }

    @Override
    public void bindView(View v, UIFavoritesInfo data) {

    }

    private class PlayListener implements IAudioPlayListener {
        private Context context;
        private UIFavoritesInfo info;
        private boolean keepPlaying;

        public PlayListener(Context context, UIFavoritesInfo info, boolean keepPlaying) {
            this.context = context;
            this.info = info;
            this.keepPlaying = keepPlaying;
        }

        @Override
        public void onStart(Uri uri) {
            // Setting editable to true here marks this item as playing, and onComplete reads that
            // flag.
            info.selected = false;
            info.setEditable(true);
            info.getMessage().getReceivedStatus().setListened();
            // The listened status is saved through the IM client with no callback, and the
            // listened event is posted afterwards.
            RongIMClient.getInstance().setMessageReceivedStatus(info.getMessage().getMessageId(), info.getMessage().getReceivedStatus(), null);
            setPlayingIcon(context, true);
            EventBus.getDefault().post(new Event.AudioListenedEvent(info.getMessage()));
        }

        @Override
        public void onStop(Uri uri) {
            // The reset is skipped if the message content is no longer a voice message.
            if (info.getMessage().getContent() instanceof VoiceMessage) {
                info.setEditable(false);
                setPlayingIcon(context, false);
            }
        }

        @Override
        public void onComplete(Uri uri) {
        // continuously keeps the value given by obtain unless the branch below sets it.
        Event.PlayAudioEvent event = Event.PlayAudioEvent.obtain();
        event.messageId = info.getMessage().getMessageId();
        // Only received messages that are marked as playing can read the continuous-play setting.
        // For example, a sent voice message never posts the event.
        if (info.isEditable() && info.getMessage().getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            try {
                event.continuously = context.getResources().getBoolean(io.rong.imkit.R.bool.rc_play_audio_continuous);
            } catch (Resources.NotFoundException e) {
                // If the boolean resource is missing, the error is logged and continuously keeps
                // its earlier value.
                Log.e(VoiceMessageRenderer.class.getSimpleName(), e.toString());
            }
        }

        if (event.continuously) {
            EventBus.getDefault().post(event);
        }
        // The playing flag and icon reset whether or not the event was posted.
        info.setEditable(false);
        setPlayingIcon(context, false);
    }}

}
