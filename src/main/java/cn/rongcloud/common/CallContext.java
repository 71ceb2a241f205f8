/*
 * Connects the app's screens to the call and conference libraries. init registers a listener that
 * opens the conference screen for incoming conferences. It also installs add-member hooks that
 * launch the contact picker under request code ADD_MEMBER and read the picked ids back. The start
 * methods forward one-to-one, group and multi-party calls to RongCallHelper. The single audio and
 * video calls first return false when a call is running, the network check fails, or a permission
 * request from an Activity returns false.
 */
package cn.rongcloud.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceAction;
import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallReceivedListener;
import com.mivinia.shougangtong.lib.conference.ConferenceCallReceivedType;
import com.mivinia.shougangtong.lib.conference.RongCallHelper;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallContext {

    /**
     * The call id goes under HOST_ID, participant ids and external numbers go as parcelable lists,
     * and the action's int value tells the screen whether to accept or resume. The new-task flag
     * lets the screen start from the context captured in init, and setPackage limits resolution to
     * this app.
     */
    private static void handleReceivedConferenceCall(Context context, ConferenceAction action, ConferenceCallInfo info) {
        Intent intent = new Intent();
        intent.setAction("com.sougang.shougangtong.kit.ui.call.conference.ConferenceCallActivity");
        intent.putExtra(Const.HOST_ID, info.getCallId());
        intent.putParcelableArrayListExtra(Const.CONFERENCE_INTERNAL_MEMBERS_STATUS, info.getParticipantIds());
        intent.putParcelableArrayListExtra(Const.CONFERENCE_EXTERNAL_MEMBERS_STATUS, info.getParticipantNumbers());
        intent.putExtra(Const.CONFERENCE_ACTION, action.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Request code shared by the picker launch and onAddMemberResult; both must use it or the
     * picked ids are ignored.
     */
    private static final int ADD_MEMBER = 120;

    public static void init(Context context) {
        ConferenceCallManager.getInstance().addReceivedListener(new ConferenceCallReceivedListener() {
            @Override
            public void onConferenceCallReceived(ConferenceCallReceivedType type, ConferenceCallInfo info) {
                // RECEIVED maps to the acceptor action; every other received type is handled as
                // resuming a conference.
                handleReceivedConferenceCall(context, type.equals(ConferenceCallReceivedType.RECEIVED) ? ConferenceAction.ACTION_CONFERENCE_ACCEPTOR :
                        ConferenceAction.ACTION_CONFERENCE_RECEIVED_RESUME, info);
            }
        });
        RongCallHelper.setupCallKit(new RongCallHelper.AddMemberListener() {
            @Override
            public void onAddMemberRequest(Context context, ArrayList<String> addedMembers) {
                // Assumes the call kit passes an Activity, because a start-for-result launch needs
                // one to receive the result; the picker is capped at CONFERENCE_MAX_PERSON, 16
                // members.
                SimpleContactMultiPickActivity.startPickForResult((Activity) context, ADD_MEMBER, null, addedMembers, Const.CONFERENCE_MAX_PERSON, 1, null, From.FORWARD_SELECT.getFrom());
            }

            @Override
            public List<String> onAddMemberResult(int requestCode, int resultCode, Intent data) {
                // Returns null for any other request code, a missing result intent or a missing
                // pickedIds extra (the picker's result), so callers must handle null.
                if (requestCode == ADD_MEMBER) {
                    if (data != null) {
                        ArrayList<String> addedSelectMembers = data.getStringArrayListExtra("pickedIds");
                        if (addedSelectMembers != null) {
                            return addedSelectMembers;
                        }
                    }
                }
                return null;
            }
        });
    }

    public static void startMultiCall(Context context, ArrayList<String> members, int observerSize) {
        RongCallHelper.startMultiCall(context, members, observerSize);
    }

    public static void startMultiCall(Context context, ArrayList<String> internalMembers, ArrayList<String> externalMembers, int observerSize) {
        RongCallHelper.startMultiCallWithNumbers(context, internalMembers, externalMembers, observerSize);
    }

    /**
     * Checks run in order: call in progress, then network, then RECORD_AUDIO for an Activity
     * context; the first failure returns false with nothing started. A non-Activity context skips
     * the permission step.
     */
    public static boolean startSingleAudioCall(Context context, String targetId) {
        if (RongCallHelper.checkCallInProgress(context)) {
            return false;
        }

        if (!RongCallHelper.checkNetwork(context)) {
            return false;
        }
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        if (context instanceof Activity) {
            if (!PermissionCheckUtil.requestPermissions((Activity) context, permissions)) {
                return false;
            }
        }
        RongCallHelper.startAudioCall(context, targetId);
        return true;
    }

    /**
     * Same gate as the audio call, but a request for CAMERA and RECORD_AUDIO together returning
     * false is enough to return false.
     */
    public static boolean startSingleVideoCall(Context context, String targetId) {
        if (RongCallHelper.checkCallInProgress(context)) {
            return false;
        }
        if (!RongCallHelper.checkNetwork(context)) {
            return false;
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        if (context instanceof Activity) {
            if (!PermissionCheckUtil.requestPermissions((Activity) context, permissions)) {
                return false;
            }
        }
        RongCallHelper.startVideoCall(context, targetId);
        return true;
    }

    /**
     * Opens the conference screen as initiator with targetId as the only member. Only the
     * in-progress check applies here, and with no new-task flag the context must be able to start
     * an activity directly.
     */
    public static boolean startSingleConferenceCall(Context context, String targetId) {
        if (RongCallHelper.checkCallInProgress(context)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("cn.rongcloud.rce.kit.ui.call.conference.ConferenceCallActivity");
        // putStringArrayListExtra needs an ArrayList, so the immutable singleton list is copied
        // into one.
        ArrayList<String> members = new ArrayList<>(Collections.singletonList(targetId));
        intent.putStringArrayListExtra(Const.ADD_MEMBERS, members);
        intent.putExtra(Const.CONFERENCE_ACTION, ConferenceAction.ACTION_CONFERENCE_INITIATOR.getValue());
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
        return true;
    }

    public static void startMultiCall(Context context, Conversation.ConversationType type, String conversationId, int observerSize, ArrayList<String> filterList) {
        RongCallHelper.startGroupCall(context, type, conversationId, observerSize, filterList);
    }
}
