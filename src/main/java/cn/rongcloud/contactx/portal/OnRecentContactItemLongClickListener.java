package cn.rongcloud.contactx.portal;

/**
 * Receives the user id of the long-pressed recent contact row.
 */
public interface OnRecentContactItemLongClickListener {

    /**
     * 最近联系人item长按事件
     *
     * @param userId 用户id
     */
    void onRecentContactLongClick(String userId);
}
