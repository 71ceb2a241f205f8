/*
 * Extends the library's multi-article public service provider so taps and long presses go through
 * RichContentActions. A tap or long press on the whole item uses the first article. Rows of the
 * inner list map to the later articles, offset by one, and clicking one opens its link while
 * long-pressing one shows message options.
 */
package com.mivinia.shougangtong.kit.error;

import android.view.View;
import android.widget.AdapterView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

import java.util.ArrayList;

@ProviderTag(messageContent = PublicServiceMultiRichContentMessage.class, showSummaryWithName = false, centerInHorizontal = true, showPortrait = false)
public class PublicServiceMultiRichContentProvider extends PublicServiceMultiRichContentMessageProvider {
    @Override
    public void onItemLongClick(View view, int position, PublicServiceMultiRichContentMessage content, final UIMessage uiMessage) {
        // With no articles, there is nothing to show options for, so a long press does nothing.
        if(content.getMessages().size() == 0)
            return;

        RichContentActions.showMessageOptions(view, uiMessage, content.getMessages().get(0));
    }

    @Override
    public void bindView(final View view, int position, PublicServiceMultiRichContentMessage content, final UIMessage uiMessage) {
        // The parent binds first and sets up the holder tag and list that are read below.
        super.bindView(view, position, content, uiMessage);
        ViewHolder holder = (ViewHolder) view.getTag();
        final ArrayList<RichContentItem> messages = content.getMessages();
        // When there are no articles, no row listeners are attached.
        if (messages == null || messages.size() == 0)
            return;
        holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                Message msg = uiMessage.getMessage();
                // List row positions are shifted by one into the article list. For example, row 0
                // opens messages.get(1) and row 2 opens messages.get(3).
                RichContentItem item = messages.get(position + 1); // skip the first item
                RichContentActions.openPublicServiceLink(view, msg, item);
            }
        });

        // The options are anchored on the long-pressed row view, which shadows the outer item view
        // here.
        holder.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                RichContentItem item = messages.get(position + 1); // skip the first item
                RichContentActions.showMessageOptions(view, uiMessage, item);
                // Returning true consumes the long press, so no row click follows it.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage uiMessage) {
        if(content.getMessages().size() == 0)
            return;

        // A tap on the item as a whole opens the first article's link.
        RichContentActions.openPublicServiceLink(view, uiMessage.getMessage(), content.getMessages().get(0));
    }


}
