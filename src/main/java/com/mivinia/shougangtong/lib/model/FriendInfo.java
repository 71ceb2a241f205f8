/*
 * Holds one friend's profile and parcels it field by field. The user type is kept as a raw int and
 * converted to and from UserType only in the accessors. The two timestamps are nullable Long
 * values, and the mutual-friend flag travels through the Parcel as an int. writeToParcel and the
 * Parcel constructor must keep the same order of eight values.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo implements Parcelable {

    private String id;
    private String name;
    private String portrait_url;
    private String tel;
    private int user_type;
    /**
     * The timestamps are boxed Longs, so they can be null, unlike the primitive longs in the
     * favorite classes.
     */
    private Long create_dt;
    private Long update_dt;
    private boolean is_both_friend;

    /**
     * Public here, unlike the protected Parcel constructors of the favorites classes, so any
     * caller holding a Parcel can build one directly. It must read in exactly the order
     * writeToParcel wrote.
     */
    public FriendInfo(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.portrait_url = source.readString();
        this.tel = source.readString();
        this.user_type = source.readInt();
        // readValue restores the boxed Long fields, so a timestamp that was null when written reads
        // back as null.
        this.create_dt = (Long) source.readValue(Long.class.getClassLoader());
        this.update_dt = (Long) source.readValue(Long.class.getClassLoader());
        // Only 1 maps to true; 0 or any other int reads as false.
        this.is_both_friend = source.readInt() == 1;
    }

    public Long getCreate_dt() {
        return create_dt;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public String getTel() {
        return tel;
    }

    public Long getUpdate_dt() {
        return update_dt;
    }

    public UserType getUserType() {
        // Converts the stored int through UserType.valueOf on every call rather than keeping an
        // enum.
        return UserType.valueOf(user_type);
    }

    public boolean isBothFriend() {
        return is_both_friend;
    }


    public void setCreate_dt(Long create_dt) {
        this.create_dt = create_dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBothFriend(boolean is_both_friend) {
        this.is_both_friend = is_both_friend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUrl(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUpdate_dt(Long update_dt) {
        this.update_dt = update_dt;
    }

    public void setUserType(UserType type) {
        // Calls getValue on the argument, so passing null throws NullPointerException and leaves
        // user_type unchanged.
        this.user_type = type.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.portrait_url);
        dest.writeString(this.tel);
        dest.writeInt(this.user_type);
        // writeValue writes a type tag before each Long, or a null tag when the field is null,
        // which lets the constructor's readValue restore null.
        dest.writeValue(this.create_dt);
        dest.writeValue(this.update_dt);
        // Encodes the flag as 1 or 0 to match the == 1 test on read.
        dest.writeInt(this.is_both_friend ? 1 : 0);
    }

    public FriendInfo() {
    }

    public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
}
