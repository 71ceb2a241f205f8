package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * Base of the providers for the app's command messages (neither stored nor counted): they are
 * known to the kit but show no item and no summary, and do nothing on tap.
 */
abstract class HiddenMessageProvider<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = new View(context);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View v, int position, T content, UIMessage message) {
    }

    @Override
    public Spannable getContentSummary(T data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, T content, UIMessage message) {
    }
}
