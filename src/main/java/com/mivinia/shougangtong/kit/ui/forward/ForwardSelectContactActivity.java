/*
 * Lets the user pick staff and groups as targets for forwarding one message or a list of chat
 * messages, then sends to them, creates a new group and sends there, or hands the chosen
 * conversations back to the caller. onCreate first rewrites the intent's "limit" extra, then
 * readIntentExtras loads the mode flags, the messages and any preselected targets, and marks
 * preselected staff as checked in the shared PickManager. Each updateCountView call resyncs
 * selectedContacts with PickManager's checked staff, partly asynchronously. Confirming opens a
 * ForwardDialog whose positive button returns result 86, either with a "conversations" extra or
 * after scheduling staggered sends through sendForwardMessage.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.group.SelectedContactInfo;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.searchx.common.OnBackPressedListener;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.message2.MessageHolder;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import cn.rongcloud.util.Utils;

/**
 * 消息转发员工目标选择界面
 */

public class ForwardSelectContactActivity extends ContactMultiPickActivity {

    /**
     * Used only in the over-limit toast text; the limit the picker enforces is the intent's
     * "limit" extra.
     */
    private final static int MAX_FORWARD_MESSAGES = 50;
    /**
     * Gap between successive sends on the shared handler; with three messages to one target they
     * go out at 0, 300 and 600 ms.
     */
    private final static int SEND_DELAY_MS = 300;
    /**
     * Character budget for the default group name built by buildContactNames, separators included.
     */
    private final static int MAX_NAME_LENGTH = 16;
    static final String TAG = ForwardSelectContactActivity.class.getSimpleName();

    /**
     * Targets shown in the summary and used on confirm; PRIVATE entries follow PickManager's
     * checked staff, while other types come only from the intent and are removed only through the
     * detail screen.
     */
    private ArrayList<SelectedContactInfo> selectedContacts;
    /**
     * The single message sent when sendImmediately is true.
     */
    Message forwardMessage;
    /**
     * Replaced in readIntentExtras by the intent's list; used when sendImmediately is false.
     */
    ArrayList<Message> forwardMessages = new ArrayList<>();
    /**
     * Defaults to true when the extra is absent, selecting forwardMessage over forwardMessages.
     */
    boolean sendImmediately;
    /**
     * When true, confirming returns the chosen conversations with result 86 instead of sending
     * anything.
     */
    boolean returnConversations;
    /**
     * When true, confirming with several targets creates a group from them and forwards into it.
     */
    private boolean createGroup;
    private String currentUserName;
    /**
     * Number of selected non-private targets, shown after the staff count in the count text.
     */
    private int selectedGroupCount = 0;
    /**
     * Rebuilt on each fetchStaffInfos from every selected id, group ids included, to find checked
     * staff that have no entry yet.
     */
    private ArrayList<String> selectedStaffIds = new ArrayList<>();
    private boolean mergeForward;
    /**
     * Set at the end of readIntentExtras; until then fetchStaffInfos does not prune, so
     * preselected PRIVATE entries are not dropped before they are checked in PickManager.
     */
    private boolean intentExtrasRead;

    /**
     * Dialog for the create-group path, rebuilt after each generated avatar.
     */
    ForwardDialog portraitDialog;

    /**
     * Dialog for a single target, rebuilt on each confirm.
     */
    private ForwardDialog singleContactDialog;


