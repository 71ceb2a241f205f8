/*
 * Holds a friend action notice: who acted, on whom, which action, and a data string, all decoded
 * from a JSON payload. The byte[] constructor fills all four fields. The Parcel path stores
 * operator and target as serialized UserInfo objects and stores the action as its enum ordinal
 * rather than its protocol value.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:ContactNtfy", flag = 0)
public class FriendNotificationMessage extends MessageContent {
    private UserInfo operator;
    private UserInfo target;
    private FriendActionType actionType;
    private String data;

    /**
     * Each action carries the integer that appears under the actionType key in the JSON payload.
     */
    public enum FriendActionType {
        ACTION_ADD(1, "Add"),
        ACTION_ACCEPT(2, "Accept"),
        ACTION_REJECT(3, "Reject"),
        ACTION_DELETE(4, "Delete");
        private String msg;
        private int value;

        FriendActionType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        /**
         * Scans the four actions linearly by protocol value; an unknown value such as 0 or 5
         * returns null instead of throwing.
         */
        public static FriendNotificationMessage.FriendActionType getActionType(int intActionType) {
            for (FriendNotificationMessage.FriendActionType action : FriendNotificationMessage.FriendActionType.values()) {
                if (action.value == intActionType) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Serializable so that operator and target can be written into a Parcel with
     * writeSerializable.
     */
    static class UserInfo implements Serializable {
        String userId;
        String name;

        UserInfo(String id, String name) {
            userId = id;
            this.name = name;
        }
    }

    public FriendNotificationMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Every key here is read with a throwing getter, so one missing key stops the rest.
            // For example, with no target key, actionType is already set but operator is not yet
            // built, so operator, target and data stay null.
            actionType = FriendActionType.getActionType(jsonObj.getInt("actionType"));
            JSONObject operatorJsonObj = jsonObj.getJSONObject("operator");
            JSONObject targetJsonObj = jsonObj.getJSONObject("target");
            operator = new UserInfo(operatorJsonObj.getString("userId"), operatorJsonObj.getString("name"));
            target = new UserInfo(targetJsonObj.getString("userId"), targetJsonObj.getString("name"));
            this.data = jsonObj.getString("data");
        } catch (JSONException e) {
        }
    }

    public FriendActionType getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }

    /**
     * These four getters dereference operator or target, so they need a message whose payload
     * decoded both.
     */
    public String getOperatorUerName() {
        return operator.name;
    }

    public String getOperatorUserId() {
        return operator.userId;
    }

    public String getTargetUserId() {
        return target.userId;
    }

    public String getTargetUserName() {
        return target.name;
    }

    public void setActionType(FriendActionType actionType) {
        this.actionType = actionType;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(operator);
        dest.writeSerializable(target);
        // Writes the ordinal, not the value: ACTION_ADD is written as 0 although its protocol
        // value is 1, and -1 marks a null action.
        dest.writeInt(actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.data);
    }

    protected FriendNotificationMessage(Parcel in) {
        this.operator = (UserInfo) in.readSerializable();
        this.target = (UserInfo) in.readSerializable();
        int tmpActionType = in.readInt();
        // Maps the ordinal back by position in values(), so the enum's declaration order must be
        // the same at write time and read time.
        this.actionType = tmpActionType == -1 ? null : FriendActionType.values()[tmpActionType];
        this.data = in.readString();
    }

    public static final Parcelable.Creator<FriendNotificationMessage> CREATOR = new Parcelable.Creator<FriendNotificationMessage>() {
        @Override
        public FriendNotificationMessage createFromParcel(Parcel source) {
            return new FriendNotificationMessage(source);
        }

        @Override
        public FriendNotificationMessage[] newArray(int size) {
            return new FriendNotificationMessage[size];
        }
    };
}
