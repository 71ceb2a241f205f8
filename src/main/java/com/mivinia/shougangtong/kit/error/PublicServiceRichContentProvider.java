/*
 * Extends the library's single-article public service provider. It hides the time view after
 * binding, and sends taps and long presses to RichContentActions to open the article's link or
 * show message options. When the message holds no article, taps and long presses do nothing.
 */
package com.mivinia.shougangtong.kit.error;

import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;

@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showSummaryWithName = false, centerInHorizontal = true, showPortrait = false)
public class PublicServiceRichContentProvider extends PublicServiceRichContentMessageProvider {
    @Override
    public void onItemLongClick(View view, int position, PublicServiceRichContentMessage content, final UIMessage uiMessage) {
        if(content.getMessage() == null)
            return;

        RichContentActions.showMessageOptions(view, uiMessage, content.getMessage());
    }

    @Override
    public void bindView(View view, int position, PublicServiceRichContentMessage content, final UIMessage uiMessage) {
        super.bindView(view, position, content, uiMessage);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The time view is hidden after the parent's bindView, which would otherwise set it.
        holder.time.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage uiMessage) {
        if(content.getMessage() == null)
            return;
        RichContentActions.openPublicServiceLink(view, uiMessage.getMessage(), content.getMessage());
    }
}
