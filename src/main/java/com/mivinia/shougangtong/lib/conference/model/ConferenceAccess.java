/*
 * Maps a JSON object with the keys conference_number, conference_secret, expired_time and call_id
 * onto four fields through Gson annotations; the accessors read and write those fields with no
 * checks.
 */
package com.mivinia.shougangtong.lib.conference.model;

import com.google.gson.annotations.SerializedName;

public class ConferenceAccess {

    @SerializedName(value = "conference_number")
    private String conferenceNumber;

    @SerializedName(value = "conference_secret")
    private String conferenceSecret;

    /**
     * A primitive long, so it reads 0 rather than null when the key is missing or the object is
     * built by hand and never set.
     */
    @SerializedName(value = "expired_time")
    private long expiredTime;

    @SerializedName(value = "call_id")
    private String callId;

    public String getCallId() {
        return callId;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public String getConferenceSecret() {
        return conferenceSecret;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public void setConferenceSecret(String conferenceSecret) {
        this.conferenceSecret = conferenceSecret;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
