// Stand-in for the call library's participant of a call session.
package io.rong.calllib;

public class CallUserProfile {
    private final String userId;
    private RongCallCommon.CallStatus callStatus;
    private final RongCallCommon.CallMediaType mediaType;

    public CallUserProfile(String userId, RongCallCommon.CallStatus callStatus, RongCallCommon.CallMediaType mediaType) {
        this.userId = userId;
        this.callStatus = callStatus;
        this.mediaType = mediaType;
    }

    public String getUserId() { return userId; }
    public RongCallCommon.CallStatus getCallStatus() { return callStatus; }
    void setCallStatus(RongCallCommon.CallStatus s) { this.callStatus = s; }
    public RongCallCommon.CallMediaType getMediaType() { return mediaType; }
}
