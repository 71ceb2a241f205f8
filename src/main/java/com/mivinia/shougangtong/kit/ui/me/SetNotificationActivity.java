/*
 * A notification settings screen with a receive switch, a detail-content switch and a quiet-hours
 * row. The detail switch gets its handler first and is then set from the server's push-content
 * flag. The receive switch and the quiet-hours row get their listeners only after syncQuietHours
 * reports whether notifications are on. Turning reception off sets quiet hours over nearly the
 * whole day, and turning it on removes them. Each local record is saved only after the matching
 * server call succeeds.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.NotificationSettingTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.push.common.PushCacheHelper;

/**
 * The interface handles only the receive switch. The detail switch uses its own anonymous
 * listener.
 */
public class SetNotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ListItemSwitchButton detailSwitch;
    private ListItemTextView quietHoursItem;


    /**
     * Attaches the detail-switch handler, then asks the IM client for the current push-content
     * flag, shows it on the switch and mirrors it into the push cache. Errors are ignored, so the
     * switch keeps its layout default.
     */
    private void initPushSettings() {
        detailSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPushContentShow(isChecked);
            }
        });
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rongBoolean) {
                detailSwitch.setCheckedImmediately(rongBoolean);
                PushCacheHelper.getInstance().setPushContentShowStatus(SetNotificationActivity.this, rongBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching on enables the quiet-hours row, removes the server quiet hours, and on success
        // clears the local record with null and 0.
        if (isChecked) {
            quietHoursItem.setEnabled(true);
            RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    NotificationSettingTask.getInstance().saveQuietHours(null, 0);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        } else {
            quietHoursItem.setEnabled(false);
            // 23 * 60 + 59 = 1439 minutes, one minute short of 24 hours, starting from the default
            // time string. The local record is written only in onSuccess; errors leave it
            // unchanged.
            RongIM.getInstance().setNotificationQuietHours(getString(R.string.rce_notification_default_time), 23 * 60 + 59, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    NotificationSettingTask.getInstance().saveQuietHours(getString(R.string.rce_notification_default_time), 23 * 60 + 59);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_notification);
        final ListItemSwitchButton receiveSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_notification_receive);
        detailSwitch = findViewById(R.id.lisBtn_notification_detail);
        quietHoursItem = findViewById(R.id.liv_notification_quite_hours);
        initPushSettings();
        // The boolean result sets the receive switch, and false also disables the quiet-hours row.
        // Until this callback runs, the row does not open its screen and the switch has no
        // handler.
        NotificationSettingTask.getInstance().syncQuietHours(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean result) {
                receiveSwitch.setCheckedImmediately(result);
                if (!result) quietHoursItem.setEnabled(false);
                receiveSwitch.setSwitchButtonChangedListener(SetNotificationActivity.this);

                quietHoursItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SetNotificationActivity.this, SetNotificationQuiteHoursActivity.class));
                    }
                });
            }
        });
    }

    /**
     * Builds a custom action bar: the back button finishes the activity, and the bar, icon and
     * title take their colors and drawable from the current skin resources.
     */
    @Override
    public void onCreateActionBar(ActionBarController controller) {
        View view = controller.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton imgButtonBack = view.findViewById(R.id.imgbtn_custom_nav_back);
        imgButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textTitle = view.findViewById(R.id.tv_custom_nav_title);
        textTitle.setText(R.string.rce_setting_notification);

        view.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(
                this, cn.rongcloud.contact.R.color.base_title_bg_color));
        imgButtonBack.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(
                this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        textTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(
                this, R.color.base_title_text_color));
    }

    /**
     * Sends the new content-show flag to the IM server and mirrors it into the local push cache
     * only on success. The literal passed in each branch equals isShow. On failure a toast is
     * shown, and the switch stays where the user left it.
     */
    private void setPushContentShow(final boolean isShow) {
        if (isShow) {
            RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    PushCacheHelper.getInstance().setPushContentShowStatus(SetNotificationActivity.this, isShow);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(SetNotificationActivity.this, getString(R.string.rce_setting_notification_content_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            RongIMClient.getInstance().setPushContentShowStatus(false, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    PushCacheHelper.getInstance().setPushContentShowStatus(SetNotificationActivity.this, isShow);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    Toast.makeText(SetNotificationActivity.this, getString(R.string.rce_setting_notification_content_error), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
