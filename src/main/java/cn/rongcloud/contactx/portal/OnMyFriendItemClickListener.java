package cn.rongcloud.contactx.portal;


/**
 * Implemented by whoever handles taps on the My Friends row.
 */
public interface OnMyFriendItemClickListener {
    void onMyFriendItemClick();
}
