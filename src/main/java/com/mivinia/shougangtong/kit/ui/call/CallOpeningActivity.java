/*
 * Lets the user build a call from selected internal user ids and external phone contacts, then
 * starts a one-to-one VoIP call, a multi-party VoIP call or a phone conference. The two selection
 * lists are the shared state: they come from the launching intent or saved state, grow through
 * handleContactPickResult when the picker returns, shrink through the grid's delete action, and
 * are saved again in onSaveInstanceState. After each change refreshItemList rebuilds the grid
 * items and updateControlVisibility decides which call buttons are shown and enabled. Launches
 * from a chat plugin skip the layout and go straight to startAudioConference or
 * startVideoConference.
 */
package com.mivinia.shougangtong.kit.ui.call;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickAppendActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceAction;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceItem;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.RongCallHelper;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CallOpeningActivity extends BaseNoActionbarActivity implements View.OnClickListener {

    /**
     * Request code passed when asking for the contacts permissions that the phone conference
     * needs, because launchConferenceCall writes the conference number into the address book.
     */
    public static final int REQUEST_CODE_PERMISSION = 101;
    private static String LOG_TAG = CallOpeningActivity.class.getSimpleName();
    private GridView memberGrid;
    /**
     * Internal member ids chosen for the call; handleContactPickResult never adds the current
     * user, who is added separately when a call starts.
     */
    private ArrayList<String> selectedUserIds;
    /**
     * External phone contacts; while any are present the VoIP buttons are disabled and only the
     * phone conference can use them.
     */
    private ArrayList<PhoneContact> selectedPhoneContacts;
    /**
     * Grid model rebuilt by refreshItemList; the adapter holds this same list, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<ConferenceItem> items;
    private CallParticipantAdapter adapter;
    private CallParticipantAdapter.OnDeleteClickListener itemRemovalListener;

    private ImageView voipAudioButton;
    private ImageView voipVideoButton;
    private ImageView conferenceCallButton;
    private ImageView conferenceVoipVideoButton;
    private ImageView conferenceVoipAudioButton;

    private LinearLayout llVoipAudio;
    private LinearLayout llVoipVideo;
    private LinearLayout llConferenceVoipVideo;
    private LinearLayout llConferenceVoipAudio;
    private LinearLayout llConferenceCall;
    /**
     * The intent's fromWhere extra; plugin values make the activity start a group call at once and
     * are checked again in onRequestPermissionsResult.
     */
    private String callAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            selectedUserIds = intent.getStringArrayListExtra(ExtraKeys.addMembers);
            selectedPhoneContacts = intent.getParcelableArrayListExtra(ExtraKeys.addPhoneContacts);
            // Saved state, when present, replaces the intent's lists so selections made on this
            // screen survive recreation.
            if (savedInstanceState != null) {
                selectedUserIds = savedInstanceState.getStringArrayList(ExtraKeys.addMembers);
                selectedPhoneContacts = savedInstanceState.getParcelableArrayList(ExtraKeys.addPhoneContacts);
            }
            // Null lists become empty so the later size checks and adds need no null guards.
            if (selectedPhoneContacts == null) {
                selectedPhoneContacts = new ArrayList<>();
            }
            if (selectedUserIds == null) {
                selectedUserIds = new ArrayList<>();
            }
            callAction = intent.getStringExtra(ExtraKeys.fromWhere);
            // Plugin entry returns before setContentView, so no views or adapter exist on this
            // path; code reached from here must not touch them.
            if (ExtraKeys.fromPluginAudio.equals(callAction)) {
                startAudioConference();
                return;
            } else if (ExtraKeys.fromPluginVideo.equals(callAction)) {
                startVideoConference();
                return;
            }
        }
        setContentView(R.layout.rce_activity_conference_call_opening);
        bindViews();
        if (intent != null) {
            // Merges the launching intent's "selectedContacts" and "selectedPhoneContacts" extras,
            // so an initial selection is shown before any picker round trip.
            handleContactPickResult(intent);
            itemRemovalListener = new CallParticipantAdapter.OnDeleteClickListener() {
                @Override
                public void onDeleteClick(ConferenceItem conferenceItem) {
                    // Type 3 items carry a user id and type 4 items a phone number, as
                    // refreshItemList builds them; List.remove(Object) drops the first equal id.
                    if (conferenceItem.getType() == 3) { //内部成员
                        selectedUserIds.remove(conferenceItem.getUserId());
                    } else if (conferenceItem.getType() == 4) {//外部联系人
                        // Stops at the first matching number, so the list is not changed again
                        // while it is being iterated.
                        for (PhoneContact contact : selectedPhoneContacts) {
                            if (contact.getPhoneNumber().equals(conferenceItem.getPhoneNumber())) {
                                selectedPhoneContacts.remove(contact);
                                break;
                            }
                        }
                    }
                    // With one selection or none left, edit mode is switched off; e.g. two
                    // selections minus one deletion leaves one, so the delete badges disappear.
                    if (selectedUserIds.size() + selectedPhoneContacts.size() <= 1) {
                        adapter.setEditable(false);
                    }
                    // Order matters: rebuild the items, update the buttons, then notify the
                    // adapter so it redraws from the rebuilt list.
                    refreshItemList();
                    updateControlVisibility();
                    adapter.notifyDataSetChanged();
                }
            };
            // The list must exist before the adapter is built, because the adapter receives this
            // reference.
            items = new ArrayList<>();
            refreshItemList();
            adapter = new CallParticipantAdapter(CallOpeningActivity.this, items, selectedPhoneContacts, itemRemovalListener);
            memberGrid.setAdapter(adapter);
        }
    }

    /**
     * Two or more selections show the conference rows, enabled only without phone contacts.
     * Otherwise the one-to-one rows show, enabled only for a single user id with no contacts; e.g.
     * one phone contact alone leaves them disabled.
     */
    private void updateControlVisibility() {
        if (hasMultipleParticipants()) {
            updateItemVisibility(true);
            setConferenceButtonsEnabled(!hasPhoneContacts());
        } else {
            updateItemVisibility(false);
            setVoipButtonsEnabled(!hasPhoneContacts() && !selectedUserIds.isEmpty());
        }
    }

    // 条目类型：1 添加成员，2 删除成员，3 内部成员，4 外部联系人
    private void refreshItemList() {
        // Fixed order: add tile, delete tile only when something is selected, the current user,
        // each selected id, then each phone contact. Two ids and one contact give types
        // 1,2,3,3,3,4, six items.
        items.clear();
        items.add(new ConferenceItem(1, null, null));
        if (selectedUserIds.size() + selectedPhoneContacts.size() > 0) {
            items.add(new ConferenceItem(2, null, null));
        }
        items.add(new ConferenceItem(3, AppSession.getInstance().getCurrentUserId(), null));
        for (int i = 0; i < selectedUserIds.size(); i++) {
            items.add(new ConferenceItem(3, selectedUserIds.get(i), null));
        }
        for (PhoneContact contact : selectedPhoneContacts) {
            items.add(new ConferenceItem(4, null, contact.getPhoneNumber()));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(View v) {
        if (v.getId() == R.id.tv_conference_opening_cancel) {
            finish();
        } else if (v.getId() == R.id.iv_conference_call) {//会议电话
            // Stops without network or during an ongoing call, then needs contacts read and write
            // permission; if it is missing, permission is requested and the conference is not
            // started in this tap.
            if (!isConferenceAvailable()) {
                return;
            }
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                PermissionCheckUtil.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
                return;
            }
            // Looks up the selected staff first, because members without a mobile number cannot
            // join a phone conference.
            validateMembersAndStart();
        } else if (v.getId() == R.id.iv_voip_audio) {//单独语音
            // Reachable only while the one-to-one row is visible and enabled, which
            // updateControlVisibility allows only for exactly one user id and no phone contacts,
            // so index 0 is that user.
            ConferenceCallLauncher.startAudioCall(this, selectedUserIds.get(0));
        } else if (v.getId() == R.id.iv_voip_video) {//单独视频
            ConferenceCallLauncher.startVideoCall(this, selectedUserIds.get(0));
        } else if (v.getId() == R.id.iv_conference_voip_audio) {//多人语音
            startAudioConference();
        } else if (v.getId() == R.id.iv_conference_voip_video) {//多人视频
            startVideoConference();
        }
    }

    private void startVideoConference() {
        // Within the cap (selected ids plus the current user at most 16) and without phone
        // contacts, starts a video call with type 1.
        if (canStartVideoConference()) {
            startCallWithType(1);
        } else if (!hasPhoneContacts()) {
            // Reached only without phone contacts and with at least 16 ids, so the start index 15
            // is in range; e.g. 18 ids pass the last three, indexes 15 to 17.
            List<String> ids = selectedUserIds.subList(CallConstants.MAX_VIDEO_PARTICIPANTS - 1, selectedUserIds.size());
            startCallWithMembers(1, new ArrayList<>(ids));
        }
    }

    private void startAudioConference() {
        // Same rule for audio with type 0 and a cap of 20 including the current user.
        if (canStartAudioConference()) {
            startCallWithType(0);
        } else if (!hasPhoneContacts()) {
            // Reached with at least 20 ids; e.g. 22 ids pass indexes 19 to 21, three ids.
            List<String> ids = selectedUserIds.subList(CallConstants.MAX_AUDIO_PARTICIPANTS - 1, selectedUserIds.size());
            startCallWithMembers(0, new ArrayList<>(ids));
        }
    }

    private void setConferenceButtonsEnabled(boolean enable) {
        conferenceVoipAudioButton.setEnabled(enable);
        conferenceVoipVideoButton.setEnabled(enable);
    }

    private void setVoipButtonsEnabled(boolean enable) {
        voipAudioButton.setEnabled(enable);
        voipVideoButton.setEnabled(enable);
    }

    private void updateItemVisibility(boolean isConference) {
        // A row shows only when its mode matches isConference and its feature flag is on, so
        // turning a medium off hides both its one-to-one and conference rows.
        boolean audioOn = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_AUDIO);
        boolean videoOn = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VIDEO);
        llVoipAudio.setVisibility((isConference || !audioOn) ? View.GONE : View.VISIBLE);
        llVoipVideo.setVisibility((isConference || !videoOn) ? View.GONE : View.VISIBLE);
        llConferenceVoipAudio.setVisibility((isConference && audioOn) ? View.VISIBLE : View.GONE);
        llConferenceVoipVideo.setVisibility((isConference && videoOn) ? View.VISIBLE : View.GONE);
    }

    private boolean hasMultipleParticipants() {
        return selectedUserIds.size() + selectedPhoneContacts.size() > 1;
    }

    private boolean hasPhoneContacts() {
        return selectedPhoneContacts.size() >= 1;
    }

    private boolean isConferenceAvailable() {
        if (!RongCallHelper.checkNetwork(this)) {
            return false;
        }
        if (RongCallHelper.checkCallInProgress(this)) {
            return false;
        }
        return true;
    }

    // audioCall：0 语音，1 视频
    private void startCallWithMembers(int audioCall, ArrayList<String> phoneNumbers) {
        // Closing the screen on failure also covers the plugin path, where no layout was ever set.
        if (!isConferenceAvailable()) {
            finish();
            return;
        }
        if (audioCall == 1) {
            // When requestPermissions returns false the call is not started here; for plugin
            // launches onRequestPermissionsResult calls the conference starter again.
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        } else {
            if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                return;
            }
        }
        // The current user is appended to a copy, so selectedUserIds, which the +1 cap checks
        // count against, stays unchanged.
        ArrayList<String> allMembers = new ArrayList<>(selectedUserIds);
        allMembers.add(AppSession.getInstance().getCurrentUserId());
        // Plugin launches start a group call in the conversation named by the intent's "targetId"
        // extra; other launches start a multi-party call, with the extra list only when one was
        // passed.
        if (ExtraKeys.fromPluginAudio.equals(callAction) || ExtraKeys.fromPluginVideo.equals(callAction)) {
            String targetId = getIntent().getStringExtra("targetId");
            ConferenceCallLauncher.startConversationCall(this, Conversation.ConversationType.GROUP, targetId, audioCall, allMembers);
        } else {
            if (phoneNumbers != null) {
                ConferenceCallLauncher.startConferenceWithContacts(this, allMembers, phoneNumbers, audioCall);
            } else {
                ConferenceCallLauncher.startConferenceWithMembers(this, allMembers, audioCall);
            }
        }
        finish();
    }

    private void startCallWithType(int audioCall) {
        // Passing null makes startCallWithMembers take the members-only path.
        startCallWithMembers(audioCall, null);
    }

    private boolean canStartAudioConference() {
        // The +1 counts the current user: 19 selected ids give 20 and are allowed, 20 ids give 21
        // and are refused.
        return !hasPhoneContacts() && selectedUserIds.size() + 1 <= CallConstants.MAX_AUDIO_PARTICIPANTS;
    }

    private boolean canStartVideoConference() {
        return !hasPhoneContacts() && selectedUserIds.size() + 1 <= CallConstants.MAX_VIDEO_PARTICIPANTS;
    }

    private void handleContactPickResult(Intent data) {
        // The picked lists are merged into the current selection rather than replacing it.
        List<StaffInfo> staffInfos = data.getParcelableArrayListExtra("selectedContacts");
        List<PhoneContact> phoneContacts = data.getParcelableArrayListExtra("selectedPhoneContacts");
        if (staffInfos != null && staffInfos.size() > 0) {
            for (StaffInfo info : staffInfos) {
                // Skips ids already selected and the current user's own id, so picking the same
                // people again adds no duplicates.
                if (!selectedUserIds.contains(info.getUserId()) && !AppSession.getInstance().getCurrentUserId().equals(info.getUserId())) {
                    selectedUserIds.add(info.getUserId());
                }
            }
        }
        if (phoneContacts != null && phoneContacts.size() > 0) {
            for (PhoneContact info : phoneContacts) {
                // Duplicate detection for phone contacts relies on PhoneContact.equals.
                if (!selectedPhoneContacts.contains(info)) {
                    selectedPhoneContacts.add(info);
                }
            }
        }
        // Only the buttons are refreshed here; callers that change the grid still need
        // refreshItemList and notifyDataSetChanged, as onActivityResult does.
        updateControlVisibility();
    }

    private void bindViews() {
        memberGrid = (GridView) findViewById(R.id.gv_conference_opening);
        conferenceCallButton = (ImageView) findViewById(R.id.iv_conference_call);
        voipAudioButton = (ImageView) findViewById(R.id.iv_voip_audio);
        voipVideoButton = (ImageView) findViewById(R.id.iv_voip_video);
        conferenceVoipAudioButton = (ImageView) findViewById(R.id.iv_conference_voip_audio);
        conferenceVoipVideoButton = (ImageView) findViewById(R.id.iv_conference_voip_video);
        llVoipAudio = (LinearLayout) findViewById(R.id.ll_voip_audio);
        llVoipVideo = (LinearLayout) findViewById(R.id.ll_voip_video);
        llConferenceVoipAudio = (LinearLayout) findViewById(R.id.ll_conference_voip_audio);
        llConferenceVoipVideo = (LinearLayout) findViewById(R.id.ll_conference_voip_video);
        llConferenceCall = (LinearLayout) findViewById(R.id.ll_conference_call);

        findViewById(R.id.tv_conference_opening_cancel).setOnClickListener(this);
        conferenceCallButton.setOnClickListener(this);
        voipAudioButton.setOnClickListener(this);
        voipVideoButton.setOnClickListener(this);
        conferenceVoipAudioButton.setOnClickListener(this);
        conferenceVoipVideoButton.setOnClickListener(this);


        // Staff and other users read different feature switches; the phone conference row is
        // hidden when the switch is off or the current user has no mobile number.
        boolean enableConverceCallEnable = AppSession.getInstance().getCurrentUser().getUserType().equals(UserType.STAFF) ?
                FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()
                : FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        //是否开启会议电话
        if (!enableConverceCallEnable || TextUtils.isEmpty(AppSession.getInstance().getCurrentUser().getMobile())) {
            llConferenceCall.setVisibility(View.GONE);
        }
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConferenceItem item = (ConferenceItem) adapter.getItem(position);
                if (item.getType() == 1) {
                    // Opens the picker only while selections plus the current user stay under
                    // MAX_PICKER_SELECTION: 14 selections give 15 and open it, 15 do not. Edit
                    // mode is switched off first, and request code 100 brings the result to
                    // onActivityResult.
                    if (selectedUserIds.size() + selectedPhoneContacts.size() + 1 < CallConstants.MAX_PICKER_SELECTION) {
                        adapter.setEditable(false);
                        ArrayList<String> selectedIds = new ArrayList<>();
                        selectedIds.addAll(selectedUserIds);
                        CallContactPickActivity.startCallContactPickActivityForResult(CallOpeningActivity.this, CallContactPickAppendActivity.class, 100, null, selectedIds, selectedPhoneContacts, CallConstants.MAX_PICKER_SELECTION, 1, From.CALL_CONTACT_PICK.getFrom());
                    }
                } else if (item.getType() == 2) {
                    // With one selection or none there is nothing to delete, so edit mode is
                    // forced off instead of toggled.
                    if (selectedUserIds.size() + selectedPhoneContacts.size() <= 1) {
                        adapter.setEditable(false);
                    } else {
                        boolean editable = adapter.isEditable();
                        adapter.setEditable(!editable);
                    }
                }
            }
        });
    }

    private void launchConferenceCall() {
        // The conference number is written into the address book before the conference screen
        // starts; that screen receives both lists and the initiator action.
        insertConferenceCallNumber();
        Intent intent = new Intent(this, ConferenceCallActivity.class);
        intent.putStringArrayListExtra(ExtraKeys.addMembers, selectedUserIds);
        intent.putParcelableArrayListExtra(ExtraKeys.addPhoneContacts, selectedPhoneContacts);
        intent.putExtra(ExtraKeys.conferenceAction, ConferenceAction.ACTION_CONFERENCE_INITIATOR.getValue());
        startActivity(intent);
        finish();
    }

    public void insertConferenceCallNumber() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try {
            // If a contact with the conference number exists the method returns early, and a
            // failing query also returns without inserting anything.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = '" + getString(R.string.rce_conference_call_number) + "'", null, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        LogHelper.logError(LOG_TAG, "the conference phone number exist");
                        return;
                    }
                } finally {
                    // Closes the cursor on both the early return and the fall-through path.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogHelper.logError(LOG_TAG, "query conference phone number in contact got exception " + e.getMessage());
            return;
        }
        LogHelper.logError(LOG_TAG, "insert new  conference phone number");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The raw contact without an account is operation 0; the name, phone and photo rows take
        // its id through withValueBackReference(..., 0), so this insert must stay first.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withYieldAllowed(true).build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, getString(R.string.rce_conference_call))
                .withYieldAllowed(true).build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, getString(R.string.rce_conference_call_number))
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")
                .withYieldAllowed(true).build());
        Resources resources = getResources();
        // The app logo is PNG-encoded into bytes for the contact photo row; PNG is lossless, so
        // the quality value 100 has no effect.
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.rce_ic_logo);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] icon = baos.toByteArray();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, icon)
                .withYieldAllowed(true).build());
        try {
            // A failed insert is only logged, and launchConferenceCall still opens the conference
            // screen.
            getContentResolver().applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            LogHelper.logError(LOG_TAG, "insert new  conference phone number got exception " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with request code 100, RESULT_OK and data are merged; the grid model
        // is then rebuilt and redrawn.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            handleContactPickResult(data);
            refreshItemList();
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void validateMembersAndStart() {
        // Disabled while the staff lookup runs so repeated taps do not start another lookup;
        // re-enabled only when nobody in the list can join.
        conferenceCallButton.setEnabled(false);
        StaffManager.getInstance().getStaffInfoList(selectedUserIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> memberList) {
                if (filterStaffWithoutMobile(memberList)) {
                    launchConferenceCall();
                } else {
                    conferenceCallButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Removes each member without a mobile number from selectedUserIds, names them in one toast
     * joined by '、', and returns true when at least one member has a number. Three members with
     * one lacking a number drop that id and return true; all three lacking return false, as does a
     * null or empty list.
     */
    private boolean filterStaffWithoutMobile(List<StaffInfo> members) {
        if (members == null || members.isEmpty()) {
            return false;
        }
        ArrayList<StaffInfo> noneMobileStaffs = new ArrayList<>();
        for (StaffInfo staffInfo : members) {
            if (TextUtils.isEmpty(staffInfo.getMobile())) {
                noneMobileStaffs.add(staffInfo);
                selectedUserIds.remove(staffInfo.getUserId());
            }
        }
        if (noneMobileStaffs.size() > 0) {
            StringBuilder nameBuilder = new StringBuilder();
            for (StaffInfo staffInfo : noneMobileStaffs) {
                nameBuilder.append(staffInfo.getName()).append('、');
            }
            // The loop appended at least one name, so there is always a trailing separator to
            // drop.
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
            Toast.makeText(this, getString(R.string.rce_cannot_join_conference_call, nameBuilder), Toast.LENGTH_SHORT).show();
        }
        return noneMobileStaffs.size() != members.size();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On denial shows a dialog listing the missing permissions; on success only plugin
        // launches are resumed, other launches are not restarted here.
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            String tip = PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults);
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, tip);
        } else {
            if (ExtraKeys.fromPluginAudio.equals(callAction))
                startAudioConference();
            else if (ExtraKeys.fromPluginVideo.equals(callAction))
                startVideoConference();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back from savedInstanceState.
        outState.putStringArrayList(ExtraKeys.addMembers, selectedUserIds);
        outState.putParcelableArrayList(ExtraKeys.addPhoneContacts, selectedPhoneContacts);
    }
}
