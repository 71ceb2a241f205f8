// Stand-in for the call kit's entry points: starts calls through the call client (which, without a media engine,
// only rings and ends; see RongCallClient) and reports their events to the app's handler listener.
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;

public class RongCallKit {
    public enum CallMediaType { CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO }

    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> memberIds);
    }

    public interface GroupMembersProvider {
        /** The members at once, or null when they are delivered later through result. */
        ArrayList<String> getMemberList(String groupId, OnGroupMembersResult result);
    }

    private static RongCallCustomerHandlerListener customerHandlerListener;
    private static GroupMembersProvider groupMembersProvider;

    public static void setCustomerHandlerListener(RongCallCustomerHandlerListener listener) {
        customerHandlerListener = listener;
    }

    public static RongCallCustomerHandlerListener getCustomerHandlerListener() {
        return customerHandlerListener;
    }

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    private static RongCallCommon.CallMediaType media(CallMediaType t) {
        return t == CallMediaType.CALL_MEDIA_TYPE_VIDEO ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO;
    }

    private static void start(Context context, Conversation.ConversationType type, String targetId,
                              ArrayList<String> userIds, CallMediaType mediaType) {
        String id = RongCallClient.getInstance().startCall(type, targetId, userIds, media(mediaType), null);
        if (id == null) Toast.makeText(context, io.rong.imkit.R.string.rc_voip_call_in_progress, Toast.LENGTH_SHORT).show();
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        start(context, Conversation.ConversationType.PRIVATE, targetId, new ArrayList<>(Collections.singletonList(targetId)), mediaType);
    }

    public static void startMultiCall(Context context, ArrayList<String> userIds, CallMediaType mediaType) {
        start(context, Conversation.ConversationType.GROUP, userIds.isEmpty() ? null : userIds.get(0), userIds, mediaType);
    }

    /** Phone numbers join as participants named by their number. */
    public static void startMultiCall(Context context, ArrayList<String> userIds, ArrayList<String> numbers, CallMediaType mediaType) {
        ArrayList<String> all = new ArrayList<>(userIds);
        if (numbers != null) all.addAll(numbers);
        startMultiCall(context, all, mediaType);
    }

    /** A group call: the given users, or (when none) the group's members from the provider. */
    public static void startMultiCall(Context context, Conversation.ConversationType type, String targetId,
                                      CallMediaType mediaType, ArrayList<String> userIds) {
        if (userIds != null && !userIds.isEmpty()) {
            start(context, type, targetId, userIds, mediaType);
            return;
        }
        if (groupMembersProvider == null) return;
        ArrayList<String> now = groupMembersProvider.getMemberList(targetId, ids -> start(context, type, targetId, ids, mediaType));
        if (now != null) start(context, type, targetId, now, mediaType);
    }

    public static void notifyInvited(String userId, RongCallCommon.CallMediaType mediaType) {
        if (customerHandlerListener != null) customerHandlerListener.onRemoteUserInvited(userId, mediaType);
    }

    public static void notifyConnected(RongCallSession session) {
        // The local video view is always null here, where no media engine renders one, while the
        // call kit hands the app its local preview.
        if (customerHandlerListener != null) customerHandlerListener.onCallConnected(session, null);
    }

    public static void notifyDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
        if (customerHandlerListener == null) return;
        customerHandlerListener.onCallDisconnected(session, reason);
        if (reason == RongCallCommon.CallDisconnectedReason.NO_RESPONSE) customerHandlerListener.onCallMissed(session, reason);
    }
}
