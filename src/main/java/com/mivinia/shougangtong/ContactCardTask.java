/*
 * Plugs contact cards into the chat kit during task start-up. initialize registers one extension
 * module built from three parts. A launcher opens a single-contact picker, a provider turns an id,
 * name and portrait into UserInfo for the card, and a click handler opens robot or user detail
 * screens. It also adds a message resolver that stamps the current user as sender on contact
 * messages before they are rebuilt.
 */
package com.mivinia.shougangtong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.contact.ContactCardSinglePickActivity;
import cn.rongcloud.contact.RobotDetailActivity;
import cn.rongcloud.contact.UserDetailActivity;

import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskDispatcher;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.contactcard.ContactCardExtensionModule;
import io.rong.contactcard.IContactCardInfoProvider;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCardTask extends ITask {
    @Override
    protected void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        // The picker is started through the extension, so its result comes back to the plugin
        // module under the given request code.
        ProviderConfig.setExternalExtensionModule(new ContactCardExtensionModule((requestCode, fragment, extension, module) -> {
            Intent intent = new Intent(fragment.getActivity(), ContactCardSinglePickActivity.class);
            extension.startActivityForPluginResult(intent, requestCode, module);
        }, new IContactCardInfoProvider() {
            @Override
            public void getContactAppointedInfoProvider(String id, String name, String portraitUri, IContactCardInfoCallback callback) {
                // Visitor users get a card built only from the given values, with no staff lookup;
                // an empty portrait is replaced by a generated one from name and id.
                if (UserType.VISITOR.equals(AppSession.getInstance().getCurrentUser().getUserType())) {
                    String defaultValue = TextUtils.isEmpty(portraitUri) ? PortraitGenerator.getPortraitUri(name, id) : portraitUri;
                    List<UserInfo> userInfoList = new ArrayList<>();
                    UserInfo userInfo = new UserInfo(id, name, Uri.parse(defaultValue));
                    userInfoList.add(userInfo);
                    callback.getContactCardInfoCallback(userInfoList);
                } else {
                    /* file transfer robot*/
                    if (id != null && id.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        // The file transfer robot is named from a string resource, and an empty
                        // portrait URL falls back to a fixed drawable URI.
                        StaffManager.getInstance().getUserBasicInfo(id, new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo result) {
                                List<UserInfo> userInfoList = new ArrayList<>();
                                UserInfo userInfo = new UserInfo(id, context.getString(R.string.rce_file_transfer), Uri.parse(TextUtils.isEmpty(result.getPortraitUrl()) ? "drawable://2131232184" : result.getPortraitUrl()));
                                userInfoList.add(userInfo);
                                callback.getContactCardInfoCallback(userInfoList);
                            }
                        });
                    } else {
                        // Any other id is resolved as a staff member with department; a null
                        // result answers the callback with null.
                        StaffManager.getInstance().getStaffWithDepartment(id, new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo result) {
                                if (result != null) {
                                    // A non-empty alias takes precedence over the real name.
                                    String name = TextUtils.isEmpty(result.getAlias()) ? result.getName() : result.getAlias();
                                    String uri = PortraitGenerator.getStaffPortraitUri(result);
                                    UserInfo userInfo = new UserInfo(result.getUserId(), name, Uri.parse(uri));
                                    List<UserInfo> userInfoList = new ArrayList<>();
                                    userInfoList.add(userInfo);
                                    callback.getContactCardInfoCallback(userInfoList);
                                } else {
                                    callback.getContactCardInfoCallback(null);
                                }
                            }
                        });
                    }
                }
            }

            // Empty body: the callback for all contacts is left uncalled.
            @Override
            public void getContactAllInfoProvider(IContactCardInfoCallback callback) {
            }
        }, (v, contactMsg) -> {
            // Card taps with an empty id are ignored; the robot id opens the robot detail screen,
            // and any other id opens user detail with portrait, id, name and a false
            // friend-request flag.
            if (!TextUtils.isEmpty(contactMsg.getId())) {
                String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                // The null check comes first because the configured robot id may be absent.
                if (null != fileTransferRobotId && fileTransferRobotId.equals(contactMsg.getId())) {
                    Intent robotIntent = new Intent(v.getContext(), RobotDetailActivity.class);
                    robotIntent.putExtra(ExtraKeys.userId, fileTransferRobotId);
                    v.getContext().startActivity(robotIntent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(ExtraKeys.portrait, contactMsg.getImgUrl());
                    intent.putExtra(ExtraKeys.userId, contactMsg.getId());
                    if (contactMsg.getId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        intent.setClass(v.getContext(), UserDetailActivity.class);
                    } else {
                        intent.setClass(v.getContext(), UserDetailActivity.class);
                        intent.putExtra(ExtraKeys.userName, contactMsg.getName()).putExtra(ExtraKeys.fromFriendRequestList, false);
                    }
                    v.getContext().startActivity(intent);
                }
            }
        }));
        // 本地名片消息处理，设置发送者id
        ProviderConfig.addMessageResolver(message -> {
            // Contact content yields a new Message with the same target and conversation type
            // carrying the stamped content; any other content returns null.
            if (message.getContent() instanceof ContactMessage) {
                ContactMessage contactMessage = (ContactMessage) message.getContent();
                contactMessage.setSendUserId(RongIM.getInstance().getCurrentUserId());
                return Message.obtain(message.getTargetId(), message.getConversationType(), contactMessage);
            }
            return null;
        });
    }
}
