// Stand-in for the IM UI kit's GroupConversationProvider: the conversation-list row of a group chat; the
// summary is prefixed with the sender's name.
package io.rong.imkit.widget.provider;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupConversationProvider extends PrivateConversationProvider {
    @Override
    protected CharSequence contentOf(UIConversation data) {
        String sender = data.getConversationSenderId();
        if (TextUtils.isEmpty(sender)) return data.getConversationContent();
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(sender);
        return (user == null ? sender : user.getName()) + ": " + data.getConversationContent();
    }

    @Override
    public String getTitle(String groupId) {
        Group group = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        return group == null ? groupId : group.getName();
    }

    @Override
    public Uri getPortraitUri(String groupId) {
        Group group = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        return group == null ? null : group.getPortraitUri();
    }
}
