package cn.rongcloud.contactx.common;


/**
 * Implemented by whoever handles a tap on a staff row.
 */
public interface OnStaffItemClickListener {
    void onStaffItemClick(String staffId);
}
