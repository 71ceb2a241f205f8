/*
 * Holds shared integer codes, string keys and size limits for pin features, plus a lookup that
 * prefers a configured receiver limit over the built-in default.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

/**
 * Pin 相关常量
 */
public class PinLimits {
    public static final int stateOne = 1;
    public static final int typeOne = 1;
    public static final int typeTwo = 2;

    public static final int categoryOne = 1;
    public static final int categoryTwo = 2;

    public static final int defaultMaxReceiverCount = 500;
    public static final int maxAttachCount = 20;
    /**
     * Equals 60000 milliseconds; the L suffix makes the multiplication use long arithmetic.
     */
    public static final long oneMinuteMillis = 60 * 1000L;

    public static final String typeKey = "pinType";
    public static final String creatorNameKey = "creatorName";
    public static final String receiverIdListKey = "receiver_id_list";

    public static final String isFromDetailKey = "pinIsFromDetail";
    public static final String uidKey = "pinUid";
    public static final String attachInfoKey = "pinAttachInfo";
    public static final String attachKey = "pinAttach";

    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;

    public static int getMaxReceiverCount() {
        int countFromConfig = FeatureConfigManager.getInstance().getPinMaxReceiverCount();
        // Zero or negative config values count as unset, so a configured 0 yields 500 while 300
        // yields 300.
        if (countFromConfig > 0) {
            return countFromConfig;
        }
        return defaultMaxReceiverCount;
    }
}
