/*
 * Describes one favorite entry: owner id, timestamps, scope, type, search text and an embedded
 * FavoritesContentInfo. Gson maps its JSON keys through @SerializedName, including the nested
 * fav_content object. As a Parcelable, it writes and reads its eight values in one fixed order, so
 * an entry crosses Android component boundaries with its content attached.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FavoritesInfo implements Parcelable {
    private String uid;
    /**
     * The JSON keys create_dt and update_dt are renamed createDate and updateDate; uid, scope and
     * type carry no annotation and match JSON keys by field name.
     */
    @SerializedName("create_dt")
    private long createDate;
    @SerializedName("update_dt")
    private long updateDate;
    private String scope;
    private String type;
    @SerializedName("search_content")
    private String searchContent;
    @SerializedName("fav_content")
    private FavoritesContentInfo favoritesContentInfo;
    /**
     * content_id appears both here and inside the nested content object. These are separate
     * fields, and nothing in this class keeps them equal.
     */
    @SerializedName("content_id")
    private String contentId;

    public FavoritesInfo() {
    }

    public String getContentId() {
        return contentId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public FavoritesContentInfo getFavoritesContentInfo() {
        return favoritesContentInfo;
    }

    public String getScope() {
        return scope;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setFavoritesContentInfo(FavoritesContentInfo favoritesContentInfo) {
        this.favoritesContentInfo = favoritesContentInfo;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uid, createDate, updateDate, scope, type, searchContent, the nested content and
        // contentId, in that order; the Parcel constructor reads the same sequence.
        dest.writeString(this.uid);
        dest.writeLong(this.createDate);
        dest.writeLong(this.updateDate);
        dest.writeString(this.scope);
        dest.writeString(this.type);
        dest.writeString(this.searchContent);
        // writeParcelable writes the nested object's class name before its data, or a null marker
        // when the field is null, so a missing fav_content comes back as null.
        dest.writeParcelable(this.favoritesContentInfo, 0);
        dest.writeString(this.contentId);
    }

    protected FavoritesInfo(Parcel in) {
        this.uid = in.readString();
        this.createDate = in.readLong();
        this.updateDate = in.readLong();
        this.scope = in.readString();
        this.type = in.readString();
        this.searchContent = in.readString();
        // Passes FavoritesContentInfo's class loader so the nested class can be found when another
        // component reads the Parcel. readParcelable returns null for the null marker.
        this.favoritesContentInfo = in.readParcelable(FavoritesContentInfo.class.getClassLoader());
        this.contentId = in.readString();
    }

    public static final Creator<FavoritesInfo> CREATOR = new Creator<FavoritesInfo>() {
        @Override
        public FavoritesInfo createFromParcel(Parcel source) {
            return new FavoritesInfo(source);
        }

        @Override
        public FavoritesInfo[] newArray(int size) {
            return new FavoritesInfo[size];
        }
    };
}
