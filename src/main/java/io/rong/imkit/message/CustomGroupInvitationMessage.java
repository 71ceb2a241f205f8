/*
 * Represents a group invitation card with a title, subtitle, image URL, group id and inviting
 * user's id, plus optional sender user info. It is created through the constructor or obtain.
 * encode turns it into UTF-8 JSON, and the byte[] constructor rebuilds it from the same keys.
 * Separately, writeToParcel and the Parcel constructor copy the fields in one fixed order, and
 * CREATOR produces instances from a parcel.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "Custom:GroupInvitation", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class CustomGroupInvitationMessage extends MessageContent {

    private static final String TAG = "Custom:GroupInvitation";
    /*
     * 标题
     */
    private String title;
    /*
     * 详情
     */
    private String subTitle;
    /*
     * 图片
     */
    private String imageUrl;
    /*
     * 群组ID
     */
    private String groupId;
    /*
     * 邀请人id
     */
    private String sharerId;

    /**
     * Argument order is title, subTitle, imageUrl, groupId, sharerId, which differs from the
     * parcel order; pass values by this signature.
     */
    public CustomGroupInvitationMessage(String title, String subTitle, String imageUrl, String groupId, String sharerId) {
        this.title = title;
        this.subTitle = subTitle;
        this.groupId = groupId;
        this.sharerId = sharerId;
        this.imageUrl = imageUrl;
    }

    public CustomGroupInvitationMessage(byte[] in) {
        String jsonStr = null;

        try {
            jsonStr = new String(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("CustomLinkMessage", "UnsupportedEncodingException", e);
        }

        // Only keys present in the JSON are applied, so absent keys leave the field null. A
        // JSONException, such as a user value that is not an object, ends parsing and keeps the
        // five string fields already set.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }

            if (jsonObj.has("subTitle")) {
                setSubTitle(jsonObj.optString("subTitle"));
            }

            if (jsonObj.has("imageUrl")) {
                setImageUrl(jsonObj.optString("imageUrl"));
            }

            if (jsonObj.has("groupId")) {
                setGroupId(jsonObj.optString("groupId"));
            }

            if (jsonObj.has("sharerId")) {
                setSharerId(jsonObj.optString("sharerId"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {
            RLog.e("CustomLinkMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * detail becomes the subtitle; the other arguments map by position to the constructor.
     */
    public static CustomGroupInvitationMessage obtain(String title, String detail, String imageUrl, String groupId, String sharerId) {
        return new CustomGroupInvitationMessage(title, detail, imageUrl, groupId, sharerId);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Empty or null strings are omitted, so a field set to an empty string decodes as
            // null. For example, title "" produces no title key, and the byte[] constructor never
            // calls setTitle.
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObj.put("title", getTitle());
            }

            if (!TextUtils.isEmpty(getSubTitle())) {
                jsonObj.put("subTitle", getSubTitle());
            }

            if (!TextUtils.isEmpty(getGroupId())) {
                jsonObj.put("groupId", getGroupId());
            }

            if (!TextUtils.isEmpty(getSharerId())) {
                jsonObj.put("sharerId", getSharerId());
            }

            if (!TextUtils.isEmpty(getImageUrl())) {
                jsonObj.put("imageUrl", getImageUrl());
            }

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            // On failure, whatever was added before the exception is still encoded.
            RLog.e("CustomLinkMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("CustomLinkMessage", "UnsupportedEncodingException", e);
        }
        // Null only when UTF-8 conversion fails.
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSharerId() {
        return sharerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSharerId(String sharerId) {
        this.sharerId = sharerId;
    }


    /**
     * Reads title, subTitle, groupId, sharerId, imageUrl, then user, matching writeToParcel; the
     * two must change together.
     */
    public CustomGroupInvitationMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setSubTitle(ParcelUtils.readFromParcel(in));
        setGroupId(ParcelUtils.readFromParcel(in));
        setSharerId(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Parcelable requires this field to recreate instances, which it does through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomGroupInvitationMessage> CREATOR = new Parcelable.Creator<CustomGroupInvitationMessage>() {

        @Override
        public CustomGroupInvitationMessage createFromParcel(Parcel source) {
            return new CustomGroupInvitationMessage(source);
        }

        @Override
        public CustomGroupInvitationMessage[] newArray(int size) {
            return new CustomGroupInvitationMessage[size];
        }
    };

    /**
     * The write order here defines the parcel layout read back by the Parcel constructor;
     * reordering only one side swaps fields, such as groupId with sharerId.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getTitle());
        ParcelUtils.writeToParcel(dest, getSubTitle());
        ParcelUtils.writeToParcel(dest, getGroupId());
        ParcelUtils.writeToParcel(dest, getSharerId());
        ParcelUtils.writeToParcel(dest, getImageUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public int describeContents() {
        return 0;
    }

}
