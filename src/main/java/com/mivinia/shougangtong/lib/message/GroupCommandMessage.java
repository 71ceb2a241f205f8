/*
 * A group command notice that adds an action type to the operator and group fields parsed by
 * BaseGroupNotifyMessage. The byte[] constructor lets the base parse the payload, then parses it
 * again to read action. The Parcel path appends the action's protocol value after the base fields.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:GrpCmd", flag = 0)
public class GroupCommandMessage extends BaseGroupNotifyMessage {

    public enum GroupActionType {
        ACTION_UPDATE_PORTRAIT(1, "UpdPortrait"),
        ACTION_OPEN_JOIN_PERMIT(2, "OpenJoinPermit"),
        ACTION_CLOSE_JOIN_PERMIT(3, "CloseJoinPermit");
        private String msg;
        private int value;

        GroupActionType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        /**
         * Returns null for any value outside 1 to 3, which is how both decoding paths represent an
         * unknown action.
         */
        public static GroupCommandMessage.GroupActionType getActionType(int intActionType) {
            for (GroupCommandMessage.GroupActionType action : GroupCommandMessage.GroupActionType.values()) {
                if (action.value == intActionType) {
                    return action;
                }
            }
            return null;
        }
    }

    private GroupActionType actionType;

    public GroupCommandMessage(byte[] data) {
        super(data);
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optInt gives 0 for a missing or non-numeric action, and no constant has value 0, so
            // actionType becomes null; invalid JSON is swallowed here, as in the base class.
            actionType = GroupActionType.getActionType(jsonObj.optInt("action"));
        } catch (JSONException e) {
        }
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // 未知的 action 写入 -1，读取时还原为 null
        dest.writeInt(this.actionType == null ? -1 : this.actionType.value);
    }

    protected GroupCommandMessage(Parcel in) {
        super(in);
        // Must come after super(in), because the action int is written after the base fields;
        // ACTION_OPEN_JOIN_PERMIT is stored as 2 and read back through getActionType(2).
        this.actionType = GroupActionType.getActionType(in.readInt());
    }

    public static final Parcelable.Creator<GroupCommandMessage> CREATOR = new Parcelable.Creator<GroupCommandMessage>() {
        @Override
        public GroupCommandMessage createFromParcel(Parcel source) {
            return new GroupCommandMessage(source);
        }

        @Override
        public GroupCommandMessage[] newArray(int size) {
            return new GroupCommandMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
