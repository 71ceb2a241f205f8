/*
 * Drives the second step of creating a discussion group, and also collects an invitation note when
 * members are added to an existing group. In create mode it loads staff records for the chosen
 * member ids and builds a default avatar. It lets the user pick and upload a portrait, then
 * validates the name and purpose on submit and may verify an SMS code. It then creates the group
 * on the server and sends each other member a private invitation message, spaced out in time. In
 * add-member mode it hides the name field and returns the description as the activity result. The
 * memberIds, groupName and uploadedPortraitUrl fields are shared between the async callbacks and
 * the submit path, and this activity is the listener that updates the send-code button as the
 * countdown runs.
 */
package com.mivinia.shougangtong.kit.ui.group;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.AvatarUploader;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountDownTimer2;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountdownListener;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.message.CustomGroupInvitationMessage;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import cn.rongcloud.util.Utils;

/*
 * 创建讨论组第二步
 */
public class SetGroupInfoActivity extends BaseActivity implements CountdownListener {
    /**
     * Upper bound used by buildDefaultGroupName; a member name longer than 16 characters is
     * skipped entirely rather than truncated.
     */
    private static final int MAX_NAME_LENGTH = 16;
    //群成员
    public static final String GROUP_MEMBERS = "groupMembers";
    //群头像
    public static final String GROUP_PORTRAIT_URI = "GROUP_PORTRAIT_URI";
    //上传本地图片的本地 uri
    public static final String UPLOAD_URI = "UPLOAD_URI";
    public static final String GROUP_FROM = "from_search";
    /**
     * Request code passed to requestPermissions when camera or storage permission is missing at
     * the moment the portrait is tapped.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;

    //群名，群头像
    private ClearWriteEditText groupNameEdit;
    /**
     * Shows the locally generated bitmap from generatePortrait, while addPortraitView is the tap
     * target that shows the uploaded or existing group portrait.
     */
    private AsyncImageView groupPortraitView;
    private AsyncImageView addPortraitView;
    private EditText inviteDescEdit;
    /**
     * Visible only when needSmsVerify is true; codeEdit and sendCodeView inside it are always
     * wired, even when hidden.
     */
    private LinearLayout codeLayout;
    private EditText codeEdit;
    private TextView sendCodeView;

    //群成员的Id数组
    private List<String> memberIds = new ArrayList<>();

    /**
     * Created only in create mode by initPortraitSelector; in add-member mode it stays null, which
     * is why onSaveInstanceState checks it before use.
     */
    private AvatarUploader portraitSelector;

    /**
     * Kept so onDestroy can recycle the generated bitmap.
     */
    private Bitmap groupPortraitBitmap;

    //群名字
    private String groupName;
    //自动生成的群头像地址
    private String generatedPortraitUri;
    //上传后服务器返回的群头像地址
    private String uploadedPortraitUrl = "";

    /**
     * Created in onActivityResult for request code 2 with RESULT_OK; dismissed by
     * showGroupPortrait on upload success or by onUploadFailed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled by the loadStaffs callback with the current user inserted at index 0, so the default
     * group name begins with the creator's own name.
     */
    private List<StaffInfo> staffList;

    /**
     * Read from the "send_sms" intent extra; when true, a verification code is required before
     * submitting.
     */
    private boolean needSmsVerify;
    /**
     * Set when the server rejects a code request as too frequent; while set, onTick leaves the
     * button text alone until onFinish clears it.
     */
    private boolean codeOverFrequency;
    //添加成员时的群 Id
    private String groupId;

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        // Replaces the action bar with a custom view whose back button closes the keyboard before
        // finishing, and applies skin colors to the bar, icon and title.
        View view = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backImageButton = view.findViewById(R.id.imgbtn_custom_nav_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null after focus is lost, so every step is checked before
                // asking for the window token to hide the keyboard.
                if (imm != null && imm.isActive()
                        && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });

        TextView title = view.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_group_name_1);
        // Colors and the drawable come from SkinCompatResources so the bar follows the active skin
        // rather than the static resources.
        view.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        backImageButton.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        title.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_group_name);

        groupNameEdit = (ClearWriteEditText) findViewById(R.id.editGroupName);
        groupPortraitView = (AsyncImageView) findViewById(R.id.groupPortrait);
        addPortraitView = (AsyncImageView) findViewById(R.id.addGroupPortrait);
        inviteDescEdit = (EditText) findViewById(R.id.et_create_group_invite_desc);
        codeLayout = (LinearLayout) findViewById(R.id.ll_create_code);
        codeEdit = (EditText) findViewById(R.id.et_create_group_code);
        sendCodeView = (TextView) findViewById(R.id.tv_create_group_send_code);

        // Ids selected in the previous step; create mode calls addAll on this list, so it must be
        // present whenever "from" is not "addMember".
        ArrayList<String> groupMembers = getIntent().getStringArrayListExtra(GROUP_MEMBERS);
        needSmsVerify = getIntent().getBooleanExtra("send_sms", false);
        String from = getIntent().getStringExtra("from");
        // Add-member mode: the existing group's cached record supplies the portrait and name, and
        // no staff loading or portrait selector is set up.
        if (!TextUtils.isEmpty(from) && from.equals("addMember")) {
            groupId = getIntent().getStringExtra("groupId");
            groupNameEdit.setVisibility(View.GONE);
            TextView title = findViewById(R.id.tv_custom_nav_title);
            title.setText("添加成员");
            GroupInfo groupInfoFromDb = GroupTask.getInstance().getGroupInfoFromDb(groupId);
            addPortraitView.setAvatar(groupInfoFromDb.getPortraitUrl());
            groupName = groupInfoFromDb.getName();
        } else {

            // Blocks the screen until the staff lookup returns; both callbacks dismiss it.
            final LoadingDialog progressDialog = LoadingDialog.create(this);
            progressDialog.show();

            initPortraitSelector();

            // The lookup list and groupMembers both drop the current user, so loadStaffs is
            // queried only for the other members.
            final List<String> params = new ArrayList<>();
            params.addAll(groupMembers);
            groupMembers.remove(RongCloudManager.rongIm.getCurrentUserId());

            params.remove(RongCloudManager.rongIm.getCurrentUserId());
            StaffManager.getInstance().loadStaffs(params, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(final List<StaffInfo> staffInfos) {
                    staffList = staffInfos;
                    progressDialog.dismiss();

                    // memberIds is rebuilt in the order returned by the staff lookup, then the
                    // current user is placed at index 0; createGroup relies on index 0 being the
                    // creator.
                    for (int i = 0; i < staffList.size(); i++) {
                        StaffInfo staffInfo = staffList.get(i);
                        memberIds.add(staffInfo.getUserId());
                    }
                    memberIds.add(0, RongCloudManager.rongIm.getCurrentUserId());

                    // memberIds now counts the current user but groupMembers does not, so the
                    // sizes differ whenever every id resolved: for example, groupMembers [a,b,c]
                    // with three staff gives 4 against 3, and memberIds becomes [me,a,b,c] in
                    // intent order.
                    if (memberIds.size() != groupMembers.size()) {
                        groupMembers.add(0, RongCloudManager.rongIm.getCurrentUserId());
                        memberIds = groupMembers;
                    }
                    StaffInfo staff = AppSession.getInstance().getCurrentUser();
                    staffList.add(0, staff);

                    // uploadedPortraitUrl may already hold a value restored from
                    // savedInstanceState, because this callback runs after onCreate finishes; in
                    // that case the upload is shown instead of generating a new avatar.
                    if (!TextUtils.isEmpty(uploadedPortraitUrl)) {
                        showGroupPortrait();
                    } else {
                        generatePortrait();
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode code) {
                    super.onFailOnUiThread(code);
                    // On failure only the dialog closes, so memberIds and staffList stay empty.
                    progressDialog.dismiss();
                }
            });
        }
        if (needSmsVerify) {
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            codeLayout.setVisibility(View.GONE);

        }

        //恢复保存的上传 uri 和群头像地址
        if (savedInstanceState != null) {
            // Restores the pending image uri so a camera or crop result that arrives after the
            // activity is recreated can still be handled by the selector.
            String uploadUri = savedInstanceState.getString(UPLOAD_URI);

            if (!TextUtils.isEmpty(uploadUri)) {
                portraitSelector.setUploadUri(Uri.parse(uploadUri));
            }

            uploadedPortraitUrl = savedInstanceState.getString(GROUP_PORTRAIT_URI);
        }

        LinearLayout container = findViewById(R.id.ll_content_container);
        Button finishButton = findViewById(R.id.bt_create_group);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCreateGroup(v);
            }
        });

        //监听软键盘弹起
        observeKeyboard(container, finishButton);

        // The send-code button starts enabled; onTick disables it while a countdown runs, and
        // onFinish enables it again.
        setSendCodeEnabled(true);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new 120-second timer is built on each tap, with this activity as its listener
                // for onTick and onFinish.
                final CountDownTimer2 countDown = new CountDownTimer2();
                countDown.setListener(SetGroupInfoActivity.this);
                countDown.setDuration(120 * 1000L);
                final String account = AppSession.getInstance().getCurrentUserId();
                LoginManager.getInstance().sendLoginCode(account, new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(String result) {
                        ToastUtils2.showRes(R.string.rce_verify_code_sent_prompt);
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode code) {
                        super.onFailOnUiThread(code);

                        ToastUtils2.showText(ProviderConfig.getErrorMessage(code, SetGroupInfoActivity.this));

                        // An unknown account cancels the timer and disables the button for good
                        // with an error label; a frequency rejection disables it with the "get
                        // again" label and sets codeOverFrequency.
                        if (code.equals(RceErrorCode.USER_NOT_FOUND)) {
                            countDown.cancel();
                            setSendCodeEnabled(false);
                            sendCodeView.setText(R.string.account_error);
                        } else if (RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY.equals(code)) {
                            codeOverFrequency = true;
                            setSendCodeEnabled(false);
                            sendCodeView.setText(R.string.rce_verify_code_get_again);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both flags are set together so the view neither reacts to taps nor looks enabled.
     */
    private void setSendCodeEnabled(boolean enabled) {
        sendCodeView.setClickable(enabled);
        sendCodeView.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2, 3 and 4 are forwarded to the image source; only code 2 with RESULT_OK
        // first shows a loading dialog, which the upload listener later dismisses.
        switch (requestCode) {
            case 2: {
                if (resultCode == RESULT_OK) {
                    loadingDialog = LoadingDialog.create(this);

                    loadingDialog.setDetailLabel(getString(R.string.rce_upload_avatar_loading));
                    loadingDialog.show();
                }
                portraitSelector.getImageSource().handleActivityResult(this, requestCode, resultCode, data);
            }
            break;
            case 3:
            case 4: {
                portraitSelector.getImageSource().handleActivityResult(this, requestCode, resultCode, data);
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates the input, optionally checks the SMS code with the server, and then either creates
     * the group (no groupId) or returns the invitation note to the caller.
     */
    public void finishCreateGroup(View view) {
        if (TextUtils.isEmpty(groupId)) {
            // The trimmed text goes through AndroidEmoji.ensure, and the length rules below are
            // measured on that converted string.
            CharSequence text = AndroidEmoji.ensure(groupNameEdit.getText().toString().trim());
            groupName = text.toString();

            if (TextUtils.isEmpty(groupName)) {
                Toast.makeText(this, "请输入群名称！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(groupName)) {
                // A one-character name such as "A" is rejected and "AB" passes; there is no upper
                // limit here.
                if (groupName.length() < 2) {
                    Toast.makeText(this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
        // Both modes require the purpose text, which is later sent as the invitation note or
        // returned as "inviteDesc".
        if (TextUtils.isEmpty(inviteDescEdit.getText().toString().trim())) {
            if (TextUtils.isEmpty(groupId)) {
                Toast.makeText(this, "请输入建群用途！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入建群用途！", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The code is not trimmed, so a value of only spaces is not empty and is sent to the
        // server as is.
        final String code = codeEdit.getText().toString();

        if (needSmsVerify && TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (needSmsVerify && !TextUtils.isEmpty(code)) {
            // Verification uses the current staff's mobile number as the account, while the
            // send-code tap uses the current user id.
            String account = StaffManager.getInstance().getCurrentStaff().getMobile();
            LoginManager.getInstance().verifyResetCode(account, code, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String result) {
                    // After successful verification the same mode split as the non-SMS branch
                    // applies: create the group, or return "inviteDesc" with RESULT_OK.
                    if (TextUtils.isEmpty(groupId)) {
                        createGroup();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("inviteDesc", inviteDescEdit.getText().toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode code) {
                    super.onFailOnUiThread(code);
                    ToastUtils2.showText(getString(R.string.rce_verify_code_plugin_error));
                }
            });

        } else {
            if (TextUtils.isEmpty(groupId)) {
                createGroup();
            } else {
                Intent intent = new Intent();
                intent.putExtra("inviteDesc", inviteDescEdit.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    private void createGroup() {
        // The dialog stays open until the server replies; both callbacks dismiss it.
        final LoadingDialog progressDialog = LoadingDialog.create(this);
        progressDialog.show();
        // Falls back to a name joined from member names when groupName is empty.
        if (TextUtils.isEmpty(groupName)) {
            buildDefaultGroupName();
        }

        List<String> memberIdsToCreate = new ArrayList<>();
        // Copies every member after index 0 (the creator); Math.min keeps an empty list valid,
        // since size 0 gives subList(0, 0).
        memberIdsToCreate.addAll(memberIds.subList(Math.min(1, memberIds.size()), memberIds.size()));
        // The server call gets the name, the uploaded portrait url (an empty string when none was
        // uploaded) and a list holding only the current user; other members are reached through
        // the invitation messages sent below.
        GroupTask.getInstance().createGroup(groupName, uploadedPortraitUrl,
                Collections.singletonList(RongCloudManager.rongIm.getCurrentUserId()),
                new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(final String groupId) {
                        DebugLog.logError(tag, "createGroup : " + groupId);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0); //强制隐藏键盘
                        }

                        // Each member except the current user gets an invitation scheduled at i *
                        // 300 ms, so index 1 goes at 300 ms, index 2 at 600 ms and so on, spacing
                        // out the sends.
                        for (int i = 0; i < memberIds.size(); i++) {
                            if (!memberIds.get(i).equals(RongCloudManager.rongIm.getCurrentUserId())) {
                                final int targetIndex = i;
                                TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // memberIds and the description text are read when the
                                        // runnable fires, not when it is scheduled; the
                                        // description is passed in the inviter-name position of
                                        // the message.
                                        String targetId = memberIds.get(targetIndex);
                                        String inviterName = inviteDescEdit.getText().toString().trim();
                                        // groupId here is the callback parameter holding the new
                                        // group's id, not the field, which is empty in create
                                        // mode.
                                        CustomGroupInvitationMessage invitationMessage = CustomGroupInvitationMessage.obtain(groupName, inviterName, uploadedPortraitUrl, groupId, RongCloudManager.rongIm.getCurrentUserId());
                                        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, invitationMessage);
                                        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                                            @Override
                                            public void onAttached(Message message) {
                                            }

                                            @Override
                                            public void onSuccess(Message message) {
                                                Log.e(tag, "邀请发送成功:" + targetId);
                                            }

                                            @Override
                                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                                Log.e(tag, "邀请发送失败:" + targetId + "-" + errorCode.getMessage());
                                            }
                                        });
                                    }
                                }, i * 300);
                            }
                        }

                        PromptDialog promptDialog = PromptDialog.newInstance(SetGroupInfoActivity.this, "",
                                "入群邀请已发送", getString(R.string.rce_confirm));
                        // Cancel is disabled, so the only way out is confirm, which returns the
                        // new group id and name to the caller and finishes.
                        promptDialog.disableCancel();
                        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {

                                Intent intent = new Intent();

                                intent.putExtra(ExtraKeys.targetId, groupId);
                                intent.putExtra(ExtraKeys.name, groupName);
                                setResult(RESULT_OK,intent);
                                finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
                        promptDialog.show();

                        // Without an uploaded portrait, the locally generated avatar file is
                        // stored as the group's portrait on this device only.
                        if (TextUtils.isEmpty(uploadedPortraitUrl)) {
                            GroupTask.getInstance().updateLocalGroupPortrait(groupId, generatedPortraitUri);
                        }

                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode code) {
                        DebugLog.logVerbose(tag, "createGroup : " + code);
                        // One specific error value gets a fixed message; any other code shows the
                        // message carried by the error.
                        if (code.getValue() == 10626) {
                            Toast.makeText(SetGroupInfoActivity.this, "暂时无法创建群聊", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SetGroupInfoActivity.this, code.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    //用成员名字拼出默认群名，最长 MAX_NAME_LENGTH 个字符
    private void buildDefaultGroupName() {
        // Appends names followed by "、" while they fit: for "Alice", "Bob" and "Charlotte" it
        // builds "Alice、" (6), then "Alice、Bob、" (10), then stops because 10 + 9 > 16, and the
        // trailing separator is removed, leaving "Alice、Bob".
        if (staffList != null && staffList.size() != 0) {
            for (StaffInfo friendStaff : staffList) {
                if (!TextUtils.isEmpty(friendStaff.getName())
                        && friendStaff.getName().length() <= MAX_NAME_LENGTH) {
                    if ((groupName.length() + friendStaff.getName().length()) > MAX_NAME_LENGTH) {
                        break;
                    }
                    groupName = groupName + friendStaff.getName() + "、";
                    if (groupName.length() >= MAX_NAME_LENGTH) {
                        break;
                    }
                }
            }
            if (groupName.endsWith("、")) {
                groupName = groupName.substring(0, groupName.length() - 1);
            }
        } else {
            // With no staff loaded yet, only a waiting toast is shown and groupName keeps its
            // current value.
            Toast.makeText(getApplicationContext(), R.string.rce_waiting, Toast.LENGTH_SHORT).show();
        }
    }

    private void generatePortrait() {
        // Only the current staff is added, so count is 2 and the loop builds a single UserInfo;
        // with more than 8 entries, count would cap at 9.
        List<StaffInfo> friendInfos = new ArrayList<>();

        friendInfos.add(StaffManager.getInstance().getCurrentStaff());

        float size = getResources().getDimension(R.dimen.rce_dimen_size_75);
        int count = friendInfos.size() > 8 ? 9 : friendInfos.size() + 1;
        List<UserInfo> userInfoList = new ArrayList<>();
        for (int i = 0; i < friendInfos.size(); i++) {
            StaffInfo staffInfo = friendInfos.get(i);
            if (i < count) {
                Uri portraitUri = TextUtils.isEmpty(staffInfo.getPortraitUrl())
                        ? null : Uri.parse(staffInfo.getPortraitUrl());
                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(), portraitUri);
                userInfoList.add(userInfo);
            }
        }
        // The short hash of memberIds is the sign given to the generator; initPortraitSelector
        // uses the same hash as the picker's save path.
        String sign = Utils.shortMD5(memberIds);
        AvatarGenerator.getInstance().generateAvatar(sign, (int) size, new AvatarGenerator.AvatarCallback() {
            @Override
            public void onAvatarReady(final Bitmap bitmap, File file) {
                // The bitmap is applied through the main handler so view access happens on the UI
                // thread, while generatedPortraitUri is set right away on the callback's own
                // thread.
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        groupPortraitBitmap = bitmap;
                        groupPortraitView.setImageBitmap(bitmap);
                    }
                });
                generatedPortraitUri = Uri.fromFile(file).toString();
            }

            @Override
            public void onError() {
                DebugLog.logVerbose(tag, "createPortrait error");
            }
        }, userInfoList);
    }

    private void initPortraitSelector() {
        // Builds the selector and wires the portrait tap to the picker, plus the upload result
        // handlers that update uploadedPortraitUrl or report an error.
        portraitSelector = new AvatarUploader(this, false);

        addPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // The save path is set from the member hash at tap time, so it reflects memberIds
                // after the staff lookup has updated them.
                portraitSelector.getImageSource().setSavePath(Utils.shortMD5(memberIds));
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // The picker opens only when both camera and storage permissions are already
                // granted; otherwise they are requested with
                // REQUEST_CODE_PERMISSION_CAMERA_STORAGE.
                if (PermissionCheckUtil.checkPermissions(SetGroupInfoActivity.this, permissions)) {
                    portraitSelector.openPicker();
                } else {
                    PermissionCheckUtil.requestPermissions(SetGroupInfoActivity.this, permissions, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                }
            }
        });

        portraitSelector.setUploadListener(new AvatarUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String avatarUrl, String localUri) {
                // The stored url is later passed to createGroup and placed in every invitation
                // message.
                uploadedPortraitUrl = avatarUrl;
                showGroupPortrait();
            }

            @Override
            public void onUploadFailed(RceErrorCode errorCode) {
                DebugLog.logVerbose(tag, "upload fail : " + errorCode);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(SetGroupInfoActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGroupPortrait() {
        // Resizes the add-portrait view to a centered square of the 75 dimension, loads the
        // uploaded url into it, and closes the upload dialog if one is showing.
        float size = getResources().getDimension(R.dimen.rce_dimen_size_75);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) size, (int) size);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addPortraitView.setLayoutParams(layoutParams);
        addPortraitView.setAvatar(uploadedPortraitUrl);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //保存待上传图片的 uri 和已上传的群头像地址
        Uri uploadUri = portraitSelector != null ? portraitSelector.getUploadUri() : null;

        if (uploadUri != null && !TextUtils.isEmpty(uploadUri.toString())) {
            savedInstanceState.putString(UPLOAD_URI, uploadUri.toString());
        }

        if (!TextUtils.isEmpty(uploadedPortraitUrl)) {
            savedInstanceState.putString(GROUP_PORTRAIT_URI, uploadedPortraitUrl);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        //页面销毁时回收本地生成的头像
        if (groupPortraitBitmap != null && !groupPortraitBitmap.isRecycled()) {
            groupPortraitBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onFinish() {
        sendCodeView.setText(R.string.rce_verify_code_get_again);
        setSendCodeEnabled(true);
        codeOverFrequency = false;
    }

    @Override
    public void onTick(long time) {

        // After a frequency rejection the "get again" label set in the error handler is kept, and
        // ticks do not overwrite it.
        if (codeOverFrequency) {
            return;
        }

        // Integer division of the remaining milliseconds, so 119999 shows as 119 seconds.
        long seconds = time / 1000;

        // The formatted seconds are placed in front of the "get again" text, and the button stays
        // disabled for each tick.
        String value = String.format(getResources().getString(R.string.rce_time_count_down), seconds);

        String prefix = value;

        sendCodeView.setText(prefix + getString(R.string.rce_verify_code_get_again));
        setSendCodeEnabled(false);
    }

    /**
     * 点击软键盘外的其他地方时，隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach here; when a view has focus, the result of
        // hiding the keyboard is returned instead of the default handling.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Re-checks the keyboard on every layout pass of the container by comparing the root view
     * height with the visible frame.
     */
    private void observeKeyboard(final LinearLayout container, final View butttom) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取当前界面可视部分
                final Rect r = new Rect();
                container.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = container.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom; //键盘的高度
                // A gap over 100 px counts as the keyboard being shown: root height 1920 with
                // visible bottom 1200 gives 720, while a bottom of 1920 gives 0 and resets the
                // scroll to the top.
                if (heightDifference > 100) {
                    //获取底部按钮的位置
                    int[] location = new int[2];
                    butttom.getLocationInWindow(location);
                    //刷新根布局
                    container.invalidate();
                } else {
                    container.scrollTo(0, 0);
                }
            }
        });
    }
}
