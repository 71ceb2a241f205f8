/*
 * Drives the screen for one conference call: it builds a grid of participant entries, keeps a
 * running log of status changes, and lets the user mute, unmute, recall, remove, add or leave.
 * onCreate reads the intent to pick a start path (initiate, accept or resume) and fills
 * participantUserIds, phoneParticipantIds and statusInfos. It then registers as
 * ConferenceCallManager's listener, whose callbacks (connected, status update, error, terminate)
 * keep those three lists and the grid in step. A handler-posted ticker counts elapsedSeconds. When
 * the user leaves during an active call and overlay drawing is allowed, onPause hands the seconds
 * to ConferenceFloatBox, posts an ongoing notification and finishes; onResume later takes the
 * seconds back. The callActive, floatWindowPending and shouldRestoreTime flags decide whether
 * leaving the screen minimizes the call or simply closes it.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallErrorCode;
import com.mivinia.shougangtong.lib.conference.ConferenceCallListener;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallOperation;
import com.mivinia.shougangtong.lib.conference.ConferenceCallParticipantType;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatus;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.NotificationUtil;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference call screen. Tapping a member lets the host mute, unmute, recall or remove that
 * participant. Internal members are identified by user ID, external ones by phone number.
 */
public class ConferenceCallActivity extends BaseNoActionbarActivity implements View.OnClickListener, ConferenceCallListener {
    /**
     * The log tag is taken from the manager class's simple name, not from this activity's.
     */
    private static final String TAG = ConferenceCallManager.class.getSimpleName();
    /**
     * Extra key read from the close-system-dialogs broadcast; the home-key receiver acts only when
     * its value equals REASON_HOME_KEY.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    /**
     * Passed to the contact picker and matched in onActivityResult; onRequestPermissionsResult
     * compares against a separate literal 100 used by toggleSpeaker.
     */
    private static final int REQUEST_CODE_SELECT_CONTACTS = 100;

    /**
     * Notification id used by {@link ConferenceCallActivity} when it is hidden but a conference is
     * still ongoing.
     */
    public static final int CONFERENCE_CALL_NOTIFICATION_ID = 5000;

    /**
     * One second between ticks, so each DurationTicker run adds exactly one to elapsedSeconds.
     */
    private static final long TICK_INTERVAL_MS = 1000;

    private TextView conferenceNameView;
    private AsyncImageView hostAvatarView;

    private GridView membersGrid;
    private ConferenceParticipantAdapter membersAdapter;

    private TextView conferenceFinishText;
    private ImageView finishIcon;
    private TextView allMuteText;
    private ImageView allMuteIcon;
    private LinearLayout bottomBar;
    private LinearLayout allMemberMuteLayout;

    private TextView durationView;
    private TextView hostStatusView;
    private ImageView hostMuteIcon;
    /**
     * Internal participants other than the current user or host. It is used to drop duplicates
     * when adding, is handed to the picker as the already-chosen users, and drives the all-mute
     * loops.
     */
    private ArrayList<String> participantUserIds;
    /**
     * Phone numbers of external participants, seeded from two intent extras and then kept in step
     * with quit and new-member updates.
     */
    private ArrayList<String> phoneParticipantIds;
    /**
     * Named phone contacts, shared with both adapters; removePhoneContact prunes an entry when
     * that number quits.
     */
    private ArrayList<PhoneContact> phoneContacts;
    /**
     * Backing list for the member grid. For a host, the first entry is a placeholder whose user ID
     * is ExtraKeys.addMembers and which renders the add-members tile.
     */
    private List<ConferenceCallParticipantStatusInfo> statusInfos;
    /**
     * Read from the intent in onCreate and used only there to choose the start path.
     */
    private ConferenceAction action = ConferenceAction.NONE;
    private ListView statusListView;
    private ConferenceStatusAdapter statusAdapter;

    private AlertDialog callNotifyDialog;
    private AnimationDrawable callNotifyAnimation;

    private String selfUserId;
    private String hostUserId;
    /**
     * True when the current user is the conference host; this decides which controls and menus
     * appear.
     */
    boolean isHost;
    private BroadcastReceiver homeKeyReceiver;
    /**
     * Set when overlay permission was found missing without a toast, so onResume checks again, and
     * onPause and the home-key receiver avoid minimizing or prompting again.
     */
    private boolean floatWindowPending;
    /**
     * When true, onResume replaces elapsedSeconds with the floating box's duration. It is cleared
     * on return from the picker, because no floating box was shown then.
     */
    private boolean shouldRestoreTime;
    /**
     * Whether leaving the screen should minimize into the floating box. It is cleared before any
     * deliberate finish or picker launch so that onPause does not minimize.
     */
    private boolean callActive;

    private Handler handler;
    private Runnable timerRunnable;
    /**
     * Seconds shown in the duration view; DurationTicker increments it, and it can be preset from
     * an intent extra or from ConferenceFloatBox.
     */
    private int elapsedSeconds = 0;
    /**
     * Status shown in the header; it starts as DIALING until a callback or the intent extras
     * supply a real value.
     */
    private ConferenceCallParticipantStatus hostStatus = ConferenceCallParticipantStatus.DIALING;
    private boolean speakerOn = false;
    private boolean allMuted = false;

    /**
     * Exposes the current call duration in seconds as counted by DurationTicker.
     */
    public int getTime() {
        return this.elapsedSeconds;
    }

