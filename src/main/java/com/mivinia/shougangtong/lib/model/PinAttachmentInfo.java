/*
 * Carries one pin attachment between components as a Parcelable, and its snake_case fields are
 * named after the server's keys. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. savedName is transient, so Gson's default settings skip it, yet it
 * still travels inside the parcel.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a pin: its name, MIME type, size in bytes and download address. savedName is
 * the name the file got on this device.
 */
public class PinAttachmentInfo implements Parcelable {
    private String uid;
    private String pin_uid;
    private String name;
    private String mime_type;
    private long size;
    private String url;
    private long create_dt;
    /**
     * Stays null until setSavedName is called.
     */
    private transient String savedName;

    public PinAttachmentInfo() {
    }

    /**
     * Must read the same types in the same order as writeToParcel. A field added to only one side,
     * or added at a different position, shifts every later value.
     */
    protected PinAttachmentInfo(Parcel in) {
        uid = in.readString();
        pin_uid = in.readString();
        name = in.readString();
        mime_type = in.readString();
        size = in.readLong();
        url = in.readString();
        create_dt = in.readLong();
        savedName = in.readString();
    }

    /**
     * Also writes savedName, so the on-device name survives parcelling even though JSON leaves it
     * out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(pin_uid);
        dest.writeString(name);
        dest.writeString(mime_type);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeLong(create_dt);
        dest.writeString(savedName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel. newArray only allocates the array, and each of
     * its slots starts as null.
     */
    public static final Creator<PinAttachmentInfo> CREATOR = new Creator<PinAttachmentInfo>() {
        @Override
        public PinAttachmentInfo createFromParcel(Parcel in) {
            return new PinAttachmentInfo(in);
        }

        @Override
        public PinAttachmentInfo[] newArray(int size) {
            return new PinAttachmentInfo[size];
        }
    };

    /**
     * Reads the url field, so the JSON key is url, not the accessor's name.
     */
    public String getAttachUrl() {
        return url;
    }

    public long getCreateTime() {
        return create_dt;
    }

    public String getMimeType() {
        return mime_type;
    }

    public String getName() {
        return name;
    }

    public String getPinUid() {
        return pin_uid;
    }

    public String getSavedName() {
        return savedName;
    }

    public long getSize() {
        return size;
    }

    public String getUid() {
        return uid;
    }

    public void setAttachUrl(String attachUrl) {
        this.url = attachUrl;
    }

    public void setCreateTime(long createTime) {
        this.create_dt = createTime;
    }

    public void setMimeType(String mimeType) {
        this.mime_type = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinUid(String pinUid) {
        this.pin_uid = pinUid;
    }

    public void setSavedName(String savedName) {
        this.savedName = savedName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
