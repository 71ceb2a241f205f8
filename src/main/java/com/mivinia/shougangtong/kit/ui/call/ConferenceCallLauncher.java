/*
 * Static entry points that start one-to-one, multi-party, group and phone-conference calls and
 * route incoming conference events to ConferenceCallActivity. The one-to-one starters check for an
 * ongoing call, then the network, then permissions before delegating to RongCallHelper.
 * registerConferenceListeners installs an incoming-conference listener and an add-member picker,
 * whose request and result are linked by request code 120.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceAction;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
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

public class ConferenceCallLauncher {
    /**
     * Shared by onAddMemberRequest and onAddMemberResult so that only results from this picker are
     * read.
     */
    private static final int REQUEST_CODE_PICK_MEMBERS = 120;


    /**
     * Copies the call id, the internal and external participant status lists and the action into
     * the intent. FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context such as the one
     * kept by the listener; setPackage keeps the intent within this app.
     */
    private static void startConferenceActivity(Context context, ConferenceAction action, ConferenceCallInfo extra) {
        Intent intent = new Intent(context, ConferenceCallActivity.class);
        intent.putExtra(ExtraKeys.hostId, extra.getCallId());
        intent.putParcelableArrayListExtra(ExtraKeys.conferenceInternalMembersStatus, extra.getParticipantIds());
        intent.putParcelableArrayListExtra(ExtraKeys.conferenceExternalMembersStatus, extra.getParticipantNumbers());
        intent.putExtra(ExtraKeys.conferenceAction, action.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
    /**
     * 检查通话状态、网络及录音权限后发起语音通话
     * @param context
     * @param targetId
     * @return
     */
    public static boolean startAudioCall(final Context context, String targetId) {
        //当前有电话
        if (RongCallHelper.checkCallInProgress(context)) {
            // Returns false so callers know no call was placed; the same holds for the network and
            // permission checks below.
            return false;
        }
        if (!RongCallHelper.checkNetwork(context)) {
            return false;
        }
        String[] granted = new String[]{Manifest.permission.RECORD_AUDIO};
        // Permission is requested only when the context is an Activity; with any other context the
        // call starts without this check.
        if (context instanceof Activity && !PermissionCheckUtil.requestPermissions((Activity) context, granted)) {
            return false;
        }
        RongCallHelper.startAudioCall(context, targetId);
        return true;
    }
    /**
     * 注册会议来电监听及添加成员回调
     */
    public static void registerConferenceListeners(Context context) {
        ConferenceCallManager.getInstance().addReceivedListener(new ConferenceCallReceivedListener() {
            @Override
            public void onConferenceCallReceived(ConferenceCallReceivedType type, final ConferenceCallInfo extra) {
                // A RECEIVED event opens the screen as acceptor; every other type opens it to
                // resume an existing conference.
                startConferenceActivity(context, type.equals(ConferenceCallReceivedType.RECEIVED) ?
                        ConferenceAction.ACTION_CONFERENCE_ACCEPTOR : ConferenceAction.ACTION_CONFERENCE_RECEIVED_RESUME, extra);
            }
        });
        RongCallHelper.setupCallKit(new RongCallHelper.AddMemberListener() {
            @Override
            public void onAddMemberRequest(Context context, ArrayList<String> userIds) {
                // Casts the context to Activity, so this request only works when an Activity is
                // passed; userIds and the picker cap go to the picker.
                SimpleContactMultiPickActivity.startPickForResult(
                        (Activity) context,
                        REQUEST_CODE_PICK_MEMBERS,
                        null,
                        userIds,
                        CallConstants.MAX_PICKER_SELECTION,
                        1,
                        null,
                        From.FORWARD_SELECT.getFrom()
                );
            }

            @Override
            public List<String> onAddMemberResult(int requestCode, int resultCode, Intent data) {
                // Returns the "pickedIds" extra only for request code 120 with data present; in
                // every other case it returns null.
                if (requestCode == REQUEST_CODE_PICK_MEMBERS && data != null) {
                    ArrayList<String> ids = data.getStringArrayListExtra("pickedIds");
                    if (ids != null) {
                        return ids;
                    }
                }
                return null;
            }
        });
    }

    /**
     * 检查通话状态、网络及相机和录音权限后发起视频通话
     * @param context
     * @param targetId
     * @return
     */
    public static boolean startVideoCall(final Context context, String targetId) {
        if (RongCallHelper.checkCallInProgress(context)) {
            return false;
        }
        if (!RongCallHelper.checkNetwork(context)) {
            return false;
        }
        // Same check order as startAudioCall, with camera permission added for video.
        String[] granted = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (context instanceof Activity && !PermissionCheckUtil.requestPermissions((Activity) context, granted)) {
            return false;
        }
        RongCallHelper.startVideoCall(context, targetId);
        return true;
    }

    /**
     * 以给定的同事id为成员启动会议电话
     *
     * @param context
     * @return
     */
    public static boolean startConferenceCall(Context context, String hostId) {

        // Checks only for an ongoing call, then opens ConferenceCallActivity as initiator with
        // hostId as the single member; returns false while a call is running.
        if (RongCallHelper.checkCallInProgress(context)) {
            return false;
        }
        Intent intent = new Intent(context, ConferenceCallActivity.class);
        List<String> list = Collections.singletonList(hostId);
        ArrayList<String> strings = new ArrayList<>(list);
        intent.putStringArrayListExtra(ExtraKeys.addMembers, strings);
        intent.putExtra(ExtraKeys.conferenceAction,ConferenceAction.ACTION_CONFERENCE_INITIATOR.getValue());
        context.startActivity(intent);
        return true;
    }

    /**
     * mediaType follows the caller's convention, 0 for audio and 1 for video as
     * CallOpeningActivity passes it.
     */
    public static void startConferenceWithMembers(Context context, ArrayList<String> members, int mediaType) {
        RongCallHelper.startMultiCall(context, members, mediaType);
    }

    public static void startConferenceWithContacts(Context context, ArrayList<String> members, ArrayList<String> phoneContacts, int mediaType) {
        RongCallHelper.startMultiCallWithNumbers(context, members, phoneContacts, mediaType);
    }

    public static void startConversationCall(Context context, Conversation.ConversationType type, String targetId, int mediaType, ArrayList<String> members) {
        // Starts a call tied to the conversation given by type and targetId, with members as the
        // participants.
        RongCallHelper.startGroupCall(context, type, targetId, mediaType, members);
    }
}
