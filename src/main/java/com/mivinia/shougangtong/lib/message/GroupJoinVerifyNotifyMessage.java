package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.model.LastReceiverInfo;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice to a group's approver about join requests: lastReceiver is the newest request (who asks
 * to join which group, invited by whom). CLEAR_UNREAD tells the other devices of the approver to
 * clear the unread approvals. Stored and counted as unread.
 */
@MessageTag(value = "RCE:GrpRcvNtfy", flag = 3)
public class GroupJoinVerifyNotifyMessage extends BaseGroupNotifyMessage {

    public enum GroupReceiverActionType {
        /** A request was added or its state changed. */
        UPDATE(1),
        CLEAR_UNREAD(2);

        private int value;

        GroupReceiverActionType(int value) {
            this.value = value;
        }

        /**
         * A value that matches no action reads as UPDATE, so the notice is still shown.
         */
        public static GroupReceiverActionType getActionType(int value) {
            for (GroupReceiverActionType action : GroupReceiverActionType.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return UPDATE;
        }
    }

    private int action;
    private LastReceiverInfo lastReceiverInfo;

    /**
     * The superclass reads the operator and group from the same bytes. A missing lastReceiver
     * leaves lastReceiverInfo null.
     */
    public GroupJoinVerifyNotifyMessage(byte[] data) {
        super(data);
        try {
            JSONObject jsonObj = new JSONObject(new String(data));
            this.action = jsonObj.optInt("action");
            JSONObject receiver = jsonObj.optJSONObject("lastReceiver");
            if (receiver != null) {
                this.lastReceiverInfo = new Gson().fromJson(receiver.toString(), LastReceiverInfo.class);
            }
        } catch (JSONException e) {
        }
    }

    protected GroupJoinVerifyNotifyMessage(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.lastReceiverInfo = in.readParcelable(LastReceiverInfo.class.getClassLoader());
    }

    public GroupReceiverActionType getActionType() {
        return GroupReceiverActionType.getActionType(action);
    }

    public LastReceiverInfo getLastReceiverInfo() {
        return lastReceiverInfo;
    }

    /**
     * Appends the action and the receiver info after the superclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeParcelable(this.lastReceiverInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupJoinVerifyNotifyMessage> CREATOR = new Parcelable.Creator<GroupJoinVerifyNotifyMessage>() {
        @Override
        public GroupJoinVerifyNotifyMessage createFromParcel(Parcel source) {
            return new GroupJoinVerifyNotifyMessage(source);
        }

        @Override
        public GroupJoinVerifyNotifyMessage[] newArray(int size) {
            return new GroupJoinVerifyNotifyMessage[size];
        }
    };
}
