package cn.rongcloud.picker;

import java.util.List;

/**
 * Given the ids of the staff that may be checked under the organization the pick started from.
 */
public interface CheckedStaffChangedCallback {
    void updateCheckedStaffIds(List<String> staffIds);
}
