package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * The chats tab of the main screen: the kit's conversation list over the conversation types the
 * app shows, telling the main screen the unread count after each change. Item clicks can be paused
 * for a moment, so a tap that closes the "+" menu does not also open a conversation.
 */
public class ChatConversationListFragment extends ConversationListFragment {

    /** Told the unread count of the conversations that notify, after each reload of the list. */
    public interface UnreadCountListener {
        void onCountChanged(int totalCount);
    }

    private UnreadCountListener unreadCountListener;
    private boolean itemClickPaused;

    public ChatConversationListFragment() {
    }

    /** Chooses the conversation types of the list: private, group, encrypted, system and app accounts. */
    public void initConversationList(Context context) {
        setConversationTypes(Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.ENCRYPTED,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
                Conversation.ConversationType.PUBLIC_SERVICE);
    }

    public void setUnreadCountListener(UnreadCountListener listener) {
        this.unreadCountListener = listener;
    }

    public void pauseItemClickListener() {
        itemClickPaused = true;
    }

    public void resumeItemClickListener() {
        itemClickPaused = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) view;
            final AdapterView.OnItemClickListener open = list.getOnItemClickListener();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (!itemClickPaused && open != null) {
                        open.onItemClick(parent, itemView, position, id);
                    }
                }
            });
        }
        return view;
    }

    @Override
    protected void onUnreadCountChanged(int count) {
        if (unreadCountListener != null) {
            unreadCountListener.onCountChanged(count);
        }
    }
}
