/*
 * Shows a group's notice and lets the user create, re-edit or clear it. onCreate binds the views.
 * initGroupNotice then paints the locally stored notice at once and asks the server for the
 * current one, switching between an empty panel and a notice panel. initMuteStatus separately
 * refreshes the group info and decides whether the action-bar button and the re-edit button are
 * shown. The action-bar text button is reused: it reads "create" in the empty state and "clear"
 * when a notice exists. Create and re-edit both open GroupNoticeEditActivity with request code 91,
 * and a successful publish there closes this screen too.
 */
package cn.rongcloud.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.GeneralDialog;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupNoticeInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupNoticeActivity extends BaseActivity {
  /**
   * Empty-state panel; setEmptyStatus and setNoticeStatus keep exactly one of it and
   * linearNoticeContainer visible.
   */
  private LinearLayout linearEmpty;
  private LinearLayout linearNoticeContainer;
  private Button btnReEdit;
  private AsyncImageView ivAvatar;
  private TextView tvName;
  private TextView tvPublishTime;
  private TextView tvNoticeContent;

  /**
   * Action-bar text button, assigned in onCreateActionBar. setEmptyStatus and setNoticeStatus
   * replace its label and click listener, so they rely on it being set before they run.
   */
  private TextView rightText;
  /**
   * Group being shown, read from the Const.GROUP_ID intent extra in onCreate and passed to the
   * server and database calls here.
   */
  private String groupId;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 91 is the request code for both the create and the re-edit launch. When the editor reports
    // RESULT_OK after publishing, this screen closes rather than reloading the notice; any other
    // result keeps it open unchanged.
    if (requestCode == 91) {
      if (resultCode == RESULT_OK) {
        finish();
      }
    }
  }

  private void clearNotice() {
    // Checks connectivity first, so an offline tap gives an immediate toast instead of a request.
    if (!Utils.isNetWorkAvailable(this)) {
      Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
      return;
    }
    GroupTask.getInstance().deleteGroupNotice(groupId, new BooleanCallback() {
      @Override
      public void onTrueOnUiThread() {
        Toast.makeText(
            GroupNoticeActivity.this,
            getString(R.string.rce_group_notice_clear_success),
            Toast.LENGTH_SHORT)
            .show();
        // The server copy is gone, so the screen switches to the empty panel and the action-bar
        // button back to "create".
        setEmptyStatus();
      }

      @Override
      public void onFalseOnUiThread(RceErrorCode errorCode) {
        super.onFalseOnUiThread(errorCode);
        // A manager-only rejection gets its own message; every other failure shows the generic
        // clear-failure text.
        if (RceErrorCode.GROUP_OPERATION_MANAGER_ONLY.equals(errorCode)) {
          Toast.makeText(GroupNoticeActivity.this,
              getString(R.string.rce_group_manager_only_operate_notice),
              Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(
              GroupNoticeActivity.this,
              getString(R.string.rce_group_notice_clear_fail),
              Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
  }

  private void initGroupNotice() {
    // The cached notice is shown first, so the screen is filled without waiting for the network.
    GroupNoticeInfo groupNoticeInfo = GroupTask.getInstance().getGroupNoticeFromDb(groupId);
    if (null == groupNoticeInfo) {
      setEmptyStatus();
    } else {
      setNoticeStatus(groupNoticeInfo);
    }
    // Runs whatever the cache returned. A server success repaints with setNoticeStatus, a
    // not-found reply switches to empty, and any other failure leaves the cached view in place.
    updateNoticeFromServer();
  }

  private void initMuteStatus() {
    GroupTask.getInstance().getGroupMemberFromDb(groupId,
        RongCloudManager.rongIm.getCurrentUserId()).getMemberMuteStatus();
    // Here the buttons are only hidden, never shown, when isNoticeButtonVisible is false. For
    // CUSTOM groups the manager-only rule then decides, and syncGroupInfoFromServer fetches the
    // group again and applies that rule a second time.
    GroupTask.getInstance().refreshGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
      @Override
      public void onSuccessOnUiThread(GroupInfo groupInfo) {
        groupInfo.getGroupMuteStatus();
        if (!isNoticeButtonVisible(groupInfo)) {
          btnReEdit.setVisibility(View.GONE);
          rightText.setVisibility(View.GONE);
        }
        // 获取最新群信息，设置群通知按钮状态
        if (groupInfo.getType() == GroupInfo.GroupType.CUSTOM) {
          setNoticeButtonVisibleIfManagerOnlyEnabled(groupInfo);
          syncGroupInfoFromServer();
        }
      }
    });
  }

  private void initView() {
    linearEmpty = findViewById(R.id.linear_group_notice_empty);
    linearNoticeContainer = findViewById(R.id.rce_group_notice_container);
    btnReEdit = findViewById(R.id.btn_group_notice_reedit);
    ivAvatar = findViewById(R.id.rce_group_notice_portrait);
    tvName = findViewById(R.id.rce_group_notice_name);
    tvPublishTime = findViewById(R.id.rce_group_notice_time);
    tvNoticeContent = findViewById(R.id.rce_group_notice_content);
    // Lets long notice text scroll inside its TextView.
    tvNoticeContent.setMovementMethod(new ScrollingMovementMethod());
  }

  /**
   * True when the member is not blacklisted and at least one of these holds: group mute is not on,
   * the current user is the group manager, or the member is whitelisted. Example: mute on,
   * ordinary member, whitelisted gives true; the same member blacklisted gives false even with
   * mute off.
   */
  private boolean isNoticeButtonVisible(GroupInfo groupInfo) {
    GroupTask.GroupMemberMuteStatus muteStatus = GroupTask.getInstance().getGroupMemberFromDb(groupId,
        RongCloudManager.rongIm.getCurrentUserId()).getMemberMuteStatus();
    return (groupInfo.getGroupMuteStatus() != GroupTask.GroupMuteStatus.MUTE_ON
        || groupInfo
        .getManagerId()
        .equals(RongCloudManager.rongIm.getCurrentUserId())
        || muteStatus.equals(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST))
        && !muteStatus.equals(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
  }

  private void setEmptyStatus() {
    linearEmpty.setVisibility(View.VISIBLE);
    linearNoticeContainer.setVisibility(View.GONE);

    rightText.setText(getString(R.string.rce_group_notice_create));
    rightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
        intent.putExtra(Const.GROUP_ID, groupId);
        // Same request code as re-edit, so onActivityResult treats both alike.
        startActivityForResult(intent, 91);
      }
    });
  }

  /**
   * 若群公告权限设置为“仅群主可发布”，群成员仅可查看，不可编辑
   *
   * @param groupInfo 群信息
   */
  private void setNoticeButtonVisibleIfManagerOnlyEnabled(GroupInfo groupInfo) {
    // The manager always gets both buttons. For anyone else, both buttons are hidden when
    // canPublishAndInvite returns true. Otherwise they are shown only if isNoticeButtonVisible
    // allows it, and are left as they were if it does not.
    if (!groupInfo.getManagerId().equals(AppSession.getInstance().getCurrentUserId())) {
      if (GroupTask.getInstance().canPublishAndInvite(groupInfo)) {
        rightText.setVisibility(View.GONE);
        btnReEdit.setVisibility(View.GONE);
      } else {
        if (isNoticeButtonVisible(groupInfo)) {
          rightText.setVisibility(View.VISIBLE);
          btnReEdit.setVisibility(View.VISIBLE);
        }
      }
    } else {
      rightText.setVisibility(View.VISIBLE);
      btnReEdit.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 设置已存在群公告的状态
   *
   * @param groupNoticeInfo 群公告信息
   */
  private void setNoticeStatus(GroupNoticeInfo groupNoticeInfo) {
    linearEmpty.setVisibility(View.GONE);
    linearNoticeContainer.setVisibility(View.VISIBLE);

    // Creator name and portrait are filled in when the lookup's callback runs, so the time and
    // content set below may appear first.
    StaffManager.getInstance()
        .getStaffWithDepartment(
            groupNoticeInfo.getCreatorId(),
            new SimpleResultCallback<StaffInfo>() {
              @Override
              public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // Prefers the creator's nickname in this group from the cache, passing the staff
                // name along with the user id.
                tvName.setText(GroupTask
                    .getInstance()
                    .getGroupNickNameFromCache(groupId, staffInfo.getUserId(),
                        staffInfo.getName()));
                String uri = PortraitGenerator.getStaffPortraitUri(staffInfo);
                // With a portrait URI the avatar is loaded from it; without one it is drawn from
                // the user id and name over the default portrait drawable.
                if (!TextUtils.isEmpty(uri)) {
                  ivAvatar.setAvatar(
                      Uri.parse(uri).toString(),
                      staffInfo.getName(),
                      staffInfo.getUserId(),
                      io.rong.callkit.R.drawable.rc_default_portrait);
                } else {
                  ivAvatar.setAvatar(
                      staffInfo.getUserId(), staffInfo.getName(),
                      R.drawable.rce_default_portrait);
                }
              }
            });

    // createTime goes into new Date(long), so it is read as milliseconds since the epoch. It is
    // formatted as year/month/day, then hours:minutes in 24-hour form, in the device's default
    // time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    tvPublishTime.setText(format.format(new Date(groupNoticeInfo.getCreateTime())));

    tvNoticeContent.setText(groupNoticeInfo.getContent());

    btnReEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
        intent.putExtra(Const.GROUP_ID, groupId);
        // Passes the shown text so the editor opens prefilled with the current notice.
        intent.putExtra(Const.GROUP_NOTICE, tvNoticeContent.getText().toString());
        startActivityForResult(intent, 91);
      }
    });

    // With a notice present, the action-bar button clears instead of creating, and only after the
    // user confirms in the dialog.
    rightText.setText(getString(R.string.rce_group_notice_clear));
    rightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        GeneralDialog confirmClearDialog =
            new GeneralDialog(
                GroupNoticeActivity.this,
                getString(R.string.rce_group_confirm_clear_notice));
        confirmClearDialog.setPositiveClickListener(
            new GeneralDialog.OnPositiveClickListener() {

              @Override
              public void onPositiveClick() {
                clearNotice();
              }
            });
        confirmClearDialog.show();
      }
    });
  }

  private void syncGroupInfoFromServer() {
    // The result is used only to reapply the manager-only visibility rule to both buttons.
    GroupTask.getInstance().fetchGroupInfo(groupId, null, new SimpleResultCallback<GroupInfo>() {
      @Override
      public void onSuccessOnUiThread(GroupInfo groupInfo) {
        setNoticeButtonVisibleIfManagerOnlyEnabled(groupInfo);
      }
    });
  }

  private void updateNoticeFromServer() {
    GroupTask.getInstance().getGroupNotice(groupId, new SimpleResultCallback<GroupNoticeInfo>() {
      @Override
      public void onSuccessOnUiThread(GroupNoticeInfo groupNoticeInfo) {
        setNoticeStatus(groupNoticeInfo);
      }

      @Override
      public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        // 服务器通知没有公告
        if (RceErrorCode.GROUP_NOTICE_NOT_FOUND.equals(errorCode)) {
          setEmptyStatus();
        }
      }
    });
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rce_activity_group_notice);
    // Views are bound before the notice loaders run, since those loaders set visibility and text
    // on them.
    initView();
    groupId = getIntent().getStringExtra(Const.GROUP_ID);
    initGroupNotice();
    initMuteStatus();
  }

  @Override
  public void onCreateActionBar(ActionBar actionBar) {
    View view = actionBar.setActionBar(R.layout.rce_actionbar_group);
    TextView titleText = view.findViewById(R.id.tv_nav_group_title);
    titleText.setText(getString(R.string.rce_group_notice));
    view.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Starts with the "create" label; setEmptyStatus or setNoticeStatus swaps the label and
    // handler once the notice state is known.
    rightText = view.findViewById(R.id.tv_right_text);
    rightText.setText(getString(R.string.rce_group_notice_create));

    // Colours and the back icon come from the skin resources, so the bar follows the active theme.
    view.findViewById(R.id.rl_actionbar_group)
        .setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
    ImageButton imageButton = view.findViewById(R.id.imgbtn_nav_group_back);
    imageButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
    titleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    rightText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
  }
}
