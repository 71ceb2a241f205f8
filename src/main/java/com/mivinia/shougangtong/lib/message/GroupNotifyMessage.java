package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group notice shown in the chat: the group was created, dismissed or renamed, its manager or
 * notice changed, or muting changed. targetUsers lists the members concerned as {id, name}, and
 * data carries the new value (e.g. the new name on a rename). Stored, not counted as unread.
 */
@MessageTag(value = "RCE:GrpNtfy", flag = 1)
public class GroupNotifyMessage extends BaseGroupNotifyMessage {

    public enum GroupActionType {
        ACTION_UNSUPPORT(0),
        ACTION_CREATE(1),
        ACTION_DISMISS(2),
        ACTION_RENAME(3),
        ACTION_NOTICE(4),
        ACTION_NOTICE_DELETE(5),
        ACTION_UPDATE_GROUP_MANAGER(6),
        ACTION_MUTE_OPEN(7),
        ACTION_MUTE_CLOSE(8),
        ACTION_MUTE_ADD(9),
        ACTION_MUTE_REMOVE(10);

        private int value;

        GroupActionType(int value) {
            this.value = value;
        }

        /**
         * A value that matches no action reads as ACTION_UNSUPPORT (the callers switch on it).
         */
        public static GroupActionType getActionType(int value) {
            for (GroupActionType action : GroupActionType.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private int action;
    private String data;
    private ArrayList<String> targetUserIds = new ArrayList<>();
    private ArrayList<String> targetUserNames = new ArrayList<>();

    /**
     * The superclass reads the operator and group from the same bytes. A missing targetUsers
     * leaves both lists empty; ids and names stay aligned by index.
     */
    public GroupNotifyMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data));
            this.action = jsonObj.optInt("action");
            this.data = jsonObj.optString("data", null);
            JSONArray users = jsonObj.optJSONArray("targetUsers");
            if (users != null) {
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    targetUserIds.add(user.optString("id"));
                    targetUserNames.add(user.optString("name"));
                }
            }
        } catch (JSONException e) {
        }
    }

    protected GroupNotifyMessage(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.data = in.readString();
        in.readStringList(this.targetUserIds);
        in.readStringList(this.targetUserNames);
    }

    public GroupActionType getActionType() {
        return GroupActionType.getActionType(action);
    }

    public String getData() {
        return data;
    }

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public List<String> getTargetUserNames() {
        return targetUserNames;
    }

    /**
     * Appends the action, data and target users after the superclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeString(this.data);
        dest.writeStringList(this.targetUserIds);
        dest.writeStringList(this.targetUserNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupNotifyMessage> CREATOR = new Parcelable.Creator<GroupNotifyMessage>() {
        @Override
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source);
        }

        @Override
        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}
