package cn.rongcloud.picker;


/**
 * Told when a staff row's check box is tapped: the staff id, the new checked state and the row's position.
 */
public interface OnCheckStaffItemListener {
    void onCheckStaff(String staffId, boolean checked, int position);
}
