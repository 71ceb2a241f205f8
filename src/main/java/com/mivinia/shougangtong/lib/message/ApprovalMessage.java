/*
 * Carries an approval record (title, user, content, apply type, time range, url and status) as
 * chat message content. encode writes the fields as a UTF-8 JSON object and adds the sender and
 * mention info held by MessageContent; the byte[] constructor reads that JSON back. writeToParcel
 * and the Parcel constructor move the same nine fields through a Parcel in a fixed order. Outside
 * the constructors, the shown code changes only content, through setContent.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端定义的审批消息类型<br/>
 */
@MessageTag(value = "RCE:ApprovalMsg", flag = 3)
//3表示消息可以计入未读消息数，并且保存到数据库中
public class ApprovalMessage extends MessageContent {
    private static final String TAG = "ApprovalMsg";
    private String title;
    private String userId;
    private String content;
    /**
     * applyType and status stay 0 when a decoded payload lacks the key.
     */
    private int applyType;
    private long startTime;
    private long endTime;
    private String url;
    private int status;
    private String extra;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        // A JSONException from any put skips the remaining puts but is only logged, so encode
        // still returns the keys added before the failure.
        try {
            jsonObj.put("title", this.title);
            jsonObj.put("userId", this.userId);
            jsonObj.put("content", this.content);
            jsonObj.put("applyType", applyType);
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("url", url);
            jsonObj.put("status", status);
            jsonObj.put("extra", "");
            //userInfo、mentionedInfo为所有消息都有的内容，在父类封装
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
            if (this.getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.e(ApprovalMessage.class.getSimpleName(), ex.toString());
            return null;
        }
    }

    public int getApplyType(){
        return this.applyType;
    }

    public String getContent() {
        return this.content;
    }

    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public List<String> getSearchableWord() {
        // Returns a one-element list holding content, so only the content text is searchable; a
        // null content gives a list that contains null.
        List<String> wordList = new ArrayList<>();
        wordList.add(this.content);
        return wordList;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor exactly, because
        // fields are read back by position; reordering either side shifts every later field.
        dest.writeString(this.title);
        dest.writeString(this.userId);
        dest.writeString(this.content);
        dest.writeInt(this.applyType);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.url);
        dest.writeInt(this.status);
        dest.writeString(this.extra);
    }

    public static final Parcelable.Creator<ApprovalMessage> CREATOR = new Parcelable.Creator<ApprovalMessage>() {
        @Override
        public ApprovalMessage createFromParcel(Parcel source) {
            return new ApprovalMessage(source);
        }

        @Override
        public ApprovalMessage[] newArray(int size) {
            return new ApprovalMessage[size];
        }
    };

    /**
     * Sets only content; title, times, status and the other fields keep their defaults.
     */
    public ApprovalMessage(String content) {
        this.setContent(content);
    }

    public ApprovalMessage() {
    }

    /**
     * Decodes JSON such as encode produces. Each key is read only when present, so a missing key
     * leaves its field null or 0; optInt and optLong give 0 when a value is present but not
     * numeric.
     */
    public ApprovalMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.e(ApprovalMessage.class.getSimpleName(), ex.toString());
        }

        try {
            // A malformed payload is logged, and the message keeps its default fields instead of
            // throwing.
            JSONObject e = new JSONObject(jsonStr);
            if (e.has("title")) {
                this.title = e.optString("title");
            }

            if (e.has("userId")) {
                this.userId = e.optString("userId");
            }

            if (e.has("content")) {
                this.content = e.optString("content");
            }

            if (e.has("applyType")) {
                this.applyType = e.optInt("applyType");
            }

            if (e.has("startTime")) {
                this.startTime = e.optLong("startTime");
            }

            if (e.has("endTime")) {
                this.endTime = e.optLong("endTime");
            }

            if (e.has("url")) {
                this.url = e.optString("url");
            }

            if (e.has("status")) {
                this.status = e.optInt("status");
            }

            if (e.has("extra")) {
                this.extra = e.optString("extra");
            }

        } catch (JSONException ex) {
            RLog.e("ApprovalMsg", "JSONException " + ex.getMessage());
        }
    }

    /**
     * Reads the nine fields in the order writeToParcel wrote them.
     */
    public ApprovalMessage(Parcel in) {
        this.title = in.readString();
        this.userId = in.readString();
        this.content = in.readString();
        this.applyType = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.url = in.readString();
        this.status = in.readInt();
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
