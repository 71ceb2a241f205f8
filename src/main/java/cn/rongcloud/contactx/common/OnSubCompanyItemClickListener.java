package cn.rongcloud.contactx.common;


/**
 * Implemented by whoever opens a sub-company tapped in the organization tree.
 */
public interface OnSubCompanyItemClickListener {
    void onSubCompanyItemClick(String companyId, String companyName);
}
