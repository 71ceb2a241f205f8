package cn.rongcloud.contactx.portal;


/**
 * Implemented by whoever handles a long press on a starred contact row.
 */
public interface OnStarContactItemLongClickListener {
    void onStarContactLongClick(String staffId);
}
