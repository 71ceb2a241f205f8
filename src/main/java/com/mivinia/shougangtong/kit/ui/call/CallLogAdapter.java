/*
 * Feeds a RecyclerView of call log records held in records. Each row gets a portrait, title,
 * participant count, call type label, start time and direction icon, and the staff and avatar
 * lookups that finish later write back only if the holder still shows the same record. Each row's
 * CallLogItemClickListener and its follow-up StaffCheckCallback call back into this adapter: they
 * read isAudioEligible and isVideoEligible, then open showCallOptions for two-member logs or
 * showCallOptionsWithPermission for larger ones. Those menus start calls through
 * ConferenceCallLauncher, startConferenceCall or startCallWithPermissions, or delete the record
 * from CallLogManager and from records at the position captured when the row was bound.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceAction;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;
import com.mivinia.shougangtong.lib.calllog.CallStatus;
import com.mivinia.shougangtong.lib.calllog.CallType;
import com.mivinia.shougangtong.lib.conference.RongCallHelper;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    private static final String TAG = "c";
    /**
     * Owning fragment. It supplies the activity and context for lookups and resources, and it is
     * the target for permission requests and activity starts.
     */
    CallLogFragment fragment;
    /**
     * Rows in display order. setData replaces the list whole and every remove action shrinks it in
     * place, and each is followed by notifyDataSetChanged.
     */
    List<CallSessionInfo> records;

    public CallLogAdapter(CallLogFragment fragment) {
        this.fragment = fragment;
        // Starts empty, so getItemCount returns 0 until setData is called.
        records = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, so the remove actions in the option menus change
     * that same list. A full refresh follows because no per-item change is worked out.
     */
    public void setData(List<CallSessionInfo> data) {
        this.records = data;
        notifyDataSetChanged();

    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so layout params declared on the XML root are not applied at
        // inflation time.
        View layout = View.inflate(viewGroup.getContext(), R.layout.rce_call_log_list_item, null);
        return new CallLogViewHolder(layout);
    }

   @Override
    public void onBindViewHolder(CallLogViewHolder callLogViewHolder, int i) {
        CallSessionInfo callLog = records.get(i);
        // boundLog marks which record this holder shows now. The asynchronous callbacks below
        // compare against it, so a result that arrives after the holder was recycled for another
        // row does not overwrite that row.
        callLogViewHolder.boundLog = callLog;

        // Group-style entries: a single-invite conference, a CONFERENCE with more than two
        // participants, or any CONFERENCE_AUDIO or CONFERENCE_VIDEO. Their portrait comes from the
        // room name when one is set, and otherwise from the loaded avatar.
        if (callLog.isSingleInviteConference() || (callLog.getCallType().equals(CallType.CONFERENCE) && callLog.getParticipantCount() > 2)
            || callLog.getCallType().equals(CallType.CONFERENCE_AUDIO) || callLog.getCallType().equals(CallType.CONFERENCE_VIDEO)) {
            if (TextUtils.isEmpty(callLog.getRoomName())) {
                // The avatar loads asynchronously. The row is updated only if it is still bound to
                // this record, but the URI string is passed to
                // CallLogManager.updateCallLogPortrait with the call id either way.
                callLog.loadAvatar(fragment.getActivity(), new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        if (callLogViewHolder.boundLog == callLog) {
                            callLogViewHolder.portrait.setAvatar(uri);
                        }
                        CallLogManager.getInstance().updateCallLogPortrait(callLog.getCallId(), uri.toString());
                    }
                });
            } else {
                // A non-empty room name is handed straight to setAvatar as the avatar source.
                callLogViewHolder.portrait.setAvatar(callLog.getRoomName());
            }
        }

        // One-to-one entries: ORDINARY, AUDIO, VIDEO, BIZ_CALL or a two-person conference. Title
        // and portrait come from the other member's staff record, and the alias wins over the name
        // when it is not empty.
        if (callLog.getCallType().equals(CallType.ORDINARY) || callLog.getCallType().equals(CallType.AUDIO) || callLog.getCallType().equals(CallType.VIDEO)
            || callLog.getCallType().equals(CallType.BIZ_CALL) || callLog.isTwoPersonConference()) {
            String targetId = callLog.getOtherMemberId();
            // Looks up the other member's staff record with department. The result is dropped if
            // the holder has since been rebound to another record.
            StaffManager.getInstance().getStaffWithDepartment(targetId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (callLogViewHolder.boundLog != callLog) {
                        return;
                    }
                    callLogViewHolder.titleView.setText(TextUtils.isEmpty(staffInfo.getAlias())?staffInfo.getName():staffInfo.getAlias());
                    String portraitUrl = staffInfo.getPortraitUrl();
                    // Without a portrait URL, the avatar is built from the user id and name with
                    // the kit's default portrait. With a URL, the URL is used and the call kit's
                    // default portrait is the fallback drawable.
                    if (TextUtils.isEmpty(portraitUrl))
                        callLogViewHolder.portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
                    else
                        callLogViewHolder.portrait.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
                }
            });
        }

        // The participant count shows only for multi-party conference kinds, and a two-person
        // CONFERENCE counts as one-to-one and hides it. The else branch sets GONE explicitly
        // because a recycled holder may still be VISIBLE from an earlier row.
        if ((callLog.getCallType().equals(CallType.CONFERENCE) && !callLog.isTwoPersonConference())
            || callLog.getCallType().equals(CallType.CONFERENCE_AUDIO)
            || callLog.getCallType().equals(CallType.CONFERENCE_VIDEO)) {
            callLogViewHolder.participantCountView.setVisibility(View.VISIBLE);

            callLogViewHolder.participantCountView.setText(fragment.getString(R.string.rce_call_log_participants_number, callLog.getParticipantCount()));
        } else {
            callLogViewHolder.participantCountView.setVisibility(View.GONE);
        }
        // Runs after the staff lookup has been requested. For conference kinds it sets the title
        // at once, while one-to-one titles arrive later from the staff callback.
        updateTypeLabel(callLogViewHolder, callLog);

        // The fragment's context is passed for the date formatting.
        callLogViewHolder.startTimeView.setText(RongDateUtils.getConversationListFormatDate(callLog.getStartTime(), fragment.getContext()));

        // Picks the direction icon for outgoing, incoming or missed calls. Any other status leaves
        // the icon unchanged.
        if (callLog.getCallStatus().equals(CallStatus.OUTGOING)) {
            callLogViewHolder.statusIcon.setImageResource(R.drawable.rce_ic_call_log_mo);
        } else if (callLog.getCallStatus().equals(CallStatus.INCOMING)) {
            callLogViewHolder.statusIcon.setImageResource(R.drawable.rce_ic_call_log_mt);
        } else if (callLog.getCallStatus().equals(CallStatus.MISSED)) {
            callLogViewHolder.statusIcon.setImageResource(R.drawable.rce_ic_call_log_miss);
        }

        // Missed calls draw the title and participant count in the remind color, and other calls
        // use the normal text color. Both are set on every bind so a recycled row does not keep
        // the previous color.
        callLogViewHolder.titleView.setTextColor(callLog.getCallStatus().equals(CallStatus.MISSED) ? fragment.getResources().getColor(R.color.rce_call_log_remind_text) : fragment.getResources().getColor(R.color.color_normal_text));
        callLogViewHolder.participantCountView.setTextColor(callLog.getCallStatus().equals(CallStatus.MISSED) ? fragment.getResources().getColor(R.color.rce_call_log_remind_text) : fragment.getResources().getColor(R.color.color_normal_text));

        //点击事件
        callLogViewHolder.root.setOnClickListener(new CallLogItemClickListener(this, callLog, i));

    }

    /**
     * Audio is offered for up to 20 members, so 20 passes and 21 fails, and a null log never
     * passes. This counts members, while the 20 limit on the click path counts participants.
     */
    final boolean isAudioEligible(CallSessionInfo callLog) {
        return callLog != null && callLog.getMemberCount() <= 20;
    }

    /**
     * Video is offered for up to 16 members: 16 passes, 17 fails, and null fails.
     */
    final boolean isVideoEligible(CallSessionInfo callLog) {
        return callLog != null && callLog.getMemberCount() <= 16;
    }

    /**
     * Checks the network first and a call already in progress second. If either check fails it
     * returns false, and both checks get the fragment's activity.
     */
    private boolean canStartConference() {
        if (!RongCallHelper.checkNetwork(fragment.getActivity())) {
            return false;
        } else if (RongCallHelper.checkCallInProgress(fragment.getActivity())) {
            return false;
        }
        return true;
    }

    /**
     * Sets the type label for each known type, and for conference kinds the title as well.
     * CONFERENCE gets the generic conference title unless it is two-person, whose title comes from
     * the staff lookup. CONFERENCE_AUDIO and CONFERENCE_VIDEO get fixed titles, and unknown types
     * leave both views unchanged.
     */
    private void updateTypeLabel(CallLogViewHolder viewHolder, CallSessionInfo callLog) {
        switch (callLog.getCallType()) {
            case ORDINARY:
                viewHolder.callTypeView.setText(R.string.rce_call_type_ordinary);
                break;
            case AUDIO:
                viewHolder.callTypeView.setText(R.string.rce_call_type_audio);
                break;
            case VIDEO:
                viewHolder.callTypeView.setText(R.string.rce_call_type_video);
                break;
            case CONFERENCE:
                if (!callLog.isTwoPersonConference()) {
                    viewHolder.titleView.setText(R.string.rce_call_conference);
                }

                viewHolder.callTypeView.setText(R.string.rce_call_type_conference);
                break;
            case BIZ_CALL:
                viewHolder.callTypeView.setText(R.string.rce_call_type_biz_call);
                break;
            case CONFERENCE_AUDIO:
                viewHolder.callTypeView.setText(R.string.rce_call_type_conference_audio);
                viewHolder.titleView.setText(R.string.rce_call_voip_audio);
                break;
            case CONFERENCE_VIDEO:
                viewHolder.callTypeView.setText(R.string.rce_call_type_conference_video);
                viewHolder.titleView.setText(R.string.rce_call_conference_voip_video);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the option menu for a two-member log, where calls go straight to the other member.
     * The eligibility pair picks the call items: audio only, video only, or both. mobilePresent
     * puts a conference item at index 0 and shifts every later index by one. With audio only and a
     * mobile number the items are conference, audio, remove, and which 2 deletes; without a mobile
     * they are audio, remove, and which 1 deletes.
     */
    final void showCallOptions(final View view, boolean audioEligible, boolean videoEligible, final boolean mobilePresent, final CallSessionInfo callLog, final int i) {
        if (audioEligible && !videoEligible) {
            if (mobilePresent) {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startConferenceCall(callLog);
                                break;
                            case 1:
                                // Calls ConferenceCallLauncher directly, with no
                                // canStartConference check or permission request in this adapter.
                                ConferenceCallLauncher.startAudioCall(fragment.getActivity(), callLog.getOtherMemberId());
                                break;
                            case 2:
                                // Deletes from CallLogManager first, then removes index i, the
                                // position captured when the row was bound, and refreshes the
                                // whole list.
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                    records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            } else {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                ConferenceCallLauncher.startAudioCall(fragment.getActivity(), callLog.getOtherMemberId());
                                break;
                            case 1:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                    records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        } else if (!audioEligible && videoEligible) {
            if (mobilePresent) {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startConferenceCall(callLog);
                                break;
                            case 1:
                                ConferenceCallLauncher.startVideoCall(fragment.getActivity(), callLog.getOtherMemberId());
                                break;
                            case 2:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            } else {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                ConferenceCallLauncher.startVideoCall(fragment.getActivity(), callLog.getOtherMemberId());
                                break;
                            case 1:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        } else if (mobilePresent) {
            String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_call_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
            OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                public void onOptionsItemClicked(int which) {
                    switch (which) {
                        case 0:
                            startConferenceCall(callLog);
                            break;
                        case 1:
                            ConferenceCallLauncher.startAudioCall(fragment.getActivity(), callLog.getOtherMemberId());
                            break;
                        case 2:
                            ConferenceCallLauncher.startVideoCall(fragment.getActivity(), callLog.getOtherMemberId());
                            break;
                        case 3:
                            CallLogManager.getInstance().deleteCallLog(callLog);
                            records.remove(i);
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        } else {
            // Without a mobile number the items are audio, video, remove, so remove is index 2.
            String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_call_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
            OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                public void onOptionsItemClicked(int which) {
                    switch (which) {
                        case 0:
                            ConferenceCallLauncher.startAudioCall(fragment.getActivity(), callLog.getOtherMemberId());
                            break;
                        case 1:
                            ConferenceCallLauncher.startVideoCall(fragment.getActivity(), callLog.getOtherMemberId());
                            break;
                        case 2:
                            CallLogManager.getInstance().deleteCallLog(callLog);
                            records.remove(i);
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Same menu shapes as showCallOptions, used for logs with more than two members. The call
     * items go through startCallWithPermissions with every member of the log, passing false for
     * audio and true for video, and the video item uses the conference video label. When both
     * kinds are eligible, video comes before audio, the reverse of showCallOptions.
     */
    final void showCallOptionsWithPermission(final View view, boolean audioEligible, boolean videoEligible, final boolean mobilePresent, final CallSessionInfo callLog, final int i) {
        if (audioEligible && !videoEligible) {
            if (mobilePresent) {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startConferenceCall(callLog);
                                break;
                            case 1:
                                startCallWithPermissions(callLog, false);
                                break;
                            case 2:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

            } else {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};

                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startCallWithPermissions(callLog, false);
                                break;
                            case 1:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        } else if (!audioEligible && videoEligible) {
            if (mobilePresent) {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_conference_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startConferenceCall(callLog);
                                break;
                            case 1:
                                startCallWithPermissions(callLog, true);
                                break;
                            case 2:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

            } else {
                String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference_voip_video), view.getContext().getResources().getString(R.string.rce_remove)};
                OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    public void onOptionsItemClicked(int which) {
                        switch (which) {
                            case 0:
                                startCallWithPermissions(callLog, true);
                                break;
                            case 1:
                                CallLogManager.getInstance().deleteCallLog(callLog);
                                records.remove(i);
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }

                    }
                }).show();
            }
        } else if (mobilePresent) {
            // Order is conference, video, audio, remove, so index 1 is video, 2 is audio and 3 is
            // remove.
            String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference), view.getContext().getResources().getString(R.string.rce_call_conference_voip_video), view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};
            OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                public void onOptionsItemClicked(int which) {
                    switch (which) {
                        case 0:
                            startConferenceCall(callLog);
                            break;
                        case 1:
                            startCallWithPermissions(callLog, true);
                            break;
                        case 2:
                            startCallWithPermissions(callLog, false);
                            break;
                        case 3:
                            CallLogManager.getInstance().deleteCallLog(callLog);
                            records.remove(i);
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                }
            }).show();
        } else {
            // Without a mobile number the items are video, audio, remove.
            String[] itemTitles = new String[]{view.getContext().getResources().getString(R.string.rce_call_conference_voip_video), view.getContext().getResources().getString(R.string.rce_call_voip_audio), view.getContext().getResources().getString(R.string.rce_remove)};
            OptionsPopupDialog.newInstance(view.getContext(), itemTitles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                public void onOptionsItemClicked(int which) {
                    switch (which) {
                        case 0:
                            startCallWithPermissions(callLog, true);
                            break;
                        case 1:
                            startCallWithPermissions(callLog, false);
                            break;
                        case 2:
                            CallLogManager.getInstance().deleteCallLog(callLog);
                            records.remove(i);
                            notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Opens ConferenceCallActivity as initiator, filled in from the log. It returns without
     * opening anything when there is no network or a call is already in progress.
     */
    final void startConferenceCall(CallSessionInfo callLog) {
        if (!canStartConference()) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), ConferenceCallActivity.class);
        // The copy means removing the current user leaves the log's returned list untouched, and
        // the conference screen gets only the other members. For members A, B and the current user
        // C, addMembers is [A, B].
        ArrayList<String> memberIds = new ArrayList(callLog.getMemberIds());
        memberIds.remove(AppSession.getInstance().getCurrentUserId());
        intent.putStringArrayListExtra(ExtraKeys.addMembers, memberIds);

        // Invited ids go under addNumbers only when the log has them. A null list skips the extra.
        List<String> invitedIds = callLog.getInvitedIds();
        if (invitedIds != null) {
            ArrayList<String> invited = new ArrayList<>(invitedIds);
            intent.putStringArrayListExtra(ExtraKeys.addNumbers, invited);
        }

        intent.putExtra(ExtraKeys.conferenceAction, ConferenceAction.ACTION_CONFERENCE_INITIATOR.getValue());
        fragment.startActivity(intent);
    }

    /**
     * Starts an audio or video call with several members after the network and busy checks and a
     * permission request. Video asks for CAMERA and RECORD_AUDIO, and audio asks for RECORD_AUDIO
     * only. If requestPermissions returns false the method returns and nothing starts, so the user
     * has to pick the item again.
     */
    private void startCallWithPermissions(CallSessionInfo callLog, boolean isVideo) {
        if (!canStartConference()) {
            return;
        } else if (isVideo) {
            String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            if (!PermissionCheckUtil.requestPermissions(fragment, permissions)) {
                return;
            }
        } else {
            String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
            if (!PermissionCheckUtil.requestPermissions(fragment, permissions)) {
                return;
            }
        }
        // Unlike startConferenceCall, the current user's id stays in this list. The last argument
        // is 1 for video and 0 for audio.
        ArrayList<String> memberIds = new ArrayList(callLog.getMemberIds());
        ConferenceCallLauncher.startConferenceWithMembers(fragment.getActivity(), memberIds, isVideo ? 1 : 0);
    }


    /**
     * Looks up the row's child views once per holder, so binding does not search for them again.
     * boundLog is set on every bind.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        View root;
        AsyncImageView portrait;
        TextView titleView;
        ImageView statusIcon;
        TextView participantCountView;
        TextView callTypeView;
        TextView startTimeView;
        /**
         * Record last bound to this holder, compared by identity in the async callbacks.
         */
        CallSessionInfo boundLog;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            titleView = (TextView) itemView.findViewById(R.id.rce_title);
            statusIcon = (ImageView) itemView.findViewById(R.id.rce_call_status);
            participantCountView = (TextView) itemView.findViewById(R.id.rce_participant_number);
            callTypeView = (TextView) itemView.findViewById(R.id.rce_call_type);
            startTimeView = (TextView) itemView.findViewById(R.id.rce_call_start_time);

        }
    }
}
