package cn.rongcloud.contactx.portal;


/**
 * Implemented by whoever handles taps on the My Groups row.
 */
public interface OnMyGroupItemClickListener {
    void onMyGroupItemClick();
}
