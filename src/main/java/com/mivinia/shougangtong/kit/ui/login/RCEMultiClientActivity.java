package com.mivinia.shougangtong.kit.ui.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.QrCodeLoginTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;
import com.mivinia.shougangtong.lib.model.DevicesManagerStatusInfo;

/**
 * The computer client is logged in: shows whether its screen is locked, locks or unlocks it, and
 * logs the computer out.
 */
public class RCEMultiClientActivity extends BaseActivity {

    private TextView statusText;
    private Button lockButton;
    private boolean pcLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad * 3, pad, pad);
        statusText = new TextView(this);
        statusText.setTextSize(18);
        statusText.setText("电脑端已登录");
        root.addView(statusText);
        lockButton = new Button(this);
        lockButton.setText("锁定电脑");
        root.addView(lockButton);
        Button logoutButton = new Button(this);
        logoutButton.setText("退出电脑端");
        root.addView(logoutButton);
        setContentView(root);

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BooleanCallback done = new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        showLockState(!pcLocked);
                    }
                };
                if (pcLocked) {
                    MultiClientManager.getInstance().unlockPcScreen(done);
                } else {
                    MultiClientManager.getInstance().lockPcScreen(done);
                }
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeLoginTask.getInstance().kickOff(RCEMultiClientMessage.PlatformType.PC.getValue(), new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        finish();
                    }
                });
            }
        });

        MultiClientManager.getInstance().getDevicesStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                if (info == null || info.getData() == null) {
                    return;
                }
                for (DevicesManagerStatusInfo.DataBean bean : info.getData()) {
                    if (MultiClientManager.PC_LOCK_SCREEN_KEY.equals(bean.getName())) {
                        showLockState(Boolean.parseBoolean(bean.getValue()));
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
            }
        });
    }

    private void showLockState(boolean locked) {
        pcLocked = locked;
        statusText.setText(locked ? "电脑端已登录，屏幕已锁定" : "电脑端已登录");
        lockButton.setText(locked ? "解锁电脑" : "锁定电脑");
    }
}
