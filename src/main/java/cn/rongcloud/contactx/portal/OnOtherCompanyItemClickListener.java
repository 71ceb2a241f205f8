package cn.rongcloud.contactx.portal;


/**
 * Implemented by whoever handles taps on the Other Companies row.
 */
public interface OnOtherCompanyItemClickListener {
    void onOtherCompanyItemClick();
}
