/*
 * Constants: five mini-program app ids in the "__UNI__" form, one alias and five path segment
 * strings.
 */
package com.mivinia.uniappplugin;

public class AppIds {
    public static final String UNI_APP_ID_95AE006 = "__UNI__95AE006";
    public static final String UNI_APP_ID_D8F2A40 = "__UNI__D8F2A40";
    public static final String UNI_APP_ID_F398989 = "__UNI__F398989";
    public static final String UNI_APP_ID_99061E3 = "__UNI__99061E3";
    public static final String UNI_APP_ID_60F3621 = "__UNI__60F3621";

    /**
     * Has the same value as ASSET_MANAGEMENT_PATH below.
     */
    public static final String ASSET_MANAGEMENT_ALIAS = "zichanguanli";

    public static final String ASSET_MANAGEMENT_PATH = "zichanguanli";
    public static final String FINANCE_SHARING_PATH  = "caiwugongxiang";
    public static final String INVESTMENT_PATH       = "touzi";
    public static final String ASSET_PATH            = "zichan";
    public static final String TECH_INNOVATION_PATH  = "kejichuangxin";
}
