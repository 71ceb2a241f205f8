package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group notice published by the operator, shown as a chat bubble with its content. Stored and
 * counted as unread; the content is searchable.
 */
@MessageTag(value = "RCE:GrpNoticeNtfy", flag = 3)
public class GroupNoticeMessage extends BaseGroupNotifyMessage {

    public enum GroupNoticeActionType {
        ACTION_PUBLISH(1);

        private int value;

        GroupNoticeActionType(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value that matches no action.
         */
        public static GroupNoticeActionType getActionType(int value) {
            for (GroupNoticeActionType action : GroupNoticeActionType.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return null;
        }
    }

    private int action;
    private String content;

    /**
     * The superclass reads the operator and group from the same bytes.
     */
    public GroupNoticeMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data));
            this.action = jsonObj.optInt("action");
            this.content = jsonObj.optString("content", null);
        } catch (JSONException e) {
        }
    }

    protected GroupNoticeMessage(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.content = in.readString();
    }

    public GroupNoticeActionType getActionType() {
        return GroupNoticeActionType.getActionType(action);
    }

    public String getContent() {
        return content;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        words.add(this.content);
        return words;
    }

    /**
     * Appends the action and content after the superclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeString(this.content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupNoticeMessage> CREATOR = new Parcelable.Creator<GroupNoticeMessage>() {
        @Override
        public GroupNoticeMessage createFromParcel(Parcel source) {
            return new GroupNoticeMessage(source);
        }

        @Override
        public GroupNoticeMessage[] newArray(int size) {
            return new GroupNoticeMessage[size];
        }
    };
}