    /**
     * Handles the contact picker's result by sending only newly chosen members to the manager.
     * Example: tracked users [a, b] and a selection of [b, c] gives addParticipants([c], ...); if
     * both filtered lists are empty, no call is made.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared whatever the result, so the next onResume keeps the current elapsedSeconds
        // instead of pulling a value from a floating box that was never shown.
        this.shouldRestoreTime = false;
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_CONTACTS && data != null) {
            ArrayList<String> participantIds = new ArrayList<>();
            List<StaffInfo> participants = data.getParcelableArrayListExtra("selectedContacts");
            if (participants != null && participants.size() > 0) {
                for (StaffInfo participant : participants) {
                    // Skips users already in the call, so selecting an existing member does not
                    // invite them twice.
                    if (!this.participantUserIds.contains(participant.getUserId())) {
                        participantIds.add(participant.getUserId());
                    }
                }
            }
            // External contacts are filtered the same way, keyed by phone number against
            // phoneParticipantIds.
            ArrayList<String> phoneParticipantNumbers = new ArrayList<>();
            ArrayList<PhoneContact> phoneParticipants = data.getParcelableArrayListExtra("selectedPhoneContacts");
            if (phoneParticipants != null && phoneParticipants.size() > 0) {
                for (PhoneContact phoneParticipant : phoneParticipants) {
                    if (!this.phoneParticipantIds.contains(phoneParticipant.getPhoneNumber())) {
                        phoneParticipantNumbers.add(phoneParticipant.getPhoneNumber());
                    }
                }
            }
            if (participantIds.size() > 0 || phoneParticipantNumbers.size() > 0) {
                ConferenceCallManager.getInstance().addParticipants(participantIds, phoneParticipantNumbers);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the header avatar opens the self menu only for the host; for other users the tap
        // does nothing.
        if (v.getId() == R.id.iv_call_conference_host_avatar) {
            if (isHost) {
                showParticipantMenu(true, hostStatus);
            }
        } else if (v.getId() == R.id.iv_finish_conference) {
            showStopOrQuitDialog(isHost);
        } else if (v.getId() == R.id.iv_conference_all_mute) {
            toggleAllMute();
        }
    }

    /**
     * Rebuilds all three participant lists from the manager's authoritative call info, so entries
     * added optimistically during dialing are replaced.
     */
    @Override
    public void onConferenceCallConnected(ConferenceCallInfo callInfo) {
        // A connected call no longer needs the dialing prompt.
        dismissCallNotify();
        this.participantUserIds.clear();
        this.phoneParticipantIds.clear();
        this.statusInfos.clear();
        // The add-members placeholder must come first for a host, matching the order built in
        // onCreate and restoreState.
        if (isHost) {
            statusInfos.add(new ConferenceCallParticipantStatusInfo(ExtraKeys.addMembers, ConferenceCallParticipantStatus.NONE));
        }
        // The entry for the current user is kept out of the grid; its status feeds the header
        // instead.
        for (ConferenceCallParticipantStatusInfo memberInfo : callInfo.getParticipantIds()) {
            if (memberInfo.getUserId().equals(selfUserId)) {
                hostStatus = memberInfo.getStatus();
                updateHostStatus();
            } else {
                statusInfos.add(memberInfo);
                if (!participantUserIds.contains(memberInfo.getUserId())) {
                    participantUserIds.add(memberInfo.getUserId());
                }
            }
        }

        // External members may be absent, so the list is null-checked; they are tracked by display
        // name, which holds the phone number.
        if (callInfo.getParticipantNumbers() != null) {
            for (ConferenceCallParticipantStatusInfo memberInfo : callInfo.getParticipantNumbers()) {
                statusInfos.add(memberInfo);
                if (!phoneParticipantIds.contains(memberInfo.getDisplayName())) {
                    phoneParticipantIds.add(memberInfo.getDisplayName());
                }
            }
        }
        // Hands the rebuilt list to the adapter so the grid reflects the new membership.
        membersAdapter.setParticipants(statusInfos);
    }

    /**
     * The call has begun: the timer starts from the current elapsedSeconds, the dialing prompt
     * appears and the bottom controls are revealed.
     */
    @Override
    public void onConferenceCallStarting() {
        setupTime(this.durationView);
        showCallNotifyDialog();
        showCallControls();
    }

