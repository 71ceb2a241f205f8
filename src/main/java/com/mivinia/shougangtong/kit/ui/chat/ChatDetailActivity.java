/*
 * Chat settings screen for one conversation, identified by the type and target id that onCreate
 * reads from the launching intent. initCommonView is not called in this class; it needs the
 * content view to exist and the fields from onCreate to be set. It wires the clear-history, file
 * list and picture preview entries and sets up the pin and do-not-disturb switches. A feature flag
 * decides whether their initial state and updates go through ConversationInfoManager first or
 * straight to the IM client. Either way, the IM client is finally updated by a delayed SetTopTask
 * or SetNotifyTask.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.file.FileListActivity;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity;
import com.mivinia.shougangtong.kit.ui.util.CountDown;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.ConversationInfoManager;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.ConversationInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    public Conversation.ConversationType conversationType;
    public String targetId;
    /**
     * Read once in initCommonView. The switch listeners read it again at toggle time to choose
     * their update path.
     */
    private boolean conversationSettingEnabled;

    public void initCommonView() {
        final ListItemSwitchButton setTop = findViewById(R.id.setChatTop);
        final ListItemSwitchButton setNotifyState = findViewById(R.id.setChatNotifyState);
        findViewById(R.id.clearChatMessage).setOnClickListener(this);
        findViewById(R.id.itv_msg_file).setOnClickListener(this);
        findViewById(R.id.itv_msg_images).setOnClickListener(this);

        this.conversationSettingEnabled = FeatureConfigManager.getInstance().getConversationSetting().isConversationStatus();
        if (this.conversationSettingEnabled) {
            ConversationInfoManager.getInstance().getConversationInfo(conversationType, targetId, new SimpleResultCallback<ConversationInfo>() {

                @Override
                public void onSuccessOnUiThread(ConversationInfo info) {
                    if (info != null) {
                        // Only true flags are applied; a false flag leaves the switch in its
                        // current state.
                        if (info.isTop()) {
                            setTop.setCheckedImmediately(true);
                        }
                        if (info.isMute()) {
                            setNotifyState.setCheckedImmediately(true);
                        }
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode value) {
                    // bindTopSwitch and bindNotifySwitch also run at the end of initCommonView, so
                    // on failure each switch gets its listener set twice.
                    bindTopSwitch(setTop);
                    bindNotifySwitch(setNotifyState);
                    super.onFailOnUiThread(value);
                }
            });
        } else {
            // With the flag off, state comes from the IM client's conversation record. A null
            // conversation only logs and leaves both switches unchanged.
            ImManager.rongIm.getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    LogHelper.logError("getConversationStatusError,targetId：" + targetId, "failed,value:" + e);
                }

                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation == null) {
                        LogHelper.logError("getConversationStatusSuccess,targetId：" + targetId, "value: conversation is null");
                        return;
                    }

                    Conversation.ConversationNotificationStatus notificationStatus = conversation.getNotificationStatus();
                    boolean isTop = conversation.isTop();

                    LogHelper.logError("getConversationStatusSuccess,targetId：" + targetId, "isTop,value:" + isTop);
                    LogHelper.logError("getConversationStatusSuccess,targetId：" + targetId, "notificationStatus,value:" + notificationStatus);
                    // Do-not-disturb maps to checked; any other notification status maps to
                    // unchecked.
                    setNotifyState.setCheckedImmediately(notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    setTop.setCheckedImmediately(isTop);
                }
            });
        }
        // Listeners are bound right after the request is issued rather than in its success
        // callback.
        bindTopSwitch(setTop);
        bindNotifySwitch(setNotifyState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.clearChatMessage) {
            // Confirmation dialog with an empty title; only the positive button acts.
            PromptDialog dialog = PromptDialog.newInstance(v.getContext(), "", getString(R.string.rce_clean_chat_message), getString(R.string.rce_clear));
            dialog.setPositiveTextColor(getResources().getColor(R.color.rce_prompt_dialog_warning_button_color));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Clears local messages and, without waiting for that result, asks the
                            // server to delete remote history up to the current time. The remote
                            // call passes a null callback, so its outcome is not reported to the
                            // user.
                            ImManager.rongIm.clearMessages(conversationType, targetId
                                    , new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            // The success toast shows only when the client reports
                                            // true; false gives no feedback.
                                            if (aBoolean) {
                                                Toast.makeText(ChatDetailActivity.this, R.string.rce_clean_chat_message_success, Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            Toast.makeText(ChatDetailActivity.this, getString(R.string.rce_clean_chat_message_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            RongIMClient.getInstance().cleanRemoteHistoryMessages(conversationType, targetId, System.currentTimeMillis(), null);
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    }).show();
        } else if (viewId == R.id.itv_msg_file) {
            Intent intent = new Intent(this, FileListActivity.class);
            intent.putExtra(ExtraKeys.targetId, targetId);
            intent.putExtra(ExtraKeys.conversationTypeExtra, conversationType.getValue());
            startActivity(intent);
        } else if (viewId == R.id.itv_msg_images) {
            // The file list uses the shared ExtraKeys names, while the picture preview gets the
            // literal keys "target_id" and "conversation_type". Both receive the type as its int
            // value.
            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            intent.putExtra("target_id", targetId);
            intent.putExtra("conversation_type", conversationType.getValue());
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type extra yields 0, which is passed to setValue as is. targetId is null if
        // its extra is absent.
        this.conversationType = Conversation.ConversationType.setValue(intent.getIntExtra(ExtraKeys.conversationTypeExtra, 0));
        this.targetId = intent.getStringExtra(ExtraKeys.targetId);
    }

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        controller.setOptionVisible(View.GONE);
        // 设置标题
        controller.setTitle(getResources().getString(R.string.rce_chat_title));
    }

    /**
     * With the flag on, the pin change is first stored through ConversationInfoManager and pushed
     * to the IM client only when that reports true. With the flag off, it goes straight to the
     * delayed push. A false result leaves the IM client unchanged while the switch stays as the
     * user set it.
     */
    private void bindTopSwitch(final ListItemSwitchButton button) {
        button.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (conversationSettingEnabled) {
                    ConversationInfoManager.getInstance().setConversationTop(conversationType, targetId, isChecked, new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            scheduleSetTop(conversationType, targetId, isChecked);
                        }
                    });
                } else {
                    scheduleSetTop(conversationType, targetId, isChecked);
                }
            }
        });
    }

    private void setTopRemote(boolean isChecked) {
        ImManager.rongIm.setConversationToTop(conversationType, targetId, isChecked, null);
    }

    /**
     * Same two-path flow as bindTopSwitch, with checked mapped to DO_NOT_DISTURB and unchecked to
     * NOTIFY.
     */
    private void bindNotifySwitch(final ListItemSwitchButton button) {
        button.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (conversationSettingEnabled) {
                    ConversationInfoManager.getInstance().setConversationNotDisturb(conversationType, targetId, isChecked, new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            scheduleSetNotify(conversationType, targetId
                                    , isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
                        }
                    });
                } else {
                    scheduleSetNotify(conversationType, targetId
                            , isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY);
                }
            }
        });
    }

    /**
     * Each call builds a fresh timer and task, so toggling again does not cancel an earlier
     * pending push. SetTopCallback calls back here after a RC_SETTING_SYNC_FAILED error, so each
     * such failure starts another delayed attempt with no limit on the count.
     */
    void scheduleSetTop(final Conversation.ConversationType conversationType, final String targetId, final boolean isChecked) {
        CountDown.CountDownTimer2 countDown = new CountDown.CountDownTimer2();
        SetTopTask task = new SetTopTask(this, targetId, conversationType, isChecked);
        countDown.setCountdownListener(task);
        countDown.start(600L, 100L);
    }

    /**
     * Mirror of scheduleSetTop for the notification status. SetNotifyCallback re-enters here on
     * RC_SETTING_SYNC_FAILED.
     */
    void scheduleSetNotify(final Conversation.ConversationType conversationType, final String targetId, final Conversation.ConversationNotificationStatus status) {
        CountDown.CountDownTimer2 countDown = new CountDown.CountDownTimer2();
        SetNotifyTask task = new SetNotifyTask(this, targetId, conversationType, status);
        countDown.setCountdownListener(task);
        countDown.start(600L, 100L);
    }

    private void setNotifyRemote(boolean isChecked) {
        ImManager.rongIm.setConversationNotificationStatus(conversationType, targetId
                , isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY, null);
    }
}
