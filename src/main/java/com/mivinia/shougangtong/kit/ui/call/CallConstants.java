/*
 * Holds the shared limits for this package: 16 picker selections, 16 video participants and 20
 * audio participants. CallOpeningActivity checks the participant caps against the selected members
 * plus the current user.
 */
package com.mivinia.shougangtong.kit.ui.call;

/**
 * 此类用于存放com.mivinia.shougangtong.kit.ui.call包中的常量。
 */
public class CallConstants {
    /**
     * 唤起会议的action
     */
    public static final String RESUME_CONFERENCE_CALL_ACTION = "cn.rongcloud.rce.intent.RESUME_CONFERENCE_CALL";
    /**
     * 视频会议最大人数上限
     */
    public static final int MAX_VIDEO_PARTICIPANTS = 16;
    /**
     * 联系人选择时最大的选择人数上限。
     */
    public static final int MAX_PICKER_SELECTION = 16;

    /**
     * 语音会议最大人数上限
     */
    public static final int MAX_AUDIO_PARTICIPANTS = 20;
    public static final int MEMBER_LIMIT_SMALL = 9;
}
