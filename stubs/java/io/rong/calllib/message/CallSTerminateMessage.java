// Stand-in for the call library's end-of-call summary message ("RC:VCSummary"): media type, reason, duration.
package io.rong.calllib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VCSummary", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CallSTerminateMessage extends MessageContent {
    private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.AUDIO;
    private RongCallCommon.CallDisconnectedReason reason;
    private long duration;

    public CallSTerminateMessage() {
    }

    public CallSTerminateMessage(byte[] data) {
        JSONObject o = parse(data);
        mediaType = o.optInt("mediaType", 1) == 2 ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO;
        int r = o.optInt("reason", -1);
        reason = r >= 0 && r < RongCallCommon.CallDisconnectedReason.values().length ? RongCallCommon.CallDisconnectedReason.values()[r] : null;
        duration = o.optLong("duration");
        readCommon(o);
    }

    public RongCallCommon.CallMediaType getMediaType() { return mediaType; }
    public void setMediaType(RongCallCommon.CallMediaType t) { this.mediaType = t; }
    public RongCallCommon.CallDisconnectedReason getReason() { return reason; }
    public void setReason(RongCallCommon.CallDisconnectedReason r) { this.reason = r; }
    public long getDuration() { return duration; }
    public void setDuration(long d) { this.duration = d; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("mediaType", mediaType == RongCallCommon.CallMediaType.VIDEO ? 2 : 1);
            if (reason != null) o.put("reason", reason.ordinal());
            o.put("duration", duration);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<CallSTerminateMessage> CREATOR = new Creator<CallSTerminateMessage>() {
        @Override
        public CallSTerminateMessage createFromParcel(Parcel source) { return new CallSTerminateMessage(source.createByteArray()); }

        @Override
        public CallSTerminateMessage[] newArray(int size) { return new CallSTerminateMessage[size]; }
    };
}
