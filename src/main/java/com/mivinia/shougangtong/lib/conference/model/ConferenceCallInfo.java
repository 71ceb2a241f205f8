/*
 * Carries the state of one conference call: its id, a time value, a ConferenceCallStatus and two
 * lists of participant status records, one organised by user id and one by dialled number. Gson
 * fills the lists from participant_ids and participant_numbers. The other three fields have no
 * annotation, so under Gson's default naming they bind to keys equal to their field names.
 */
package com.mivinia.shougangtong.lib.conference.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConferenceCallInfo {

    private String callId;
    //按照用户id组织参会人
    @SerializedName(value = "participant_ids")
    private ArrayList<ConferenceCallParticipantStatusInfo> participantIds = new ArrayList<ConferenceCallParticipantStatusInfo>();
    //按照呼叫号码组织参会人
    @SerializedName(value = "participant_numbers")
    private ArrayList<ConferenceCallParticipantStatusInfo> participantNumbers = new ArrayList<ConferenceCallParticipantStatusInfo>();
    private long time;
    /**
     * By default Gson writes and reads an enum by its constant name, such as "UPDATE", not by its
     * getValue code.
     */
    private ConferenceCallStatus status;

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove records change this object;
     * it is null only if a constructor or setter was handed null.
     */
    public ArrayList<ConferenceCallParticipantStatusInfo> getParticipantIds() {
        return participantIds;
    }

    public ConferenceCallStatus getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public ArrayList<ConferenceCallParticipantStatusInfo> getParticipantNumbers() {
        return participantNumbers;
    }

    public ConferenceCallInfo() {
    }

    public void setParticipantIds(ArrayList<ConferenceCallParticipantStatusInfo> participantIds) {
        this.participantIds = participantIds;
    }

    public void setParticipantNumbers(ArrayList<ConferenceCallParticipantStatusInfo> participantNumbers) {
        this.participantNumbers = participantNumbers;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStatus(ConferenceCallStatus status) {
        this.status = status;
    }

    /**
     * Stores the given lists as they are, replacing the empty defaults; time stays 0 and status
     * stays null.
     */
    public ConferenceCallInfo(String callId, ArrayList<ConferenceCallParticipantStatusInfo> participantIds, ArrayList<ConferenceCallParticipantStatusInfo> participantNumbers) {
        this.callId = callId;
        this.participantIds = participantIds;
        this.participantNumbers = participantNumbers;
    }

    public ConferenceCallInfo(String callId, ArrayList<ConferenceCallParticipantStatusInfo> participantIds, ArrayList<ConferenceCallParticipantStatusInfo> participantNumbers, long time) {
        // Delegates to the three-argument constructor first, because a this(...) call must be the
        // first statement, and then sets only the time; status stays null.
        this(callId, participantIds, participantNumbers);
        this.time = time;
    }
}
