/*
 * Shows a saved text message in a detail view, with clickable links. newView inflates the layout
 * and bindDetail fills it. bindDetail converts emoji in the text and installs a link handler. On a
 * link click, a registered conversation behavior listener is asked first, and the click listener
 * only when no behavior listener exists. If neither returns true, a link starting with "http" in
 * any letter case opens the in-app webview activity. The constructor ignores its context, and
 * openItem and bindView do nothing.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.message.TextMessage;

/**
 * 文本消息详情
 */
public class TextMessageRenderer extends BaseDetailBinder {
    public TextMessageRenderer(Context context) {

    }

    @Override
    public void bindData(View view, Object data) {
        bindDetail(view, (UIFavoritesInfo) data);
    }

    @Override
    public View newView(Context context, ViewGroup root) {
        // The view is inflated without a parent, so the caller must attach it to a container.
        return LayoutInflater.from(context).inflate(R.layout.rc_favorites_detail_texet_message, null);
    }

    @Override
    public void bindDetail(final View view, final UIFavoritesInfo info) {
        // The cast assumes the message content is a TextMessage; any other content type throws
        // ClassCastException here.
        TextMessage textMessage= (TextMessage) info.getMessage().getContent();
        AutoLinkTextView content= view.findViewById(R.id.tv_favorites_detail_content);
        content.setText(AndroidEmoji.ensure(textMessage.getContent()));
        // The handler's return value tells the movement method whether the click was consumed.
        content.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {

                boolean result = false;
                boolean res = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();

                // The click listener also gets the message, so it can act on the message's
                // conversation and sender, not just the URL.
                if (listener != null) {
                    result = listener.onMessageLinkClick(view.getContext(), link);
                } else if (clickListener != null){
                    result = clickListener.onMessageLinkClick(view.getContext(), link, info.getMessage());
                }

                // When both listeners are null, result is still false, so in every case the
                // fallback runs exactly when no listener returned true.
                if (!(listener == null && clickListener == null) && result) {
                    res = true;
                } else {
                    if (!TextUtils.isEmpty(link)) {
                        String lowerCaseLink = link.toLowerCase();
                        if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                            // Setting the package keeps the webview action inside this app, and
                            // the URL travels as the "url" extra.
                            intent.setPackage(view.getContext().getPackageName());
                            intent.putExtra("url", link);
                            view.getContext().startActivity(intent);
                            res = true;
                        }
                    }
                }

                // False is returned for empty links and for links without an http prefix, such as
                // "mailto:x", so other handlers can take them.
                return res;
            }
        }));
    }

    @Override
    public void openItem(View v, UIFavoritesInfo data) {
    }

    @Override
    public void bindView(View v, UIFavoritesInfo data) {

    }
}
