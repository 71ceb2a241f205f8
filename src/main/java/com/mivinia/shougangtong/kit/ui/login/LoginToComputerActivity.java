/*
 * Confirms a desktop or web client login after a QR scan, using the token and platform string
 * passed in the intent. onCreate shows platform-specific text and starts a five-minute countdown.
 * When it ends, the token is marked expired and reset on the server. The confirm button refuses an
 * expired token or a disconnected IM client, and otherwise calls QrCodeLoginTask.confirmLogin,
 * finishing on success. Either close button leaves without confirming.
 */
package com.mivinia.shougangtong.kit.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountDownTimer2;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountdownListener;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.QrCodeLoginTask;
import com.mivinia.shougangtong.lib.RceErrorCode;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 确认登录电脑端
 */
public class LoginToComputerActivity extends BaseActivity implements CountdownListener {
    private String loginToken;
    private TextView statusView;
    /**
     * Set only by the countdown's onFinish and read on each confirm click, so the token counts as
     * valid only during the five minutes.
     */
    private boolean expired;
    private CountDownTimer2 countDownTimer2;

    /**
     * Linear search matching each enum value's platform string; an unknown or absent
     * "login_platform" matches nothing and throws, which aborts onCreate.
     */
    private QRCodeManager.PlatformType findPlatformType(String platformType) {
        QRCodeManager.PlatformType[] platformTypes = QRCodeManager.PlatformType.values();
        for (int i = 0; i < platformTypes.length; i++) {
            if (platformTypes[i].getPlatformType().equals(platformType)) {
                return platformTypes[i];
            }
        }
        throw new IllegalArgumentException("can not find platformType of : " + platformType);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_to_computer);
        statusView = findViewById(R.id.qr_login_txt);
        findViewById(R.id.cancel_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.qr_pager_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.qr_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expiry is checked before connection state, so an expired token always shows the
                // invalid-token toast even when offline.
                if (expired) {
                    Toast.makeText(LoginToComputerActivity.this, R.string.rce_qr_token_invalid, Toast.LENGTH_SHORT).show();
                } else if (RongIM.getInstance().getCurrentConnectionStatus() !=
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    Toast.makeText(LoginToComputerActivity.this, getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                } else {
                    QrCodeLoginTask.getInstance().confirmLogin(loginToken, new BooleanCallback() {
                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            // Every failure code shows the same network message.
                            Toast.makeText(LoginToComputerActivity.this, getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTrueOnUiThread() {
                            finish();
                        }
                    });
                }
            }
        });
        loginToken = getIntent().getStringExtra("login_token");
        String platformType = getIntent().getStringExtra("login_platform");
        showPlatformStatus(findPlatformType(platformType));
        countDownTimer2 = new CountDownTimer2();
        countDownTimer2.setListener(this);
        // 5 * 60 * 1000 = 300000 ms, so the confirm button works for five minutes after the screen
        // opens.
        countDownTimer2.start(5 * 60 * 1000);
    }

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        super.onCreateActionBar(controller);
        controller.setActionBarVisible(View.GONE);
        //Toolbar下移
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_white)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer2 != null) {
            // Cancelling stops onFinish from resetting the token after the screen is gone.
            countDownTimer2.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onTick(long t) {
    }

    @Override
    public void onFinish() {
        expired = true;
        // The reset runs with a null callback, so its outcome is not checked here.
        QrCodeLoginTask.getInstance().resetLogin(loginToken, null);
    }

    private void showPlatformStatus(QRCodeManager.PlatformType platformType) {
        switch (platformType) {
            case Mac:
                statusView.setText(R.string.rce_qr_login_status_mac);
                break;
            case Windows:
                statusView.setText(R.string.rce_qr_login_status_windows);
                break;
            case Web:
                statusView.setText(R.string.rce_qr_login_status_web);
                break;
            // Any other platform value leaves the status text as the layout sets it.
            default:
                break;
        }
    }
}
