/*
 * Shows a bar while the same account is also online on PC or web; tapping it opens the device
 * manager activity with the last known device type. Three entry points drive visibility:
 * connection status changes, login-status events that carry an entry list, and single presence
 * notifications. Only the list path updates the shared MultiClientManager.isMobileOnline flag.
 * When another client is seen online and a file-transfer tip is pending, the tip is used up, and
 * if the file-transfer robot's private conversation has no history an informational message is
 * inserted into it.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.login.MoreDevicesManagerActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.List;

public class LoginStatusBar extends FrameLayout {
    private static String TAG = LoginStatusBar.class.getSimpleName();
    private View statusBarView;
    //当前登录设备类型
    private int devicesType;

    public LoginStatusBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoginStatusBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflated without a parent, then added below with explicit params so the bar fills the
        // width and wraps its height.
        View view = FrameLayout.inflate(getContext(), R.layout.rce_layout_status_login, null);
        statusBarView = view.findViewById(R.id.rc_status_login_bar);
        statusBarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MoreDevicesManagerActivity.class);
                intent.putExtra("DevicesTypeInt", devicesType);
                getContext().startActivity(intent);
            }
        });
        this.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // When connected, it redraws from the status list held by LoginManager. Every other status
        // hides the bar.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            updateLoginStatus(LoginManager.getInstance().getLoginStatusList());
        } else {
            // 未连接时隐藏，等后台返回登录设备信息时，再做相应的显示
            statusBarView.setVisibility(GONE);
        }
    }

    public void updateLoginStatus(List<LoginInfo.LoginStatusEntity> loginStatusList) {
        // A null list leaves the bar and the flag unchanged. This method never hides the bar, so a
        // list where every entry is offline keeps the current visibility.
        if (loginStatusList != null) {
            // Entries are walked in order. The first PC or web entry not marked "offline" shows
            // the bar and ends the loop, so later entries cannot reset the flag. Entries met
            // before it with other titles, or marked offline, set the flag to false.
            for (LoginInfo.LoginStatusEntity loginStatusEntity : loginStatusList) {
                if (loginStatusEntity.getTitle().equals("Login_Status_PC") || loginStatusEntity.getTitle().equals("Login_Status_Web")) {
                    if ("offline".equals(loginStatusEntity.getValue())) {
                        MultiClientManager.isMobileOnline = false;
                    } else {
                        // 其他端在线，显示状态栏
                        statusBarView.setVisibility(VISIBLE);
                        MultiClientManager.isMobileOnline = true;
                        // The pending flag is cleared before history is checked, so the insertion
                        // is tried at most once for each pending tip, even when the conversation
                        // already has messages.
                        if (AppSession.getInstance().isFileTransferTipPending()) {
                            AppSession.getInstance().clearFileTransferTipPending();
                            // Asks for at most 30 messages from the robot's private conversation.
                            // A null or empty result is taken to mean the conversation has no
                            // history yet.
                            List<Message> messages = RongCloudManager.rongIm.getHistoryMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                            if (messages == null || messages.size() == 0) {
                                String hello = getResources().getString(R.string.rce_file_transfer_description);
                                InformationNotificationMessage message = new InformationNotificationMessage(hello);
                                Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                                String id = FeatureConfigManager.getInstance().getFileTransferRobotId();
                                // The robot id is passed as both target and sender, so the tip
                                // shows as an incoming message from the robot.
                                RongCloudManager.rongIm.insertIncomingMessage(Conversation.ConversationType.PRIVATE, id, id, receivedStatus, message, null);
                            }
                        }
                        break;
                    }
                } else {
                    MultiClientManager.isMobileOnline = false;
                }

            }
        }
    }

    public void handleLoginStatusEvent(Event.LoginStatusEvent event) {
        LogHelper.logInfo(TAG, event.toString());
        updateLoginStatus(event.getEntityList());
    }

    public void handlePresenceNotification(PresenceNotificationMessage message) {
        // Mobile presence is ignored, and so are notifications about users other than the current
        // one.
        if ("Login_Status_Mobile".equals(message.getTitle())) {
            return;
        }
        if (!AppSession.getInstance().getCurrentUserId().equals(message.getTargetId())) {
            return;
        }
        // Mobile was already excluded above, so any title other than PC is treated as web.
        if ("Login_Status_PC".equals(message.getTitle())) {
            devicesType = QRCodeManager.PlatformType.Mac.ordinal();
        } else {
            devicesType = QRCodeManager.PlatformType.Web.ordinal();
        }
        // Unlike updateLoginStatus, this path hides the bar on "offline" and leaves isMobileOnline
        // untouched.
        if ("offline".equals(message.getValue())) {
            statusBarView.setVisibility(GONE);
        } else {
            statusBarView.setVisibility(VISIBLE);
            // The same one-time tip insertion as in updateLoginStatus, with the flag cleared
            // before the history check.
            if (AppSession.getInstance().isFileTransferTipPending()) {
                AppSession.getInstance().clearFileTransferTipPending();
                List<Message> messages = RongCloudManager.rongIm.getHistoryMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                if (messages == null || messages.size() == 0) {
                    String hello = getResources().getString(R.string.rce_file_transfer_description);
                    InformationNotificationMessage infoMessage = new InformationNotificationMessage(hello);
                    Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                    String id = FeatureConfigManager.getInstance().getFileTransferRobotId();
                    RongCloudManager.rongIm.insertIncomingMessage(Conversation.ConversationType.PRIVATE, id, id, receivedStatus, infoMessage, null);
                }

            }
        }
    }
}
