/*
 * Callback for a tap on the starred contacts category.
 */
package cn.rongcloud.contactx.portal;

public interface OnStarContactCategoryItemClickListener {

    /**
     * 星标联系人分类点击事件
     */
    void onStarContactCategoryItemClick();
}
