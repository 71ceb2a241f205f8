// Stand-in for the IM UI kit's IPublicServiceMenuClickListener: may take over a click on a public service menu item.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.publicservice.model.PublicServiceMenuItem;

public interface IPublicServiceMenuClickListener {
    boolean onClick(Conversation.ConversationType type, String targetId, PublicServiceMenuItem item);
}
