/*
 * Carries picker settings across intents as a Parcelable: preselected ids, maximum count, excluded
 * ids and pick type. writeToParcel and the Parcel constructor handle the fields in the same order
 * (selectedIds, maxCount, excludedIds, pickType), so any new field must go in the same position in
 * both. A default instance has maxCount 0, an empty excluded list and a null selectedIds until a
 * value is set.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PinSelectConfig implements Parcelable {
    private ArrayList<String> selectedIds;
    private int maxCount;
    private int pickType = 0;
    private ArrayList<String> excludedIds;

    public PinSelectConfig() {
        maxCount = 0;
        excludedIds = new ArrayList<>();
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<String> getExcludedIds() {
        return excludedIds;
    }

    public int getPickType() {
        return pickType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null selectedIds is written as a null list and comes back as null from
        // createStringArrayList.
        dest.writeStringList(this.selectedIds);
        dest.writeInt(this.maxCount);
        dest.writeStringList(this.excludedIds);
        dest.writeInt(this.pickType);
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPickType(int pickType) {
        this.pickType = pickType;
    }

    public void setExcludedIds(ArrayList<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    protected PinSelectConfig(Parcel in) {
        this.selectedIds = in.createStringArrayList();
        this.maxCount = in.readInt();
        this.excludedIds = in.createStringArrayList();
        this.pickType = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<PinSelectConfig> CREATOR = new Creator<PinSelectConfig>() {
        @Override
        public PinSelectConfig createFromParcel(Parcel source) {
            return new PinSelectConfig(source);
        }

        @Override
        public PinSelectConfig[] newArray(int size) {
            return new PinSelectConfig[size];
        }
    };
}
