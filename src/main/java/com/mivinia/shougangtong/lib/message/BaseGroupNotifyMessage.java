/*
 * Shared base for group notifications. It parses an operator user and a target group from a JSON
 * payload into protected fields, which subclasses read through the getters. It also moves the same
 * six fields through a Parcel in a fixed order; subclasses extend that order by writing their own
 * fields after super.
 */
package com.mivinia.shougangtong.lib.message;

import android.os.Parcel;

import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGroupNotifyMessage extends MessageContent {

    protected String operatorId;
    protected String operatorName;

    protected String groupId;
    protected String groupName;
    protected int groupType;

    protected String extra;

    @Override
    public String getExtra() {
        return this.extra;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public GroupInfo.GroupType getGroupType() {
        return GroupInfo.GroupType.valueOf(this.groupType);
    }

    public String getOperatorId() {
        return this.operatorId;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.operatorId);
        dest.writeString(this.operatorName);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.groupType);
        dest.writeString(this.extra);
    }

    public BaseGroupNotifyMessage(byte[] data) {
        // Decodes the bytes with the platform default charset.
        String jsonStr = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getJSONObject throws when operatorUser or targetGroup is missing, and the catch
            // swallows it. Fields assigned before the failure keep their values and the rest stay
            // null or 0. For example, a payload with operatorUser but no targetGroup yields an
            // operator id and name but a null groupId.
            JSONObject operatorObj = jsonObject.getJSONObject("operatorUser");
            this.operatorId = operatorObj.optString("id");
            this.operatorName = operatorObj.optString("name");
            JSONObject objectGroup = jsonObject.getJSONObject("targetGroup");
            this.groupId = objectGroup.optString("id");
            this.groupName = objectGroup.optString("name");
            // type falls back to 0 when it is absent.
            this.groupType = objectGroup.optInt("type", 0);
            this.extra = jsonObject.optString("extra");

        } catch (JSONException e) {
        }
    }

    /**
     * Must read in the same order writeToParcel writes; subclasses call this before reading their
     * own trailing fields.
     */
    protected BaseGroupNotifyMessage(Parcel in) {
        this.operatorId = in.readString();
        this.operatorName = in.readString();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.groupType = in.readInt();
        this.extra = in.readString();
    }

}
