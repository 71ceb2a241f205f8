// Stand-in for the IM UI kit's VoiceMessageItemProvider: the voice bubble shows the length in seconds; a click
// plays the recording (AudioPlayManager) or stops it when it is the one playing.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = VoiceMessage.class, showReadState = true)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        int dp = (int) context.getResources().getDisplayMetrics().density;
        TextView length = new TextView(context);
        length.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
        return length;
    }

    /**
     * Only the duration text is set in this stub, unlike the kit's voice bubble, which also shows
     * a voice icon.
     */
    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        ((TextView) v).setText(content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) { return getContentSummary(io.rong.imkit.RongContext.getInstance(), data); }

    @Override
    public Spannable getContentSummary(Context context, VoiceMessage data) { return new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_content_voice)); }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        if (content.getUri() == null) return;
        if (AudioPlayManager.getInstance().isPlaying() && content.getUri().equals(AudioPlayManager.getInstance().getPlayingUri())) {
            AudioPlayManager.getInstance().stopPlay();
        } else {
            AudioPlayManager.getInstance().startPlay(view.getContext(), content.getUri(), null);
        }
    }
}
