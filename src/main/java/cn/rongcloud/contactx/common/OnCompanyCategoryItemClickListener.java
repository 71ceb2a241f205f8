package cn.rongcloud.contactx.common;


/**
 * Implemented by whoever handles taps on a company category row; expanded tells whether the row is open.
 */
public interface OnCompanyCategoryItemClickListener {
    void onCompanyCategoryItemClick(String companyId, boolean expanded);
}
