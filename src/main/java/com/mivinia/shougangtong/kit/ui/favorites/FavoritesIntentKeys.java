/*
 * Holds string constants shared by the favorites screens: extra names for a conversation target,
 * its type, single-forward support and a moment message, plus one broadcast action name.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

public class FavoritesIntentKeys {
    public static final String CONVERSATION_TARGET_ID = "conversation_target_id";
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String SUPPORT_SINGLE_FORWARD = "support_single_forward";
    public static final String MOMENT_MESSAGE = "moment_message";
    public static final String MOMENT_BROADCAST_ACTION = "cn.rongcloud.rce.favorites.MomentBroadcastReceiver";
}
