/*
 * Holds one contact's id, display data, organization path and flags, and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. Enums travel as their ordinal, with -1 for null, and booleans as a
 * single byte. Builder creates an entry from the person-related fields only and leaves the rest at
 * their defaults.
 */
package cn.rongcloud.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imlib.model.Conversation;

/**
 * 联系人信息
 */
public class SelectedContactInfo implements Parcelable {
    /**
     * Exposed through getId and setId rather than under its own name.
     */
    private String contactId;
    private String name;
    private String portraitUrl;
    private String pathIds;
    private String departName;
    private String phoneNumber;
    /**
     * Defaults to true, so entries made by the constructor or Builder are selectable unless
     * setCheckable(false) is called.
     */
    private boolean checkable = true; // true:可以选中   false:不可选中
    private Conversation.ConversationType conversationType; // 会话类型
    /**
     * Parcelled as a plain int; 0 when never set.
     */
    private int defaultIcon; // 默认头像
    private GroupInfo.GroupType groupType;
    private boolean isExecutive; // 是否是领导标记
    private String organizationPath;

    public SelectedContactInfo() {
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getDepartName() {
        return departName;
    }

    public GroupInfo.GroupType getGroupType() {
        return groupType;
    }

    public String getId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getOrganizationPath() {
        return organizationPath;
    }

    public String getPathIds() {
        return pathIds;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isExecutive() {
        return isExecutive;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setExecutive(boolean executive) {
        isExecutive = executive;
    }

    public void setGroupType(GroupInfo.GroupType groupType) {
        this.groupType = groupType;
    }

    public void setId(String id) {
        contactId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationPath(String organizationPath) {
        this.organizationPath = organizationPath;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.portraitUrl);
        dest.writeString(this.pathIds);
        dest.writeString(this.departName);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.checkable ? (byte) 1 : (byte) 0);
        // Null becomes -1 so the reader can restore null; otherwise the ordinal is written, e.g.
        // the first constant becomes 0.
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
        dest.writeInt(this.defaultIcon);
        dest.writeInt(this.groupType != null ? this.groupType.ordinal() : -1);
        dest.writeByte(this.isExecutive ? (byte) 1 : (byte) 0);
        dest.writeString(this.organizationPath);
    }

    protected SelectedContactInfo(Parcel in) {
        this.contactId = in.readString();
        this.name = in.readString();
        this.portraitUrl = in.readString();
        this.pathIds = in.readString();
        this.departName = in.readString();
        this.phoneNumber = in.readString();
        this.checkable = in.readByte() != 0;
        int tmpConversationType = in.readInt();
        // values()[ordinal] rebuilds the constant, so writer and reader must share the same enum
        // declaration order; -1 maps back to null.
        this.conversationType = tmpConversationType == -1 ? null : Conversation.ConversationType.values()[tmpConversationType];
        this.defaultIcon = in.readInt();
        int tmpGroupType = in.readInt();
        this.groupType = tmpGroupType == -1 ? null : GroupInfo.GroupType.values()[tmpGroupType];
        this.isExecutive = in.readByte() != 0;
        this.organizationPath = in.readString();
    }

    public static final Parcelable.Creator<SelectedContactInfo> CREATOR = new Parcelable.Creator<SelectedContactInfo>() {
        @Override
        public SelectedContactInfo createFromParcel(Parcel source) {
            return new SelectedContactInfo(source);
        }

        @Override
        public SelectedContactInfo[] newArray(int size) {
            return new SelectedContactInfo[size];
        }
    };

    /**
     * Sets only the id, name, portrait URL, path ids, executive flag and organization path.
     * conversationType, groupType, departName and phoneNumber stay null, defaultIcon stays 0, and
     * checkable stays true.
     */
    public static class Builder {

        private String id;
        private String name;
        private String portrait;
        private String pathIds;
        private String chiefPath;
        private boolean isExecutive;

        public SelectedContactInfo build() {
            SelectedContactInfo contactInfo = new SelectedContactInfo();
            contactInfo.setId(id);
            contactInfo.setName(name);
            contactInfo.setPortraitUrl(portrait);
            contactInfo.setPathIds(pathIds);
            contactInfo.setExecutive(isExecutive);
            // chiefPath from the builder is stored as the organization path, and portrait (set
            // just above) as portraitUrl.
            contactInfo.setOrganizationPath(chiefPath);
            return contactInfo;
        }

        public Builder chiefPath(String chiefPath) {
            this.chiefPath = chiefPath;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder isExecutive(boolean isExecutive) {
            this.isExecutive = isExecutive;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder pathIds(String pathIds) {
            this.pathIds = pathIds;
            return this;
        }

        public Builder portrait(String portrait) {
            this.portrait = portrait;
            return this;
        }
    }
}