    /**
     * The checkedIds argument is ignored; PickManager's checked set is the source. If any checked
     * staff member still lacks an entry because its info is loading, a waiting toast is shown and
     * nothing opens. One entry opens the single dialog whatever its type; any other count, zero
     * included, goes to the multi dialog.
     */
    @Override
    protected void onClickConfirmButton(List<String> checkedIds) {
        for (String checkedId : PickManager.getInstance().getCheckedStaffIds()) {
            if (!containsContact(checkedId)) {
                Toast.makeText(getApplicationContext(), R.string.rce_waiting, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (selectedContacts.size() == 1) {
            showSingleForwardDialog(selectedContacts.get(0));
        } else {
            showMultiForwardDialog();
        }
    }

    /**
     * Linear match by id across all entries, whatever their conversation type.
     */
    private boolean containsContact(String id) {
        for (SelectedContactInfo contactInfo : selectedContacts) {
            if (TextUtils.equals(contactInfo.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    private void hideSummaryView() {
        if (summaryLinearLayout.getVisibility() == View.VISIBLE) {
            summaryLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns every staff id still checked, with result code 80 and no groups, then closes.
     */
    private void finishWithCheckedIds() {
        Collection<String> checkedIds = PickManager.getInstance().getCheckedStaffIds();
        ArrayList<String> ids = new ArrayList<>(checkedIds);
        Intent intent = new Intent();
        intent.putStringArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTENTS, ids);
        setResult(80, intent);
        finish();

    }

    @Override
    public void onBackClick() {
        hideSummaryView();
        finishWithCheckedIds();

    }

    /**
     * A fragment in the container gets the back press first; if its onBackPressed returns true, it
     * is consumed and the activity stays open. Otherwise this behaves like onBackClick.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        boolean handleBackPressed = true;
        if (fragment instanceof OnBackPressedListener) {
            handleBackPressed = !((OnBackPressedListener) fragment).onBackPressed();
        }
        if (handleBackPressed) {
            hideSummaryView();
            finishWithCheckedIds();
        }

    }

    /**
     * Sends a copy of the current targets to the detail screen; request code 60 is handled in
     * onActivityResult, which removes the ids it returns.
     */
    @Override
    protected void onPickSummaryViewClick() {
        ArrayList<SelectedContactInfo> result = new ArrayList<>();
        result.addAll(selectedContacts);
        Intent intent = new Intent(this, ForwardSelectedDetailActivity.class);
        intent.putExtra(ForwardConstants.EXTRA_FROM_FORWARD_FIRST, false);
        intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS, result);
        startActivityForResult(intent, 60);
    }

    /**
     * With groups selected, the text is the staff count followed by the group count; without
     * groups the base text is used. Each call then resyncs selectedContacts through
     * fetchStaffInfos.
     */
    @Override
    protected void updateCountView() {
        if (selectedGroupCount > 0) {
            int count = PickManager.getInstance().getCheckedStaffIds().size();
            String staffCountText = getString(R.string.rce_selected_contacts_count, count);
            String groupCountText = getString(R.string.rce_selected_groups_count, selectedGroupCount);
            countTextView.setText(staffCountText + groupCountText);
        } else {
            super.updateCountView();
        }
        fetchStaffInfos();
    }

    /**
     * Only request 60 with RESULT_OK is handled: ids listed under EXTRA_REMOVED are dropped from
     * selectedContacts, and the group count is recounted from zero over what remains.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 60) {
            selectedGroupCount = 0;
            ArrayList<String> removed = data.getStringArrayListExtra(ForwardConstants.EXTRA_REMOVED);
            for (Iterator<SelectedContactInfo> it = selectedContacts.iterator(); it.hasNext(); ) {
                SelectedContactInfo contactInfo = it.next();
                if (removed.contains(contactInfo.getId())) {
                    it.remove();
                }
            }
            for (SelectedContactInfo contactInfo : selectedContacts) {
                if (contactInfo.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    selectedGroupCount++;
                }
            }
            // When no groups remain, the base count text is used.
            if (selectedGroupCount > 0) {
                int count = PickManager.getInstance().getCheckedStaffIds().size();
                String staffCountText = getString(R.string.rce_selected_contacts_count, count);
                String groupCountText = getString(R.string.rce_selected_groups_count, selectedGroupCount);
                countTextView.setText(staffCountText + groupCountText);
            } else {
                super.updateCountView();
            }
        }

    }

    /**
     * Two passes: drop PRIVATE entries whose id is no longer checked, then request info for each
     * checked id that has no entry. The second pass compares against ids of all entry types.
     */
    private void fetchStaffInfos() {
        Collection<String> checkedIds = PickManager.getInstance().getCheckedStaffIds();
        if (intentExtrasRead) {
            for (Iterator<SelectedContactInfo> it = selectedContacts.iterator(); it.hasNext(); ) {
                SelectedContactInfo contactInfo = it.next();
                if (contactInfo.getConversationType() == Conversation.ConversationType.PRIVATE
                        && !checkedIds.contains(contactInfo.getId())) {
                    it.remove();
                }
            }
        }
        selectedStaffIds.clear();
        for (SelectedContactInfo contactInfo : selectedContacts) {
            selectedStaffIds.add(contactInfo.getId());
        }
        // Checked staff not yet in selectedContacts are loaded asynchronously and appended as
        // PRIVATE entries when their info arrives, if still checked and not already present.
        // PRIVATE entries no longer checked are removed above.
        for (final String checkedId : checkedIds) {
            if (!selectedStaffIds.contains(checkedId)) {
                // The callback runs on the UI thread after the load, so the check is repeated: the
                // staff member may have been unchecked meanwhile, or an overlapping request for
                // the same id may already have added it.
                StaffManager.getInstance().getStaffWithDepartment(checkedId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (!PickManager.getInstance().getCheckedStaffIds().contains(checkedId)
                                || containsContact(checkedId)) {
                            return;
                        }
                        SelectedContactInfo contactInfo = new SelectedContactInfo();
                        contactInfo.setName(staffInfo.getName());
                        contactInfo.setId(staffInfo.getUserId());
                        contactInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                        contactInfo.setConversationType(Conversation.ConversationType.PRIVATE);
                        selectedContacts.add(contactInfo);
                    }
                });

            }
        }
    }

    /**
     * Builds a default group name from the targets' names joined with "、". Empty names and names
     * longer than 16 are skipped; the loop stops once adding a name would pass 16 or the text
     * reaches 16. With Anna, Benjamin, Chris: "Anna、" (5), then 5+8=13 gives "Anna、Benjamin、"
     * (14), then 14+5=19 stops; the trailing mark is cut, giving "Anna、Benjamin". An empty or null
     * list shows the waiting toast and returns "".
     */
    private String buildContactNames(List<SelectedContactInfo> selectedContacts) {
        String names = "";

        if (selectedContacts == null || selectedContacts.size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.rce_waiting, Toast.LENGTH_SHORT).show();
            return names;
        }

        int len = 0;
        for (SelectedContactInfo s : selectedContacts) {
            if (TextUtils.isEmpty(s.getName())) {
                continue;
            }
            if (s.getName().length() > MAX_NAME_LENGTH) {
                continue;
            }
            len = names.length() + s.getName().length();
            if (len > MAX_NAME_LENGTH) {
                break;
            }
            names += s.getName() + "、";
            if (names.length() >= MAX_NAME_LENGTH) {
                break;
            }

        }

        if (names.endsWith("、")) {
            return names.substring(0, names.length() - 1);
        }

        return names;
    }

    private void showSingleForwardDialog(final SelectedContactInfo info) {
        // The dialog is rebuilt on every call, with the name, target and listener bound to the
        // contact passed this time.
        singleContactDialog = null;
        if (singleContactDialog == null) {
            singleContactDialog = new ForwardDialog(this);
            singleContactDialog.setTitle(getString(R.string.rce_selected_contact_title));
            singleContactDialog.setName(info.getName());
            singleContactDialog.setId(info.getId());
            singleContactDialog.setPortraitUrl(info.getPortraitUrl());
            singleContactDialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
            singleContactDialog.setDefaultPortrait(info.getDefaultIcon());
            singleContactDialog.setListener(new ForwardDialog.ForwardDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Return mode: one conversation with the contact's name as title goes back
                    // under "conversations" with result 86; nothing is sent and no toast is shown.
                    if (returnConversations) {
                        Intent intent = new Intent();
                        ArrayList<Conversation> conversations = new ArrayList<>();
                        conversations.add(Conversation.obtain(info.getConversationType(), info.getId(), info.getName()));
                        intent.putParcelableArrayListExtra("conversations", conversations);
                        setResult(86, intent);
                        finish();
                        return;
                    }

                    // In list mode, message i is posted to the TaskManager handler at i * 300 ms,
                    // keeping the list order. The runnables belong to that handler, not this
                    // activity, so they still run after finish() below.
                    if (sendImmediately) {
                        sendForwardMessage(info.getId(), info.getConversationType(), forwardMessage);
                    } else {
                        for (int i = 0; i < forwardMessages.size(); i++) {
                            final int index = i;
                            TaskManager.getInstance().getHandler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sendForwardMessage(info.getId(), info.getConversationType(), forwardMessages.get(index));
                                        }
                                    }, i * SEND_DELAY_MS);
                        }
                    }


                    Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                    // No data is attached, so the caller gets result 86 without a conversation
                    // list in send mode.
                    setResult(86);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });

        }
        singleContactDialog.show();
    }