    /**
     * Chooses a toast for the end reason, falling back to a generic finished message for any other
     * reason.
     */
    @Override
    public void onConferenceCallTerminate(ConferenceCallEndReason reason) {
        if (reason.equals(ConferenceCallEndReason.ALL_HANG_UP)) {
            Toast.makeText(this, getString(R.string.rce_conference_end_all_hang_up), Toast.LENGTH_SHORT).show();
        } else if (reason.equals(ConferenceCallEndReason.TIME_OUT)) {
            Toast.makeText(this, getString(R.string.rce_conference_end_time_out), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.rce_conference_finished), Toast.LENGTH_SHORT).show();
        }
        // Must be cleared before finish so onPause closes the screen instead of showing the
        // floating box.
        this.callActive = false;
        finish();
    }

    /**
     * Sets up views, wakes the screen and registers a home-key receiver. It then picks one of
     * three paths by action: initiator starts a new call; acceptor or received-resume builds
     * entries from intent extras; resume rebuilds entries from the manager's call info. Finally it
     * wires the adapters and click handlers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_call);
        bindViews();
        this.handler = new Handler();
        Intent intent = getIntent();
        // With no intent, only the views and handler exist; no listener is registered and the
        // adapters stay unset.
        if (intent == null) {
            return;
        }
        // The screen is visible again, so any ongoing-call notification posted by onPause is
        // cleared.
        NotificationUtil.clearNotification(this, CONFERENCE_CALL_NOTIFICATION_ID);
        // If the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns it on; it is released
        // at once because only the wake-up is needed.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        }
        //  Listen for the home key press.
        this.homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                    String reason = intent.getStringExtra(EXTRA_REASON);
                    // Acts only while a call is active. If overlay drawing is allowed, it
                    // finishes, and onPause then shows the floating box. Otherwise it clears
                    // callActive so the pause simply leaves.
                    if (ConferenceCallActivity.REASON_HOME_KEY.equals(reason) && ConferenceCallActivity.this.callActive) {
                        // Permission is requested only when no earlier check is already waiting,
                        // to avoid prompting twice.
                        if (ConferenceCallActivity.this.checkFloatWindowPermission(!ConferenceCallActivity.this.floatWindowPending)) {
                            ConferenceCallActivity.this.finish();
                        } else {
                            ConferenceCallActivity.this.callActive = false;
                        }
                    }
                }
            }
        };

        // A failed registration is only logged; the screen still works without home-key
        // minimizing.
        try {
            registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } catch (Exception e) {
            Log.e(ConferenceCallActivity.class.getSimpleName(), e.toString());
        }
        // Both flags start true so the first onResume reclaims any floating-box time and leaving
        // the screen can minimize.
        this.shouldRestoreTime = true;
        this.callActive = true;
        this.statusInfos = new ArrayList<>();
        // A missing extra is passed to valueOf as -1.
        this.action = ConferenceAction.valueOf(intent.getIntExtra(ExtraKeys.conferenceAction, -1));
        // Null extras are replaced with empty lists so later contains, add and loop calls need no
        // null checks.
        this.participantUserIds = intent.getStringArrayListExtra(ExtraKeys.addMembers);
        if (this.participantUserIds == null) {
            this.participantUserIds = new ArrayList<>();
        }
        this.phoneContacts = intent.getParcelableArrayListExtra(ExtraKeys.addPhoneContacts);
        this.phoneParticipantIds = intent.getStringArrayListExtra(ExtraKeys.addNumbers);
        if (this.phoneParticipantIds == null) {
            this.phoneParticipantIds = new ArrayList<>();
        }
        // Merges contact numbers into phoneParticipantIds without duplicates. Example: number
        // extra [x] plus contacts [x, y] gives [x, y].
        if (this.phoneContacts == null) {
            this.phoneContacts = new ArrayList<>();
        } else {
            for (PhoneContact phoneContact : this.phoneContacts) {
                if (!this.phoneParticipantIds.contains(phoneContact.getPhoneNumber())) {
                    this.phoneParticipantIds.add(phoneContact.getPhoneNumber());
                }
            }
        }
        this.selfUserId = AppSession.getInstance().getCurrentUserId();
        // Registered before the branch, so callbacks triggered by startConference reach this
        // screen.
        ConferenceCallManager.getInstance().addListener(this);
        // Initiator path: the current user is host and starts the call. The grid gets the
        // placeholder followed by a DIALING entry for each user ID and phone number.
        if (this.action.equals(ConferenceAction.ACTION_CONFERENCE_INITIATOR)) {
            this.isHost = true;
            this.hostUserId = AppSession.getInstance().getCurrentUserId();
            ConferenceCallManager.getInstance().startConference(this.participantUserIds, this.phoneParticipantIds);
            statusInfos.add(new ConferenceCallParticipantStatusInfo(ExtraKeys.addMembers, ConferenceCallParticipantStatus.NONE));
            for (String userId : this.participantUserIds) {
                statusInfos.add(new ConferenceCallParticipantStatusInfo(userId, ConferenceCallParticipantStatus.DIALING));
            }
            for (String phoneNumber : phoneParticipantIds) {
                statusInfos.add(new ConferenceCallParticipantStatusInfo(null, phoneNumber, ConferenceCallParticipantStatus.DIALING));
            }
        } else if (!this.action.equals(ConferenceAction.ACTION_CONFERENCE_ACCEPTOR) && !this.action.equals(ConferenceAction.ACTION_CONFERENCE_RECEIVED_RESUME)) {
            // Reached for any action other than initiator, acceptor or received-resume. Entries
            // are rebuilt only for RESUME or for the intent action set by showOngoingNotification;
            // any other action leaves the grid empty.
            if (this.action.equals(ConferenceAction.ACTION_CONFERENCE_RESUME) || getIntent().getAction().equals("cn.rongcloud.rce.intent.RESUME_CONFERENCE_CALL")) {
                ConferenceCallInfo callInfo = ConferenceCallManager.getInstance().getConferenceInfo();
                // With no call left in the manager there is nothing to resume, so the screen
                // closes without minimizing.
                if (callInfo == null) {
                    this.callActive = false;
                    finish();
                    return;
                }
                restoreState(this.statusInfos, callInfo);
                // A null call status means no session details yet, so the timer is left stopped.
                if (!isSessionEmpty(callInfo)) {
                    // Prefers the time passed in the intent and falls back to the floating box's
                    // duration when the extra is missing or zero.
                    this.elapsedSeconds = intent.getIntExtra(ExtraKeys.time, 0);
                    if (elapsedSeconds == 0) {
                        this.elapsedSeconds = ConferenceFloatBox.getDuration();
                    }
                    setupTime(this.durationView);
                }
            }
        } else {
            // Acceptor and received-resume path: the timer and controls start at once, and the
            // host is found by comparing the hostId extra with the current user.
            setupTime(this.durationView);
            showCallControls();
            this.hostUserId = intent.getStringExtra(ExtraKeys.hostId);
            if (!TextUtils.isEmpty(this.hostUserId)) {
                this.isHost = this.hostUserId.equals(selfUserId);
            }
            // Only a non-host who is accepting sees the dialing prompt.
            if (!this.isHost && this.action.equals(ConferenceAction.ACTION_CONFERENCE_ACCEPTOR)) {
                showCallNotifyDialog();
            }
            // The host gets the finish label and the add-members placeholder; others get the quit
            // label.
            if (isHost) {
                conferenceFinishText.setText(R.string.rce_finish_conference);
                statusInfos.add(new ConferenceCallParticipantStatusInfo(ExtraKeys.addMembers, ConferenceCallParticipantStatus.NONE));
            } else {
                conferenceFinishText.setText(R.string.rce_conference_quit_conference);
            }
            // Internal and external statuses come from separate extras; addParticipants skips
            // whichever is null.
            @SuppressWarnings("ConstantConditions")
            ArrayList<ConferenceCallParticipantStatusInfo> participantStatusesInternal = intent.getParcelableArrayListExtra(ExtraKeys.conferenceInternalMembersStatus);
            @SuppressWarnings("ConstantConditions")
            ArrayList<ConferenceCallParticipantStatusInfo> participantStatusesExternal = intent.getParcelableArrayListExtra(ExtraKeys.conferenceExternalMembersStatus);
            addParticipants(this.statusInfos, participantStatusesInternal, participantStatusesExternal);
        }
        // The header name and avatar are loaded only when a host ID is known.
        if (!TextUtils.isEmpty(hostUserId)) {
            loadHostInfo();
        }
        // The adapter gets the same statusInfos instance that later steps edit in place.
        this.membersAdapter = new ConferenceParticipantAdapter(this, this.statusInfos, this.phoneContacts);

        membersGrid.setAdapter(membersAdapter);

        // Tapping a grid entry either opens the picker (placeholder tile) or shows an action menu,
        // depending on the entry's status and the user's role.
        membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConferenceCallParticipantStatusInfo statusInfo = (ConferenceCallParticipantStatusInfo) ConferenceCallActivity.this.membersAdapter.getItem(position);
                ConferenceCallParticipantType type = statusInfo.getType();
                final String userId = statusInfo.getUserId();
                final String phoneNumber = statusInfo.getDisplayName();
                String[] itemArray;
                // The placeholder is recognised by its user ID. callActive is cleared first so the
                // pause caused by opening the picker does not minimize the call.
                if (ExtraKeys.addMembers.equals(userId)) {
                    callActive = false;
                    // The adapter count, including the placeholder, must be under 16 for the
                    // picker to open; the same 16 is passed to the picker.
                    if (membersAdapter.getCount() < 16) {
                        ArrayList<String> tmpUserIds = new ArrayList<>(participantUserIds);
                        // A copy of participantUserIds is passed so the picker cannot change the
                        // tracked list.
                        BasePickActivity.startPickActivityForResult(ConferenceCallActivity.this, CallContactPickActivity.class, REQUEST_CODE_SELECT_CONTACTS, null, tmpUserIds, 16, 1, From.CALL_CONTACT_PICK.getFrom());
                    }
                } else if (isHost || (type == ConferenceCallParticipantType.INTERNAL && userId.equals(selfUserId))) {
                    // Reached only by a host, or by a non-host tapping their own internal entry; a
                    // non-host tapping anyone else gets no menu.
                    ConferenceCallParticipantStatus status = statusInfo.getStatus();
                    // The current user's own entry uses the self menu, which also offers speaker
                    // and leave options.
                    if (type == ConferenceCallParticipantType.INTERNAL && userId.equals(ConferenceCallActivity.this.selfUserId)) {
                        showParticipantMenu(false, status);
                    } else if (status.equals(ConferenceCallParticipantStatus.CONNECTED)) {
                        // For a connected member the menu offers mute (index 0) or remove (index
                        // 1); phone entries pass a null user ID and their number.
                        itemArray = new String[]{getString(R.string.rce_conference_mute), getString(R.string.rce_conference_remove_participant)};
                        OptionsPopupDialog.newInstance(ConferenceCallActivity.this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ConferenceCallManager.getInstance().setMuted(true, userId, phoneNumber);
                                } else if (which == 1) {
                                    ConferenceCallManager.getInstance().removeParticipant(userId, phoneNumber);
                                }
                            }
                        }).show();
                    } else if (status.equals(ConferenceCallParticipantStatus.MUTE)) {
                        // For a muted member the same two slots become unmute or remove.
                        itemArray = new String[]{getString(R.string.rce_conference_un_mute), getString(R.string.rce_conference_remove_participant)};
                        OptionsPopupDialog.newInstance(ConferenceCallActivity.this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    ConferenceCallManager.getInstance().setMuted(false, userId, phoneNumber);
                                } else if (which == 1) {
                                    ConferenceCallManager.getInstance().removeParticipant(userId, phoneNumber);
                                }
                            }
                        }).show();
                    } else if (!status.equals(ConferenceCallParticipantStatus.DIALING) && !status.equals(ConferenceCallParticipantStatus.RINGING) && !status.equals(ConferenceCallParticipantStatus.QUIT)) {
                        // Any other status except DIALING, RINGING and QUIT offers recall or
                        // remove; those three statuses show no menu.
                        itemArray = new String[]{getString(R.string.rce_conference_recall), getString(R.string.rce_conference_remove_participant)};
                        OptionsPopupDialog.newInstance(ConferenceCallActivity.this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                if (which == 0) {
                                    // A recall re-invites the member through addParticipant with
                                    // the same ID and number.
                                    ConferenceCallManager.getInstance().addParticipant(userId, phoneNumber);
                                } else if (which == 1) {
                                    ConferenceCallManager.getInstance().removeParticipant(userId, phoneNumber);
                                }
                            }
                        }).show();
                    }
                }
            }
        });
        // The host avatar, finish icon and all-mute icon share onClick, which dispatches on view
        // ID.
        this.hostAvatarView.setOnClickListener(this);
        finishIcon.setOnClickListener(this);
        allMuteIcon.setOnClickListener(this);

        // Status log list; onParticipantStatusUpdate appends one row for each update.
        this.statusAdapter = new ConferenceStatusAdapter(this, this.phoneContacts);
        this.statusListView.setAdapter(this.statusAdapter);
    }

    /**
     * Dismisses the dialing prompt, calls addListener(null) only once the call is inactive, and
     * stops the ticker so it does not post after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        dismissCallNotify();
        if (!callActive) {
            ConferenceCallManager.getInstance().addListener(null);
        }
        this.handler.removeCallbacks(this.timerRunnable);
        super.onDestroy();
    }

    /**
     * CREATE failures show a specific toast and close the screen. A missing conference or
     * membership ends the call for any other operation. ADD failures only show a toast. Every
     * other case is ignored.
     */
    @Override
    public void onError(ConferenceCallOperation operation, ConferenceCallErrorCode code) {
        if (operation.equals(ConferenceCallOperation.CREATE)) {
            if (code.equals(ConferenceCallErrorCode.GROUP_NOT_EXIST)) {
                Toast.makeText(this, getString(R.string.rce_conference_error_group_not_exist), Toast.LENGTH_SHORT).show();
            } else if (code.equals(ConferenceCallErrorCode.MEMBER_BUSY)) {
                Toast.makeText(this, getString(R.string.rce_conference_error_member_busy), Toast.LENGTH_SHORT).show();
            } else if (code.equals(ConferenceCallErrorCode.MEMBER_NOT_IN_GROUP)) {
                Toast.makeText(this, getString(R.string.rce_conference_error_member_not_in_group), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.rce_conference_error_create_failed), Toast.LENGTH_SHORT).show();
            }
            this.callActive = false;
            finish();
        } else if (code.equals(ConferenceCallErrorCode.CONFERENCE_NOT_EXIST)
                || code.equals(ConferenceCallErrorCode.MEMBER_NOT_IN_CONFERENCE)) {
            endCallAndFinish();
        } else if (operation.equals(ConferenceCallOperation.ADD)) {
            if (code.equals(ConferenceCallErrorCode.MEMBER_BUSY)) {
                Toast.makeText(this, getString(R.string.rce_conference_error_member_busy), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.rce_conference_error_add_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Minimizes on request: finishing triggers onPause, which shows the floating box. Without
     * overlay permission the screen stays open.
     */
    public void onMinimizeClick(View view) {
        if (checkFloatWindowPermission(true)) {
            finish();
        }
    }

    /**
     * Every update is logged. The branches below are checked in order: host entry, current user
     * quitting, another member quitting, an untracked member, and finally a refresh of a known
     * entry. hostUserId must already be set, since it is dereferenced here.
     */
    @Override
    public void onParticipantStatusUpdate(ConferenceCallParticipantStatusInfo statusInfo) {
        statusAdapter.addStatus(statusInfo);
        statusListView.smoothScrollToPosition(statusListView.getBottom());
        String userId = statusInfo.getUserId();
        ConferenceCallParticipantStatus status = statusInfo.getStatus();
        // The current user connecting means the dialing prompt is no longer needed.
        if (this.selfUserId.equals(userId) && status.equals(ConferenceCallParticipantStatus.CONNECTED)) {
            dismissCallNotify();
        }
        // The host is shown in the header, not in the grid, so its update only changes hostStatus.
        if (this.hostUserId.equals(userId)) {
            this.hostStatus = status;
            updateHostStatus();
        } else if (this.selfUserId.equals(userId) && status.equals(ConferenceCallParticipantStatus.QUIT)) {
            // The current user leaving ends the call on this device, so the screen closes without
            // minimizing.
            this.callActive = false;
            Toast.makeText(this, getString(R.string.rce_conference_finished), Toast.LENGTH_SHORT).show();
            finish();
        } else if (status.equals(ConferenceCallParticipantStatus.QUIT)) {
            // Another member quitting is removed from the matching ID list and from the grid; for
            // a phone member the stored contact is removed too.
            if (statusInfo.getType().equals(ConferenceCallParticipantType.INTERNAL)) {
                participantUserIds.remove(userId);
            } else {
                phoneParticipantIds.remove(statusInfo.getDisplayName());
                removePhoneContact(statusInfo.getDisplayName());
            }
            this.membersAdapter.removeParticipant(statusInfo);
        } else if (!isParticipantTracked(statusInfo)) {
            // An update for someone not yet tracked, such as a member added by another user, is
            // appended to both the ID list and the grid.
            addParticipantId(statusInfo);
            this.membersAdapter.addParticipant(statusInfo);
        } else {
            // A known member's entry is redrawn in place with the new status.
            this.membersAdapter.refreshParticipant(statusInfo, this.membersGrid);
        }
    }

    /**
     * Leaving the screen either just pauses it or, for an active call with overlay permission,
     * turns it into the floating box plus an ongoing notification.
     */
    @Override
    protected void onPause() {
        // When finishing, the home-key receiver is unregistered so it does not outlive the
        // activity.
        if (isFinishing()) {
            unregisterHomeKeyReceiver();
        }
        // The floating box is shown only for an active call with no permission check pending and
        // overlay drawing allowed; a call to addListener(null) comes first.
        if (this.callActive && !this.floatWindowPending && checkFloatWindowPermission(true)) {
            ConferenceCallManager.getInstance().addListener(null);
            Bundle params = new Bundle();
            // onSaveFloatBoxState puts the speaker flag into params; its returned intent action is
            // not used here.
            onSaveFloatBoxState(params);
            ConferenceFloatBox.show(getApplicationContext(), params, this.elapsedSeconds);
            // When the pause was not caused by finish, the screen finishes itself so only the
            // floating box remains.
            if (!isFinishing()) {
                finish();
                unregisterHomeKeyReceiver();
            }
            // The notification's intent brings back this screen on the resume path.
            showOngoingNotification();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the speaker permission request made with code 100; a denial shows a toast and
        // the speaker is not toggled.
        if (requestCode == 100 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(io.rong.imkit.R.string.rc_permission_grant_needed), Toast.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returning to the screen reclaims the call from the floating box and listens for callbacks
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.logInfo(TAG, "ConferenceCallActivity onResume");
        // Skipped after the picker returns, because onActivityResult cleared the flag; otherwise
        // the floating box is dismissed and its duration taken over.
        if (this.shouldRestoreTime) {
            this.elapsedSeconds = ConferenceFloatBox.dismissAndGetDuration();
        }
        // Registers again, because onPause may have called addListener(null) when minimizing.
        ConferenceCallManager.getInstance().addListener(this);
        this.shouldRestoreTime = true;
        this.callActive = true;
        // Rechecks a permission that was missing earlier, without prompting again.
        if (this.floatWindowPending) {
            checkFloatWindowPermission(false);
        }
    }

    /**
     * Stores the speaker flag for the floating box and returns the launching intent's action.
     */
    public String onSaveFloatBoxState(Bundle params) {
        params.putBoolean(ExtraKeys.speakerOn, this.speakerOn);
        return getIntent().getAction();
    }

    /**
     * Starts the duration ticker on the given view, replacing any running one.
     */
    public void setupTime(TextView timeView) {
        // Removing the old ticker keeps a single runnable posting, so seconds are not counted
        // twice.
        if (this.timerRunnable != null) {
            this.handler.removeCallbacks(this.timerRunnable);
        }
        this.timerRunnable = new DurationTicker(timeView);
        // Posted immediately, so the first tick adds a second at once. Example: elapsedSeconds 59
        // becomes 60 and shows 01:00.
        this.handler.post(this.timerRunnable);
    }

    /**
     * The host gets the stop icon and the all-mute control; others get the quit icon with all-mute
     * hidden.
     */
    private void showCallControls() {
        bottomBar.setVisibility(View.VISIBLE);
        if (this.isHost) {
            finishIcon.setImageResource(R.drawable.rce_selector_conference_call_stop);
            allMemberMuteLayout.setVisibility(View.VISIBLE);
        } else {
            finishIcon.setImageResource(R.drawable.rce_selector_conference_call_quit);
            allMemberMuteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable dialing prompt with an animated image; dismissCallNotify is the only
     * way it is closed here.
     */
    private void showCallNotifyDialog() {
        this.callNotifyDialog = new AlertDialog.Builder(this).create();
        this.callNotifyDialog.show();
        this.callNotifyDialog.setCanceledOnTouchOutside(false);
        this.callNotifyDialog.setCancelable(false);
        Window window = this.callNotifyDialog.getWindow();
        // The custom layout is set on the dialog's window after show().
        window.setContentView(R.layout.rce_conference_call_notify_dialog);
        TextView callNotifyInfo = (TextView) window.findViewById(R.id.tvCallNotify);

        // Builds the text from three strings with the middle one in a fixed color; only the first
        // string differs between host and others.
        if (this.isHost) {
            callNotifyInfo.setText(Html.fromHtml(getString(R.string.rce_conference_call_dialing1) + "<font color='#3595FF'>" + getString(R.string.rce_conference_call_dialing2) + "</font>" + getString(R.string.rce_conference_call_dialing3)));
        } else {
            callNotifyInfo.setText(Html.fromHtml(getString(R.string.rce_conference_call_dialing) + "<font color='#3595FF'>" + getString(R.string.rce_conference_call_dialing2) + "</font>" + getString(R.string.rce_conference_call_dialing3)));
        }

        ImageView callNotifyImageView = (ImageView) window.findViewById(R.id.ivCallNotify);
        // The layout's image drawable must be an AnimationDrawable, or this cast fails.
        this.callNotifyAnimation = (AnimationDrawable) callNotifyImageView.getDrawable();
        this.callNotifyAnimation.start();
    }

    /**
     * Posts the ongoing-call notification under CONFERENCE_CALL_NOTIFICATION_ID, which onCreate
     * clears when the screen returns.
     */
    private void showOngoingNotification() {
        Intent intent = new Intent();
        // onCreate checks this same action string to take the resume path.
        intent.setAction("cn.rongcloud.rce.intent.RESUME_CONFERENCE_CALL");
        intent.setPackage(getPackageName());
        // FLAG_IMMUTABLE is added on Android M and later; FLAG_UPDATE_CURRENT refreshes an
        // existing pending intent with request code 1000.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtil.showNotification(this, getString(R.string.rce_conference_call_active), getString(R.string.rce_conference_call_on_going), pendingIntent, CONFERENCE_CALL_NOTIFICATION_ID, 4);
    }

    /**
     * Shared end path for a lost conference: clears callActive so no floating box appears, shows a
     * toast and closes.
     */
    private void endCallAndFinish() {
        this.callActive = false;
        Toast.makeText(this, getString(R.string.rce_conference_finished), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Tolerates a null receiver; any exception from unregisterReceiver is only logged.
     */
    private void unregisterHomeKeyReceiver() {
        try {
            if (this.homeKeyReceiver != null) {
                unregisterReceiver(this.homeKeyReceiver);
            }
        } catch (Exception e) {
            Log.e(ConferenceCallActivity.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Loads the host's staff record asynchronously. On success, on the UI thread, it fills the
     * header name and avatar and refreshes the host status; failure is not handled here.
     */
    private void loadHostInfo() {
        StaffManager.getInstance().getStaffWithDepartment(this.hostUserId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                ConferenceCallActivity.this.conferenceNameView.setText(ConferenceCallActivity.this.getString(R.string.rce_conference_host) + "  " + staffInfo.getName());
                ConferenceCallActivity.this.hostAvatarView.setAvatar(staffInfo.getPortraitUrl(), staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
                updateHostStatus();
            }
        });
    }

    /**
     * Maps hostStatus onto the header: dialing text, hidden when connected, hang-up text,
     * no-answer text, or the mute icon. Any other status leaves the text view visible with its
     * previous text.
     */
    private void updateHostStatus() {
        this.hostStatusView.setVisibility(View.VISIBLE);
        this.hostMuteIcon.setVisibility(View.GONE);
        // DIALING and RINGING share the dialing label.
        if (this.hostStatus.equals(ConferenceCallParticipantStatus.DIALING) || this.hostStatus.equals(ConferenceCallParticipantStatus.RINGING)) {
            this.hostStatusView.setText(getString(R.string.rce_conference_dialing));
        } else if (this.hostStatus.equals(ConferenceCallParticipantStatus.CONNECTED)) {
            this.hostStatusView.setVisibility(View.GONE);
        } else if (this.hostStatus.equals(ConferenceCallParticipantStatus.DENIED) || this.hostStatus.equals(ConferenceCallParticipantStatus.HANG_UP)) {
            this.hostStatusView.setText(getString(R.string.rce_conference_hang_up));
        } else if (this.hostStatus.equals(ConferenceCallParticipantStatus.BUSY) || this.hostStatus.equals(ConferenceCallParticipantStatus.NOT_ANSWERED) || this.hostStatus.equals(ConferenceCallParticipantStatus.OUT_OF_SERVICE) || this.hostStatus.equals(ConferenceCallParticipantStatus.POWER_OFF)) {
            this.hostStatusView.setText(getString(R.string.rce_conference_no_answer));
        } else if (this.hostStatus.equals(ConferenceCallParticipantStatus.MUTE)) {
            // A muted host shows only the mute icon in place of status text.
            this.hostStatusView.setVisibility(View.GONE);
            this.hostMuteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view field once; it must run before any code touches these fields.
     */
    private void bindViews() {
        this.conferenceNameView = (TextView) findViewById(R.id.tv_call_conference_name);
        this.hostAvatarView = (AsyncImageView) findViewById(R.id.iv_call_conference_host_avatar);
        this.membersGrid = (GridView) findViewById(R.id.gv_call_conference_members);
        this.conferenceFinishText = (TextView) findViewById(R.id.tv_conference_finish);
        this.finishIcon = (ImageView) findViewById(R.id.iv_finish_conference);
        this.allMuteText = (TextView) findViewById(R.id.tv_conference_all_mute);
        this.allMuteIcon = (ImageView) findViewById(R.id.iv_conference_all_mute);
        this.bottomBar = (LinearLayout) findViewById(R.id.ll_conference_call_bottom);
        this.allMemberMuteLayout = (LinearLayout) findViewById(R.id.ll_all_member_mute);
        this.durationView = (TextView) findViewById(R.id.tv_call_conference_duration);
        this.hostStatusView = (TextView) findViewById(R.id.tv_call_conference_host_status);
        this.hostMuteIcon = (ImageView) findViewById(R.id.iv_conference_host_mute);
        this.statusListView = (ListView) findViewById(R.id.lv_status);
    }

    /**
     * Flips the all-mute state and button, then asks the manager to mute each tracked CONNECTED
     * member or unmute each MUTE member. Statuses in statusInfos are not changed here. Each ID is
     * matched against every entry, so the work grows with participants times entries.
     */
    private void toggleAllMute() {
        // When not yet all-muted, this branch mutes; the else branch reverses it.
        if (!this.allMuted) {
            this.allMuteText.setText(getString(R.string.rce_conference_un_mute));
            this.allMuteIcon.setImageResource(R.drawable.rce_selector_conference_cancel_mute);
            this.allMuted = true;
            // Internal members are matched by user ID and external ones by display name, passing
            // null for the unused identifier.
            if (this.participantUserIds.size() > 0) {
                for (String userId : this.participantUserIds) {
                    for (ConferenceCallParticipantStatusInfo item : statusInfos) {
                        if (userId.equals(item.getUserId()) && item.getStatus().equals(ConferenceCallParticipantStatus.CONNECTED)) {
                            ConferenceCallManager.getInstance().setMuted(true, userId, null);
                        }
                        membersAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (this.phoneParticipantIds.size() > 0) {
                for (String phoneNumber : this.phoneParticipantIds) {
                    for (ConferenceCallParticipantStatusInfo item : statusInfos) {
                        if (phoneNumber.equals(item.getDisplayName()) && item.getStatus().equals(ConferenceCallParticipantStatus.CONNECTED)) {
                            ConferenceCallManager.getInstance().setMuted(true, null, phoneNumber);
                            membersAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            this.allMuteText.setText(getString(R.string.rce_conference_all_mute));
            this.allMuteIcon.setImageResource(R.drawable.rce_selector_conference_all_mute);
            this.allMuted = false;
            if (this.participantUserIds.size() > 0) {
                for (String userId : this.participantUserIds) {
                    for (ConferenceCallParticipantStatusInfo item : statusInfos) {
                        if (userId.equals(item.getUserId()) && item.getStatus().equals(ConferenceCallParticipantStatus.MUTE)) {
                            ConferenceCallManager.getInstance().setMuted(false, userId, null);
                            membersAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            if (this.phoneParticipantIds.size() > 0) {
                for (String phoneNumber : this.phoneParticipantIds) {
                    for (ConferenceCallParticipantStatusInfo item : statusInfos) {
                        if (phoneNumber.equals(item.getDisplayName()) && item.getStatus().equals(ConferenceCallParticipantStatus.MUTE)) {
                            ConferenceCallManager.getInstance().setMuted(false, null, phoneNumber);
                            membersAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * A call info with a null status is treated as having no live session, so the timer and
     * controls are not started.
     */
    private boolean isSessionEmpty(ConferenceCallInfo callInfo) {
        return callInfo.getStatus() == null;
    }

    /**
     * Rebuilds host flags and grid entries from the manager's call info when resuming from the
     * notification or floating box.
     */
    private void restoreState(List<ConferenceCallParticipantStatusInfo> statusInfos, ConferenceCallInfo callInfo) {
        // The host ID is taken from the call info's getCallId value.
        this.hostUserId = callInfo.getCallId();

        if (!TextUtils.isEmpty(this.hostUserId)) {
            this.isHost = this.hostUserId.equals(selfUserId);
        }
        // Controls are revealed only for a live session.
        if (!isSessionEmpty(callInfo)) {
            showCallControls();
        }
        // The host gets the placeholder first and the finish label, in the same order as the other
        // paths.
        if (isHost) {
            statusInfos.add(new ConferenceCallParticipantStatusInfo(ExtraKeys.addMembers, ConferenceCallParticipantStatus.NONE));
            this.conferenceFinishText.setText(R.string.rce_finish_conference);
        } else {
            this.conferenceFinishText.setText(R.string.rce_conference_quit_conference);
        }
        // Fills the grid and ID lists from the call info; this relies on hostUserId being non-null
        // when internal members exist.
        addParticipants(statusInfos, callInfo.getParticipantIds(), callInfo.getParticipantNumbers());
    }

    /**
     * Toggle speaker on/off. Requires MODIFY_AUDIO_SETTINGS permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void toggleSpeaker(Context mContext) {
        // Without MODIFY_AUDIO_SETTINGS it requests permission with code 100 and returns without
        // toggling, so the user must choose the option again.
        String[] permissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS};
        if (!PermissionCheckUtil.checkPermissions(ConferenceCallActivity.this, permissions)) {
            PermissionCheckUtil.requestPermissions(ConferenceCallActivity.this, permissions, 100);
        } else {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
            // The audio mode is set to in-call before switching the speakerphone.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
            // speakerOn mirrors the actual device state after the flip; the self menu label and
            // floating box state read it.
            this.speakerOn = audioManager.isSpeakerphoneOn();
        }
    }

    /**
     * Asks for confirmation. On confirm, the host calls hangUp and others call refresh; both clear
     * callActive and finish so no floating box appears. Cancel does nothing.
     */
    private void showStopOrQuitDialog(final boolean isHost) {
        PromptDialog promptDialog = PromptDialog.newInstance(this, "", getString(isHost ? R.string.rce_conference_whether_stop : R.string.rce_conference_whether_quit));
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (isHost) {
                    ConferenceCallManager.getInstance().hangUp();
                } else {
                    ConferenceCallManager.getInstance().refresh();
                }
                ConferenceCallActivity.this.callActive = false;
                ConferenceCallActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        promptDialog.show();
    }

    /**
     * Adds a new member to the ID list matching its type, using the user ID for internal members
     * and the display name otherwise.
     */
    private void addParticipantId(ConferenceCallParticipantStatusInfo statusInfo) {
        if (statusInfo.getType().equals(ConferenceCallParticipantType.INTERNAL)) {
            this.participantUserIds.add(statusInfo.getUserId());
        } else {
            this.phoneParticipantIds.add(statusInfo.getDisplayName());
        }
    }

    /**
     * Stops the animation and dismisses the dialog, nulling both so repeated calls do nothing.
     */
    private void dismissCallNotify() {
        if (this.callNotifyAnimation != null) {
            this.callNotifyAnimation.stop();
            this.callNotifyAnimation = null;
        }
        if (this.callNotifyDialog != null) {
            this.callNotifyDialog.dismiss();
            this.callNotifyDialog = null;
        }
    }

    /**
     * Returns true when overlay drawing is allowed or no check applies. requestStatus is passed to
     * canDrawOverlays. On a denial, a requesting call on the named brand gets a toast; any other
     * denial sets floatWindowPending.
     */
    private boolean checkFloatWindowPermission(boolean requestStatus) {
        // The check applies on Android M and later, or on any version for devices of the brand
        // matched by name.
        if (Build.BRAND.toLowerCase().contains("xiaomi") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionCheckUtil.canDrawOverlays(this, requestStatus)) {
                this.floatWindowPending = false;
                return true;
            } else {
                // Example: Android M on another brand, denied with requestStatus true, sets
                // floatWindowPending to true and returns false, so onResume checks again.
                if (requestStatus && Build.BRAND.toLowerCase().contains("xiaomi")) {
                    Toast.makeText(this, R.string.rce_conference_float_window_not_allowed, Toast.LENGTH_SHORT).show();
                } else {
                    this.floatWindowPending = true;
                }
                return false;
            }
        } else {
            // Older devices of other brands can always show the floating box, so nothing is
            // pending.
            this.floatWindowPending = false;
            return true;
        }
    }

    /**
     * Menu for the current user's own entry or the host avatar, built from the user's own status;
     * DIALING, RINGING and QUIT show nothing.
     */
    private void showParticipantMenu(final boolean isHost, ConferenceCallParticipantStatus status) {
        String[] itemArray;
        // Connected: mute (0), speaker toggle (1) labelled by speakerOn, and finish or quit (2)
        // depending on isHost.
        if (status.equals(ConferenceCallParticipantStatus.CONNECTED)) {
            itemArray = new String[]{getString(R.string.rce_conference_mute), getString(speakerOn ? R.string.rce_conference_speaker_off : R.string.rce_conference_speaker_on), getString(isHost ? R.string.rce_finish_conference : R.string.rce_conference_quit)};
            OptionsPopupDialog.newInstance(this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        ConferenceCallManager.getInstance().setMuted(true, selfUserId, null);
                    } else if (which == 1) {
                        toggleSpeaker(ConferenceCallActivity.this);
                    } else if (which == 2) {
                        showStopOrQuitDialog(isHost);
                    }
                }
            }).show();
        } else if (status.equals(ConferenceCallParticipantStatus.MUTE)) {
            // Muted: unmute, speaker toggle, and a quit label for everyone; index 2 still opens
            // the host or non-host confirmation by isHost.
            itemArray = new String[]{getString(R.string.rce_conference_un_mute), getString(speakerOn ? R.string.rce_conference_speaker_off : R.string.rce_conference_speaker_on), getString(R.string.rce_conference_quit)};
            OptionsPopupDialog.newInstance(this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        ConferenceCallManager.getInstance().setMuted(false, selfUserId, null);
                    } else if (which == 1) {
                        toggleSpeaker(ConferenceCallActivity.this);
                    } else if (which == 2) {
                        showStopOrQuitDialog(isHost);
                    }
                }
            }).show();
        } else if (!status.equals(ConferenceCallParticipantStatus.DIALING) && !status.equals(ConferenceCallParticipantStatus.RINGING) && !status.equals(ConferenceCallParticipantStatus.QUIT)) {
            // Other statuses, such as hung up or no answer: rejoin by adding the current user
            // back, or leave.
            itemArray = new String[]{getString(R.string.rce_conference_recall), getString(R.string.rce_conference_quit)};
            OptionsPopupDialog.newInstance(ConferenceCallActivity.this, itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int which) {
                    if (which == 0) {
                        // Rejoining re-adds the current user by ID with no phone number.
                        ConferenceCallManager.getInstance().addParticipant(selfUserId, null);
                    } else if (which == 1) {
                        showStopOrQuitDialog(isHost);
                    }
                }
            }).show();
        }
    }

    /**
     * Appends entries from the given internal and external status lists to statusInfos and the ID
     * lists; either list may be null. The host's internal entry only sets hostStatus and stays out
     * of the grid.
     */
    private void addParticipants(List<ConferenceCallParticipantStatusInfo> statusInfos, List<ConferenceCallParticipantStatusInfo> participantStatusesInternal, List<ConferenceCallParticipantStatusInfo> participantStatusesExternal) {
        if (participantStatusesInternal != null) {
            for (ConferenceCallParticipantStatusInfo statusInfo : participantStatusesInternal) {
                // hostUserId is dereferenced here, so it must be set before any internal list is
                // passed.
                if (this.hostUserId.equals(statusInfo.getUserId())) {
                    this.hostStatus = statusInfo.getStatus();
                } else {
                    statusInfos.add(statusInfo);
                    this.participantUserIds.add(statusInfo.getUserId());
                }
            }
        }
        // External entries are all added, keyed by display name.
        if (participantStatusesExternal != null) {
            for (ConferenceCallParticipantStatusInfo statusInfo2 : participantStatusesExternal) {
                statusInfos.add(statusInfo2);
                this.phoneParticipantIds.add(statusInfo2.getDisplayName());
            }
        }
    }

    /**
     * Checks membership in the list that matches the entry's type, by user ID or by display name.
     */
    private boolean isParticipantTracked(ConferenceCallParticipantStatusInfo statusInfo) {
        if (statusInfo.getType().equals(ConferenceCallParticipantType.INTERNAL)) {
            return this.participantUserIds.contains(statusInfo.getUserId());
        }
        return this.phoneParticipantIds.contains(statusInfo.getDisplayName());
    }

    /**
     * Removes the first contact whose number matches; the number must be non-null.
     */
    private void removePhoneContact(String phoneNumber) {
        for (PhoneContact phoneContact : this.phoneContacts) {
            if (phoneNumber.equals(phoneContact.getPhoneNumber())) {
                // Returning right after remove stops the for-each loop before it can advance over
                // the changed list, which would throw ConcurrentModificationException.
                this.phoneContacts.remove(phoneContact);
                return;
            }
        }
    }

    /**
     * Self-reposting runnable that counts call seconds and formats them into one view; setupTime
     * and onDestroy stop it through removeCallbacks.
     */
    private class DurationTicker implements Runnable {
        private TextView durationView;

        public DurationTicker(TextView view) {
            this.durationView = view;
        }

        @Override
        public void run() {
            // Increments before formatting, so the first run after setupTime already shows one
            // more second.
            ConferenceCallActivity.this.elapsedSeconds++;
            // At an hour or more it shows h:mm:ss, otherwise mm:ss. Example: 3725 seconds shows
            // 1:02:05, and 125 seconds shows 02:05.
            if (ConferenceCallActivity.this.elapsedSeconds >= 3600) {
                durationView.setText(String.format("%d:%02d:%02d", ConferenceCallActivity.this.elapsedSeconds / 3600, (ConferenceCallActivity.this.elapsedSeconds % 3600) / 60, ConferenceCallActivity.this.elapsedSeconds % 60));
            } else {
                durationView.setText(String.format("%02d:%02d", (ConferenceCallActivity.this.elapsedSeconds % 3600) / 60, ConferenceCallActivity.this.elapsedSeconds % 60));
            }
            // Schedules the next tick one second later; it keeps ticking until its callbacks are
            // removed.
            ConferenceCallActivity.this.handler.postDelayed(this, TICK_INTERVAL_MS);
        }
    }
}
