/*
 * Builds the About screen: it fills in the version label, wires each row to open another activity
 * or web page, and starts app and mini-program update checks. Three quick taps handled by
 * convertToDebug ask to turn on the session's debug mode. updateDebugVisibility then shows the
 * debug row, which opens DebugActivity. The row's state is read from AppSession both right after
 * enabling and on every onResume. Update results are reported through toasts, and the app check
 * keeps a loading dialog open until its callback returns.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.update.AppUpgradeDialog;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.update.AppUpdateManager;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.picture.tools.ToastUtils;

import java.util.List;

public class AboutActivity extends BaseActivity {

    private TextView versionNameView;
    private ListItemTextView debugInfoView;
    private ImageView updateRedDot;
    /**
     * Times of the last three taps, oldest first. All slots start at zero, so a zero slot only
     * passes the 500 ms window when uptime itself is under 500 ms.
     */
    private long[] debugClickTimes = new long[3];

    /**
     * Shows or hides the debug row purely from the session flag, so it can be called whenever the
     * flag may have changed.
     */
    private void updateDebugVisibility() {
        if (AppSession.getInstance().isDebugMode()) { // 展示调试出口
            debugInfoView.setVisibility(View.VISIBLE);
        } else {
            debugInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts the history left by one, dropping the oldest tap, and stores now in the last slot.
     * The prompt appears only when the oldest of the three is within 500 ms of now and debug mode
     * is still off. Example: taps at 10000, 10200 and 10400 give 10400 - 10000 = 400, which opens
     * the prompt; a fourth tap at 10900 compares against 10200 and does not.
     */
    public void convertToDebug(View view) {
        System.arraycopy(debugClickTimes, 1, debugClickTimes, 0, debugClickTimes.length - 1);
        debugClickTimes[debugClickTimes.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - debugClickTimes[0] <= 500 && !AppSession.getInstance().isDebugMode()) {
            PromptDialog dialog = PromptDialog.newInstance(AboutActivity.this, "",
                getResources().getString(R.string.rce_about_opening_debug)
            );
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    AppSession.getInstance().setDebugMode(true);
                    Toast.makeText(AboutActivity.this, R.string.rce_about_opened_debug, Toast.LENGTH_LONG).show();
                    updateDebugVisibility();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_about);
        debugInfoView = (ListItemTextView) findViewById(R.id.ltv_debug_info);
        RelativeLayout rvUpdata = (RelativeLayout) findViewById(R.id.rl_rce_version);
        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        updateRedDot = findViewById(R.id.rce_about_update_red);
        findViewById(R.id.ltv_client_code).setOnClickListener(new View.OnClickListener() { //客户端下载二维码
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, AppCodeActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.ltv_version_history).setOnClickListener(new View.OnClickListener() { //IM 版本介绍
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, CustomWebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.rce_version_history));
                // The page address ends in the name from AppUtils.getVersionName plus an image
                // suffix, so each installed version opens its own image.
                intent.putExtra("url", "https://app.vendor.example/version_introduction/" +AppUtils.getVersionName(AboutActivity.this)+".jpg");
                startActivity(intent);
            }
        });
         findViewById(R.id.ltv_operation_manual).setOnClickListener(new View.OnClickListener() { //操作手册
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, CustomWebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.rce_operation_manual));
                intent.putExtra("url", "https://app.vendor.example/version_introduction/operationManual.jpg");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_about_protocol_privacy).setOnClickListener(new View.OnClickListener() { //隐 私声明
            @Override
            public void onClick(View v) {
                Intent intentPrivacy = new Intent(AboutActivity.this, RceWebViewActivity.class);
                // Pins the intent to this app's package in addition to naming the class.
                intentPrivacy.setPackage(getPackageName());
                intentPrivacy.putExtra(ExtraKeys.url, "https://app.vendor.example/workbench-notice/secrecy/secrecy.html");
                startActivity(intentPrivacy);
            }
        });
        TextView tvIcpNum = findViewById(R.id.tv_about_icp_num);
        tvIcpNum.setText("京ICP备05081753号-12A");
        tvIcpNum.setOnClickListener(new View.OnClickListener() { //公司ICP备案号
            @Override
            public void onClick(View v) {
                Intent intentIcp = new Intent(AboutActivity.this, RceWebViewActivity.class);
                intentIcp.setPackage(getPackageName());
                intentIcp.putExtra(ExtraKeys.url, "http://beian.miit.gov.cn/");
                startActivity(intentIcp);
            }
        });
        // The red dot is shown only when the launching intent carries a non-empty
        // app_download_url; a missing extra counts as empty and leaves it hidden.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("app_download_url"))) {
            updateRedDot.setVisibility(View.VISIBLE);
        }
        // The update row is always made visible, whatever its layout default.
        rvUpdata.setVisibility(View.VISIBLE);
        rvUpdata.setOnClickListener(new View.OnClickListener() { //检查更新
            @Override
            public void onClick(View v) {
                // Declared final so both callbacks can close it; each path dismisses it exactly
                // once.
                final LoadingDialog dialog = LoadingDialog.create(AboutActivity.this).setDetailLabel("请稍后...");
                dialog.show();
                AppUpdateManager.checkAppVersion(AboutActivity.this, true, new ResultCallback<AppVersionInfo>() {
                    @Override
                    public void onSuccess(AppVersionInfo bean) {
                        // On success only the dialog is closed; this screen shows nothing else for
                        // the result.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        // Error code 12103 is reported as already up to date. Any other code shows
                        // its value and message, and a null code shows a generic failure text. The
                        // dialog is closed after the toast in every case.
                        if (errorCode != null && errorCode.getValue() == 12103) {
                            ToastUtils.s(AboutActivity.this, "已经是最新版本");
                        } else if(errorCode != null) {
                            ToastUtils.s(AboutActivity.this, "检查更新失败,错误码："+errorCode.getValue()+"  "+errorCode.getMessage());
                        } else {
                            ToastUtils.s(AboutActivity.this, "检查更新失败");
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        // The label uses the fixed string from getVersionName in the rce_about_version_info
        // format, not the AppUtils name used for the history page.
        versionNameView.setText(String.format(getResources().getString(R.string.rce_about_version_info), getVersionName()));
        debugInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, DebugActivity.class);
                startActivity(intent);
            }
        });

        //小程序
        findViewById(R.id.rl_mini_program_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppUpgradeDialog(AboutActivity.this).checkUpdate(true, new SimpleResultCallback<List<UpdateProgramBean>>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode e) {
                        ToastUtils2.showToast("微应用检查更新失败！");
                        super.onFailOnUiThread(e);
                    }

                    @Override
                    public void onSuccessOnUiThread(List<UpdateProgramBean> result) {
                        // A null or empty list shows the all-updated message; a non-empty list
                        // shows no toast here.
                        if (result == null ||  result.size() == 0) {
                            ToastUtils2.showToast(R.string.rce_miniprogram_all_updated);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitleRes(R.string.rce_me_about);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the flag on each return to this screen, so the row follows changes made while
        // it was hidden.
        updateDebugVisibility();
    }

    /**
     * Returns a fixed literal instead of reading package info; only the label in onCreate uses it.
     */
    private String getVersionName() {
        return "4.1.3";
    }
}
