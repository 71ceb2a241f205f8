// Stand-in for the IM UI kit's IMentionedInputListener: told when "@" is typed in a group chat's input,
// so the app can pick whom to mention; true when it took over.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
