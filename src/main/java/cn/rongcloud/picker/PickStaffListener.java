package cn.rongcloud.picker;

import java.util.List;

/**
 * Told by PickManager when staff get checked or unchecked, and when a check would pass the pick's limit (with the count it would reach).
 */
public interface PickStaffListener {
    void onPickStaff(List<String> staffIds, boolean checked);

    void onPickStaffOverMaxLimit(int count);
}
