/*
 * Shows and edits the settings of one group conversation, identified by the inherited targetId:
 * the header name and portrait, a company or department subtitle, the member avatar strip, the
 * user's own alias, the admin name, the favourites switch, and entries to the member list, search,
 * notice, QR code and management screens. onCreate starts three independent asynchronous loads:
 * group details, own alias and favourite state. loadGroupDetails fills the header, then
 * applyGroupInfo settles manager rights before loadMembers draws the avatars, once from local data
 * and again after a server refresh. Child screens report back through onActivityResult, keyed by
 * the request codes that onClick and the add and kick buttons start them with. Main-thread
 * EventBus handlers keep the screen in step with group and staff changes, and on leaving,
 * setResultData passes name and member-count changes to the caller.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.group.ChangeGroupNameActivity;
import cn.rongcloud.group.ConversationMessageSearchActivity;
import cn.rongcloud.group.GroupManagementActivity;
import cn.rongcloud.group.GroupNoticeActivity;
import cn.rongcloud.group.search.activities.GroupMemberListEditActivity;
import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mivinia.common.router.From;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeGenerateActivity;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.group.UpdateGroupAliasActivity;
import com.mivinia.shougangtong.kit.ui.util.AvatarUploader;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.widget.IconTextView;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CustomGroupInvitationMessage;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import cn.rongcloud.util.Utils;

/**
 * Relies on ChatDetailActivity for targetId, conversationType and a base onClick, which this
 * onClick forwards to after its own branches. The instance is both the click listener for the rows
 * and the listener for the favourites switch.
 */
