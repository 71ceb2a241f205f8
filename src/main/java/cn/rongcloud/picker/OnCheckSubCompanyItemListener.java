package cn.rongcloud.picker;


/**
 * Told when a sub-company row's check box is tapped: the company id, the new checked state and the row's position.
 */
public interface OnCheckSubCompanyItemListener {
    void onCheckSubCompany(String companyId, boolean checked, int position);
}
