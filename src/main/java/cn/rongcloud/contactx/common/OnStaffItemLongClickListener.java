package cn.rongcloud.contactx.common;


/**
 * Implemented by whoever handles a long press on a staff row.
 */
public interface OnStaffItemLongClickListener {
    void onStaffItemLongClick(String staffId);
}
