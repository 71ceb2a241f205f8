// Stand-in for the call library's shared enums.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType { AUDIO, VIDEO }

    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, ENGINE_UNSUPPORTED, NETWORK_ERROR,
        REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE, REMOTE_ENGINE_UNSUPPORTED,
        REMOTE_NETWORK_ERROR, OTHER_DEVICE_HAD_ACCEPTED
    }

    public enum CallStatus { OUTGOING, INCOMING, RINGING, CONNECTED, IDLE }
}
