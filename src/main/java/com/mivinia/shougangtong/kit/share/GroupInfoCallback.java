/*
 * Finishes a group conversation's title and portrait after group info is refreshed. If the info
 * carries a portrait URL, it fills the conversation and reports it ready at once. Otherwise it
 * asks GroupTask to generate a portrait and hands off to PortraitUriCallback.
 */
package com.mivinia.shougangtong.kit.share;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imlib.model.Conversation;

class GroupInfoCallback extends SimpleResultCallback<GroupInfo> {

    /**
     * Package-private so PortraitUriCallback can finish this same conversation and notify this
     * same callback.
     */
    final Conversation conversation;
    final ShareListFragment.ConversationCallback callback;
    final ShareListFragment fragment;

    GroupInfoCallback(ShareListFragment shareListFragment,Conversation conversation, ShareListFragment.ConversationCallback callback) {
        this.fragment = shareListFragment;
        this.conversation = conversation;
        this.callback = callback;
    }

    @Override
    public void onSuccessOnUiThread(GroupInfo info) {
        // A null info and an empty portrait URL both take the generation path.
        if (info == null || TextUtils.isEmpty(info.getPortraitUrl())) {
            GroupTask.getInstance().generateAndRefreshGroupPortrait(info, new PortraitUriCallback(this,info));
        } else {
            conversation.setConversationTitle(info.getName());
            conversation.setPortraitUrl(info.getPortraitUrl());
            callback.onConversationReady(conversation);
        }
    }
}
