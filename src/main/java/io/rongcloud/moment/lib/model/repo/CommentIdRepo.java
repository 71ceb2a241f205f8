package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the moments API holding one comment_id value.
 */
public class CommentIdRepo {
    @SerializedName("comment_id")
    private String commentId;

    public String getCommentId() {
        return commentId;
    }
}
