package cn.rongcloud.contactx.common;


/**
 * Implemented by whoever opens a department tapped in a contact list.
 */
public interface OnOrganizationItemClickListener {
    void onDepartItemClick(String departId, String departName);
}
