package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

import io.rongcloud.moment.lib.model.HistoryMsgType;

/**
 * A moment message: someone commented on or liked a feed.
 */
public class HistoryMsgRepo {
    @SerializedName("id")
    private String messageId;
    /** "comment" or "like", or the numeric HistoryMsgType value. */
    private String type;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("content")
    private String commentContent;
    @SerializedName("reply_to")
    private String replyTo;
    @SerializedName("create_dt")
    private long createDt;
    private int status;
    /** Who commented or liked, when the message names them this way instead of by user_id. */
    private OperatorUser operatorUser;

    private static class OperatorUser {
        private String userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        for (HistoryMsgType t : HistoryMsgType.values()) {
            if (t.name().equalsIgnoreCase(type) || String.valueOf(t.getValue()).equals(type)) {
                return t.getValue();
            }
        }
        return -1;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getUserId() {
        return userId == null && operatorUser != null ? operatorUser.userId : userId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public long getCreateDt() {
        return createDt;
    }

    public int getStatus() {
        return status;
    }
}
