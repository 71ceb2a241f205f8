/*
 * Extends the contact multi-pick screen so that confirming a selection starts a conversation. The
 * picked ids plus the current user decide the path. Exactly two people open a private chat after
 * the other person's staff record is looked up. Three or more open the group setup screen for a
 * result, and that result then opens the new group conversation. It also throttles the toast shown
 * when the selection exceeds the member limit.
 */
package cn.rongcloud.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends ContactMultiPickActivity {

    /**
     * Time in milliseconds when the over-limit toast was last shown.
     */
    private long time;
    /**
     * Created on the first over-limit pick and reused for later ones.
     */
    private Toast mToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPickStaffOverMaxLimit(int maxLimit) {
        if (mToast == null){
            mToast = Toast.makeText(CreateGroupActivity.this,
                    String.format(getString(R.string.rce_group_create_member_maximum), AppSession.getInstance().getMaxGroupMemberCount()),
                    Toast.LENGTH_SHORT);
            mToast.show();
            time = System.currentTimeMillis();
        } else {
            long t = System.currentTimeMillis();
            // A repeat over-limit pick shows the toast again only after more than 3000 ms since
            // the last showing; picks within that window show nothing.
            if (t - time > 3000L){
                mToast.show();
                time = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onClickConfirmButton(List<String> checkList) {
        ArrayList<String> createUserIds = new ArrayList<>();
        createUserIds.addAll(checkList);
        // The current user is added unless already picked, so the list always holds the creator.
        // Example: picking one colleague gives two ids and a private chat; picking nobody gives
        // one id, and createGroup does nothing.
        if (!createUserIds.contains(RongCloudManager.rongIm.getCurrentUserId())) {
            createUserIds.add(RongCloudManager.rongIm.getCurrentUserId());
        }
        createGroup(createUserIds);
    }

    private void createGroup(final ArrayList<String> userIds) {
        if (userIds != null && userIds.size() > 1) {
            if (userIds.size() == 2) {
                // 私信
                final String targetId = userIds.get(0).equals(AppSession.getInstance().getCurrentUserInfo().getUserId()) ?
                        userIds.get(1) : userIds.get(0);
                // The other person is whichever of the two ids differs from the session's current
                // user id; the chat title is the staff alias when set, otherwise the name.
                StaffManager.getInstance().getStaffWithDepartment(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        String showName = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                        RongCloudManager.rongIm.startPrivateChat(CreateGroupActivity.this, staffInfo.getUserId(), showName);
                        finish();
                    }
                });
            } else {
                final int sendSmsMaxLimit = AppSession.getInstance().getSendSmsMaxLimit();
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".kit.ui.group.SetGroupInfoActivity");
                intent.putStringArrayListExtra("groupMembers", userIds);
                // send_sms is true only when the member count, creator included, exceeds the
                // session's SMS limit; a count equal to the limit gives false.
                boolean isSendSms = userIds.size() > sendSmsMaxLimit;
                intent.putExtra("send_sms", isSendSms);
                intent.setPackage(getPackageName());
                // Request code 20 is matched in onActivityResult to open the created group.
                startActivityForResult(intent, 20);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 设置群信息回传
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // The group setup screen returns the new group's id and name. After the group
                    // conversation is started, finishAffinity closes this activity and those below
                    // it in the task that share its affinity.
                    String imTargetId = data.getStringExtra(Const.TARGET_ID);
                    String name = data.getStringExtra(Const.NAME);
                    RongIM.getInstance().startConversation(CreateGroupActivity.this,
                            Conversation.ConversationType.GROUP, imTargetId, name);
                    finishAffinity();
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
