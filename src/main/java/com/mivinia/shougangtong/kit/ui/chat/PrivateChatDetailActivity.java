/*
 * Shows the details screen of a one-to-one conversation: the peer's name and portrait, a star
 * marker, and entries for message search, picture browsing and starting a group with the peer.
 * onCreate loads the staff record with department and then chains getData, which refetches the
 * staff from the server, keeps the alias from the first record and hands the result to
 * showStaffInfo. The file-transfer robot id is handled separately: it gets a fixed portrait, no
 * add-member entry and no user-detail link. Picking contacts (request 22) leads to
 * SetGroupInfoActivity (request 20), whose result opens the new group chat and closes this screen.
 * EventBus handlers, registered in onCreate and unregistered in onDestroy, keep the title and
 * portrait in sync.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.group.ConversationMessageSearchActivity;
import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.common.router.From;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.NewStaff;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

public class PrivateChatDetailActivity extends ChatDetailActivity {
    /**
     * Star marker whose visibility stands for the favorite status; it is first assigned in
     * toggleFavContact, not in onCreate.
     */
    ImageView favContactView;
    TextView userNameView;
    AsyncImageView portraitView;
    /**
     * Set only by the getStaffWithDepartment callback; getData reads its alias, and showStaffInfo
     * reads it for the cache alias.
     */
    StaffInfo staffInfo;
    /**
     * Fallback title used when an AliasChangedEvent clears the alias; it stays null until getData
     * succeeds.
     */
    private String staffName;
    private TextView detailView;
    private String portraitUrl;
    /**
     * Starts as the name from the intent, is replaced by the name or alias once staff data
     * arrives, and is passed to message search.
     */
    private String conversationTitle;
    private ListItemTextView addMemberItem;
    private View addMemberDivider;

    /**
     * Only success is handled, so a failed fetch leaves the title and portrait as they were;
     * onCreate calls this only after the staffInfo field is set, because the alias is read from
     * it.
     */
    public void getData(String s) {
        StaffManager.getInstance().fetchStaffFromServer(s, new SimpleResultCallback<NewStaff>() {
            @Override
            public void onSuccessOnUiThread(NewStaff staff) {
                // Only selected positional fields come from the server record; the rest get empty
                // strings or zeros, and the alias is copied from the earlier staffInfo record
                // rather than the server one.
                StaffInfo staffInfo1 = new StaffInfo(staff.getStaffId(), staff.getStaffName(), staff.getMail(), staff.getPortraitUrl(), staff.getPortraitBigUrl(), staff.getMobile1(), staff.getTelephone1(), "", "", "", staff.getJobTitle(), "", 0, "",
                        staffInfo.getAlias(), staff.getState(), "", 0, "", 0, "", 0, 0, 0, "", "", "", "", "", "", "", 1);
                // The post name is set separately through setGw after construction.
                staffInfo1.setGw(staff.getPostName());
                staffName = staffInfo1.getName();
                showStaffInfo(staffInfo1);
                // When AccessChecker denies access for this user id and executive flag, the
                // add-member entry and its divider are hidden; nothing in this class shows them
                // again.
                if (!AccessChecker.canAccess(staffInfo1.getUserId(), staffInfo1.isExecutive())) {
                    addMemberItem.setVisibility(View.GONE);
                    addMemberDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the server whether the current user has starred targetId; a non-empty response shows
     * the star, while an empty response or a failure hides it.
     */
    public void getState() {
        StaffManager.getInstance().checkFavoriteStatus(RongIM.getInstance().getCurrentUserId(), targetId, new SimpleResultCallback<String>() {
            @Override
            public void onFailOnUiThread(RceErrorCode error) {
                super.onFailOnUiThread(error);
                favContactView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccessOnUiThread(String response) {
                if (!TextUtils.isEmpty(response.toString())) {
                    favContactView.setVisibility(View.VISIBLE);
                } else {
                    favContactView.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * Flips the star locally and notifies StaffManager; since onResume calls getState right after,
     * the server answer then overrides this provisional state. It also assigns favContactView, so
     * it must run before getState's callbacks touch the view.
     */
    void toggleFavContact() {
        favContactView = (ImageView) findViewById(R.id.favContact);
        StaffManager.getInstance().notifyStarContactChanged();

        favContactView.setVisibility((favContactView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
    }

    /**
     * Any non-OK result goes straight to the base class; request 22 is the contact picker and
     * request 20 is the group-info screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 22:
                // startCreateGroup returns early on a null or empty pick list.
                startCreateGroup(data.getStringArrayListExtra("pickedIds"));
                break;
            case 20:
                // close itself
                String name = data.getStringExtra(ExtraKeys.name);
                // This local shadows the field and holds the new group's id from the group-info
                // screen.
                String targetId = data.getStringExtra(ExtraKeys.targetId);
                // Without a group id no chat is opened, but the screen still sets OK and finishes.
                if (targetId != null) {
                    RongCloudManager.rongIm.startGroupChat(this, targetId, name);
                }
                setResult(RESULT_OK);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivinia.shougangtong.kit.R.layout.rce_activity_private_chat_detail);
        Intent intent = getIntent();
        userNameView = (TextView) findViewById(com.mivinia.shougangtong.kit.R.id.tv_user_name);
        // The intent's name is shown until staff data arrives.
        conversationTitle = intent.getStringExtra(ExtraKeys.name);
        userNameView.setText(conversationTitle);
        portraitView = (AsyncImageView) findViewById(com.mivinia.shougangtong.kit.R.id.userPortrait);
        addMemberItem = (ListItemTextView) findViewById(com.mivinia.shougangtong.kit.R.id.liv_add_member);
        addMemberDivider = (View) findViewById(com.mivinia.shougangtong.kit.R.id.divider_add_member);
        detailView = (TextView) findViewById(com.mivinia.shougangtong.kit.R.id.tv_detail);
        // getData is chained inside this callback so that the staffInfo field is set before
        // getData reads its alias.
        StaffManager.getInstance().getStaffWithDepartment(targetId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo1) {
                staffInfo = staffInfo1;
                getData(targetId);
            }
        });
        // For the file-transfer robot the add-member entry is hidden and the detail text is shown
        // instead.
        if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            UserBasicInfo uInfo = StaffManager.getInstance().getRobotUserInfoFromDb(targetId);
            addMemberItem.setVisibility(View.GONE);
            addMemberDivider.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            if (uInfo != null) {
                // An empty portrait URL gives a generated avatar with the robot drawable as
                // default; otherwise the fixed file-help drawable is used.
                if (TextUtils.isEmpty(uInfo.getPortraitUrl())) {
                    portraitView.setAvatar(uInfo.getId(), uInfo.getName(), com.mivinia.shougangtong.kit.R.drawable.common_file_robot);

                } else {
                    portraitView.setImageResource(com.mivinia.shougangtong.kit.R.drawable.rce_file_help);
                }
            } else {
                DebugLog.logVerbose(tag, "UserTask getRobotUserInfoFromDb return null! targetId:" + targetId);
            }

        }
        initCommonView();
        portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the robot's portrait are ignored; other peers open the user detail with
                // request code 43, which onActivityResult passes to the base class.
                if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    return;
                }
                Intent intent = new Intent(PrivateChatDetailActivity.this, UserDetailActivity.class);
                intent.putExtra(ExtraKeys.userId, targetId);
                startActivityForResult(intent, 43);
            }
        });
        addMemberItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group creation can be switched off per session; then the entry only shows a
                // toast.
                if (!AppSession.getInstance().isGroupCreationAllowed()) {
                    ToastUtils2.showToast("当前不允许创建群聊,无法添加成员~");
                    return;
                }
                ArrayList<String> initialOptionIds = new ArrayList<>();
                initialOptionIds.add(targetId);
                // Opens the picker as request 22 with the peer preselected; the limit is the
                // maximum group size minus 2 because startCreateGroup adds the peer and the
                // current user, so a maximum of 500 allows 498 picks.
                SimpleContactMultiPickActivity.startPickForResult(PrivateChatDetailActivity.this, 22, null,
                        initialOptionIds, AppSession.getInstance().getMaxGroupMemberCount() - 2, 0, String.format(getString(R.string.rce_group_create_member_maximum), AppSession.getInstance().getMaxGroupMemberCount()),
                        From.SIMPLE_CONTACT_MULTIPICK.getFrom());
            }
        });
        findViewById(com.mivinia.shougangtong.kit.R.id.itv_msg_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivateChatDetailActivity.this, ConversationMessageSearchActivity.class);
                intent.putExtra("conversationType", conversationType.getValue());
                intent.putExtra("conversationId", targetId);
                intent.putExtra("conversationTitle", conversationTitle);
                startActivity(intent);
            }
        });
        findViewById(com.mivinia.shougangtong.kit.R.id.itv_msg_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request storage permission
                String[] requestPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                // When the storage permission is not granted yet, the tap ends here without
                // opening the picture preview.
                if (!PermissionCheckUtil.requestPermissions(PrivateChatDetailActivity.this, requestPermissions)) {
                    // no permission，just return
                    return;
                }

                Intent intent = new Intent(PrivateChatDetailActivity.this, ConversationPicturesPreviewActivity.class);
                intent.putExtra("target_id", targetId);
                intent.putExtra("conversation_type", conversationType.getValue());
                startActivity(intent);
            }
        });
        // Enables the three onEventMainThread handlers below until onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes this screen when the app returns to the conversation list.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }


    /**
     * Refreshes the star each time the screen returns to the front, for example after the
     * user-detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toggleFavContact();
        getState();
    }

    /**
     * The alias wins over the name: name "A" with alias "B" shows "B", and an empty alias shows
     * "A".
     */
    private void showStaffInfo(StaffInfo staffInfo) {
        conversationTitle = staffInfo.getName();

        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            conversationTitle = staffInfo.getAlias();
        }
        userNameView.setText(conversationTitle);
        portraitUrl = staffInfo.getPortraitUrl();
        // The robot always keeps the fixed file-help drawable, and the user-info cache is not
        // refreshed for it.
        if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            portraitView.setImageResource(com.mivinia.shougangtong.kit.R.drawable.rce_file_help);
            return;
        }
        if (TextUtils.isEmpty(portraitUrl)) {
            portraitView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), com.mivinia.shougangtong.kit.R.drawable.rce_default_portrait);
        } else {
            // Besides drawing the portrait, a user-info record with the new name and portrait URL
            // is pushed into the IM user-info cache.
            portraitView.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
            io.rong.imlib.model.UserInfo changeUserInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(), Uri.parse(portraitUrl));
            // The alias comes from the staffInfo field, not the parameter. It is skipped while the
            // field is still null.
            if (this.staffInfo != null && !TextUtils.isEmpty(this.staffInfo.getAlias())) {
                changeUserInfo.setAlias(this.staffInfo.getAlias());
            }
            RongCloudManager.rongIm.refreshUserInfoCache(changeUserInfo);
        }
    }

    /**
     * A non-empty alias becomes the title; an empty one falls back to staffName, which is null
     * until getData has succeeded.
     */
    public void onEventMainThread(Event.AliasChangedEvent event) {
        String alias = event.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            conversationTitle = alias;
            userNameView.setText(alias);
        } else {
            conversationTitle = staffName;
            userNameView.setText(staffName);
        }
    }

    /**
     * Does nothing without picks or a peer id; otherwise it appends the peer and the current user
     * to the picked list itself, so 3 picks give 5 members.
     */
    private void startCreateGroup(ArrayList<String> pickedIds) {
        if (pickedIds == null || pickedIds.size() < 1 || TextUtils.isEmpty(targetId)) {
            return;
        }
        pickedIds.add(targetId);
        pickedIds.add(RongCloudManager.rongIm.getCurrentUserId());
        Intent intent = new Intent(this, SetGroupInfoActivity.class);
        intent.putStringArrayListExtra("groupMembers", pickedIds);
        // SMS notification is requested only above the threshold: with a threshold of 4, 5 members
        // send true and 4 send false.
        intent.putExtra("send_sms", (pickedIds.size() > AppSession.getInstance().getSmsNotifyThreshold()));
        startActivityForResult(intent, 20);
    }

    /**
     * Only updates for this conversation's peer redraw the header.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        if (targetId.equals(event.getStaffInfo().getUserId())) {
            showStaffInfo(event.getStaffInfo());
        }
    }
}
