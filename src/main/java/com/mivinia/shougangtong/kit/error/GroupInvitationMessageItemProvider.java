/*
 * Handles taps on group invitation messages. It asks GroupTask whether the current user is a
 * member of the invited group. For a member, it opens the group chat, first fetching group info
 * when the local database has no record or the stored name is empty. On a member-not-found error,
 * it builds a join link from the configured QR base URL and passes it to JoinGroupStatusActivity.
 * Other errors show toasts. The membership result arrives through the UI-thread hooks of
 * SimpleResultCallback, while the nested fetch uses a plain ResultCallback.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;

import io.rong.imkit.message.CustomGroupInvitationMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.CustomGroupInvitationMessageItemProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@ProviderTag(messageContent = CustomGroupInvitationMessage.class,showReadState = true)
public class GroupInvitationMessageItemProvider extends CustomGroupInvitationMessageItemProvider {
    @Override
    public void onItemClick(final View view, int position, final CustomGroupInvitationMessage content, UIMessage message) {
        final String groupId = content.getGroupId();
        // 检查是否已经是群聊成员
        GroupTask.getInstance().getGroupMember(groupId, AppSession.getInstance().getCurrentUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                // When the info is null or the status is anything other than MEMBER, the click
                // ends here with no action and no toast.
                if (groupSingleMemberInfo != null
                        && groupSingleMemberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
                    // The database is queried again with each call, and the else branch reads the
                    // record once more to get the name it passes to the chat.
                    if(GroupTask.getInstance().getGroupInfoFromDb(groupId)==null  || TextUtils.isEmpty(GroupTask.getInstance().getGroupInfoFromDb(groupId).getName())){
                         //群聊本地不存在，拉取一次
                        GroupTask.getInstance().fetchGroupInfo(groupId, null, new ResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccess(GroupInfo groupInfo) {
                                RongCloudManager.rongIm.startGroupChat(view.getContext(), groupId, groupInfo.getName());
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode) {
                                Toast.makeText(view.getContext(), "加入群聊失败：" + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        RongCloudManager.rongIm.startGroupChat(view.getContext(), groupId, GroupTask.getInstance().getGroupInfoFromDb(groupId).getName());
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // The base class failure handling runs before the error code is inspected.
                super.onFailOnUiThread(errorCode);
                if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
                    // 请求加入群聊
                    String baseUrl = FeatureConfigManager.getInstance().getQRCodeUrl();

                    if(TextUtils.isEmpty(baseUrl)) {
                        Toast.makeText(view.getContext(), R.string.rce_unknown_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // The trailing slash is dropped so that appending "/QR.html" gives a
                        // single slash: "base/" becomes "base", and then "base/QR.html?key=...".
                        if (baseUrl.endsWith("/")) {
                            baseUrl = baseUrl.substring(0,baseUrl.length()-1);
                        }
                        try {
                            String url = baseUrl +"/QR.html?key="+ URLEncoder.encode("rce://group/join?groupInvite&" + groupId +"&"+ content.getSharerId(),"utf-8");
                            Intent resultIntent = new Intent(view.getContext(), JoinGroupStatusActivity.class);
                            resultIntent.putExtra("INTENT_JOIN_RESULT", url);
                            resultIntent.putExtra("INTENT_JOIN_DESC", content.getSubTitle());
                            view.getContext().startActivity(resultIntent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(RceErrorCode.GROUP_NOT_FOUND == errorCode){
                    Toast.makeText(view.getContext(),
                            view.getContext().getResources().getText(R.string.rce_group_not_exist)
                            ,Toast.LENGTH_LONG).show();

                }else {
                    Toast.makeText(view.getContext(), "加入群聊失败：" + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
