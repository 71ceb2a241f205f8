// Stand-in for the IM UI kit's SightMessageItemProvider: a short video bubble (thumbnail and duration);
// a click plays the video with the device's player.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.SightMessage;

@ProviderTag(messageContent = SightMessage.class, showProgress = false, showReadState = true)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        FrameLayout root = new FrameLayout(context);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        AsyncImageView thumb = new AsyncImageView(context);
        root.addView(thumb, new FrameLayout.LayoutParams(120 * dp, 160 * dp));
        TextView duration = new TextView(context);
        duration.setTextColor(0xFFFFFFFF);
        root.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT));
        root.setTag(new View[]{thumb, duration});
        return root;
    }

    @Override
    public void bindView(View v, int position, SightMessage content, UIMessage message) {
        View[] views = (View[]) v.getTag();
        Uri thumb = content.getThumbUri();
        ((AsyncImageView) views[0]).setResource(thumb);
        int s = content.getDuration();
        ((TextView) views[1]).setText(String.format(Locale.US, "%d:%02d", s / 60, s % 60));
    }

    @Override
    public Spannable getContentSummary(SightMessage data) { return getContentSummary(io.rong.imkit.RongContext.getInstance(), data); }

    @Override
    public Spannable getContentSummary(Context context, SightMessage data) { return new SpannableString(context.getString(io.rong.imkit.R.string.rc_message_content_sight)); }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
        // A click here hands the local file, or else the remote URL, to any app that plays video
        // and does nothing when no such app exists, unlike the kit, which opens its own player
        // screen.
        Uri uri = content.getLocalPath() != null ? content.getLocalPath() : content.getMediaUrl();
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try { view.getContext().startActivity(intent); } catch (Exception ignored) { /* no player */ }
    }
}
