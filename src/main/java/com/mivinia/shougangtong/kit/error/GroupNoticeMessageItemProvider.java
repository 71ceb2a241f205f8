/*
 * Renders group notice messages in the chat list and supplies their conversation summary. newView
 * inflates the layout and stores a holder in the view tag. bindView reuses that holder to choose
 * the bubble side from the message direction, then sets a header followed by the notice text, with
 * the first "@所有人" or "@ALL" coloured. Notices over 500 characters are set through a 50 ms delayed
 * post, and the holder's pendingText keeps a recycled view from applying stale text. Clicks are
 * ignored.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = GroupNoticeMessage.class, showReadState = true)
public class GroupNoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<GroupNoticeMessage> {
    private static final String TAG = "GroupNoticeMessageItemProvider";

    /**
     * Kept per inflated view through setTag. pendingText holds the text most recently scheduled
     * for a delayed set, or null when the last bind set its text directly.
     */
    private static class GroupNoticeViewHolder {
        AutoLinkTextView noticeText;
        SpannableString pendingText;
    }

    @Override
    public Spannable getContentSummary(GroupNoticeMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, GroupNoticeMessage data) {
        if (data == null) {
            return null;
        }

        SpannableString result = null;
        String conversationDigest = data.getContent();

        if (conversationDigest != null) {
            // The summary is capped at the first 100 characters before emoji conversion, so a
            // 250-character notice yields 100 characters.
            if (conversationDigest.length() > 100) {
                conversationDigest = conversationDigest.substring(0, 100);
            }
            result = new SpannableString(AndroidEmoji.ensure(conversationDigest));
        }

        return result;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notice_message, null);
        GroupNoticeViewHolder holder = new GroupNoticeViewHolder();
        holder.noticeText = (AutoLinkTextView) view.findViewById(R.id.rce_notice_text);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, GroupNoticeMessage groupNoticeMessage, UIMessage uiMessage) {
        final GroupNoticeViewHolder holder = (GroupNoticeViewHolder) view.getTag();
        if(uiMessage.getMessageDirection() == Message.MessageDirection.SEND){
            holder.noticeText.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_right_selector);
        }else{
            holder.noticeText.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_left_selector);
        }


        final AutoLinkTextView textView = holder.noticeText;
        // This is cleared on every bind, so a delayed runnable left from an earlier bind of this
        // recycled view sees a mismatch and skips its setText.
        holder.pendingText = null;

        // With null content, nothing is set on the text view during this bind.
        if(groupNoticeMessage.getContent() != null) {
            // cnt counts only the notice body, not the header strings, so the 500 threshold
            // applies to the body length alone.
            int cnt = groupNoticeMessage.getContent().length();
            final SpannableString spannableString = highlightMentions(view.getResources().getString(R.string.rce_group_notice) + "\n"
                    + view.getResources().getString(R.string.rce_group_notice_all) + groupNoticeMessage.getContent());
            // Long notices are set slightly later so the list can finish laying out first
            if(view.getHandler() != null && cnt > 500) {
                holder.pendingText = spannableString;
                view.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is an identity check. A later bind replaces pendingText with a new
                        // object or with null, so only the most recently scheduled text is ever
                        // applied.
                        if (holder.pendingText == spannableString) {
                            textView.setText(spannableString);
                        }
                    }
                }, 50);
            }else{
                textView.setText(spannableString);
            }
        }
    }

    private SpannableString highlightMentions(String content) {
        SpannableString spannable =new SpannableString(content);

        // Only the first occurrence is coloured, and "@ALL" is tried only when "@所有人" is absent.
        // For example, in "hi @ALL @ALL" the span covers indexes 3 up to 7, exclusive.
        if(content.contains("@所有人")) {
            int idx = content.indexOf("@所有人");
            ForegroundColorSpan span = new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3));
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour, and
            // text inserted at its end does not.
            spannable.setSpan(span, idx, idx + "@所有人".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(content.contains("@ALL")) {
            int idx = content.indexOf("@ALL");
            ForegroundColorSpan span = new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3));
            spannable.setSpan(span, idx, idx + "@ALL".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return  spannable;
    }

    @Override
    public void onItemClick(View view, int position, GroupNoticeMessage content, UIMessage message) {

    }
}
