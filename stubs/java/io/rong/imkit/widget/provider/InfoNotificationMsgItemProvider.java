// Stand-in for the IM UI kit's InfoNotificationMsgItemProvider: an information notice (InformationNotificationMessage)
// shows as a grey line in the middle of the chat, without portrait; its text is also the conversation's summary.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.InformationNotificationMessage;

@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false, centerInHorizontal = true,
        showProgress = false, showWarning = false, showSummaryWithName = false)
public class InfoNotificationMsgItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        int dp = (int) context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setPadding(10 * dp, 4 * dp, 10 * dp, 4 * dp);
        text.setBackgroundColor(0xFFDADCE0);
        text.setTextSize(13);
        return text;
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        ((TextView) v).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        return new SpannableString(data.getMessage() == null ? "" : data.getMessage());
    }

    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) { }
}
