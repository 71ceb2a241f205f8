/*
 * A plain Gson model: each field maps to one key of a comment object in a moments API answer, and
 * the getters and setters only read and write that field.
 */
package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a feed, possibly a reply to another user.
 */
public class CommentRepo {
    /**
     * SerializedName ties the snake_case JSON keys to the Java field names; without it Gson would
     * look for a key named commentId.
     */
    @SerializedName("comment_id")
    private String commentId;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("reply_to")
    private String replyToId;
    /**
     * The JSON key type lands in commentType as a raw int; this class gives its values no meaning.
     */
    @SerializedName("type")
    private int commentType;
    /**
     * No annotation, so Gson uses the field name content as the key.
     */
    private String content;
    @SerializedName("create_dt")
    private long createDt;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public void setReplyToId(String replyToId) {
        this.replyToId = replyToId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }
}
