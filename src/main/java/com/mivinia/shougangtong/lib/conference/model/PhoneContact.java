/*
 * Holds one phone contact entry: an id, display name, sort and lookup keys, number, label, extra
 * text, photo URI and user id. Identity rests on the number alone. equals asks PhoneNumberUtils
 * whether two numbers match, and hashCode hashes the number with its hyphens removed. Only six of
 * the fields cross a Parcel, and the write and read methods must keep the same order.
 */
package com.mivinia.shougangtong.lib.conference.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

public class PhoneContact implements Parcelable {

    private int id;
    private String displayName;
    private String sortKey;
    private String lookupKey;
    private String number;
    private String label;
    private String extra;

    /**
     * number stays null until setNumber or the one-argument constructor sets it, and the
     * normalizing methods dereference it.
     */
    public PhoneContact() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Removes every hyphen, so "138-0000-1111" becomes "13800001111"; spaces and other characters
     * stay, and a null number throws NullPointerException.
     */
    public String getNormalizedNumber() {
        return this.number.replace("-", "");
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhoneNumber() {
        return number;
    }

    // The contact id is the id; the display name is the name the callers set.
    public int getContactId() {
        return id;
    }

    public void setContactId(int contactId) {
        this.id = contactId;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    private String photoUri;

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PhoneContact(String number) {
        this.number = number;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        // Compares this contact's raw number with the other contact's hyphen-free number through
        // PhoneNumberUtils.compare, which tolerates formatting differences. The id, name and every
        // other field play no part. Any argument that is not a PhoneContact, including null, gives
        // false.
        if (o instanceof PhoneContact) {
            String num = ((PhoneContact) o).getNormalizedNumber();
            return PhoneNumberUtils.compare(number, num);
        }
        return false;
    }

    /**
     * Hashes the number with hyphens removed; number must be non-null.
     */
    @Override
    public int hashCode() {
        return getNormalizedNumber().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, displayName, number, label, extra and photoUri in that order. sortKey,
        // lookupKey and userId are not written, so a copy rebuilt from the Parcel has them null.
        dest.writeInt(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.number);
        dest.writeString(this.label);
        dest.writeString(this.extra);
        dest.writeString(this.photoUri);
    }

    protected PhoneContact(Parcel in) {
        // Must read in exactly the order that writeToParcel wrote.
        this.id = in.readInt();
        this.displayName = in.readString();
        this.number = in.readString();
        this.label = in.readString();
        this.extra = in.readString();
        this.photoUri = in.readString();
    }

    /**
     * Android uses this static creator to rebuild contacts, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<PhoneContact> CREATOR = new Parcelable.Creator<PhoneContact>() {
        @Override
        public PhoneContact createFromParcel(Parcel source) {
            return new PhoneContact(source);
        }

        @Override
        public PhoneContact[] newArray(int size) {
            return new PhoneContact[size];
        }
    };
}
