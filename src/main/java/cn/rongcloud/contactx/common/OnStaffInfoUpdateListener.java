package cn.rongcloud.contactx.common;


/**
 * Told when a staff member's portrait or alias changed, so rows showing them can refresh.
 */
public interface OnStaffInfoUpdateListener {
    void onStaffPortraitUpdate(String userId, String portraitUrl);

    void onStaffAliasUpdate(String userId, String alias);
}
