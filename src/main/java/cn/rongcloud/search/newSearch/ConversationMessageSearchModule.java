/*
 * Narrows MessageSearchModule to one conversation by setting the context, type, id and title
 * through its setters at construction. search records the keyword before delegating, so
 * getSearchWord reports the last keyword searched. It is null until the first search.
 */
package cn.rongcloud.search.newSearch;

import android.content.Context;

import cn.rongcloud.searchx.SubSearchableModule;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Searches the messages of one conversation, opened from a conversation result that matched
 * several messages; the conversation's name heads the results.
 */
public class ConversationMessageSearchModule extends MessageSearchModule
        implements SubSearchableModule<MessageSearchModule.MessageSearchResultWrapper> {

    private String searchWord;

    public ConversationMessageSearchModule(Context context, Conversation.ConversationType conversationType,
                                           String conversationId, String conversationTitle) {
        setContext(context);
        setConversationType(conversationType);
        setConversationId(conversationId);
        setConversationTitle(conversationTitle);
    }

    @Override
    public String getTitle() {
        return conversationTitle;
    }

    @Override
    public String getSearchWord() {
        return searchWord;
    }

    @Override
    public void search(String keyword) {
        // The keyword is stored before super.search, so getSearchWord already holds the new
        // keyword if results come back during that call.
        searchWord = keyword;
        super.search(keyword);
    }

    @Override
    public int getTotalSearchResultCount(List<MessageSearchResultWrapper> searchResultItems) {
        // The total is the size of the list passed in; a null list counts as 0.
        return searchResultItems == null ? 0 : searchResultItems.size();
    }
}
