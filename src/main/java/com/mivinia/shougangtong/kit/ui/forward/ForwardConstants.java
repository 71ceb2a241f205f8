/*
 * Intent extra keys shared by the forward screens. Examples are the message list and
 * single-transmit flag that MultiForwardAction puts for ForwardActivity, and the selected-contacts
 * list and removed ids exchanged with ForwardSelectedDetailActivity.
 */
package com.mivinia.shougangtong.kit.ui.forward;

public class ForwardConstants {
    public static String EXTRA_MESSAGE_LIST = "message_list";
    public static String EXTRA_SINGLE_TRANSMIT = "single_transmit";
    public static String EXTRA_MESSAGE = "message";

    public static String EXTRA_MULTI_SELECT = "isMultiSelect";   //多选

    public static String EXTRA_IS_FORWARD = "isForward";//分享（转发）

    public static String EXTRA_FROM_FORWARD = "fromForward";
    /**
     * Carries the ids removed in ForwardSelectedDetailActivity back to its caller as a string
     * list.
     */
    public static String EXTRA_REMOVED = "removed";

    public static String EXTRA_FROM_FORWARD_FIRST= "from_forward_first";
    public static String EXTRA_CREATE_NEW_CHAT= "create_new_chat";
    public static String EXTRA_SELECTED_CONTACTS= "selected_contacts";
    public static String EXTRA_SELECTED_CONTENTS = "selectedContents";

    public static String EXTRA_IS_FROM_MOMENT = "is_from_moment";//判断是否来自圈子分享页面

    /**
     * 是否来自更多转发
     */
    public static String EXTRA_IS_FROM_MORE_FORWARD = "is_from_more_forward";
    /**
     * 是否来自群二维码页面
     */
    public static String EXTRA_IS_FROM_QRCODE_GROUP = "is_from_qrcode_group";
}