public class GroupChatDetailActivity extends ChatDetailActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String LOG_TAG = GroupChatDetailActivity.class.getSimpleName();
    /**
     * Key for the pending image-upload Uri in the saved state, so an image result that arrives
     * after the activity is recreated can still reach the uploader.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";
    /**
     * Key for hasUploadAuthority in the saved state; onCreate reads it to rebuild the uploader
     * before any group data is reloaded.
     */
    public static final String HAVE_UPLOAD_PORTRAIT_AUTHORITY = "HAVE_UPLOAD_PORTRAIT_AUTHORITY";
    /**
     * Request code for the camera and storage permission request made before opening the image
     * picker (0x65 is 101).
     */
    private static final int PERMISSION_REQUEST_CODE = 0x65;

    //controls
    private TextView nameView;
    private TextView subNameView;
    private AsyncImageView portraitView;
    private TextView departmentTypeView;
    private ListItemSwitchButton saveToContactSwitch;
    private Button quitButton;
    private ListItemTextView memberListItem;
    private ListItemTextView groupNameItem;
    private ListItemTextView aliasItem;
    private LinearLayout managementLayout;
    private IconTextView msgSearchView;
    private IconTextView announcementView;
    private ListItemTextView adminItem;
    private ListItemTextView qrcodeItem;
    private LinearLayout memberContainer;


    //data
    private String groupName;
    /**
     * True for every group type except CUSTOM. It hides the quit button and the favourites switch,
     * and it replaces the add and kick buttons with a seventh avatar.
     */
    private boolean isPresetGroup;
    private String portraitUrl;
    /**
     * First set from the server's member count in loadGroupDetails, then overwritten with the list
     * size each time the avatars are drawn. It is passed to the QR screen and returned to the
     * caller.
     */
    private int memberCount;
    /**
     * Number of avatar slots in the strip, sized so avatars plus buttons fill seven places: 7 for
     * preset groups, 6 normally, 5 when the user is manager.
     */
    private int displayMemberCount;
    private AvatarUploader avatarUploader;
    /**
     * Both flags are recomputed in applyGroupInfo from the group's manager id; hasUploadAuthority
     * is also restored from saved state.
     */
    private boolean isManager = false;
    private boolean hasUploadAuthority = false;
    /**
     * Comes from the contact picker's result and is embedded in every invitation message sent
     * afterwards.
     */
    private String invitePurpose;
    /**
     * nameChanged and membersChanged only ever turn true, and setResultData reads them to decide
     * whether to return an Intent.
     */
    private boolean nameChanged = false;
    private boolean membersChanged = false;
    /**
     * Latest group record. It stays null until applyGroupInfo or syncGroupInfoFromServer stores
     * one, yet it is read by sortManagerFirst, the invitation sender, the avatar strip and the
     * staff event handler.
     */
    private GroupInfo groupInfo;
    /**
     * Created when the image result with request code 2 arrives, and dismissed by the upload
     * listener on upload failure, remote-update failure or success.
     */
    private LoadingDialog uploadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_group_chat_detail);

        // Needed for the onEventMainThread handlers to receive events; onDestroy unregisters so
        // the finished activity is no longer called.
        EventBus.getDefault().register(this);

        memberListItem = (ListItemTextView) findViewById(R.id.moreGroupMember);
        groupNameItem = (ListItemTextView) findViewById(R.id.groupName);
        aliasItem = (ListItemTextView) findViewById(R.id.myGroupAlias);
        managementLayout = (LinearLayout) findViewById(R.id.layoutGroupManagement);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        subNameView = (TextView) findViewById(R.id.tv_sub_name);
        adminItem = (ListItemTextView) findViewById(R.id.groupAdmin);
        qrcodeItem = (ListItemTextView) findViewById(R.id.groupQrcode);
        msgSearchView = findViewById(R.id.itv_msg_search);
        announcementView = findViewById(R.id.itv_group_announcement);
        departmentTypeView = (TextView) findViewById(R.id.departmentType);
        memberContainer = (LinearLayout) findViewById(R.id.groupMemberContainer);
        portraitView = (AsyncImageView) findViewById(R.id.groupPortrait);
        quitButton = (Button) findViewById(R.id.btnQuitGroup);
        // The title starts at zero members and is replaced by the real count in showMemberAvatars.
        String groupMamberText = String.format(getResources().getString(R.string.rce_group_members), 0);
        memberListItem.setTitle(groupMamberText);
        memberListItem.setOnClickListener(this);
        msgSearchView.setOnClickListener(this);
        announcementView.setOnClickListener(this);
        qrcodeItem.setOnClickListener(this);
        // Shows a small QR icon in place of detail text.
        qrcodeItem.setDetail(R.drawable.rce_small_qrcode);

        // Authority has to be restored before setUploadUri, because initPortraitUpload is what
        // creates avatarUploader. onSaveInstanceState writes the Uri only while an uploader
        // exists.
        if (savedInstanceState != null) {
            hasUploadAuthority = savedInstanceState.getBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY);
            if (hasUploadAuthority) {
                initPortraitUpload();
            }
            String uri = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uri)) {
                avatarUploader.setUploadUri(Uri.parse(uri));
            }
        }
        initCommonView();
        // loadGroupDetails and loadMyAlias both return at once; their callbacks fill the rest of
        // the screen later on the UI thread.
        loadGroupDetails();
        loadMyAlias();
        Intent intent = getIntent();
        // Shows the name passed by the caller straight away, until the group details replace it.
        nameView.setText(intent.getStringExtra(ExtraKeys.name));
        saveToContactSwitch = (ListItemSwitchButton) findViewById(R.id.saveToContact);
        // The switch is set with setCheckedImmediately before the listener is attached, so loading
        // the saved state does not fire onCheckedChanged and add or remove the favourite again.
        GroupTask.getInstance().isFavGroup(targetId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean result) {
                saveToContactSwitch.setCheckedImmediately(result);
                saveToContactSwitch.setSwitchButtonChangedListener(GroupChatDetailActivity.this);
            }
        });
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBarController) {
        // Hides the action bar option entry; this screen has no option action.
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitle(getResources().getString(R.string.rce_group_chat_detail_title));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called only for CUSTOM groups from loadGroupDetails. It stores the server record in
     * groupInfo, then redraws members and QR visibility from it.
     */
    private void syncGroupInfoFromServer() {
        GroupTask.getInstance().fetchGroupInfo(targetId, null, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo result) {
                groupInfo = result;
                loadMembers();
                updateQrcodeVisibility(result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; every result, accepted or not, is still passed
        // to super afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the rename screen started with 31 in onClick. An empty name leaves
                // everything as it was.
                case 31:
                    String groupName = data.getStringExtra(ExtraKeys.groupName);
                    if (!TextUtils.isEmpty(groupName)) {
                        nameChanged = true;
                        this.groupName = groupName;
                        nameView.setText(groupName);
                        groupNameItem.setDetail(groupName);
                    }
                    break;
                case 32:
                    // Both extras come from SimpleContactMultiPickActivity, which the add button
                    // starts with request code 32.
                    invitePurpose = data.getStringExtra("invite_purpose");
                    ArrayList<String> pickedContacts = data.getStringArrayListExtra("pickedIds");
                    if (pickedContacts != null && pickedContacts.size() > 0) {
                        //判断是否有管理者权限
                        if (GroupTask.getInstance().getGroupManagerId(targetId).equals(RongCloudManager.rongIm.getCurrentUserId())) {
                            sendGroupInvitations(pickedContacts);
                        } else {
                            //开启了群验证,先提示确认
                            if (GroupTask.getInstance().getJoinVerify(targetId) == GroupTask.GroupJoinVerify.VERIFY_ON) {
                                confirmAddMembers(pickedContacts);
                            } else {
                                //群验证关闭,直接给这些成员发送群邀请信息
                                sendGroupInvitations(pickedContacts);
                            }
                        }
                    }
                    break;
                // Code 2 shows the upload dialog before handing the result to the image picker.
                // Codes 3 and 4 are handed over without a dialog.
                case 2:
                    uploadDialog = LoadingDialog.create(GroupChatDetailActivity.this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                    avatarUploader.getImagePicker().onActivityResult(this, requestCode, resultCode, data);
                    break;
                case 3:
                case 4:
                    avatarUploader.getImagePicker().onActivityResult(this, requestCode, resultCode, data);
                    break;
                // Result of the alias screen started with 75. An empty alias shows the "unset"
                // label rather than blank text.
                case 75:
                    String groupalias = data.getStringExtra(ExtraKeys.groupAlias);
                    if (!TextUtils.isEmpty(groupalias)) {
                        aliasItem.setDetail(groupalias);
                    } else {
                        aliasItem.setDetail(getResources().getString(R.string.rce_group_alias_unset));
                    }
                    break;
                // Result of the kick screen started with 30. The strip is cleared and reloaded,
                // and the change is flagged so the caller receives the new count.
                case 30:
                    membersChanged = true;
                    memberContainer.removeAllViews();
                    loadMembers();
                    break;
                // Result of the management screen started with 90. A dismissed group closes this
                // screen; a completed owner transfer reloads the details, so the manager rows
                // update.
                case 90:
                    if (data != null) {
                        if (data.getBooleanExtra("group_dismiss_success", false)) {
                            // 解散群成功
                            finish();
                        } else if (data.getBooleanExtra("group_owner_transfer_success", false) && data.getBooleanExtra("group_owner_only", false)) {
                            // 转让群主成功
                            loadGroupDetails();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        setResultData();
        super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        // Same ordering as onBackClick, for the hardware back key.
        setResultData();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            List<String> addGroupIds = new ArrayList<>();
            addGroupIds.add(targetId);
            GroupTask.getInstance().addFavGroups(addGroupIds, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_add_success, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            GroupTask.getInstance().removeFavGroup(targetId, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreGroupMember) {
            // Only the member-list row is guarded against a fast double tap.
            if (!Utils.isFastDoubleClick()) {
                // 防止快速重复点击
                Intent intent = new Intent(GroupChatDetailActivity.this, GroupMemberListEditActivity.class);
                intent.putExtra(ExtraKeys.targetId, targetId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.groupName) {
            Intent intent = new Intent(GroupChatDetailActivity.this, ChangeGroupNameActivity.class);
            intent.putExtra(ExtraKeys.groupName, groupName);
            intent.putExtra(ExtraKeys.targetId, targetId);
            startActivityForResult(intent, 31);
        } else if (v.getId() == R.id.itv_msg_search) {
            Intent intent = new Intent(this, ConversationMessageSearchActivity.class);
            // The conversation type is passed as its integer value, and the group name is used as
            // the search screen's title.
            intent.putExtra("conversationType", conversationType.getValue());
            intent.putExtra("conversationId", targetId);
            intent.putExtra("conversationTitle", groupName);
            startActivity(intent);
        } else if (v.getId() == R.id.itv_group_announcement) {
            startActivity(new Intent(GroupChatDetailActivity.this, GroupNoticeActivity.class)
                    .putExtra(ExtraKeys.groupId, targetId));
        } else if (v.getId() == R.id.groupQrcode) {
            Intent intent = new Intent(GroupChatDetailActivity.this, QRCodeGenerateActivity.class);
            // The QR type is passed as the enum's string form; memberCount and portraitUrl hold
            // whatever was last loaded.
            intent.putExtra(ExtraKeys.qrCodeType, String.valueOf(QRCodeManager.QRCodeType.GROUP));
            intent.putExtra(ExtraKeys.groupName, groupName);
            intent.putExtra(ExtraKeys.groupMemberSize, memberCount);
            intent.putExtra(ExtraKeys.groupPortrait, portraitUrl);
            intent.putExtra(ExtraKeys.targetId, targetId);
            startActivity(intent);
        } else if (v.getId() == R.id.myGroupAlias) {
            Intent intent = new Intent(GroupChatDetailActivity.this, UpdateGroupAliasActivity.class);
            // The alias screen opens only when the user's own member row is in the local database;
            // otherwise the tap does nothing here.
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, RongCloudManager.rongIm.getCurrentUserId());
            if (groupMemberInfo != null) {
                String nickName = "";
                if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                    nickName = groupMemberInfo.getNickName();
                }
                intent.putExtra(ExtraKeys.groupAlias, nickName);
                intent.putExtra(ExtraKeys.targetId, targetId);
                intent.putExtra(ExtraKeys.userName, groupMemberInfo.getName());
                startActivityForResult(intent, 75);
            }
        } else if (v.getId() == R.id.layoutGroupManagement) {
            Intent intent = new Intent(GroupChatDetailActivity.this, GroupManagementActivity.class);
            intent.putExtra(ExtraKeys.groupId, targetId);
            startActivityForResult(intent, 90);
        }
        // Forwarded after the branches above so the base activity can handle the ids it owns.
        super.onClick(v);
    }

    /**
     * If the group in the event matches the id recorded as kicked, the screen closes. Otherwise
     * events for other groups are ignored, and for this group the name, portrait, rights and
     * avatars are refreshed. Here the management row depends only on the manager id, while
     * loadGroupDetails also requires a CUSTOM group.
     */
    public void onEventMainThread(Event.GroupInfoUpdateEvent groupInfo) {
        GroupInfo info = groupInfo.getGroupInfo();
        if (GroupTask.getInstance().getBeKickedGroupId().equals(info.getId())) {
            finish();
            return;
        }
        if (targetId.equals(info.getId())) {
            groupName = info.getName();
            nameView.setText(groupName);
            groupNameItem.setDetail(groupName);
            if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                setPortrait(Uri.parse(info.getPortraitUrl()));
            }
            memberContainer.removeAllViews();
            applyGroupInfo(info);
            loadMembers();
            //管理员进行返显
            if (info.getManagerId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                managementLayout.setVisibility(View.VISIBLE);
                managementLayout.setOnClickListener(this);
            } else {
                managementLayout.setVisibility(View.GONE);
            }
            loadGroupPortrait();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The upload Uri is saved only when non-empty, matching the isEmpty check on restore in
        // onCreate.
        if (avatarUploader != null) {
            Uri temp = avatarUploader.getUploadUri();
            if (temp != null && !TextUtils.isEmpty(temp.toString())) {
                outState.putString(UPLOAD_URI, temp.toString());
            }
        }
        outState.putBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY, hasUploadAuthority);
        super.onSaveInstanceState(outState);
    }

    /**
     * Quits on the server, then clears this group's local messages. After the server quit succeeds,
     * the result is set, the delete event posted and the screen closed, whether or not the clear succeeds.
     */
    public void quitGroup(View view) {
        PromptDialog dialog = PromptDialog.newInstance(view.getContext(), getString(R.string.confirm_quit_group));
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                GroupTask.getInstance().quitGroup(targetId, new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        //清除本群会话消息
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                setResult(Activity.RESULT_OK);
                                EventBus.getDefault().post(new Event.GroupInfoDeleteEvent(targetId));
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                setResult(Activity.RESULT_OK);
                                EventBus.getDefault().post(new Event.GroupInfoDeleteEvent(targetId));
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * Returns a new list with the manager moved to the front and everyone else in their original
     * order; for example [A, M, B] with manager M becomes [M, A, B]. Each matching entry is
     * inserted at index 0, so if several match, the last one ends up first. groupInfo must be set
     * before this is called.
     */
    private List<GroupMemberInfo> sortManagerFirst(List<GroupMemberInfo> list) {
        List<GroupMemberInfo> retList = new ArrayList<>();
        for (GroupMemberInfo info : list) {
            if (info.getMemberId().equals(groupInfo.getManagerId())) {
                retList.add(0, info);
            } else {
                retList.add(info);
            }
        }
        return retList;
    }

    private void loadGroupPortrait() {
        // The local group portrait is prepared first, then the refreshed Uri is shown through
        // setPortrait, which also stores it in portraitUrl.
        AvatarGenerator.prepareGroupPortrait(targetId);
        GroupTask.getInstance().refreshGroupPortrait(targetId, new SimpleResultCallback<Uri>() {
            @Override
            public void onSuccessOnUiThread(Uri result) {
                setPortrait(result);
            }
        });
    }

    private void loadGroupDetails() {
        // Once the group record arrives, this fills the header and subtitle, sets the preset flag,
        // resolves the portrait, applies manager rights, and finally draws the members.
        GroupTask.getInstance().refreshGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo result) {
                loadGroupPortrait();
                groupName = result.getName();
                nameView.setText(result.getName());
                // The row's detail TextView is reached through its tv_detail id so the name can be
                // limited to one line with a trailing ellipsis.
                TextView groupNameDetailView = (TextView) groupNameItem.findViewById(R.id.tv_detail);
                groupNameDetailView.setMaxLines(1);
                groupNameDetailView.setEllipsize(TextUtils.TruncateAt.END);
                groupNameDetailView.setText(result.getName(), TextView.BufferType.NORMAL);
                // For ALL and COMPANY groups the subtitle is the company's full name, falling back
                // to its short name. If neither is in the local database, the subtitle is left
                // untouched.
                if (result.getType() == GroupInfo.GroupType.ALL || result.getType().equals(GroupInfo.GroupType.COMPANY)) {
                    CompanyInfo company = CompanyManager.getInstance().getCompanyInfoFromDb(result.getOrganizationId());
                    if (company != null && !TextUtils.isEmpty(company.getFullName())) {
                        subNameView.setText(company.getFullName());
                        subNameView.setVisibility(View.VISIBLE);
                    } else if (company != null && !TextUtils.isEmpty(company.getName())) {
                        subNameView.setText(company.getName());
                        subNameView.setVisibility(View.VISIBLE);
                    }
                } else if (result.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    // For DEPARTMENT groups, the department's path is reversed and scanned from
                    // that end, and the first company-type entry supplies the subtitle. The loop
                    // stops at that entry even when the company is missing from the database.
                    OrganizationTask.getInstance().getMemberPathAsync(result.getOrganizationId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<OrganizationPathInfo> result) {
                            Collections.reverse(result);
                            for (OrganizationPathInfo pathInfo : result) {
                                if (pathInfo.getType() == OrganizationType.INDEPENDENT_COMPANY || pathInfo.getType().equals(OrganizationType.NORMAL_COMPANY)) {
                                    String temp = pathInfo.getId();
                                    CompanyInfo companyInfo = CompanyManager.getInstance().getCompanyInfoFromDb(temp);
                                    if (companyInfo != null) {
                                        subNameView.setText(companyInfo.getName());
                                        subNameView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    subNameView.setVisibility(View.GONE);
                }
                memberCount = result.getMemberCnt();
                // Every type except CUSTOM counts as preset, so a group type with no tag case
                // below still hides the quit button and the switch.
                isPresetGroup = result.getType().equals(GroupInfo.GroupType.CUSTOM) ? false : true;

                if (isPresetGroup) {
                    departmentTypeView.setVisibility(View.VISIBLE);
                    if (result.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                        departmentTypeView.setText(R.string.rce_group_tag_department);
                    } else if (result.getType().equals(GroupInfo.GroupType.COMPANY)) {
                        departmentTypeView.setText(R.string.rce_group_tag_company);
                    } else if (result.getType().equals(GroupInfo.GroupType.ALL)) {
                        departmentTypeView.setText(R.string.rce_group_tag_all);
                    }
                    quitButton.setVisibility(View.GONE);
                    saveToContactSwitch.setVisibility(View.GONE);
                } else {
                    departmentTypeView.setVisibility(View.GONE);
                    updateQrcodeVisibility(result);
                    // CUSTOM groups are also fetched from the server, and that callback draws the
                    // members again once the full record arrives.
                    syncGroupInfoFromServer();
                }
                portraitUrl = result.getPortraitUrl();
                // 本地生成头像URI处理
                if (TextUtils.isEmpty(portraitUrl)) {
                    Uri portraitUri = AvatarGenerator.getLocalGroupPortrait(targetId);
                    portraitUrl = portraitUri == null ? null : portraitUri.toString();
                    if (portraitUrl != null) {
                        GroupTask.getInstance().updateLocalGroupPortrait(targetId, portraitUrl);
                    }
                }
                if (!TextUtils.isEmpty(portraitUrl)) {
                    portraitView.setResource(Uri.parse(portraitUrl));
                }
                // Must run before loadMembers, because showMemberAvatars reads isManager and
                // groupInfo, which applyGroupInfo sets.
                applyGroupInfo(result);

                // Management is offered only to the manager of a CUSTOM group.
                if (result.getManagerId().equals(RongCloudManager.rongIm.getCurrentUserId()) && result.getType() == GroupInfo.GroupType.CUSTOM) {
                    managementLayout.setVisibility(View.VISIBLE);
                    managementLayout.setOnClickListener(GroupChatDetailActivity.this);
                } else {
                    managementLayout.setVisibility(View.GONE);
                }
                loadMembers();
            }
        });
    }

    /**
     * Draws the strip from local data first for speed, then refreshes members from the server and
     * re-reads them locally to draw again. The second pass has fetchFromServer set, so members
     * with neither nickname nor name are looked up one by one.
     */
    private void loadMembers() {
        GroupTask.getInstance().getGroupMembersAsync(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                showMemberAvatars(result, false);
                GroupTask.getInstance().getGroupMembersFromServer(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                        GroupTask.getInstance().getGroupMembersAsync(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                                showMemberAvatars(result, true);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadMyAlias() {
        // On success, resolveNickName picks the alias. On failure, the locally stored nickname is
        // used instead. Either way, a non-empty alias is shown and pushed into the IM kit's group
        // user cache.
        GroupTask.getInstance().fetchGroupMemberInfo(targetId, RongCloudManager.rongIm.getCurrentUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, RongCloudManager.rongIm.getCurrentUserId());
                if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                    aliasItem.setDetail(groupMemberInfo.getNickName());
                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(targetId, RongCloudManager.rongIMClient.getCurrentUserId(), groupMemberInfo.getNickName()));
                }
            }

            @Override
            public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                String usedNickName = GroupTask.getInstance().resolveNickName(null, result);
                if (!TextUtils.isEmpty(usedNickName)) {
                    aliasItem.setDetail(usedNickName);
                    RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo(result.getGroupId(), RongCloudManager.rongIMClient.getCurrentUserId(), usedNickName));
                }
            }
        });

        // The alias row is clickable right away, independent of the fetch result; the click
        // handler reads the local database itself.
        aliasItem.setOnClickListener(this);
    }

    private void initPortraitUpload() {
        // Builds the uploader bound to this group and makes the portrait tappable. It is called
        // each time setEditable(true) runs, which creates a new uploader each time.
        avatarUploader = new AvatarUploader(GroupChatDetailActivity.this, false);
        avatarUploader.getImagePicker().setTargetId(targetId);
        portraitView.setClickable(true);
        portraitView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                // Both camera and storage must already be granted for the picker to open;
                // otherwise permission is requested and this tap does nothing more.
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionCheckUtil.checkPermissions(GroupChatDetailActivity.this, permissions)) {
                    avatarUploader.selectImage();
                } else {
                    PermissionCheckUtil.requestPermissions(GroupChatDetailActivity.this, permissions, PERMISSION_REQUEST_CODE);
                }
            }
        });
        avatarUploader.setOnUploadListener(new AvatarUploader.OnUploadListener() {
            @Override
            public void onUploadSuccess(final String portraitUrl, final String localUrl) {
                LogHelper.logInfo(LOG_TAG, "onUploadSuccess : " + localUrl);
                GroupTask.getInstance().updateGroupPortraitRemote(targetId, portraitUrl, new BooleanCallback() {
                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onTrueOnUiThread() {
                        if (!TextUtils.isEmpty(portraitUrl)) {
                            portraitView.setAvatar(portraitUrl);
                            GroupChatDetailActivity.this.portraitUrl = portraitUrl;
                        } else if (!TextUtils.isEmpty(localUrl)) {
                            portraitView.setAvatar(localUrl);
                            GroupChatDetailActivity.this.portraitUrl = localUrl;
                        }
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFail(RceErrorCode errorCode) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns an Intent only when something changed, so an unchanged screen leaves the previous
     * result in place. A rename sends the title and count, while a member change sends only the
     * count; for example, only a kick gives an Intent holding memberCount alone.
     */
    private void setResultData() {
        Intent intent = null;
        if (nameChanged) {
            intent = new Intent();
            intent.putExtra(ExtraKeys.title, groupName);
            intent.putExtra(ExtraKeys.memberCount, memberCount);
        }
        if (membersChanged) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra(ExtraKeys.memberCount, memberCount);
        }
        if (intent != null) {
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Used only for a non-manager when join verification is on; cancelling drops the picked
     * contacts without sending anything.
     */
    private void confirmAddMembers(final List<String> addedIds) {
        PromptDialog dialog = PromptDialog.newInstance(this, getString(R.string.rce_group_add_member_prompt));
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                sendGroupInvitations(addedIds);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * The manager always sees the QR row. Anyone else sees it only when canPublishAndInvite
     * returns false for this group.
     */
    private void updateQrcodeVisibility(GroupInfo result) {
        //非群管理者时,根据群设置决定是否显示 qrcodeItem
        if (!result.getManagerId().equals(AppSession.getInstance().getCurrentUserId())) {
            if (GroupTask.getInstance().canPublishAndInvite(result)) {
                qrcodeItem.setVisibility(View.GONE);
            } else {
                qrcodeItem.setVisibility(View.VISIBLE);
            }
        } else {
            qrcodeItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When editable, the name row opens the rename screen and the portrait becomes uploadable.
     * Otherwise both are set not clickable.
     */
    private void setEditable(boolean canEdit) {
        if (canEdit) {
            groupNameItem.setClickable(true);
            groupNameItem.setOnClickListener(this);
            initPortraitUpload();
        } else {
            portraitView.setClickable(false);
            groupNameItem.setClickable(false);
        }
    }

    /**
     * The kick button opens the member list in select mode with request code 30; onActivityResult
     * reloads the strip when it returns OK.
     */
    private void addKickMemberButton(LinearLayout.LayoutParams params) {
        ImageView kickImageView = new ImageView(this);
        kickImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        kickImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        kickImageView.setLayoutParams(params);
        kickImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatDetailActivity.this, GroupMemberListEditActivity.class);
                intent.putExtra(ExtraKeys.targetId, targetId);
                intent.putExtra(ExtraKeys.isSelect, true);
                startActivityForResult(intent, 30);
            }
        });
        memberContainer.addView(kickImageView);
    }

    /**
     * Stores the record and sets manager rights from its manager id, then resolves the admin's
     * display name asynchronously. An empty manager id grants upload and editing but leaves
     * isManager unchanged.
     */
    private void applyGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        String managerId = groupInfo.getManagerId();
        if (!TextUtils.isEmpty(managerId)) {
            if (managerId.equals(AppSession.getInstance().getCurrentUserId())) {
                isManager = true;
                hasUploadAuthority = true;
            } else {
                isManager = false;
                hasUploadAuthority = false;
            }
            setEditable(hasUploadAuthority);
            StaffManager.getInstance().getStaffWithDepartment(managerId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    //依次 去获取是否是有 别名
                    if (null != result) {
                        if (!TextUtils.isEmpty(result.getAlias())) {
                            adminItem.setDetail(result.getAlias());
                        } else {
                            String mAdminName = GroupTask.getInstance().getGroupNickNameFromCache(targetId, result.getUserId(), result.getName());
                            adminItem.setDetail(mAdminName);
                            //获取管理者的群名片
                            GroupMemberInfo memberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, result.getUserId());
                            if (memberInfo != null) {
                                if (!TextUtils.isEmpty(memberInfo.getNickName())) {
                                    adminItem.setDetail(memberInfo.getNickName());
                                } else if (!TextUtils.isEmpty(memberInfo.getName())) {
                                    adminItem.setDetail(memberInfo.getName());
                                }
                            }
                        }
                    }
                }
            });
        } else {
            hasUploadAuthority = true;
            setEditable(true);
        }
        // The rename arrow shows only for a manager of a non-preset group, which matches who the
        // rename click is offered to.
        if (isPresetGroup || !isManager) {
            groupNameItem.setArrowVisibility(View.GONE);
        } else {
            groupNameItem.setArrowVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one invitation as a private message to each picked user, spaced 300 ms apart through
     * the shared handler; three ids go out at 0, 300 and 600 ms. The confirmation dialog appears
     * at once, before any send completes, and failures are only logged.
     */
    private void sendGroupInvitations(final List<String> addList) {
        // 群头像仅在为 http 地址时随邀请发送,否则为空字符串
        for (int i = 0; i < addList.size(); i++) {
            final int index = i;
            TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //向被邀请人发送邀请信息
                    final String invitedIds = addList.get(index);
                    String name = groupInfo.getName();
                    String portraitUrl = "";
                    if (!TextUtils.isEmpty(groupInfo.getPortraitUrl()) && groupInfo.getPortraitUrl().startsWith("http")) {
                        portraitUrl = groupInfo.getPortraitUrl();
                    }
                    CustomGroupInvitationMessage message = CustomGroupInvitationMessage.obtain(name, invitePurpose, portraitUrl, targetId, RongCloudManager.rongIm.getCurrentUserId());
                    // Each invitation goes to the invitee's private conversation, not into the
                    // group, and carries the group id and the sender's id.
                    Message groupMsg = Message.obtain(invitedIds, Conversation.ConversationType.PRIVATE, message);
                    RongIM.getInstance().sendMessage(groupMsg, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {
                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            Log.e(LOG_TAG, "邀请发送成功:" + invitedIds);
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                            Log.e(LOG_TAG, "邀请发送失败:" + invitedIds + "-" + e.getMessage());
                        }
                    });
                }
            }, i * 300); //间隔300ms
        }
        PromptDialog dialog = PromptDialog.newInstance(this, "", "入群邀请已发送", getString(R.string.rce_confirm));
        dialog.disableCancel();
        dialog.show();
    }

    /**
     * Updates only the header text; the groupName field and the name row keep their old value.
     */
    public void onEventMainThread(Event.GroupUpdateNameEvent event) {
        if (event.getName() != null && !event.getName().isEmpty()) {
            nameView.setText(event.getName());
        }
    }

    /**
     * Closes this screen whenever the event is posted, whatever its content.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    /**
     * Updates the admin line when the manager matches. It also updates the first avatar tagged
     * with this user id. Only avatars carry tags, so the add and kick buttons are never matched.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent staffInfo) {
        StaffInfo info = staffInfo.getStaffInfo();
        // groupInfo must already be set here, since its manager id is compared with the updated
        // staff member's id.
        if (groupInfo.getManagerId().equals(info.getUserId())) {
            adminItem.setDetail(info.getName());
        }
        for (int i = memberContainer.getChildCount() - 1; i >= 0; i--) {
            View child = memberContainer.getChildAt(i);
            if (child.getTag() != null && child.getTag().equals(info.getUserId())) {
                AsyncImageView asyncImageView = (AsyncImageView) child;
                asyncImageView.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
                break;
            }
        }
    }

    private void showMemberAvatars(List<GroupMemberInfo> members, boolean fetchFromServer) {
        memberContainer.removeAllViews();
        //头像尺寸
        int imagePanelSize = (int) (getResources().getDimension(R.dimen.rce_dimen_size_36));
        //两侧留白
        int imageMarginSize = (int) (getResources().getDimension(R.dimen.rce_dimen_size_14));
        //屏幕宽度减去两侧留白后按7等分,再减去头像尺寸即为间距
        int margin = (RongUtils.getScreenWidth() - imageMarginSize * 2) / 7 - imagePanelSize;
        // Slots always total seven. Preset groups get 7 avatars. Otherwise 6 avatars plus the add
        // button, or, for the manager, 5 avatars plus add and kick. A non-manager for whom
        // canPublishAndInvite is true gets no add button.
        if (isPresetGroup) {
            //预置群
            displayMemberCount = 7;
        } else {
            //群主或不满足 canPublishAndInvite 时显示加人按钮
            if (isManager || !GroupTask.getInstance().canPublishAndInvite(groupInfo)) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imagePanelSize, imagePanelSize);
                imageParams.setMargins(margin, 0, 0, 0);
                // The buttons are added before the avatars, but addMemberAvatar inserts at index
                // i, which pushes the buttons to the end of the row.
                addAddMemberButton(imageParams);
            }
            displayMemberCount = 6;
            if (isManager) {
                //如果是管理者,就显示踢人按钮
                displayMemberCount = 5;
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imagePanelSize, imagePanelSize);
                imageParams.setMargins(margin, 0, 0, 0);
                addKickMemberButton(imageParams);
            }
        }

        // Update member count
        String groupMamberText = String.format(getResources().getString(R.string.rce_group_members), members.size());
        // The count comes from the list actually loaded, replacing the server count set in
        // loadGroupDetails.
        memberCount = members.size();
        memberListItem.setTitle(groupMamberText);

        List<GroupMemberInfo> sortedList = sortManagerFirst(members);
        //设定头像
        List<UserInfo> userInfoList = new ArrayList<>();
        // len grows with i, so the loop stops after the entry at index 7. Only the first
        // displayMemberCount entries get an avatar, and only the first one has no left margin.
        for (int i = 0, len = 0; i < sortedList.size(); i++) {
            GroupMemberInfo member = sortedList.get(i);
            if (i < displayMemberCount) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imagePanelSize, imagePanelSize);
                if (i > 0) {
                    imageParams.setMargins(margin, 0, 0, 0);
                }
                addMemberAvatar(member, i, imageParams);
            }
            // Display name falls back from nickname to name to member id. In the server pass,
            // members with no name are fetched individually and written to the IM user cache.
            String name = "";
            if (!TextUtils.isEmpty(member.getNickName())) {
                name = member.getNickName();
            } else if (!TextUtils.isEmpty(member.getName())) {
                name = member.getName();
            } else {
                name = member.getMemberId();
                if (fetchFromServer) {
                    GroupTask.getInstance().getGroupMember(targetId, member.getMemberId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                        @Override
                        public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                            String nickName;

                            if (!TextUtils.isEmpty(result.getNickName())) {
                                nickName = result.getNickName();
                            } else if (!TextUtils.isEmpty(result.getName())) {
                                nickName = result.getName();
                            } else {
                                nickName = result.getMemberId();
                            }
                            UserInfo userInfo = new UserInfo(result.getMemberId(),
                                    nickName,
                                    TextUtils.isEmpty(result.getPortraitUrl()) ? null : Uri.parse(result.getPortraitUrl()));
                            RongCloudManager.rongIm.refreshUserInfoCache(userInfo);
                        }
                    });
                }
            }
            userInfoList.add(new UserInfo(member.getMemberId(), name,
                    TextUtils.isEmpty(member.getPortraitUrl()) ? null : Uri.parse(member.getPortraitUrl())));
            len++;
            if (len > 7) {
                break;
            }
        }
    }

    /**
     * Tapping the button passes a double-tap guard and a check that group creation is allowed.
     * Current members are collected as uncheckable, the maximum size is fetched, and the picker
     * opens with the room left.
     */
    private void addAddMemberButton(LinearLayout.LayoutParams params) {
        ImageView addImageView = new ImageView(this);
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    if (!AppSession.getInstance().isCreateGroupAllowed()) {
                        ToastUtils2.show("当前不允许创建群聊,无法添加成员~");
                        return;
                    }
                    GroupTask.getInstance().getGroupMembersAsync(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                            // exist members has been checked.
                            final ArrayList<String> uncheckableIds;
                            if (result != null && result.size() > 0) {
                                uncheckableIds = new ArrayList<>(result.size());
                                for (GroupMemberInfo info : result) {
                                    uncheckableIds.add(info.getMemberId());
                                }
                            } else {
                                uncheckableIds = null;
                            }
                            //获取群人数上限
                            LoginManager.getInstance().fetchImGroupMaxCount(GroupChatDetailActivity.this, targetId, new MineOkGoStringCallBack() {
                                @Override
                                public void onSuccess(String code, String result) {
                                    //maxCount
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject resultObj = JSON.parseObject(result);
                                        // A response without maxCount, or an empty one, does
                                        // nothing and shows nothing.
                                        if (resultObj != null && resultObj.containsKey("maxCount")) {
                                            int maxCount = resultObj.getIntValue("maxCount");
                                            // Room = maximum minus current members; with a maximum
                                            // of 500 and 498 members the picker allows 2, and at
                                            // 500 or more a toast shows instead.
                                            int limit = maxCount - (uncheckableIds != null ? uncheckableIds.size() : 0);
                                            String tips = getString(R.string.rce_group_member_maximum, maxCount);
                                            if (limit <= 0) {
                                                Toast.makeText(GroupChatDetailActivity.this, tips, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            Intent intent = new Intent(GroupChatDetailActivity.this, SimpleContactMultiPickActivity.class);
                                            intent.putExtra("uncheckableIds", uncheckableIds);
                                            intent.putExtra("limit", limit);
                                            intent.putExtra("selfCheckFlag", 0);
                                            intent.putExtra("overLimitPrompt", tips);
                                            intent.putExtra("from", From.GROUP_ADD_MEMBER.getFrom());
                                            intent.putExtra("groupId", targetId);
                                            startActivityForResult(intent, 32);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    if (!TextUtils.isEmpty(msg))
                                        ToastUtils.showShort(msg);
                                }
                            });
                        }
                    });
                }
            }
        });
        addImageView.setLayoutParams(params);
        addImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        addImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        memberContainer.addView(addImageView);
    }

    /**
     * Each avatar is tagged with its member id, which the staff-update handler uses to find it.
     * Without a stored portrait, a generated Uri from name and id is used, and the overload
     * without a Uri covers the case where that is empty too.
     */
    private void addMemberAvatar(GroupMemberInfo member, int index, LinearLayout.LayoutParams params) {
        AsyncImageView avatarImageView = new AsyncImageView(this);
        avatarImageView.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImageView.setLayoutParams(params);
        avatarImageView.setTag(member.getMemberId());
        String portrait = !TextUtils.isEmpty(member.getPortraitUrl()) ? member.getPortraitUrl() : PortraitGenerator.getPortraitUri(member.getName(), member.getMemberId());
        if (TextUtils.isEmpty(portrait)) {
            avatarImageView.setAvatar(member.getMemberId(), member.getName(), R.drawable.rce_default_portrait);
        } else {
            avatarImageView.setAvatar(portrait, member.getName(), member.getMemberId(), R.drawable.rce_default_portrait);
        }
        memberContainer.addView(avatarImageView, index);
    }

    /**
     * Storing the string keeps the QR screen and the invitations in step with the portrait shown;
     * portraitUri must not be null.
     */
    private void setPortrait(Uri portraitUri) {
        portraitView.setAvatar(portraitUri);
        portraitUrl = portraitUri.toString();
    }
}
