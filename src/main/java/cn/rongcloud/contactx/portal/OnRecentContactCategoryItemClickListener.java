/*
 * Callback for a tap on the recent contacts category.
 */
package cn.rongcloud.contactx.portal;

public interface OnRecentContactCategoryItemClickListener {

    /**
     * 联系人分类"最近"点击事件
     */
    void onRecentContactCategoryItemClick();
}
