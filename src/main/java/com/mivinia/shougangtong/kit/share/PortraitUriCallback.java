/*
 * Second stage of the group-portrait path: stores the generated portrait URI and the group name on
 * the conversation held by the originating GroupInfoCallback, then reports that conversation
 * ready.
 */
package com.mivinia.shougangtong.kit.share;

import android.net.Uri;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;

class PortraitUriCallback extends SimpleResultCallback<Uri> {

    final GroupInfoCallback groupInfoCallback;
    final GroupInfo info;

    PortraitUriCallback(GroupInfoCallback groupInfoCallback, GroupInfo info) {
        this.groupInfoCallback = groupInfoCallback;
        this.info = info;
    }

    @Override
    public void onSuccessOnUiThread(Uri uri) {
        // String.valueOf turns a null URI into the text "null" rather than throwing.
        groupInfoCallback.conversation.setPortraitUrl(String.valueOf(uri));
        groupInfoCallback.conversation.setConversationTitle(info.getName());
        groupInfoCallback.callback.onConversationReady(groupInfoCallback.conversation);
    }
}
