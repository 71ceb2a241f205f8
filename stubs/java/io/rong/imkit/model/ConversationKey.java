// Stand-in for the IM UI kit's ConversationKey: the key of a conversation (target id and type).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationKey {
    private final String key;
    private final String targetId;
    private final Conversation.ConversationType type;

    private ConversationKey(String targetId, Conversation.ConversationType type) {
        this.targetId = targetId;
        this.type = type;
        this.key = targetId + type.getName();
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        if (targetId == null || type == null) return null;
        return new ConversationKey(targetId, type);
    }

    public String getKey() { return key; }
    public String getTargetId() { return targetId; }
    public Conversation.ConversationType getType() { return type; }
}
