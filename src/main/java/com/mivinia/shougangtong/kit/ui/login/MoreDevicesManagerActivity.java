package com.mivinia.shougangtong.kit.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.QrCodeLoginTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;
import com.mivinia.shougangtong.lib.model.DevicesManagerStatusInfo;

/**
 * Opened from the "logged in on another device" bar: names that device (extra "DevicesTypeInt",
 * a QRCodeManager.PlatformType ordinal), switches notifications on this phone while it is online,
 * and logs it out.
 */
public class MoreDevicesManagerActivity extends BaseActivity {

    private CheckBox notifyBox;
    private boolean reverting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("DevicesTypeInt", QRCodeManager.PlatformType.Web.ordinal());
        final String device = type == QRCodeManager.PlatformType.Web.ordinal() ? "网页端" : "电脑端";

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView statusText = new TextView(this);
        statusText.setTextSize(18);
        statusText.setText(device + "已登录");
        root.addView(statusText);
        notifyBox = new CheckBox(this);
        notifyBox.setText(device + "登录时手机接收通知");
        root.addView(notifyBox);
        Button logoutButton = new Button(this);
        logoutButton.setText("退出" + device);
        root.addView(logoutButton);
        setContentView(root);

        MultiClientManager.getInstance().getDevicesStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                if (info != null && info.getData() != null) {
                    for (DevicesManagerStatusInfo.DataBean bean : info.getData()) {
                        if (MultiClientManager.MOBILE_NOTIFY_KEY.equals(bean.getName())) {
                            notifyBox.setChecked(Boolean.parseBoolean(bean.getValue()));
                        }
                    }
                }
                notifyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton box, final boolean isChecked) {
                        if (reverting) {
                            return;
                        }
                        MultiClientManager.getInstance().setMobileNotify(isChecked, new BooleanCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                            }

                            @Override
                            public void onFalseOnUiThread(RceErrorCode errorCode) {
                                // not stored: the box goes back without asking the server again
                                reverting = true;
                                box.setChecked(!isChecked);
                                reverting = false;
                            }
                        });
                    }
                });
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
    }
}
