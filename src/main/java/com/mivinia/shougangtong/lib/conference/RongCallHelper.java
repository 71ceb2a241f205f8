/*
 * Connects the app to the RongCallKit calling UI. setupCallKit installs providers for group
 * members and mentions, plus a handler that forwards member adding to an AddMemberListener and
 * writes a call log entry at each disconnect. Call members gather in the static memberIds list
 * from the connect and invite callbacks; the disconnect callback copies them into the log, derives
 * call type and status from them and the session, then empties the list for the next call.
 * setupCallKit must run before any call, since memberIds stays null until then. The remaining
 * static methods check for a connected call, the calling library or the network, and start single,
 * multi or group calls.
 */
package com.mivinia.shougangtong.lib.conference;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.calllog.CallLogEntry;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;
import com.mivinia.shougangtong.lib.calllog.CallStatus;
import com.mivinia.shougangtong.lib.calllog.CallType;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import io.rong.callkit.R;
import io.rong.callkit.RongCallCustomerHandlerListener;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.CallUserProfile;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongCallHelper {

    /**
     * Ids of the call in progress, without duplicates, filled by addSessionMembers and
     * onRemoteUserInvited and emptied after each disconnect is logged.
     */
    private static List<String> memberIds;

    /**
     * More than two collected members make it a conference. Example: caller and callee give 2, so
     * AUDIO; one invited user brings 3 and CONFERENCE_AUDIO. Any media type other than AUDIO is
     * logged as video.
     */
    private static CallType getCallType(RongCallSession session) {
        if (session.getMediaType().equals(RongCallCommon.CallMediaType.AUDIO)) {
            return memberIds.size() > 2 ? CallType.CONFERENCE_AUDIO : CallType.AUDIO;
        } else {
            return memberIds.size() > 2 ? CallType.CONFERENCE_VIDEO : CallType.VIDEO;
        }
    }

    /**
     * Collects ids from the participant profiles, caller, inviter and self, skipping empty and
     * already-listed ones. The target id is skipped in group and discussion conversations, so
     * there the count comes from the other fields alone.
     */
    private static void addSessionMembers(RongCallSession session) {
        if (session == null) {
            return;
        }
        for (CallUserProfile u: session.getParticipantProfileList()) {
            if (!memberIds.contains(u.getUserId())) {
                memberIds.add(u.getUserId());
            }
        }
        if (!TextUtils.isEmpty(session.getCallerUserId()) && !memberIds.contains(session.getCallerUserId())) {
            memberIds.add(session.getCallerUserId());
        }

        if (!TextUtils.isEmpty(session.getInviterUserId()) && !memberIds.contains(session.getInviterUserId())) {
            memberIds.add(session.getInviterUserId());
        }

        if (!TextUtils.isEmpty(session.getSelfUserId()) && !memberIds.contains(session.getSelfUserId())) {
            memberIds.add(session.getSelfUserId());
        }

        if (!TextUtils.isEmpty(session.getTargetId()) && !memberIds.contains(session.getTargetId())
                && !session.getConversationType().equals(Conversation.ConversationType.GROUP)
                && !session.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            memberIds.add(session.getTargetId());
        }
    }

    /**
     * Direction comes from whether self is the caller. Only incoming calls are refined: REJECT
     * gives REJECTED, NO_RESPONSE or REMOTE_CANCEL give MISSED, and any other reason leaves
     * INCOMING; outgoing calls stay OUTGOING for every reason.
     */
    private static CallStatus getCallStatus(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
        CallStatus status = session.getSelfUserId().equals(session.getCallerUserId()) ?
                CallStatus.OUTGOING : CallStatus.INCOMING;

        if (status.equals(CallStatus.INCOMING) && reason.equals(RongCallCommon.CallDisconnectedReason.REJECT)) {
            status = CallStatus.REJECTED;
        } else if (status.equals(CallStatus.INCOMING) && (reason.equals(RongCallCommon.CallDisconnectedReason.NO_RESPONSE)
                || reason.equals(RongCallCommon.CallDisconnectedReason.REMOTE_CANCEL))) {
            status = CallStatus.MISSED;
        }
        return status;

    }

    /**
     * Each call replaces memberIds with a new empty list, discarding members gathered for a call
     * in progress.
     */
    public static void setupCallKit(AddMemberListener addMemberListener) {
        memberIds = new ArrayList<>();

        RongCallKit.setGroupMemberProvider(new RongCallKit.GroupMembersProvider() {
            @Override
            public ArrayList<String> getMemberList(String groupId, final RongCallKit.OnGroupMembersResult result) {
                GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> groupMembers) {
                        ArrayList<String> ids = new ArrayList<>();
                        for (GroupMemberInfo memberInfo: groupMembers) {
                            ids.add(memberInfo.getMemberId());
                        }
                        result.onGotMemberList(ids);
                    }
                });
                return null;
            }
        });

        RongMentionManager.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
            @Override
            public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback callback) {
                // Reads members synchronously from the local database; a missing portrait URL
                // becomes a null Uri instead of being parsed.
                List<GroupMemberInfo> infos = GroupTask.getInstance().getGroupMembersFromDb(groupId);
                List<UserInfo> groupMembers = new ArrayList<>();
                for (GroupMemberInfo g: infos) {
                    groupMembers.add(new UserInfo(g.getMemberId(), g.getName(),
                            g.getPortraitUrl() != null ? Uri.parse(g.getPortraitUrl()) : null));
                }
                callback.onGetGroupMembersResult(groupMembers);
            }
        });

        RongCallKit.setCustomerHandlerListener(new RongCallCustomerHandlerListener() {
            //Add handle members
            @Override
            public void addMember(Context context, ArrayList<String> exists) {
                // Both member-adding hooks forward to the listener passed to setupCallKit;
                // handleActivityResult returns whatever list the listener returns.
                addMemberListener.onAddMemberRequest(context, exists);
            }

            @Override
            public List<String> handleActivityResult(int requestCode, int resultCode, Intent data) {
                return addMemberListener.onAddMemberResult(requestCode, resultCode, data);
            }


            @Override
            public void onCallConnected(RongCallSession session, SurfaceView surfaceView) {
                // Members are first gathered when the call connects; later invites add to them.
                addSessionMembers(session);
            }

            @Override
            public void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
                if (session == null) {
                    return;
                }

                // An empty list means neither the connect nor an invite callback added anyone,
                // such as a call that never connected, so members are taken from the session now.
                if (memberIds.size() == 0) {
                    addSessionMembers(session);
                }

                // 记录通话日志
                CallSessionInfo sessionInfo = new CallSessionInfo();
                sessionInfo.setHostId(session.getCallerUserId());
                // A copy goes to the log so the clear at the end does not empty the logged member
                // list.
                sessionInfo.setMemberIds(new ArrayList<>(memberIds));

                CallStatus callStatus = getCallStatus(session, reason);
                sessionInfo.setCallStatus(callStatus);


                CallLogEntry entry = new CallLogEntry();
                // getCallType reads memberIds, so it must run before the clear at the end.
                entry.setCallType(getCallType(session));
                entry.setCallStatus(callStatus);
                // A call that never connected has no start time; it is logged at its end.
                entry.setStartTime(session.getStartTime() > 0 ? session.getStartTime() : session.getEndTime());
                // Duration is set only when the call connected and ended with an end time. Example:
                // start 1000 and end 61000 give 60000.
                if (session.getStartTime() > 0 && session.getEndTime() > 0) {
                    entry.setDuration(session.getEndTime() - session.getStartTime());
                }
                CallLogManager.getInstance().insertCallLog(sessionInfo, entry);
                // Emptying here keeps one call's members out of the next call's type and log.
                memberIds.clear();
            }

            @Override
            public void onCallMissed(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {

            }

            @Override
            public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
                // An invited user counts toward the member total, which can turn a two-person call
                // into a conference type in the log.
                if (!memberIds.contains(userId)) {
                    memberIds.add(userId);
                }
            }
        });
    }

    /**
     * Only a session with a start time counts as in progress, so a call still ringing returns
     * false. When true, shows a toast chosen by media type.
     */
    public static boolean checkCallInProgress(Context context) {
        RongCallSession session = RongCallClient.getInstance().getCallSession();
        if (session != null && session.getStartTime() > 0) {
            Toast.makeText(context, session.getMediaType() == RongCallCommon.CallMediaType.AUDIO ?
                            context.getString(R.string.rc_voip_call_audio_start_fail) : context.getString(R.string.rc_voip_call_video_start_fail),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Probes for the calling library: Class.forName throws when the class is missing, which is
     * caught and leaves the result false.
     */
    public static boolean isRongCallAvailable() {
        boolean result = false;
        try {
            if (Class.forName("io.rong.calllib.RongCallClient") != null)
                result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Requires an active network that is both connected and available; otherwise shows a
     * network-error toast and returns false.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.isAvailable()) {
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.rc_voip_call_network_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns true without checking anything; callers that need the call, network or library
     * checks run them first.
     */
    public static boolean startVideoCall(Context context, String targetId){
        RongCallKit.startSingleCall(context, targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
        return true;
    }

    public static boolean startAudioCall(Context context, String targetId){
        RongCallKit.startSingleCall(context, targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
        return true;
    }

    /**
     * intMediaType is used as an ordinal into CallMediaType.values(); a value outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void startMultiCall(Context context, ArrayList<String> userIds, int intMediaType){
        RongCallKit.startMultiCall(context, userIds, RongCallKit.CallMediaType.values()[intMediaType]);
    }

    /**
     * Same ordinal rule as startMultiCall, passing external numbers alongside the user ids.
     */
    public static void startMultiCallWithNumbers(Context context, ArrayList<String> userIds, ArrayList<String> numbers, int intMediaType) {
        RongCallKit.startMultiCall(context, userIds, numbers, RongCallKit.CallMediaType.values()[intMediaType]);
    }

    /**
     * Same ordinal rule for mediaType; conversationType and targetId name the conversation the
     * call belongs to.
     */
    public static void startGroupCall(Context context, Conversation.ConversationType conversationType, String targetId, int mediaType, ArrayList<String> extras) {
        RongCallKit.startMultiCall(context, conversationType, targetId, RongCallKit.CallMediaType.values()[mediaType], extras);
    }

    /**
     * Implemented by the app and passed to setupCallKit; onAddMemberRequest receives the exists
     * list from CallKit, and onAddMemberResult turns an activity result into the list handed back
     * to CallKit.
     */
    public interface AddMemberListener {
        void onAddMemberRequest(Context context, ArrayList<String> exists);

        List<String> onAddMemberResult(int requestCode, int resultCode, Intent data);
    }

    public static void doNothing(String userId, String calledNumber) {

    }
}
