/*
 * Carries the content of one favorite item. Gson fills it from JSON through @SerializedName, and
 * it travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the six fields in the same order, because a Parcel is read back by position, and
 * CREATOR is what Android calls to rebuild instances.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FavoritesContentInfo implements Parcelable {
    /**
     * SerializedName maps snake-case JSON keys to camel-case fields; url and content have no
     * annotation, so Gson matches them by field name.
     */
    @SerializedName("sender_id")
    private String senderId;
    @SerializedName("source_type")
    private int sourceType;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("content_id")
    private String contentId;
    private String url;
    private String content;

    public FavoritesContentInfo() {
    }

    public String getContent() {
        return content;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes senderId, sourceType, targetId, contentId, url and content in that order. A new
        // field must go at the same position here and in the Parcel constructor, or every later
        // value is read into the wrong field.
        dest.writeString(this.senderId);
        dest.writeInt(this.sourceType);
        dest.writeString(this.targetId);
        dest.writeString(this.contentId);
        dest.writeString(this.url);
        dest.writeString(this.content);
    }

    /**
     * Protected, so code outside this package and its subclasses rebuilds instances through
     * CREATOR rather than this constructor.
     */
    protected FavoritesContentInfo(Parcel in) {
        this.senderId = in.readString();
        this.sourceType = in.readInt();
        this.targetId = in.readString();
        this.contentId = in.readString();
        this.url = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<FavoritesContentInfo> CREATOR = new Parcelable.Creator<FavoritesContentInfo>() {
        @Override
        public FavoritesContentInfo createFromParcel(Parcel source) {
            return new FavoritesContentInfo(source);
        }

        @Override
        public FavoritesContentInfo[] newArray(int size) {
            // Lets the framework allocate a typed array of empty slots for a batch of parcelled
            // items.
            return new FavoritesContentInfo[size];
        }
    };
}
