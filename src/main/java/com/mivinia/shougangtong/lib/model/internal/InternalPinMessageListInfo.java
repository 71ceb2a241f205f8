/*
 * Holds one page of pinned messages as Gson deserializes it: the PinMessageInfo entries under
 * "data", plus the paging numbers count, offset and total_count. Plain getters and setters expose
 * each value without checks.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;

import java.util.List;

public class InternalPinMessageListInfo {

    @SerializedName("count")
    private int count;
    @SerializedName("offset")
    private int offset;
    /**
     * The field keeps its JSON spelling, while the accessors below name it TotalCount.
     */
    @SerializedName("total_count")
    private int total_count;
    @SerializedName("data")
    private List<PinMessageInfo> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalCount() {
        return total_count;
    }

    public void setTotalCount(int total_count) {
        this.total_count = total_count;
    }

    public List<PinMessageInfo> getData() {
        return data;
    }

    public void setData(List<PinMessageInfo> data) {
        this.data = data;
    }
}