    /**
     * Two paths: with createGroup, a group avatar is generated asynchronously and confirming
     * creates the group and forwards into it; otherwise a dialog lists every target and confirming
     * sends to each one.
     */
    private void showMultiForwardDialog() {
        if (createGroup) {
            final List<String> userids = new ArrayList<>();
            final List<UserInfo> infoList = new ArrayList<>();

            // The current user is the first member, followed by each selected id; the same order
            // feeds the avatar member list.
            userids.add(RongCloudManager.rongIMClient.getCurrentUserId());
            infoList.add(new UserInfo(RongCloudManager.rongIM.getCurrentUserId(), AppSession.getInstance().getCurrentStaffInfo().getName(),
                    Uri.parse(PortraitGenerator.getPortraitUri(AppSession.getInstance().getCurrentStaffInfo().getName(),
                            RongCloudManager.rongIM.getCurrentUserId()))));

            for (SelectedContactInfo contactInfo : selectedContacts) {
                userids.add(contactInfo.getId());
                UserInfo userInfo = new UserInfo(contactInfo.getId(), contactInfo.getName(),
                        Uri.parse(PortraitGenerator.getPortraitUri(contactInfo.getName(), contactInfo.getId())));
                infoList.add(userInfo);
            }
            // A copy of the targets, so the name computed here matches the members captured above.
            List<SelectedContactInfo> selectedInfoList = new ArrayList<>();
            selectedInfoList.addAll(selectedContacts);

            // Short MD5 of the member id list, passed to createPortrait with the members to
            // produce the group avatar.
            String sign = Utils.shortMD5(userids);
            // 新建群，默认群名称使用包含用户的昵称
            final String contactNames = buildContactNames(selectedInfoList);
            // The dimension is in pixels and is truncated to int for the avatar size.
            float size = getResources().getDimension(R.dimen.rce_dimen_size_75);
            AvatarGenerator.getInstance().createPortrait(sign, (int) size,

                    new AvatarGenerator.AvatarCallback() {
                        @Override
                        public void onPortraitCreated(Bitmap bitmap, File file) {
                            // This is rebuilt on every confirm, with the names, members and
                            // bitmap captured for this confirm.
                            portraitDialog = null;
                            if (portraitDialog == null) {
                                portraitDialog = new ForwardDialog(ForwardSelectContactActivity.this);
                                portraitDialog.setTitle(getString(R.string.rce_selected_contact_title));
                                portraitDialog.setName(contactNames);
                                portraitDialog.setBitmap(bitmap);
                                portraitDialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
                                portraitDialog.setListener(new ForwardDialog.ForwardDialogListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        // The group is named with contactNames and created with
                                        // the captured userids; nothing happens after the positive
                                        // button until creation succeeds.
                                        GroupTask.getInstance().createGroup(contactNames, null, userids, new SimpleResultCallback<String>() {
                                            @Override
                                            public void onSuccessOnUiThread(final String groupId) {
                                                if (returnConversations) {
                                                    Intent intent = new Intent();
                                                    ArrayList<Conversation> conversations = new ArrayList<>();
                                                    // The new group goes back with an empty title; the
                                                    // caller receives only its id and type.
                                                    conversations.add(Conversation.obtain(Conversation.ConversationType.GROUP, groupId, ""));
                                                    intent.putParcelableArrayListExtra("conversations", conversations);
                                                    Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                                                    setResult(86, intent);
                                                    finish();
                                                    return;
                                                }

                                                // Same scheduling as the single-target path, aimed
                                                // at the new GROUP conversation.
                                                if (sendImmediately) {
                                                    sendForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessage);
                                                } else {
                                                    for (int i = 0; i < forwardMessages.size(); i++) {
                                                        final int index = i;
                                                        TaskManager.getInstance().getHandler().postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        sendForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessages.get(index));
                                                                    }
                                                                }, i * SEND_DELAY_MS);
                                                    }
                                                }
                                                Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();

                                               setResult(86);

                                                finish();

                                                // Runs after finish(); when the group info arrives
                                                // it is posted as a GroupInfoUpdateEvent on the Rong
                                                // EventBus for its subscribers.
                                                GroupTask.getInstance().fetchGroupInfo(groupId, (Map) null, (ResultCallback) new SimpleResultCallback<GroupInfo>() {
                                                    @Override
                                                    public void onSuccessOnUiThread(GroupInfo result) {
                                                        EventBus.getDefault().post(new com.mivinia.shougangtong.lib.model.Event.GroupInfoUpdateEvent(result));
                                                    }
                                                });

                                            }
                                        });
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {

                                    }
                                });
                            }
                            // The avatar arrives asynchronously, so the dialog is shown only if
                            // the activity is not already finishing.
                            if (!isFinishing()) {
                                portraitDialog.show();
                            }
                        }

                        @Override
                        public void onError() {
                            // Only logged; no dialog is shown, so this confirm has no visible
                            // effect.
                            DebugLog.logVerbose(TAG, "createPortrait error");
                        }
                    }, infoList);
        } else {
            ForwardDialog dialog = new ForwardDialog(this);
            dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
            dialog.setTitle(getString(R.string.rce_multi_selected_contact_title));
            final List<String> userIds = new ArrayList<>();
            userIds.add(RongCloudManager.rongIMClient.getCurrentUserId());
            for (SelectedContactInfo contactInfo : selectedContacts) {
                userIds.add(contactInfo.getId());
            }
            // Snapshot of the targets at confirm time; later changes to selectedContacts do not
            // alter who receives the messages.
            final List<SelectedContactInfo> list = new ArrayList<>();
            list.addAll(selectedContacts);
            dialog.setSelectedContacts(list);
            dialog.setListener(new ForwardDialog.ForwardDialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (returnConversations) {
                        Intent intent = new Intent();
                        ArrayList<Conversation> conversations = new ArrayList<>();
                        for (SelectedContactInfo info : list) {
                            // Each target is returned with its own type and id and an empty title.
                            conversations.add(Conversation.obtain(info.getConversationType(), info.getId(), ""));
                        }
                        intent.putParcelableArrayListExtra("conversations", conversations);
                        Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                        setResult(86, intent);
                        finish();
                        return;
                    }
                    Iterator<SelectedContactInfo> it = list.iterator();
                    int i = 0;
                    while (it.hasNext()) {

                        final String id;
                        final Conversation.ConversationType conversationType;
                        SelectedContactInfo contactInfo = it.next();
                        // Both branches read the same two getters; the cast only picks which
                        // declared type supplies them.
                        if (contactInfo instanceof ForwardContactInfo) {
                            ForwardContactInfo forwardContactInfo = (ForwardContactInfo) contactInfo;
                            conversationType = forwardContactInfo.getConversationType();
                            id = forwardContactInfo.getId();
                        } else {
                            conversationType = contactInfo.getConversationType();
                            id = contactInfo.getId();
                        }

                        // With one message, target i receives it at i * 300 ms, so three targets
                        // get it at 0, 300 and 600 ms.
                        if (sendImmediately) {
                            TaskManager.getInstance().getHandler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sendForwardMessage(id, conversationType, forwardMessage);
                                        }
                                    }, i * SEND_DELAY_MS);
                        } else {
                            // With a list, target i starts at i * 300 * n ms and its messages
                            // follow 300 ms apart. Two targets and three messages give 0, 300, 600
                            // for the first and 900, 1200, 1500 for the second, so sends never
                            // overlap.
                            final int index = i;
                            TaskManager.getInstance().getHandler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int j = 0; j < forwardMessages.size(); j++) {
                                                final int innerIndex = j;
                                                TaskManager.getInstance().getHandler().postDelayed(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                sendForwardMessage(id, conversationType, forwardMessages.get(innerIndex));
                                                            }
                                                        }, j * SEND_DELAY_MS);
                                            }
                                        }
                                    }, index * SEND_DELAY_MS * forwardMessages.size());
                        }
                        ++i;
                    }
                    // Shown before any delayed send has run, so it reports scheduling rather than
                    // delivery.
                    Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_LONG).show();
                    setResult(86);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        }
    }

    /**
     * 选择消息转发目标的名片消息，联系人头像为空问题处理
     */
    final void sendForwardMessage(String targetId, Conversation.ConversationType conversationType, Message msg) {
        // Each target gets a new Message wrapping this same content object; only the target id and
        // conversation type differ.
        MessageContent content = msg.getContent();
        if (msg.getContent() instanceof ContactMessage) {
            ContactMessage contactMsg = (ContactMessage) msg.getContent();
            String portraitUrl = contactMsg.getImgUrl();
            if (!TextUtils.isEmpty(portraitUrl) && portraitUrl.toLowerCase().startsWith("file://")) {
                //本地file://头像地址置空，避免名片头像显示不出来的问题
                contactMsg.setImgUrl(null);
            }
        }

        // Location content goes through sendLocationMessage; every callback is null, so no result
        // is observed here.
        if (content instanceof LocationMessage) {
            Message newMessage = Message.obtain(targetId, conversationType, content);
            RongCloudManager.rongIM.sendLocationMessage(newMessage, null, null, null);
        } else {
            Message newMessage = Message.obtain(targetId, conversationType, content);
            // 远程地址为空的图片消息走图片发送流程
            if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
                RongCloudManager.rongIM.sendImageMessage(newMessage, (String) null, (String) null,
                        (RongIMClient.SendImageMessageCallback) null);
            } else {
                // All other content, including images that already have a remote Uri, uses the
                // plain send with no callbacks.
                RongCloudManager.rongIM.sendMessage(newMessage, null, null, null);
            }
        }
    }

    /**
     * adjustLimitFromIntent runs before super.onCreate so the "limit" extra is already reduced
     * when the base class sets up; readIntentExtras runs after it and registers this activity for
     * recall events on the Rong EventBus.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        adjustLimitFromIntent();
        super.onCreate(savedInstanceState);

        readIntentExtras();

        EventBus.getDefault().register(this);
    }

    /**
     * The sticky holder lives on the greenrobot EventBus, while registration is on the Rong
     * EventBus, so each is cleaned up on its own bus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除readIntentExtras中发布的消息持有对象
        MessageHolder.MessageListHolder holder = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(MessageHolder.MessageListHolder.class);
        if (holder != null) {
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(holder);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads every mode flag and both message forms, publishes them in a sticky holder, then seeds
     * PickManager from the preselected targets.
     */
    private void readIntentExtras() {
        selectedContacts = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {

            createGroup = intent.getBooleanExtra(ForwardConstants.EXTRA_CREATE_NEW_CHAT, false);
            sendImmediately = intent.getBooleanExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
            returnConversations = intent.getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD, false);
            mergeForward = intent.getBooleanExtra(ForwardConstants.EXTRA_MULTI_SELECT, false);
            forwardMessage = intent.getParcelableExtra(ForwardConstants.EXTRA_MESSAGE);
            forwardMessages = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST);
            // The holder wraps the list and the single message as read above and is posted sticky
            // below, so subscribers can fetch it later; onDestroy removes it.
            MessageHolder.MessageListHolder holder = new MessageHolder.MessageListHolder(forwardMessages, forwardMessage);

            // The same extra is read again below only when present, so selectedContacts stays a
            // new empty list when it is absent.
            ArrayList<SelectedContactInfo> selectedSelectedContacts = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);

            if (selectedSelectedContacts != null) {
                selectedContacts = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);
            }

            org.greenrobot.eventbus.EventBus.getDefault().postSticky(holder);
        }

        StaffInfo currentUserInfo = AppSession.getInstance().getCurrentStaffInfo();
        if (currentUserInfo != null) {
            currentUserName = currentUserInfo.getName();
        }
        // PRIVATE targets are checked in PickManager so the picker shows them selected; each other
        // type adds one to selectedGroupCount.
        if (selectedContacts != null) {
            for (SelectedContactInfo contactInfo : selectedContacts) {
                if (contactInfo.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    PickManager.getInstance().checkStaff(contactInfo.getId(), true);
                } else {
                    selectedGroupCount++;
                }
            }
        }
        // From here on fetchStaffInfos may prune PRIVATE entries against the checked set.
        intentExtrasRead = true;
    }

    /**
     * 根据Intent中已选的非单聊会话数减少limit,避免添加后超出上限
     */
    private void adjustLimitFromIntent() {
        // Example: a limit of 9 with two preselected groups is rewritten to 7, so the picker
        // leaves room for targets it does not count.
        Intent intent = getIntent();
        int limit = intent.getIntExtra("limit", 0);
        int groupCount = 0;

        // Also fills selectedContacts here; readIntentExtras rebuilds it from the same extra after
        // super.onCreate.
        selectedContacts = new ArrayList<>();

        ArrayList<SelectedContactInfo> selectedSelectedContacts = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);

        if (selectedSelectedContacts != null) {
            selectedContacts = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);
        }
        if (selectedContacts != null) {
            for (SelectedContactInfo contactInfo : selectedContacts) {
                if (contactInfo.getConversationType() != Conversation.ConversationType.PRIVATE) {
                    groupCount++;
                }
            }
        }

        intent.putExtra("limit", limit - groupCount);
    }


    /**
     * Fires on any remote recall event, without checking which message was recalled.
     * Single-message mode closes with no result set; list mode closes with result 83.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (sendImmediately) {
            finish();
        } else {
            setResult(83);
            finish();
        }
    }

    /**
     * maxCount is ignored: when creating a group the toast shows the session's maximum group size,
     * otherwise MAX_FORWARD_MESSAGES (50).
     */
    @Override
    public void onPickStaffOverMaxLimit(int maxCount) {
        if (createGroup) {
            Toast.makeText(ForwardSelectContactActivity.this,
                    getString(R.string.rce_group_create_member_maximum,
                            AppSession.getInstance().getGroupMaxMemberCount()),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ForwardSelectContactActivity.this,
                    getString(R.string.rce_forward_message_exceed_max_limit, MAX_FORWARD_MESSAGES),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
