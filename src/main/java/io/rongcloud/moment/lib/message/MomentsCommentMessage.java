/*
 * Defines an IM message content that carries a comment type and a comment or praise payload. The
 * byte[] constructor decodes UTF-8 JSON, reads commentType first and uses it to choose which
 * RcMessageData subclass to fill from the nested data object; encode writes the same two keys
 * back. The Parcel constructor and writeToParcel move the same two fields in matching order, and
 * CREATOR rebuilds instances through that constructor.
 */
package io.rongcloud.moment.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rongcloud.moment.lib.model.rcmsg.CommentMessageData;
import io.rongcloud.moment.lib.model.rcmsg.PraiseMessageData;
import io.rongcloud.moment.lib.model.rcmsg.RcMessageData;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:MomentsComment", flag = 16)
public class MomentsCommentMessage extends MessageContent {
    /**
     * Wire values for commentType; when decoding, any other value leaves data null.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_PRAISE = 2;
    /**
     * Assigned in the static block at the end of the class.
     */
    public static final Parcelable.Creator<MomentsCommentMessage> CREATOR;

    /**
     * Parsing stops at the first JSONException and keeps whatever fields were already set. The
     * KEY_ fields are instance initializers, so they are set before this body runs even though
     * they are declared further down.
     */
    public MomentsCommentMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Read before the data object because the branch below depends on it. A missing key
            // leaves it at 0, which reaches the error log and leaves data null.
            if (jsonObj.has(KEY_COMMENT_TYPE)) {
                commentType = jsonObj.getInt(KEY_COMMENT_TYPE);
            }

            if (jsonObj.has(KEY_DATA)) {
                JSONObject dataObj = jsonObj.getJSONObject(KEY_DATA);
                // Example: {"commentType":2,"data":{"likeId":"a","feedId":"f"}} takes the praise
                // branch and yields a PraiseMessageData with likeId and feedId set, while userId
                // and createDt stay untouched. Absent keys are skipped, not nulled.
                if (commentType == TYPE_COMMENT) {
                    this.data = new CommentMessageData();
                    if (dataObj.has(KEY_COMMENT_ID)) {
                        ((CommentMessageData)(this.data)).setCommentId(dataObj.getString(KEY_COMMENT_ID));
                    }
                    if (dataObj.has(KEY_FEED_ID)) {
                        ((CommentMessageData)(this.data)).setFeedId(dataObj.getString(KEY_FEED_ID));
                    }
                    if (dataObj.has(KEY_USER_ID)) {
                        ((CommentMessageData)(this.data)).setUserId(dataObj.getString(KEY_USER_ID));
                    }
                    if (dataObj.has(KEY_COMMENT_CONTENT)) {
                        ((CommentMessageData)(this.data)).setCommentContent(dataObj.getString(KEY_COMMENT_CONTENT));
                    }
                    if (dataObj.has(KEY_REPLY_TO)) {
                        ((CommentMessageData)(this.data)).setReplyTo(dataObj.getString(KEY_REPLY_TO));
                    }
                    if (dataObj.has(KEY_CREATE_DT)) {
                        ((CommentMessageData)(this.data)).setCreateDt(dataObj.getLong(KEY_CREATE_DT));
                    }
                } else if (commentType == TYPE_PRAISE) {
                    this.data = new PraiseMessageData();
                    if (dataObj.has(KEY_LIKE_ID)) {
                        ((PraiseMessageData)(this.data)).setLikeId(dataObj.getString(KEY_LIKE_ID));
                    }
                    if (dataObj.has(KEY_FEED_ID)) {
                        ((PraiseMessageData)(this.data)).setFeedId(dataObj.getString(KEY_FEED_ID));
                    }
                    if (dataObj.has(KEY_USER_ID)) {
                        ((PraiseMessageData)(this.data)).setUserId(dataObj.getString(KEY_USER_ID));
                    }
                    if (dataObj.has(KEY_CREATE_DT)) {
                        ((PraiseMessageData)(this.data)).setCreateDt(dataObj.getLong(KEY_CREATE_DT));
                    }
                } else {
                    RLog.e("RC:MomentsComment", "error commentType : " + commentType);
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_COMMENT_TYPE, commentType);
            // putOpt skips a null value, so a message with no data encodes only commentType.
            jsonObj.putOpt(KEY_DATA, data);

        } catch (JSONException e) {

        }

        String jsonStr = jsonObj.toString();
        try {
            return jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Reached only if UTF-8 encoding is unsupported.
        return null;
    }

    public int getCommentType() {
        return commentType;
    }

    public RcMessageData getMsgData() {
        return data;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setMsgData(RcMessageData data) {
        this.data = data;
    }

    private String KEY_COMMENT_TYPE = "commentType";
    private String KEY_DATA = "data";

    private String KEY_COMMENT_ID = "commentId";
    private String KEY_FEED_ID = "feedId";
    private String KEY_USER_ID = "userId";
    private String KEY_COMMENT_CONTENT = "commentContent";
    private String KEY_REPLY_TO = "replyTo";
    private String KEY_CREATE_DT = "createDt";
    private String KEY_LIKE_ID = "likeId";

    /**
     * Stays 0 for instances built with the no-arg constructor until setCommentType is called.
     */
    private int commentType;
    private RcMessageData data;

    public MomentsCommentMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the int first, then the parcelable.
        dest.writeInt(this.commentType);
        dest.writeParcelable(this.data, 0);
    }

    protected MomentsCommentMessage(Parcel in) {
        this.commentType = in.readInt();
        // RcMessageData's class loader is used to resolve the concrete subclass that writeToParcel
        // wrote.
        this.data = (RcMessageData)in.readParcelable(RcMessageData.class.getClassLoader());
    }

    static {
        CREATOR = new Parcelable.Creator<MomentsCommentMessage>() {
            @Override
            public MomentsCommentMessage createFromParcel(Parcel source) {
                return new MomentsCommentMessage(source);
            }

            @Override
            public MomentsCommentMessage[] newArray(int size) {
                return new MomentsCommentMessage[size];
            }
        };
    }
}
