// Stand-in for the call library's call session: who calls whom, media type, times and participants.
package io.rong.calllib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongCallSession {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final RongCallCommon.CallMediaType mediaType;
    private final String callerUserId;
    private final String inviterUserId;
    private final String selfUserId;
    private final List<CallUserProfile> participantProfileList = new ArrayList<>();
    private long startTime;
    private long activeTime;
    private long endTime;

    RongCallSession(String callId, Conversation.ConversationType type, String targetId, RongCallCommon.CallMediaType mediaType,
                    String callerUserId, String inviterUserId, String selfUserId) {
        this.callId = callId;
        this.conversationType = type;
        this.targetId = targetId;
        this.mediaType = mediaType;
        this.callerUserId = callerUserId;
        this.inviterUserId = inviterUserId;
        this.selfUserId = selfUserId;
    }

    public String getCallId() { return callId; }
    public Conversation.ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public RongCallCommon.CallMediaType getMediaType() { return mediaType; }
    public String getCallerUserId() { return callerUserId; }
    public String getInviterUserId() { return inviterUserId; }
    public String getSelfUserId() { return selfUserId; }
    public List<CallUserProfile> getParticipantProfileList() { return participantProfileList; }
    /** When the call was connected (0 while ringing). */
    public long getStartTime() { return startTime; }
    void setStartTime(long t) { this.startTime = t; }
    public long getActiveTime() { return activeTime; }
    void setActiveTime(long t) { this.activeTime = t; }
    public long getEndTime() { return endTime; }
    void setEndTime(long t) { this.endTime = t; }
}
