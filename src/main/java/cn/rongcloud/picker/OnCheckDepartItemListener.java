package cn.rongcloud.picker;


/**
 * Told when a department row's check box is tapped: the department id, the new checked state and the row's position.
 */
public interface OnCheckDepartItemListener {
    void onCheckDepart(String departId, boolean checked, int position);
}
