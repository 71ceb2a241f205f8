/*
 * Represents a link preview message with a title, subtitle, target URL, image URL and optional
 * sender user info. Instances come from the constructor or obtain. encode writes the non-empty
 * fields as UTF-8 JSON, and the byte[] constructor reads the same keys back. The Parcel
 * constructor, CREATOR and writeToParcel form a second round trip, whose field order must match on
 * both sides.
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

@MessageTag(value = "Custom:LinkMsg", flag = MessageTag.ISCOUNTED|MessageTag.ISPERSISTED)
public class CustomLinkMessage extends MessageContent {

    private static final String TAG = "Custom:LinkMsg";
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
     * url
     */
    private String contentUrl;

    /**
     * The url argument is stored as contentUrl and detail as subTitle.
     */
    public CustomLinkMessage(String title, String detail, String url, String imageUrl) {
        this.title = title;
        this.subTitle = detail;
        this.contentUrl = url;
        this.imageUrl = imageUrl;
    }

    public CustomLinkMessage(byte[] in) {
        String jsonStr = null;

        try {
            jsonStr = new String(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("CustomLinkMessage", "UnsupportedEncodingException", e);
        }

        // Keys are applied only when present. A JSONException, for instance a user value that is
        // not an object, is logged after the four string fields have already been set.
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

            if (jsonObj.has("contentUrl")) {
                setContentUrl(jsonObj.optString("contentUrl"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("CustomLinkMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Takes the same arguments, in the same order, as the constructor.
     */
    public static CustomLinkMessage obtain(String title, String detail, String url, String imageUrl) {
        return new CustomLinkMessage(title, detail, url, imageUrl);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Empty strings are omitted. For example, a link built with imageUrl "" sends no
            // imageUrl key and decodes with imageUrl null.
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObj.put("title", getTitle());
            }

            if (!TextUtils.isEmpty(getSubTitle())) {
                jsonObj.put("subTitle", getSubTitle());
            }

            if (!TextUtils.isEmpty(getContentUrl())) {
                jsonObj.put("contentUrl", getContentUrl());
            }

            if (!TextUtils.isEmpty(getImageUrl())) {
                jsonObj.put("imageUrl", getImageUrl());
            }

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            // Keys added before the exception are still encoded below.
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

    public String getContentUrl() {
        return contentUrl;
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

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }


    /**
     * The order title, subTitle, contentUrl, imageUrl, user must match writeToParcel.
     */
    public CustomLinkMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setSubTitle(ParcelUtils.readFromParcel(in));
        setContentUrl(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<CustomLinkMessage> CREATOR = new Parcelable.Creator<CustomLinkMessage>() {

        @Override
        public CustomLinkMessage createFromParcel(Parcel source) {
            return new CustomLinkMessage(source);
        }

        @Override
        public CustomLinkMessage[] newArray(int size) {
            return new CustomLinkMessage[size];
        }
    };

    /**
     * Defines the parcel layout. Reordering here without changing the Parcel constructor swaps
     * fields on read, for example contentUrl with imageUrl.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getTitle());
        ParcelUtils.writeToParcel(dest, getSubTitle());
        ParcelUtils.writeToParcel(dest, getContentUrl());
        ParcelUtils.writeToParcel(dest, getImageUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public int describeContents() {
        return 0;
    }

}
