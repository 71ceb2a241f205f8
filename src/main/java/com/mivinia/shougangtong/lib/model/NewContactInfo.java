/*
 * Describes one node of a contact tree, with its id, name, type and total, plus staff display
 * fields and a path list. Only treeId, treeName, type and total survive a Parcel round trip:
 * writeToParcel writes those four, and the protected Parcel constructor, which the CREATOR uses,
 * reads them back in the same sequence. All other fields come back null after parcelling.
 */
package com.mivinia.shougangtong.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewContactInfo implements Parcelable {
    private String parentId;
    private String treeId;
    private String treeName;
    private int type;
    private int total;
    private String staffTitle;
    private String portraitUrl;
    private String postName;
    private String orgShortName;
    /**
     * Neither written to nor read from a Parcel, so it is lost when the object crosses a Parcel
     * boundary.
     */
    private List<StaffList> path;

    /**
     * Must read in the same sequence writeToParcel writes: two strings, then two ints. Adding a
     * field means adding it at the same position on both sides.
     */
    protected NewContactInfo(Parcel in) {
        treeId = in.readString();
        treeName = in.readString();
        type = in.readInt();
        total = in.readInt();
    }

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<NewContactInfo> getCREATOR() {
        return CREATOR;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getParentId() {
        return parentId;
    }

    public List<StaffList> getPath() {
        return path;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getPostName() {
        return postName;
    }

    public String getStaffTitle() {
        return staffTitle;
    }

    public int getTotal() {
        return total;
    }

    public String getTreeId() {
        return treeId;
    }

    public String getTreeName() {
        return treeName;
    }

    public int getType() {
        return type;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(List<StaffList> path) {
        this.path = path;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public void setStaffTitle(String staffTitle) {
        this.staffTitle = staffTitle;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final Creator<NewContactInfo> CREATOR = new Creator<NewContactInfo>() {
        @Override
        public NewContactInfo createFromParcel(Parcel in) {
            return new NewContactInfo(in);
        }

        @Override
        public NewContactInfo[] newArray(int size) {
            return new NewContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only these four fields. parentId, staffTitle, portraitUrl, postName, orgShortName
        // and path are dropped here.
        dest.writeString(treeId);
        dest.writeString(treeName);
        dest.writeInt(type);
        dest.writeInt(total);
    }
}
