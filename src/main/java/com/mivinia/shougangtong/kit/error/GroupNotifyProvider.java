/*
 * Provides the shared base for group notice message providers. newView inflates a one-line notice
 * layout and stores its text view in a ViewHolder set as the tag. Binding and the Context-based
 * summary are handed to the subclasses' bindContent and buildSummary. The click handling, bind
 * dispatch and summary methods are final, so subclasses only supply the text.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.message.BaseGroupNotifyMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Taps on group notices do nothing, because the final onItemClick override is empty.
 */
public abstract class GroupNotifyProvider<T extends BaseGroupNotifyMessage> extends IContainerItemProvider.MessageProvider<T> {
    @Override
    public final void onItemClick(View view, int position, T content, UIMessage message) {
    }

    @Override
    public final void bindView(View v, int position, T content, UIMessage message) {
        bindContent(v, content);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notify_message, null);
        ViewHolder holder = new ViewHolder();
        holder.text = (SpannableTextView) view.findViewById(R.id.rce_msg);
        // LinkMovementMethod lets clickable spans in the notice text respond to taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    @Override
    public final Spannable getContentSummary(Context context, T content) {
        return buildSummary(context, content);
    }

    @Override
    public final Spannable getContentSummary(T content) {
        // The summary variant without a Context always returns null; summaries come only from
        // buildSummary.
        return null;
    }

    public abstract void bindContent(View view, T content);

    public abstract Spannable buildSummary(Context context, T content);

    /**
     * Holds the single notice text view. Subclasses read it from the view's tag in bindContent.
     */
    public static class ViewHolder {
        public SpannableTextView text;
    }
}
