/*
 * Extends the shared feed, user and time fields with a comment's id, text and replyTo, and carries
 * all six through a Parcel.
 */
package io.rongcloud.moment.lib.model.rcmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a message telling of a new comment.
 */
public class CommentMessageData extends RcMessageData {
    private String commentId;
    private String commentContent;
    private String replyTo;

    public CommentMessageData() {
    }

    /**
     * The superclass reads feedId, userId and createDt first, so the three comment strings must
     * follow in the same order writeToParcel writes them; a mismatch would shift every later
     * field.
     */
    protected CommentMessageData(Parcel in) {
        super(in);
        commentId = in.readString();
        commentContent = in.readString();
        replyTo = in.readString();
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first to match the read order of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(commentId);
        dest.writeString(commentContent);
        dest.writeString(replyTo);
    }

    public static final Parcelable.Creator<CommentMessageData> CREATOR = new Parcelable.Creator<CommentMessageData>() {
        @Override
        public CommentMessageData createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which keeps the read order in one place.
            return new CommentMessageData(source);
        }

        @Override
        public CommentMessageData[] newArray(int size) {
            return new CommentMessageData[size];
        }
    };
}
