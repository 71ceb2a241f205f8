package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group notice that members were invited, joined, were removed or quit. targetUsers lists the
 * members concerned as {id, name}; extra carries the JoinInfo JSON of a join. Stored, not counted
 * as unread.
 */
@MessageTag(value = "RCE:GrpMemChanged", flag = 1)
public class GroupMemberChangedNotifyMessage extends BaseGroupNotifyMessage {

    public enum GroupActionType {
        ACTION_UNSUPPORT(0),
        ACTION_INVITE(1),
        ACTION_JOIN(2),
        ACTION_KICK(3),
        ACTION_QUIT(4);

        private int value;

        GroupActionType(int value) {
            this.value = value;
        }

        /**
         * A value that matches no action reads as ACTION_UNSUPPORT.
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
    private ArrayList<String> targetUserIds = new ArrayList<>();
    private ArrayList<String> targetUserNames = new ArrayList<>();

    /**
     * The superclass reads the operator, group and extra from the same bytes. A missing
     * targetUsers leaves the lists empty.
     */
    public GroupMemberChangedNotifyMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data));
            this.action = jsonObj.optInt("action");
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

    protected GroupMemberChangedNotifyMessage(Parcel in) {
        super(in);
        this.action = in.readInt();
        in.readStringList(this.targetUserIds);
        in.readStringList(this.targetUserNames);
    }

    public GroupActionType getActionType() {
        return GroupActionType.getActionType(action);
    }

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    /**
     * One single-entry map per target user, id to name, in message order.
     */
    public List<Map<String, String>> getTargetUsers() {
        List<Map<String, String>> users = new ArrayList<>();
        for (int i = 0; i < targetUserIds.size(); i++) {
            users.add(Collections.singletonMap(targetUserIds.get(i), targetUserNames.get(i)));
        }
        return users;
    }

    /**
     * Appends the action and target users after the superclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeStringList(this.targetUserIds);
        dest.writeStringList(this.targetUserNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupMemberChangedNotifyMessage> CREATOR = new Parcelable.Creator<GroupMemberChangedNotifyMessage>() {
        @Override
        public GroupMemberChangedNotifyMessage createFromParcel(Parcel source) {
            return new GroupMemberChangedNotifyMessage(source);
        }

        @Override
        public GroupMemberChangedNotifyMessage[] newArray(int size) {
            return new GroupMemberChangedNotifyMessage[size];
        }
    };
}
