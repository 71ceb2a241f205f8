/*
 * Receives the finished spannable from TextViewUtils.getSpannable for one message bubble. It does
 * not touch the view directly; it posts a SpanUpdateTask to the text view, so the result is
 * applied from that view's UI-thread queue.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.TextViewUtils;

class SpanCallback implements TextViewUtils.RegularCallBack {
    final TextMessageProvider provider;
    final TextView textView;
    final UIMessage uiMessage;

    SpanCallback(TextMessageProvider provider, TextView textView, UIMessage uiMessage) {
        this.provider = provider;
        this.textView = textView;
        this.uiMessage = uiMessage;
    }

    @Override
    public void finish(SpannableStringBuilder spannable) {
        textView.post(new SpanUpdateTask(this, spannable));
    }
}
