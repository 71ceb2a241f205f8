/*
 * Stores the new spannable on the UIMessage. It then shows the spannable only if the text view's
 * tag still equals that message's id, because the view may have been rebound to a different
 * message in the meantime.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.text.SpannableStringBuilder;

class SpanUpdateTask implements Runnable {
    final SpanCallback callback;
    final SpannableStringBuilder builder;

    SpanUpdateTask(SpanCallback callback, SpannableStringBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void run() {
        callback.uiMessage.setContentSpannable(builder);
        if (callback.textView.getTag().equals(callback.uiMessage.getMessageId())) {
            callback.textView.setText(callback.uiMessage.getContentSpannable());
        }
    }
}
