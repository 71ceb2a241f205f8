package com.mivinia.shougangtong.kit.ui.call.conference;

/**
 * One tile of the conference participant grid. Type: 1 add members, 2 remove members,
 * 3 internal member (userId), 4 phone contact (phoneNumber).
 */
public class ConferenceItem {
    private final int type;
    private final String userId;
    private final String phoneNumber;

    public ConferenceItem(int type, String userId, String phoneNumber) {
        this.type = type;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
