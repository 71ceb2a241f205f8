package cn.rongcloud.group;

import android.content.Intent;

import cn.rongcloud.search.newSearch.MessageSearchModule;
import cn.rongcloud.searchx.BaseSearchActivity;
import cn.rongcloud.searchx.SearchableModule;

import io.rong.imlib.model.Conversation;

/**
 * Searches the messages of the conversation given by the extras conversationType (its int
 * value), conversationId and conversationTitle; a result opens the conversation at that message.
 */
public class ConversationMessageSearchActivity extends BaseSearchActivity {

    @Override
    public SearchableModule onResolveSearchableModule() {
        Intent intent = getIntent();
        MessageSearchModule module = new MessageSearchModule();
        module.setContext(this);
        module.setConversationType(Conversation.ConversationType.setValue(intent.getIntExtra("conversationType", 0)));
        module.setConversationId(intent.getStringExtra("conversationId"));
        module.setConversationTitle(intent.getStringExtra("conversationTitle"));
        return module;
    }
}
