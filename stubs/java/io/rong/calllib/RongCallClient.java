// Stand-in for the call library's client. There is no media engine or media server here, so a call never gets a
// remote answer: a session starts ringing (OUTGOING), ends as NO_RESPONSE after the ring timeout, as CANCEL when
// hung up while ringing, or as HANGUP once connected (connectCall marks it connected, e.g. when the app's
// signalling reports an answer). Each end is reported to the call kit's listener, and a CallSTerminateMessage is
// put into the conversation's history.
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongCallClient {
    static final long RING_TIMEOUT_MS = 60_000;
    private static final RongCallClient INSTANCE = new RongCallClient();
    private static IRongCallSignalSender signalSender;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RongCallSession session;
    private RongCallCommon.CallStatus status = RongCallCommon.CallStatus.IDLE;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public static void setCallSignalSender(IRongCallSignalSender sender) {
        signalSender = sender;
    }

    public RongCallSession getCallSession() {
        return session;
    }

    public RongCallCommon.CallStatus getCallStatus() {
        return status;
    }

    /** Starts ringing the given users; null (and no session) while another call is in progress. */
    public synchronized String startCall(Conversation.ConversationType type, String targetId, List<String> userIds,
                                         RongCallCommon.CallMediaType mediaType, String extra) {
        if (session != null) return null;
        String me = RongIMClient.getInstance().getCurrentUserId();
        String callId = UUID.randomUUID().toString();
        RongCallSession s = new RongCallSession(callId, type, targetId, mediaType, me, me, me);
        s.getParticipantProfileList().add(new CallUserProfile(me, RongCallCommon.CallStatus.OUTGOING, mediaType));
        for (String u : userIds) {
            if (!u.equals(me)) s.getParticipantProfileList().add(new CallUserProfile(u, RongCallCommon.CallStatus.INCOMING, mediaType));
        }
        session = s;
        status = RongCallCommon.CallStatus.OUTGOING;
        if (signalSender != null) {
            signalSender.getMediaId(new IRongCallSignalSender.GetMediaIdCallback() {
                @Override
                public void onGotMediaId(String mediaId) {
                }

                @Override
                public void onError(int errorCode) {
                    end(callId, RongCallCommon.CallDisconnectedReason.NETWORK_ERROR);
                }
            });
        }
        for (String u : userIds) RongCallKit.notifyInvited(u, mediaType);
        main.postDelayed(() -> end(callId, RongCallCommon.CallDisconnectedReason.NO_RESPONSE), RING_TIMEOUT_MS);
        return callId;
    }

    /** Marks the ringing call connected (the remote side answered). */
    public synchronized void connectCall(String callId) {
        if (session == null || !session.getCallId().equals(callId) || status != RongCallCommon.CallStatus.OUTGOING) return;
        status = RongCallCommon.CallStatus.CONNECTED;
        session.setStartTime(System.currentTimeMillis());
        session.setActiveTime(session.getStartTime());
        for (CallUserProfile p : session.getParticipantProfileList()) p.setCallStatus(RongCallCommon.CallStatus.CONNECTED);
        RongCallSession s = session;
        main.post(() -> RongCallKit.notifyConnected(s));
    }

    public void hangUpCall(String callId) {
        end(callId, status == RongCallCommon.CallStatus.CONNECTED ? RongCallCommon.CallDisconnectedReason.HANGUP
                : RongCallCommon.CallDisconnectedReason.CANCEL);
    }

    public void hangUpCall() {
        if (session != null) hangUpCall(session.getCallId());
    }

    private void end(String callId, RongCallCommon.CallDisconnectedReason reason) {
        RongCallSession s;
        synchronized (this) {
            if (session == null || !session.getCallId().equals(callId)) return;
            s = session;
            session = null;
            status = RongCallCommon.CallStatus.IDLE;
            s.setEndTime(System.currentTimeMillis());
        }
        CallSTerminateMessage summary = new CallSTerminateMessage();
        summary.setMediaType(s.getMediaType());
        summary.setReason(reason);
        summary.setDuration(s.getStartTime() > 0 ? s.getEndTime() - s.getStartTime() : 0);
        RongIMClient.getInstance().insertOutgoingMessage(s.getConversationType(), s.getTargetId(),
                Message.SentStatus.SENT, summary, null);
        main.post(() -> RongCallKit.notifyDisconnected(s, reason));
    }
}
