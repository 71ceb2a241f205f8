/*
 * Runs one chat screen around a ChatFragment and its custom action bar, with the conversation type
 * and target id read from the launching intent's data URI. onCreate calls initConversation once:
 * it loads the title, hooks the fragment's more-action panel, then fetches staff, group or
 * public-service details by conversation type and updates the title, subtitle, input mask, option
 * button and conference-call button. Later changes arrive as EventBus events handled on the main
 * thread, while the typing and mention listeners are set in onResume and cleared in onPause. For
 * private chats a presence subscription fills loginStatusMap, and the newest non-offline entry
 * picks the status icon; it resubscribes after the server-given duration until onDestroy. A
 * byte-length filter caps what can be typed into the input box.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.call.CallOpeningActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.PresenceManager;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.conference.RongCallHelper;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.LoginStatus.LOGIN_STATUS;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.PresenceInfo;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imkit.widget.selecttext.SelectTextEvent;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.push.RongPushClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found in initConversation by scanning the support fragment manager; stays null if no
     * ChatFragment is attached, which some callers check before use.
     */
    private ChatFragment chatFragment;
    private View actionBarView;
    private TextView titleView2;
    /**
     * Overlay text over the input area, shown whenever the user may not send (muted, removed from
     * the group, dismissed group, deleted user); its height follows the input box through the
     * layout listener set in initConversation.
     */
    private TextView maskView;
    private TextView subtitleView;
    private EditText inputEditText;
    private TextView titleSuffixView;
    private ImageButton optionButton2;
    private ImageButton conferenceCallButton;
    /**
     * Parsed from the last path segment of the intent data URI, so every method here assumes it is
     * non-null after initConversation.
     */
    private ConversationType conversationType;
    /**
     * Keyed by platform title such as "Login_Status_Mobile" or "Login_Status_PC"; each new report
     * for a platform replaces the old entry, so the map holds at most one status per platform.
     */
    private HashMap<String, LoginStatus> loginStatusMap;
    private ImageView loginStatusIcon;
    private StaffInfo staffInfo;
    private String targetId;
    /**
     * Starts as the URI's title parameter and is later replaced by a group name, staff alias,
     * public-service name or a detail-screen result; several places treat the literal text "null"
     * the same as empty.
     */
    private String conversationTitle;
    /**
     * Written by setGroupMuted and when the initial group load finds the user muted; read through
     * isGroupMute.
     */
    private boolean muted;
    /**
     * False until a membership check succeeds; gates the group refresh and the mask handling when
     * the more-action panel closes.
     */
    private boolean inGroup;
    /**
     * Null until the staff lookup in refreshUserType returns, so robot checks made before that
     * treat the peer as not a robot.
     */
    private UserType userType;
    /**
     * Holds only the most recently scheduled resubscription, so unsubscribeLoginStatus can cancel
     * that pending post.
     */
    private Runnable resubscribeRunnable;
    /**
     * Cleared for the file-transfer robot and for other robot or application peers; no code sets
     * it back to true, so once hidden the status icon stays untouched for this activity.
     */
    private boolean showLoginStatus = true;

    /**
     * Only private chats with a non-robot peer subscribe. On the first call from initConversation
     * userType is still null, because refreshUserType runs afterwards and sets it asynchronously,
     * so the robot check only takes effect on later resubscriptions.
     */
    private void subscribeLoginStatus() {
        if (conversationType == ConversationType.PRIVATE && userType != UserType.ROBOT) {
            PresenceManager.getInstance().subscribe(targetId, new SimpleResultCallback<PresenceInfo>() {
                @Override
                public void onSuccessOnUiThread(PresenceInfo presenceInfo) {
                    // The result can arrive after the user has left the screen; returning here
                    // avoids updating views of a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    //不显示文件助手的登录状态
                    if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        showLoginStatus = false;
                        //自動接收文件的机器人 不显示副标题
                        subtitleView.setVisibility(View.GONE);
                    }
                    if (presenceInfo != null) {
                        List<PresenceInfo.DatasEntity> datas = presenceInfo.getDatas();
                        if (datas != null && datas.size() > 0) {
                            for (PresenceInfo.DatasEntity entity : datas) {
                                // Each entry's title is its platform and its value is mapped
                                // through LOGIN_STATUS.fromString; a later entry with the same
                                // title overwrites an earlier one in the map.
                                loginStatusMap.put(entity.getTitle(), new LoginStatus(entity.getTitle(), LOGIN_STATUS.fromString(entity.getValue()), entity.getUpdateDt()));
                            }
                            // Picks the newest entry that is not offline across all platforms seen
                            // so far, including ones kept from earlier subscriptions.
                            LoginStatus status = latestLoginStatus(loginStatusMap);
                            if (status != null && showLoginStatus) {
                                // A null drawable (unknown platform or null status) hides the icon
                                // rather than leaving a stale one. Example: PC busy gives the busy
                                // icon, Mobile online gives the phone icon.
                                Drawable drawable = loginStatusDrawable(status);
                                if (drawable == null) {
                                    loginStatusIcon.setVisibility(View.GONE);
                                } else {
                                    loginStatusIcon.setVisibility(View.VISIBLE);
                                    loginStatusIcon.setImageDrawable(drawable);
                                }
                            }
                        } else {//没有登录就默认为已下线
                            // An empty list is read as logged out everywhere. The synthetic status
                            // has an empty platform and offline state, which matches no case in
                            // loginStatusDrawable, so the drawable is null and the icon is hidden.
                            LoginStatus status = new LoginStatus("", LOGIN_STATUS.offline, 0);
                            if (showLoginStatus) {
                                Drawable drawable = loginStatusDrawable(status);
                                if (drawable == null) {
                                    loginStatusIcon.setVisibility(View.GONE);
                                } else {
                                    loginStatusIcon.setVisibility(View.VISIBLE);
                                    loginStatusIcon.setImageDrawable(drawable);
                                }
                            }
                        }
                        // The duration is in seconds; a positive value schedules a fresh
                        // subscription, while zero or a negative value stops the refresh cycle.
                        long duration = presenceInfo.getDuration();
                        if (duration > 0) {
                            // Replaces the stored runnable, so unsubscribeLoginStatus can only
                            // cancel the most recently scheduled one.
                            resubscribeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    subscribeLoginStatus();
                                }
                            };
                            // Converts seconds to milliseconds for postDelayed, e.g. a duration of
                            // 300 posts the resubscription 300,000 ms later on the main handler.
                            TaskManager.getInstance().getMainHandler().postDelayed(resubscribeRunnable, duration * 1_000L);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empties the text as well as dropping focus and the keyboard; used every time the mask blocks
     * input.
     */
    public void clearEditText() {
        clearEditText(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On every finger-down anywhere in the window, open text-selection popups are dismissed
        // and the voice input views reset before the event is dispatched normally, so ordinary
        // touch handling still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new SelectTextEvent("dismissAllPopDelayed"));
            chatFragment.resetVoiceViews();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Fetches the staff record from the server and refreshes the IM user-info cache with the given
     * display name and the large portrait. It uses the staffInfo field's user id, so staffInfo
     * must already be set; applyStaffInfo calls it only after the staff lookup has stored that
     * field.
     */
    public void getData(String staId, final String name) {
        StaffManager.getInstance().fetchStaffFromServer(staId, new SimpleResultCallback<NewStaff>() {
            @Override
            public void onSuccessOnUiThread(NewStaff newStaff) {
                // Without a large portrait URL the cache is left as it is.
                if (newStaff.getPortraitBigUrl() == null) {
                    return;
                }
                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), name, Uri.parse(newStaff.getPortraitBigUrl()));
                RongCloudManager.rongIm.refreshUserInfoCache(userInfo);
            }
        });
    }

    /**
     * Returns the mute flag kept by setGroupMuted and the initial group load.
     */
    public boolean isGroupMute() {
        return muted;
    }

    /**
     * Request codes: 32 is the contact picker for a multi-person call, 21 the conversation detail
     * screen, 51 the mention picker. A result code of 82 resets the more-action panel whatever the
     * request was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //选人后发起多人通话
            if (requestCode == 32) {
                // Reading the parcelled list can throw on malformed extras; the exception is
                // logged and the list stays null, so no call is started.
                ArrayList<StaffInfo> arrayList = null;
                try {
                    arrayList = data.getParcelableArrayListExtra("selectedContacts");
                } catch (Exception e) {
                    LogHelper.logError(tag, "security audit－invalid data may cause a denial of service");
                }
                // Only user ids are passed to the call helper, one per selected contact, in
                // picking order.
                ArrayList<String> arrayList2 = new ArrayList<String>();
                if (arrayList != null) {
                    for (StaffInfo staffInfo : arrayList)
                        arrayList2.add(staffInfo.getUserId());
                    RongCallHelper.startMultiCall(ChatActivity.this, arrayList2, 1);
                }
            }
            // Request 32 is not part of this else-if chain, so after starting the call it also
            // reaches the final else and is passed to super.onActivityResult.
            if (requestCode == 21) {
                // A null intent from the detail screen is treated as the conversation having ended
                // and finishes this screen.
                if (data != null) {
                    String title = data.getStringExtra(ExtraKeys.title);
                    // The title is replaced only when a non-empty one came back; otherwise the
                    // current title is shown again.
                    if (!TextUtils.isEmpty(title))
                        conversationTitle = title;

                    // A missing member count reads as the -1 default, which leaves both the
                    // adapter mode and the count suffix unchanged.
                    int memberCount = data.getIntExtra(ExtraKeys.memberCount, -1);
                    if (memberCount != -1)
                        chatFragment.setAdapterMode(memberCount);

                    titleView2.setText(conversationTitle);
                    requestRelayout(titleView2);
                    // The suffix shows the count in brackets, e.g. 12 members gives "(12)".
                    if (memberCount != -1)
                        titleSuffixView.setText("(" + memberCount + ")");
                } else {
                    finish();
                }


            } else if (requestCode == 51) {
                // Mention-all inserts a pseudo user with id "ALL", the localized all-members label
                // and an empty portrait URI.
                if (data.getBooleanExtra(ExtraKeys.allMember, false)) {
                    UserInfo userInfo = new UserInfo("ALL", getString(R.string.rce_mention_all_member), Uri.parse(("")));
                    RongMentionManager.getInstance().mentionMember(userInfo);
                } else {
                    try {
                        // A malformed parcel throws here; it is logged and no mention is inserted.
                        UserInfo userInfo = data.getParcelableExtra(ExtraKeys.userInfo);
                        RongMentionManager.getInstance().mentionMember(userInfo);
                    } catch (Exception e) {
                        LogHelper.logError(tag, "security audit－invalid data may cause a denial of service");
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == 82) {
            // Code 82 resets the fragment's more-action state regardless of the request code.
            chatFragment.resetMoreActionState();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by the action-bar buttons; option and conference-call reach it through the debounced
     * listener, back directly.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgbtn_chat_option) {
            // Opens the detail screen for this conversation type with its type value, target id
            // and title, expecting request 21 back.
            Intent intent = createDetailIntent();
            intent.putExtra(ExtraKeys.conversationTypeExtra, conversationType.getValue());
            intent.putExtra(ExtraKeys.targetId, targetId);
            intent.putExtra(ExtraKeys.name, conversationTitle);
            startActivityForResult(intent, 21);
        } else if (view.getId() == R.id.imgbtn_chat_back) {
            // The fragment gets the back press first; only when it does not consume it does the
            // screen leave.
            if (chatFragment != null && !chatFragment.onBackPressed()) {
                // A chat opened from a push starts MainActivity before finishing, so the user
                // lands on the main screen instead of leaving the app.
                if (fromPush) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    // During location sharing a confirm dialog is shown instead of finishing
                    // straight away.
                    if (chatFragment.isLocationSharing()) {
                        chatFragment.showQuitLocationSharingDialog(this);
                    } else {
                        finish();

                        onExitConversation();
                    }
                }
            }
        } else if (view.getId() == R.id.imgBtn_actionbar_conference_call) {
            // Only one conference call at a time; while one is active the tap only shows a toast.
            if (ConferenceCallManager.getInstance().isInCall()) {
                Toast.makeText(this, R.string.rce_conference_call_active, Toast.LENGTH_SHORT).show();
            } else {
                // A group call first opens the member picker for this group; a private call goes
                // straight to the call opening screen with the peer as the only member; other
                // conversation types do nothing.
                if (conversationType.equals(ConversationType.GROUP)) {
                    Intent intent = new Intent(this, ConferenceCallSelectMemberActivity.class);
                    intent.putExtra(ExtraKeys.groupId, targetId);
                    intent.putExtra(ExtraKeys.fromWhere, ExtraKeys.fromConversation);
                    startActivity(intent);
                } else if (conversationType.equals(ConversationType.PRIVATE)) {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(targetId);
                    Intent intent = new Intent(this, CallOpeningActivity.class);
                    intent.putExtra(ExtraKeys.fromWhere, ExtraKeys.fromConversation);
                    intent.putStringArrayListExtra(ExtraKeys.addMembers, ids);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Clears the fragment state saved under this key before super.onCreate reads the bundle.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        // All setup is skipped if the activity is already finishing after super.onCreate.
        if (!isFinishing()) {
            setContentView(R.layout.rce_activity_chat);
            initConversation();

            if (getIntent() != null) {
                // The push click is recorded only for push-launched intents, as checked in
                // recordPushNotification.
                recordPushNotification(getIntent());
            }
            // With no cached API token a new one is fetched; the success body is ignored here and
            // errors are only logged.
            String apiToken = AppSession.getInstance().getApiToken();
            if (TextUtils.isEmpty(apiToken)){
                LoginManager.getInstance().fetchApiToken(this, new MineOkGoStringCallBack() {
                    @Override
                    public void onError(String reason) {
                        Log.e(ChatActivity.class.getSimpleName(),reason);
                        super.onError(reason);
                    }

                    @Override
                    public void onSuccess(String method, String responseBody) {

                    }
                });
            }
        }
    }

    /**
     * Inflates the custom action bar and caches its views in fields; initConversation and every
     * later update rely on these being set.
     */
    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        actionBarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_chat);
        titleView2 = (TextView) actionBarView.findViewById(R.id.tv_chat_title);
        titleSuffixView = (TextView) actionBarView.findViewById(R.id.tv_chat_title_suffix);
        subtitleView = (TextView) actionBarView.findViewById(R.id.tv_chat_sub_title);
        loginStatusIcon = (ImageView) actionBarView.findViewById(R.id.iv_chat_login_status);
        optionButton2 = (ImageButton) actionBarView.findViewById(R.id.imgbtn_chat_option);
        conferenceCallButton = (ImageButton) actionBarView.findViewById(R.id.imgBtn_actionbar_conference_call);
        // Option and conference-call share one debounced listener so rapid repeat taps do not open
        // screens twice; the back button uses this activity directly without debouncing.
        DebouncedOnClickListener debouncedClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ChatActivity.this.onClick(v);
            }
        };
        optionButton2.setOnClickListener(debouncedClickListener);
        conferenceCallButton.setOnClickListener(debouncedClickListener);
        ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.imgbtn_chat_back);
        backButton.setOnClickListener(this);

        // Colors and drawables are resolved through SkinCompatResources so the bar follows the
        // active skin rather than the plain resources.
        actionBarView.findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        titleView2.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        titleSuffixView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        subtitleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_option_more));
    }

    @Override
    protected void onDestroy() {
        // Presence is unsubscribed and the pending resubscription removed before leaving EventBus,
        // so no delayed subscribe runs after destruction.
        unsubscribeLoginStatus();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Pushed presence for this peer merges into the map under its platform before the newest
     * status is recomputed. Example: PC online at 100 and Mobile going offline at 200 leaves both
     * entries; the offline one is skipped, so the PC icon is shown.
     */
    public void onEventMainThread(PresenceNotificationMessage event) {
        if (event.getTargetId().equals(targetId)) {
            LoginStatus status = new LoginStatus(event.getTitle(), LOGIN_STATUS.fromString(event.getValue()), event.getUpdateDt());
            loginStatusMap.put(status.getPlatform(), status);
            status = latestLoginStatus(loginStatusMap);
            // The icon is updated only while the status display is enabled; the map is still kept
            // current otherwise.
            if (showLoginStatus) {
                Drawable drawable = loginStatusDrawable(status);
                if (drawable == null) {
                    loginStatusIcon.setVisibility(View.GONE);
                } else {
                    loginStatusIcon.setVisibility(View.VISIBLE);
                    loginStatusIcon.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Mirrors the back-button logic in onClick. Returns true only when the press opens
     * MainActivity or the location-sharing dialog; in every other case, including when the
     * fragment consumed the press, it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (chatFragment != null && !chatFragment.onBackPressed()) {
                if (fromPush) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    return true;
                } else {
                    if (chatFragment.isLocationSharing()) {
                        chatFragment.showQuitLocationSharingDialog(this);
                        return true;
                    } else {
                        finish();
                        onExitConversation();
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners are single process-wide slots, so they are cleared here and set again in
        // onResume to serve only the chat in the foreground.
        RongMentionManager.getInstance().setMentionedInputListener(null);
        RongIMClient.setTypingStatusListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Typing the mention trigger opens the mention picker for request 51; returning true tells
        // the mention manager the input was handled here.
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(ConversationType conversationType, String targetId) {
                Intent intent = new Intent(ChatActivity.this, ChatMentionActivity.class);
                intent.putExtra(ExtraKeys.targetId, targetId);
                startActivityForResult(intent, 51);
                return true;
            }
        });
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(ConversationType conversationType, String id, Collection<TypingStatus> typingStatuses) {
                // Typing events for any other conversation are ignored.
                if (!conversationType.equals(ChatActivity.this.conversationType) || !id.equals(targetId)) {
                    return;
                }

                // The work is posted to the main handler so the title view is only changed on the
                // UI thread.
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (typingStatuses.size() > 0) {
                            String contentType = "";
                            // Only the first status in the collection decides the label.
                            for (TypingStatus typingStatus : typingStatuses) {
                                contentType = typingStatus.getTypingContentType();
                                break;
                            }
                            String draft = "";
                            // Text typing shows the typing label, voice recording the speaking
                            // label; any other content type leaves an empty draft, which blanks
                            // the title until typing stops.
                            if (contentType.equals("RC:TxtMsg")) {
                                draft = getString(R.string.rce_typing);
                            } else if (contentType.equals("RC:VcMsg")) {
                                draft = getString(R.string.rce_speaking);
                            }
                            SpannableString ss = new SpannableString(draft);
                            // AbsoluteSizeSpan with a plain int sizes the whole label at 34
                            // pixels.
                            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(34);
                            ss.setSpan(ass, 0, draft.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            titleView2.setText(ss);
                            requestRelayout(titleView2);
                        } else {
                            // This restores the current conversation title, falling back to the
                            // peer name.
                            titleView2.setText(TextUtils.isEmpty(conversationTitle) || "null".equals(conversationTitle) ? peerName : conversationTitle);
                            requestRelayout(titleView2);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the conversation type to its detail screen; both public-service types share one screen
     * and any other type falls back to the private detail screen.
     */
    private Intent createDetailIntent() {
        Intent intent = new Intent();
        switch (conversationType) {
            case PRIVATE:
                intent.setClass(this, PrivateChatDetailActivity.class);
                break;
            case GROUP:
                intent.setClass(this, GroupChatDetailActivity.class);
                break;
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                intent.setClass(this, PublicServiceChatDetailActivity.class);
                break;
            default:
                intent.setClass(this, PrivateChatDetailActivity.class);
        }

        return intent;
    }

    /**
     * Must run after onCreateActionBar has filled the view fields, since loadTitle and the
     * branches below write to them. Registering on EventBus first lets events arrive while the
     * async lookups below are still pending.
     */
    private void initConversation() {
        EventBus.getDefault().register(this);

        maskView = (TextView) this.findViewById(R.id.maskView);
        Intent intent = getIntent();
        // The last path segment is upper-cased with Locale.US so locale rules cannot change the
        // letters, e.g. "group" becomes GROUP; a segment naming no ConversationType makes valueOf
        // throw.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        targetId = intent.getData().getQueryParameter(ExtraKeys.targetId);
        // Runs before loginStatusMap exists; loadTitle only touches the title fields.
        loadTitle();
        loginStatusMap = new HashMap<>();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // If more than one ChatFragment were attached, the last one in the list would be kept.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
                chatFragment.setMoreActionStateListener(new OnMoreActionStateListener() {
                    @Override
                    public void onHiddenMoreActionLayout() {
                        if (UserType.ROBOT != userType) {
                            if (ConversationType.GROUP != conversationType) {
                                // Outside groups, the conference button returns only when staff
                                // conference calls are enabled and the peer is not the
                                // file-transfer robot, while the option button always returns.
                                if (FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()
                                        && !targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                                    actionBarView.setVisibility(View.VISIBLE);
                                    conferenceCallButton.setVisibility(View.VISIBLE);
                                }
                                optionButton2.setVisibility(View.VISIBLE);
                            }
                            if (inGroup) {
                                // For a group the member, the group is refreshed first so the
                                // buttons come back only if it was not dismissed.
                                GroupTask.getInstance().refreshGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo result) {
                                        // The group is refreshed before the option button is
                                        // shown again in a group that is not dismissed, and the
                                        // conference button for a member who is not muted.
                                        if (result.getGroupStatus() != GroupTask.GroupStatus.DISMISS) {
                                            optionButton2.setVisibility(View.VISIBLE);
                                            if (!isCurrentUserMuted(result)) {
                                                conferenceCallButton.setVisibility(View.VISIBLE);
                                                setConferenceCallVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                            }
                            //设置编辑框是否可用
                            if (ConversationType.GROUP == conversationType) {
                                if (inGroup) {
                                    maskView.setVisibility(View.GONE);
                                    // Uses the cached group-wide mute status from GroupTask;
                                    // MUTE_ON puts the mute text on the mask and empties the
                                    // input.
                                    GroupTask.GroupMuteStatus groupMuteStatus = GroupTask.getInstance().getGroupMuteStatus(targetId);
                                    if (GroupTask.GroupMuteStatus.MUTE_ON.getValue() == groupMuteStatus.getValue()) {
                                        maskView.setVisibility(View.VISIBLE);
                                        maskView.setText(getResources().getString(R.string.rce_group_mutting2));
                                        clearEditText();
                                    } else {
                                        maskView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A user outside the group keeps the mask visible with
                                    // whatever text it already shows.
                                    maskView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onShownMoreActionLayout() {
                        // While the panel is open the option and conference buttons and the mask
                        // are hidden for non-robot peers.
                        if (UserType.ROBOT != userType) {
                            optionButton2.setVisibility(View.GONE);
                            conferenceCallButton.setVisibility(View.GONE);
                            maskView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        switch (conversationType) {
            case PRIVATE:
                //文件助手 需要去掉视频通话功能
                if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    conferenceCallButton.setVisibility(View.GONE);
                    peerName = conversationTitle;
                    break;
                }
                // Looks up the peer with department data; the result sets staffInfo, peerName and
                // the title, and may hide the conference button or mask the input.
                StaffManager.getInstance().getStaffWithDepartment(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        ChatActivity.this.staffInfo = staffInfo;
                        // The access check may hide the conference button based on the target id
                        // and whether the peer is an executive.
                        if (!AccessChecker.canAccess(targetId, staffInfo.isExecutive())) {
                            conferenceCallButton.setVisibility(View.GONE);
                        }

                        peerName = staffInfo.getName();
                        // applyStaffInfo, which also refreshes the IM user cache, runs only when a
                        // portrait URL is present.
                        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                            applyStaffInfo(staffInfo);
                        }
                        // A deleted account keeps the chat readable but masks the input.
                        if (staffInfo.isDeleted()) {
                            maskView.setVisibility(View.VISIBLE);
                            showMaskText("用户不存在");
                        }

                        StaffManager.getInstance().saveRecentContact(staffInfo.getName(), staffInfo.getUserId());
                        // The title uses the alias and falls back to the name when the alias is
                        // empty.
                        conversationTitle = staffInfo.getAlias();
                        titleView2.setText(TextUtils.isEmpty(conversationTitle) ? peerName : conversationTitle);
                        requestRelayout(titleView2);
                    }
                });
                optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                break;
            case GROUP:
                // Loads the group to set the title, member count, subtitle, mute state and
                // membership; the input is locked in every case where the user cannot post.
                GroupTask.getInstance().refreshGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                        // Only the not-in-group error locks the screen; other errors are left to
                        // the default handling in super.
                        if (rceErrorCode != null && rceErrorCode.getValue() == RceErrorCode.MEMBER_NOT_IN_GROUP.getValue()) {
                            inGroup = false;
                            optionButton2.setVisibility(View.GONE);
                            conferenceCallButton.setVisibility(View.GONE);
                            maskView.setVisibility(View.VISIBLE);
                            chatFragment.setReferenceFilter(false);
                            maskView.setText(getResources().getString(R.string.rce_group_remove_self_department));
                            clearEditText();
                        }
                        super.onFailOnUiThread(rceErrorCode);
                    }

                    @Override
                    public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                        // The fragment's adapter mode depends on the member count and is set
                        // before the title is drawn.
                        chatFragment.setAdapterMode(groupInfo.getMemberCnt());
                        // A title passed in the URI wins unless it is empty or the literal "null",
                        // in which case the group name is used.
                        if (TextUtils.isEmpty(conversationTitle) || "null".equals(conversationTitle)) {
                            conversationTitle = groupInfo.getName();
                        }
                        titleView2.setText(conversationTitle);
                        requestRelayout(titleView2);
                        subtitleView.setSingleLine();
                        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                        String memberCount = "(" + groupInfo.getMemberCnt() + ")";
                        titleSuffixView.setText(memberCount);

                        // Department groups show the company found through the first element of
                        // the department's organization path; other non-company types hide the
                        // subtitle; ALL and COMPANY groups use the group's own organization id.
                        if (!groupInfo.getType().equals(GroupInfo.GroupType.ALL) && !groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
                            if (groupInfo.getType() == GroupInfo.GroupType.DEPARTMENT) {
                                OrganizationTask.getInstance().getMemberPathAsync(groupInfo.getDepartId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                                    @Override
                                    public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                        if (organizationPathInfos != null && organizationPathInfos.size() > 0) {
                                            CompanyInfo company = CompanyManager.getInstance().getCompanyInfoFromDb(organizationPathInfos.get(0).getId());
                                            if (company != null) {
                                                // Full name is preferred over the short name; e.g.
                                                // an empty full name with name "X" shows "X". With
                                                // neither set the text stays as it was while the
                                                // subtitle is still made visible.
                                                if (!TextUtils.isEmpty(company.getFullName())) {
                                                    subtitleView.setText(company.getFullName());
                                                } else if (!TextUtils.isEmpty(company.getName())) {
                                                    subtitleView.setText(company.getName());
                                                }
                                            }
                                            subtitleView.setVisibility(View.VISIBLE);
                                        } else {
                                            subtitleView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                subtitleView.setVisibility(View.GONE);
                            }
                        } else {
                            CompanyInfo company = CompanyManager.getInstance().getCompanyInfoFromDb(groupInfo.getOrganizationId());
                            if (company != null && !TextUtils.isEmpty(company.getFullName())) {
                                subtitleView.setText(company.getFullName());
                                subtitleView.setVisibility(View.VISIBLE);
                            } else if (company != null && !TextUtils.isEmpty(company.getName())) {
                                subtitleView.setText(company.getName());
                                subtitleView.setVisibility(View.VISIBLE);
                            }

                        }

                        // A muted member loses the voice toggle, references, the conference button
                        // and the typed text, and the muted flag is set; otherwise references are
                        // allowed and the conference button is hidden only if the feature is off
                        // for this user type.
                        if (isCurrentUserMuted(groupInfo)) {
                            if (chatFragment != null) {
                                chatFragment.resetVoiceToggle();
                                chatFragment.setReferenceFilter(false);
                            }
                            maskView.setVisibility(View.VISIBLE);
                            maskView.setText(getResources().getString(R.string.rce_group_mutting2));
                            conferenceCallButton.setVisibility(View.GONE);
                            clearEditText();
                            muted = true;
                        } else {
                            if (chatFragment != null) {
                                chatFragment.setReferenceFilter(true);
                            }
                            maskView.setVisibility(View.GONE);
                            setConferenceCallVisibility(View.GONE);
                        }

                        if (groupInfo != null) {
                            // A dismissed group locks everything and replaces the mute text with
                            // the dismissed message, since this step runs after the mute check.
                            if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.DISMISS)) {
                                LogHelper.logError(tag, "groupStatus dismiss");
                                optionButton2.setVisibility(View.GONE);
                                conferenceCallButton.setVisibility(View.GONE);
                                chatFragment.setReferenceFilter(false);
                                maskView.setVisibility(View.VISIBLE);
                                maskView.setText(getResources().getString(R.string.rce_group_dismiss_cannot_send_message));
                                clearEditText();
                            } else if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.NORMAL)) {
                                LogHelper.logError(tag, "groupStatus normal");
                                optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                            }
                        }

                        // Checks the current user's own membership; success marks the user as in
                        // the group, and the not-found error locks the screen like a removal.
                        GroupTask.getInstance().getGroupMember(targetId, RongCloudManager.rongIMClient.getCurrentUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                            @Override
                            public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                                LogHelper.logError(tag, "getGroupMemberFromServer: onSuccessOnUiThread: isInGroup: " + true);
                                inGroup = true;
                                optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode e) {
                                if (e == RceErrorCode.GROUP_MEMBER_NOT_FOUND) {
                                    LogHelper.logError(tag, "getGroupMemberFromServer: GROUP_MEMBER_NOT_FOUND: isInGroup: " + false);
                                    inGroup = false;
                                    optionButton2.setVisibility(View.GONE);
                                    conferenceCallButton.setVisibility(View.GONE);
                                    maskView.setVisibility(View.VISIBLE);
                                    chatFragment.setReferenceFilter(false);
                                    maskView.setText(getResources().getString(R.string.rce_group_remove_self_department));
                                    clearEditText();
                                } else {
                                    // Any other error falls back to the yes-or-no membership
                                    // query; a no answer locks the screen with a load-failed
                                    // message.
                                    GroupTask.getInstance().isMemberInGroup(targetId, RongCloudManager.rongIMClient.getCurrentUserId(), new BooleanCallback() {
                                        @Override
                                        public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                                            LogHelper.logError(tag, "isMemberInGroup false");
                                            inGroup = false;
                                            optionButton2.setVisibility(View.GONE);
                                            conferenceCallButton.setVisibility(View.GONE);
                                            maskView.setVisibility(View.VISIBLE);
                                            chatFragment.setReferenceFilter(false);
                                            maskView.setText("获取群组信息失败！");
                                            clearEditText();
                                        }

                                        @Override
                                        public void onTrueOnUiThread() {
                                            LogHelper.logError(tag, "isMemberInGroup true");
                                            inGroup = true;
                                            optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                break;
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                // Public-service chats only get the themed option icon; their title comes from
                // loadTitle.
                optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                break;
            default:
                LogHelper.logVerbose(tag, "conversation type error");
        }


        // Presence is subscribed before refreshUserType starts, which is why the first
        // subscription sees a null userType.
        subscribeLoginStatus();

        refreshUserType();


        if (chatFragment != null) {
            inputEditText = chatFragment.getInputEditText();
            // setFilters replaces any filters the fragment put on the input box with the
            // byte-length filter alone.
            inputEditText.setFilters(new InputFilter[]{byteLengthFilter});

            inputEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The first layout pass has an old height of 0 and is skipped, so only real
                    // resizes adjust the mask.
                    final int oldHeight = oldBottom - oldTop;

                    if (oldHeight == 0) {
                        return;
                    }

                    final int newHeight = bottom - top;
                    // The mask grows or shrinks by the same amount as the input box, e.g. a box
                    // going from 120 to 180 pixels adds 60 to the mask height.
                    final int diff = newHeight - oldHeight;

                    if (diff == 0) {
                        return;
                    }

                    if (maskView != null) {
                        ViewGroup.LayoutParams params = maskView.getLayoutParams();
                        params.height += diff;
                        maskView.setLayoutParams(params);
                    }
                }
            });
        }
    }

    private void onExitConversation() {
        if (conversationType.equals(ConversationType.APP_PUBLIC_SERVICE)) {
        } else if (conversationType.equals(ConversationType.PUBLIC_SERVICE)) {

        }
    }

    /**
     * Hides the conference button first if the feature is off for this user type, then for private
     * chats reads the peer's user type and adjusts the screen.
     */
    private void refreshUserType() {
        setConferenceCallVisibility(View.GONE);

        if (conversationType == ConversationType.PRIVATE) {
            StaffManager.getInstance().getStaffWithDepartment(targetId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (null != staffInfo) {
                        userType = staffInfo.getUserType();

                        // Robot and application peers other than the file-transfer robot lose the
                        // status icon, subtitle, option and conference buttons and the input
                        // extension.
                        if (UserType.ROBOT == userType || UserType.APPLICATION == userType) {
                            //文件助手以外的机器人不显示登录状态
                            if (!targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                                showLoginStatus = false;
                                //机器人不显示副标题
                                subtitleView.setVisibility(View.GONE);
                                optionButton2.setVisibility(View.GONE);
                                conferenceCallButton.setVisibility(View.GONE);
                                chatFragment.hideExtension();
                            }

                        }

                        // Title shows the alias when set, otherwise peerName, which the other
                        // staff lookup may not have filled yet.
                        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                            titleView2.setText(staffInfo.getAlias());
                            requestRelayout(titleView2);
                        } else {
                            titleView2.setText(peerName);
                            requestRelayout(titleView2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only private chats subscribed, so only they unsubscribe; only the last stored runnable can
     * be removed from the main handler.
     */
    private void unsubscribeLoginStatus() {
        if (conversationType == ConversationType.PRIVATE) {
            PresenceManager.getInstance().unsubscribe(targetId);
            if (resubscribeRunnable != null) {
                TaskManager.getInstance().getMainHandler().removeCallbacks(resubscribeRunnable);
            }
        }
    }

    /**
     * Reads the title from the URI. An empty title is looked up only for public-service chats;
     * private and group titles are filled later by their own lookups.
     */
    private void loadTitle() {
        conversationTitle = getIntent().getData().getQueryParameter(ExtraKeys.title);
        if (TextUtils.isEmpty(conversationTitle)) {
            if (conversationType.equals(ConversationType.PUBLIC_SERVICE) || conversationType.equals(ConversationType.APP_PUBLIC_SERVICE)) {
                PublicServiceManager.getInstance().getInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceInfo publicServiceInfo) {
                        if (publicServiceInfo != null) {
                            conversationTitle = publicServiceInfo.getName();
                            titleView2.setText(publicServiceInfo.getName());
                            requestRelayout(titleView2);
                        }

                    }
                });
            }
        } else {
            // The literal "null" is not shown, but a relayout is still requested.
            if (!TextUtils.isEmpty(conversationTitle) && !"null".equals(conversationTitle)) {
                titleView2.setText(conversationTitle);
            }
            requestRelayout(titleView2);
        }
    }

    /**
     * 清除输入框，可选择是否清空输入内容
     */
    public void clearEditText(boolean clearText) {
        // Does nothing until initConversation has stored inputEditText, so calls from earlier
        // callbacks have no effect.
        if (null == inputEditText) {
            return;
        }
        if (clearText) {
            inputEditText.setText("");
        }
        inputEditText.clearFocus();
        inputEditText.setSelected(false);
        InputMethodManager manager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard through the input box's window token after focus and selection
        // are dropped.
        manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /**
     * Null or empty text clears the mask text; either way the mask ends up visible.
     */
    private void showMaskText(String maskText) {
        if (TextUtils.isEmpty(maskText)) {
            maskView.setText("");
        } else {
            maskView.setText(maskText);
        }
        if (maskView.getVisibility() != View.VISIBLE) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only intents with a "rong" scheme URI carrying isFromPush=true are reported to the push
     * client as notification clicks.
     */
    private void recordPushNotification(Intent intent) {
        if (intent.getData() != null
                && intent.getData().getScheme() != null
                && intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("isFromPush") != null
                && intent.getData().getQueryParameter("isFromPush").equals("true")) {

            RongPushClient.recordHWNotificationEvent(intent);//记录华为离线消息通知点击事件率。
        }
    }

    /**
     * Builds a label of an optional platform prefix plus a status word; only the mobile platform
     * adds a prefix. Example: Mobile online gives the mobile text then the online text, PC online
     * gives only the online text, and a null status gives null.
     */
    private String buildStatusText(LoginStatus status) {
        Resources res = getResources();
        String statusText = "";

        switch (status.getPlatform()) {
            case "Login_Status_Mobile":
                statusText += res.getString(R.string.rce_login_platform_mobile);
                break;

        }
        if (status.getStatus() == null) {
            return null;
        }
        switch (status.getStatus()) {
            case online:
                statusText += res.getString(R.string.rce_login_status_online);
                break;

            case offline:
                statusText += res.getString(R.string.rce_login_status_offline);
                break;
            case busy:
                statusText += res.getString(R.string.rce_login_status_busy);
                break;
            case left:
                statusText += res.getString(R.string.rce_login_status_left);
                break;
            default:
                break;
        }

        return statusText;
    }

    /**
     * A forbidden-words event for this group shows the mask and empties the input but leaves the
     * mask text and the muted flag unchanged.
     */
    public void onEventMainThread(Event.GroupChatForbiddenWords event) {
        if (isFinishing()) {
            return;
        }
        if (maskView != null) {
            if (targetId.equals(event.groupId)) {
                clearEditText();
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only GONE is filtered: public-service chats and the file-transfer robot always hide the
     * button, while other chats hide it only when conference calls are disabled for the current
     * user's type (staff or otherwise). Example: a staff user with staff calls enabled keeps the
     * button as it is. Any other visibility is applied directly.
     */
    private void setConferenceCallVisibility(int visibility) {
        if (visibility == View.GONE) {
            //公众号类型的服务，不需要判断是否为访客。 文件助手也不需要判断是否为访客
            if (conversationType.equals(ConversationType.PUBLIC_SERVICE) || conversationType.equals(ConversationType.APP_PUBLIC_SERVICE)
            || targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                conferenceCallButton.setVisibility(visibility);
                return;
            }
            if (AppSession.getInstance().getCurrentUser().getUserType().equals(UserType.STAFF)) {
                if (!FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()) {
                    conferenceCallButton.setVisibility(visibility);
                }
            } else {
                if (!FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor()) {
                    conferenceCallButton.setVisibility(visibility);
                }
            }
        } else {
            conferenceCallButton.setVisibility(visibility);
        }
    }

    /**
     * For this group, refreshes the title and member count, then asks whether the user is still a
     * member before deciding the input state: dismissed wins over muted, muted over normal.
     */
    public void onEventMainThread(final Event.GroupInfoUpdateEvent event) {
        final GroupInfo groupInfo = event.getGroupInfo();
        if (targetId.equals(groupInfo.getId())) {
            conversationTitle = groupInfo.getName();
            chatFragment.setAdapterMode(groupInfo.getMemberCnt());
            titleView2.setText(conversationTitle);
            requestRelayout(titleView2);
            titleView2.setVisibility(View.VISIBLE);
            String memberCount = "(" + groupInfo.getMemberCnt() + ")";
            titleSuffixView.setText(memberCount);
            titleSuffixView.setVisibility(View.VISIBLE);
            GroupTask.getInstance().isMemberInGroup(targetId, RongCloudManager.rongIMClient.getCurrentUserId(), new BooleanCallback() {
                @Override
                public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                    LogHelper.logError(tag, "isMemberInGroup false");
                    inGroup = false;
                    conferenceCallButton.setVisibility(View.GONE);
                    optionButton2.setVisibility(View.GONE);
                    chatFragment.setReferenceFilter(false);
                    maskView.setVisibility(View.VISIBLE);
                    maskView.setText("获取群组信息失败！");
                    clearEditText();
                }

                @Override
                public void onTrueOnUiThread() {
                    LogHelper.logError(tag, "isMemberInGroup true");
                    inGroup = true;
                    optionButton2.setVisibility(View.VISIBLE);
                    optionButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.rce_ic_nav_option_more));
                    if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                        optionButton2.setVisibility(View.GONE);
                        conferenceCallButton.setVisibility(View.GONE);
                        maskView.setVisibility(View.VISIBLE);
                        chatFragment.setReferenceFilter(false);
                        maskView.setText(getResources().getString(R.string.rce_group_dismiss_cannot_send_message));
                        clearEditText();
                    } else if (isCurrentUserMuted(groupInfo)) {
                        maskView.setVisibility(View.VISIBLE);
                        chatFragment.setReferenceFilter(false);
                        maskView.setText(getResources().getString(R.string.rce_group_mutting2));
                        clearEditText();
                        conferenceCallButton.setVisibility(View.GONE);
                    } else {
                        maskView.setVisibility(View.GONE);
                        chatFragment.setReferenceFilter(true);
                        setConferenceCallVisibility(View.GONE);
                    }
                }
            });
        } else if ((GroupTask.getInstance().getBeKickedGroupId().equals(groupInfo.getId()) && targetId.equals(groupInfo.getDepartId()))) {
            LogHelper.logError(tag, "groupStatus dismiss");
            optionButton2.setVisibility(View.GONE);
            conferenceCallButton.setVisibility(View.GONE);
            chatFragment.setReferenceFilter(false);
            maskView.setVisibility(View.VISIBLE);
            maskView.setText(getResources().getString(R.string.rce_group_remove_self_department));
            clearEditText();
        }
    }

    /**
     * Skipped for the file-transfer robot; otherwise sets the title from the alias, or the name if
     * the alias is empty, then refreshes the cached user info.
     */
    private void applyStaffInfo(StaffInfo staffInfo) {
        if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            return;
        }

        String title = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            title = staffInfo.getAlias();
        }
        conversationTitle = title;

        titleView2.setText(title);
        requestRelayout(titleView2);

        getData(targetId, conversationTitle);
    }

    /**
     * The group manager is never muted. Others are muted when the group-wide mute is on and they
     * are not whitelisted, or when they are blacklisted, since && binds tighter than ||. Examples:
     * MUTE_ON with NORMAL gives true, MUTE_ON with MUTE_WHITELIST gives false, group mute off with
     * MUTE_BLACKLIST gives true.
     */
    private boolean isCurrentUserMuted(GroupInfo groupInfo) {
        GroupTask.GroupMuteStatus groupMuteStatus = groupInfo.getGroupMuteStatus();
        List<GroupMemberInfo> memberInfos = groupInfo.getMembers();
        // A user not found in the member list keeps NORMAL; if the user appears more than once,
        // the last match wins.
        GroupTask.GroupMemberMuteStatus mute = GroupTask.GroupMemberMuteStatus.NORMAL;

        String currentUserId = RongCloudManager.rongIm.getCurrentUserId();
        if (memberInfos != null) {
            for (GroupMemberInfo info : memberInfos) {
                if (currentUserId.equals(info.getMemberId())) {
                    mute = info.getMemberMuteStatus();
                }
            }
        }

        boolean muted = !groupInfo.getManagerId().equals(currentUserId) &&
                (groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON &&
                        mute != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST ||
                        mute == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
        return muted;
    }

    /**
     * Skips offline entries and keeps the one with the largest update time, the first seen on a
     * tie because of the strict comparison. With nothing left it returns an offline status with
     * empty platform, so the result is never null.
     */
    private LoginStatus latestLoginStatus(HashMap<String, LoginStatus> loginStatusMap) {
        LoginStatus latest = null;
        for (LoginStatus loginStatus : loginStatusMap.values()) {
            if (LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                continue;
            }
            if (latest == null || latest.getUpdateDt() < loginStatus.getUpdateDt()) {
                latest = loginStatus;
            }
        }
        if (latest == null) {
            latest = new LoginStatus("", LOGIN_STATUS.offline, 0);
        }
        return latest;
    }

    /**
     * The platform picks the base icon, phone or PC; busy and left both switch to the busy icon,
     * while online and offline keep the platform icon. An unknown platform or a null status gives
     * null, which callers use to hide the icon.
     */
    private Drawable loginStatusDrawable(LoginStatus status) {
        Drawable drawable = null;
        switch (status.getPlatform()) {
            case "Login_Status_Mobile":
                drawable = skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.icon_chat_login_phone);
                break;
            case "Login_Status_PC":
                drawable = skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.icon_chat_login_pc);
                break;
        }
        if (status.getStatus() == null) {
            return null;
        }
        switch (status.getStatus()) {
            case online:
                break;
            case busy:
                drawable = skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.icon_chat_login_pc_busy);
                break;
            case left:
                drawable = skin.support.content.res.SkinCompatResources.getDrawable(ChatActivity.this, R.drawable.icon_chat_login_pc_busy);
                break;
        }
        return drawable;
    }

    /**
     * Any request to go back to the conversation list closes this screen unless it is already
     * finishing.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        if (isFinishing()) {
            return;
        }
        finish();
    }

    public void onEventMainThread(Event.GroupUpdateNameEvent event) {
        LogHelper.logInfo(tag, "ChatActivity-onEventMainThread-ReceiveGroupNameChange:" + event.toString());
        // Events with an empty target id or name are ignored, as is any event before targetId is
        // set.
        if (TextUtils.isEmpty(event.getTargetId()) || TextUtils.isEmpty(event.getName()) || TextUtils.isEmpty(targetId)) {
            return;
        }
        if (event.getTargetId().equals(targetId)) {
            conversationTitle = event.getName();
            titleView2.setText(event.getName());
            requestRelayout(titleView2);
        }
    }

    /**
     * Stores the flag and refreshes the fragment's adapter so the message list is redrawn under
     * the new mute state.
     */
    private void setGroupMuted(boolean muted) {
        this.muted = muted;
        chatFragment.refreshAdapter();
    }

    /**
     * In groups the changed member's display name is resolved from the stored member and staff
     * data and pushed into the IM group-user cache; in private chats only the peer's alias changes
     * the title, falling back to peerName when cleared.
     */
    public void onEventMainThread(final Event.AliasChangedEvent event) {
        if (conversationType.equals(ConversationType.GROUP)) {
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, event.getUserId());
            StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(event.getUserId());
            String alias = GroupTask.getInstance().resolveDisplayName(staffInfo, groupMemberInfo);
            GroupUserInfo groupUserInfo = new GroupUserInfo(targetId, event.getUserId(), alias);
            RongCloudManager.rongIm.refreshGroupUserInfoCache(groupUserInfo);
        } else {
            if (!event.getUserId().equals(targetId)) {
                return;
            }
            String alias = event.getAlias();
            if (!TextUtils.isEmpty(alias)) {
                conversationTitle = alias;
                titleView2.setText(alias);
                requestRelayout(titleView2);
            } else {
                conversationTitle = peerName;
                titleView2.setText(peerName);
                requestRelayout(titleView2);
            }
        }
    }

    /**
     * Only asks the view to lay out again after its text changed.
     */
    private void requestRelayout(TextView view) {
        view.requestLayout();
    }

    /*
     * *
     * * 群设置全员禁言功能
     * * */
    public void onEventMainThread(final GroupTask.GroupNotifyEvent event) {
        // The current user's stored member entry is read for every event but used only by
        // MUTE_OPEN and MUTE_CLOSE.
        GroupNotifyMessage message = event.getNotifyMessage();
        String currentUserId = RongCloudManager.rongIm.getCurrentUserId();
        GroupMemberInfo info = GroupTask.getInstance().getGroupMemberFromDb(event.getTargetId(), currentUserId);
        // Events for other groups, and those the current user triggered, are ignored.
        if (targetId.equals(event.getTargetId()) && !event.getNotifyMessage().getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
            switch (message.getActionType()) {
                // Adding or removing individual mutes only matters when the current user is one of
                // the target users.
                case ACTION_MUTE_ADD:
                    if (message.getTargetUserIds().contains(currentUserId)) {
                        maskView.setVisibility(View.VISIBLE);
                        maskView.setText(getResources().getString(R.string.rce_group_mutting2));
                        setGroupMuted(true);
                        chatFragment.setReferenceFilter(false);
                        clearEditText();
                        conferenceCallButton.setVisibility(View.GONE);
                    }
                    break;
                case ACTION_MUTE_REMOVE:
                    if (message.getTargetUserIds().contains(currentUserId)) {
                        maskView.setVisibility(View.GONE);
                        setGroupMuted(false);
                        chatFragment.setReferenceFilter(true);
                    }
                    break;
                // Turning on the group-wide mute spares whitelisted members; everyone else is
                // masked, muted and loses the conference button.
                case ACTION_MUTE_OPEN:
                    if (chatFragment != null) {
                        chatFragment.resetVoiceToggle();
                    }
                    if (info.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        maskView.setVisibility(View.GONE);
                        setGroupMuted(false);
                        chatFragment.setReferenceFilter(true);
                    } else {
                        if (chatFragment != null) {
                            chatFragment.setReferenceFilter(false);
                        }

                        maskView.setVisibility(View.VISIBLE);
                        setGroupMuted(true);
                        clearEditText();
                        conferenceCallButton.setVisibility(View.GONE);
                    }
                    break;
                // Turning off the group-wide mute still leaves blacklisted members muted; everyone
                // else gets the input back.
                case ACTION_MUTE_CLOSE:
                    if (info.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        maskView.setVisibility(View.VISIBLE);
                        setGroupMuted(true);
                        chatFragment.setReferenceFilter(false);
                        clearEditText();
                        conferenceCallButton.setVisibility(View.GONE);
                    } else {
                        maskView.setVisibility(View.GONE);
                        setGroupMuted(false);
                        chatFragment.setReferenceFilter(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only a disabled app public service for this chat opens a dialog that cannot be cancelled;
     * confirming clears the conversation's messages and closes the screen.
     */
    public void onEventMainThread(final Event.PublicServiceDisabledEvent event) {
        if (event.getTargetId().equals(targetId) && !event.getEnable() && conversationType.equals(ConversationType.APP_PUBLIC_SERVICE)) {
            final PromptDialog dialog = PromptDialog.newInstance(this, getString(R.string.rce_pubic_service_disabled));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.APP_PUBLIC_SERVICE, event.getTargetId(), null);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            dialog.disableCancel();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The peer's display name for private chats, set from staff data or from the URI title for the
     * file-transfer robot; used whenever no alias or title is available.
     */
    private String peerName;

    /**
     * Maximum size of the input text in bytes once encoded as GB18030.
     */
    private final int maxMessageBytes = 25_000;
    private final String textCharset = "GB18030";
    /**
     * Measures the whole current text plus the whole inserted text in GB18030, where ASCII takes
     * one byte and common Chinese characters two. Example: with 24,990 bytes present, pasting 6
     * ASCII characters gives 24,996 and is kept, while 11 gives 25,001 and the whole insert is
     * dropped.
     */
    InputFilter byteLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int destLen = dest.toString().getBytes(textCharset).length;
                int sourceLen = source.toString().getBytes(textCharset).length;
                LogHelper.logError("tag", "String.valueOf(destLen + sourceLen)=" + String.valueOf(destLen + sourceLen));
                // Returning "" rejects the entire insertion instead of truncating it; returning
                // source keeps it unchanged.
                if (destLen + sourceLen > maxMessageBytes) {
                    return "";
                }
            } catch (UnsupportedEncodingException ex) {
                Log.e(ChatActivity.class.getSimpleName(), ex.toString());
                return "";
            }
            return source;
        }
    };
}
