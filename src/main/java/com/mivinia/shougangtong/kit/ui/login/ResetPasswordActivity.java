/*
 * Runs a two-stage password-reset screen: the user requests a code for the account passed in the
 * launching intent, types it in, and may then submit a new password. The ResetPasswordState field
 * links the steps: a successful sendVerifyCode moves it to the code stage, the text watcher and
 * performAction read it, and updateViewsForState uses it to pick the visible section when the
 * views are built. Its ordinal is saved in onSaveInstanceState and read back in onCreate, so a
 * recreated screen shows the section for the saved stage. A two-minute countdown drives the resend
 * control through onTick and onFinish. When a login status event arrives over EventBus, the screen
 * opens the next activity and closes.
 */
package com.mivinia.shougangtong.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;

import com.jkb.vcedittext.VerificationCodeEditText;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountDownTimer2;
import com.mivinia.shougangtong.kit.ui.util.CountDown.CountdownListener;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.model.Password;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import cn.rongcloud.util.Utils;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements CountdownListener, View.OnClickListener {

    private VerificationCodeEditText verifyCodeEditText;
    private Button actionButton;
    private ClearWriteEditText newPasswordEditText;
    private ClearWriteEditText confirmPasswordEditText;
    private TextView verifyCodeView;
    private TextView resetToastView;
    /**
     * Read from the "telephone" extra. onCreate shows it masked, and verifyResetCode checks the
     * code against it, while the code itself is requested for userAccount.
     */
    private String telephone;
    private String verifyCode;
    /**
     * Token returned by a successful verifyResetCode. resetPassword sends it, so it stays null
     * until the code stage succeeds.
     */
    private String verifyToken;
    private String userAccount;
    private LoginInfo loginInfo;
    /**
     * Starts at INIT and is replaced from the saved bundle in onCreate before initView reads it.
     */
    private ResetPasswordState state = ResetPasswordState.RESET_PASSWORD_INIT;
    private TextView phoneTextView;
    /**
     * While true, onTick leaves the resend label alone. onFinish clears it.
     */
    private boolean sendCodeLimited; //是否触发了发送频率限制
    /**
     * Password from the launching intent. saveLoginInfo stores it, and it is passed as the old
     * password to FirstLoginResetPwdActivity.
     */
    private String password;

    private enum ResetPasswordState {
        RESET_PASSWORD_INIT, RESET_PASSWORD_VERIFY_CODE, RESET_PASSWORD_CHANGE_PASSWORD;

        /**
         * Maps a saved ordinal back to a stage by scanning values(). An ordinal that matches no
         * constant falls back to INIT: 0 gives INIT, 2 gives CHANGE_PASSWORD, 5 gives INIT.
         */
        public static ResetPasswordState fromOrdinal(int ordinal) {
            for (ResetPasswordState state : ResetPasswordState.values()) {
                if (ordinal == state.ordinal()) {
                    return state;
                }
            }
            return RESET_PASSWORD_INIT;
        }
    }

    /**
     * Bundle key under which onSaveInstanceState stores the stage ordinal.
     */
    public static final String STATE = "RESET_STATE";

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);
        // The check stops this activity from registering twice. The subscription lets
        // onEventMainThread receive login status events until onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // On a fresh start there is no bundle, so the stage stays INIT. After recreation the saved
        // ordinal is restored; this must come before initView, because updateViewsForState reads
        // the stage there.
        if (savedInstanceState != null) {
            state = ResetPasswordState.fromOrdinal(savedInstanceState.getInt(STATE));
        }
        initView();
        // initView assigns the view fields, so the click listeners can only be attached after it.
        verifyCodeView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        String phoneNumber = getIntent().getStringExtra("telephone");
        userAccount = getIntent().getStringExtra("userAccount");
        telephone = getIntent().getStringExtra("telephone");
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        password = getIntent().getStringExtra("password");
        // A number longer than seven characters keeps its first three characters and everything
        // from index 7, so "13812345678" becomes "138****5678". A shorter non-empty number is
        // shown in full, and an empty one only raises a toast.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils2.show("未获取到员工信息！");
        } else {
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.length() > 7)) {
                    String start = phoneNumber.substring(0, 3);
                    String end = phoneNumber.substring(7);
                    String hidePhone = start + "****" + end;
                    phoneTextView.setText(hidePhone);
                } else {
                    phoneTextView.setText(phoneNumber);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Looks up every view field and makes the resend control clickable. It then lays out the
        // screen for the current stage, so the fields must be assigned before updateViewsForState
        // runs.
        verifyCodeEditText = findViewById(R.id.vet_code);
        phoneTextView = findViewById(R.id.tv_login_phone);
        newPasswordEditText = findViewById(R.id.newPassword);
        confirmPasswordEditText = findViewById(R.id.confirmPassword);
        verifyCodeView = findViewById(R.id.tv_verifyCode);
        verifyCodeView.setEnabled(true);
        verifyCodeView.setClickable(true);
        resetToastView = findViewById(R.id.resetToast);
        actionButton = findViewById(R.id.actionButton);
        // This is the only call that switches sections, so the layout reflects the stage as it was
        // when the views were built.
        updateViewsForState();
    }

    /**
     * 初始化验证码输入框
     */
    private void initEditTextListener() {
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The action button is enabled only in the code stage and only when exactly four
                // characters are entered; 3 or 5 characters disable it. In INIT the watcher leaves
                // the button as it is.
                if (state.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
                    if (s.length() == 4) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the stage is written. The intent-derived fields are read again in onCreate.
        outState.putInt(STATE, state.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setTitle(getString(R.string.rce_device_verification));
        // Hides the action bar's option item while keeping its space.
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verifyCode) {
            sendVerifyCode();
        } else if (v.getId() == R.id.actionButton) {
            performAction();
        }
    }

    /**
     * 按钮的点击事件
     */
    private void performAction() {
        // In INIT neither branch runs, so pressing the button before a code has been sent does
        // nothing.
        if (state.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            verifyCode = verifyCodeEditText.getText().toString().trim();
            // The trimmed code is checked against the telephone from the intent, not the account.
            LoginManager.getInstance().verifyResetCode(telephone, verifyCode, new SimpleResultCallback<String>() {
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    resetToastView.setTextColor(getResources().getColor(R.color.color_remind));
                    resetToastView.setText(getString(R.string.rce_verify_code_plugin_error));
                }

                @Override
                public void onSuccessOnUiThread(String result) {
                    // Keeps the token for resetPassword, clears the message, clears the session's
                    // pending-reset flag, and saves the login info with the intent's account and
                    // password. The stage itself is not changed here.
                    verifyToken = result;
                    resetToastView.setText((String) null);
                    resetToastView.setTextColor(getResources().getColor(R.color.color_remind));
                    SessionStore.getInstance().setPasswordResetPending(false);
                    LoginManager.getInstance().saveLoginInfo(loginInfo, userAccount, password);
                }
            });
        } else if (state.equals(ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD)) {
            // Checks run in order: both fields non-empty, no spaces, then equal. The first failing
            // check shows its message and returns before any request is made; "abc 123" typed
            // twice is rejected at the space check.
            final String newPassword = newPasswordEditText.getText();
            final String confirmPassword = confirmPasswordEditText.getText();
            // The password policy is read at click time and captured, so the failure callback
            // builds its hint from these same settings.
            final Password temp = FeatureConfigManager.getInstance().getPassword();

            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                resetToastView.setVisibility(View.VISIBLE);
                resetToastView.setText(R.string.rce_change_password_empty);
                return;
            }
            if (newPassword.contains(" ") || confirmPassword.contains(" ")) {
                resetToastView.setVisibility(View.VISIBLE);
                resetToastView.setText(R.string.rce_change_password_contain_spacing);
                return;
            }
            if (!newPassword.equals(confirmPassword)) {
                resetToastView.setVisibility(View.VISIBLE);
                resetToastView.setText(R.string.rce_change_password_not_equal);
                return;
            }
            // confirmPassword equals newPassword by this point, so either value could be sent.
            LoginManager.getInstance().resetPassword(userAccount, confirmPassword, verifyToken, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    // On success the screen shows a toast and closes.
                    Toast.makeText(ResetPasswordActivity.this, R.string.rce_reset_password_success, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    super.onFalseOnUiThread(errorCode);
                    resetToastView.setVisibility(View.VISIBLE);
                    // Builds the policy hint. With minimum 8, maximum 16, number and word flags 1
                    // and symbol 0, it gives the format-error text, then the limit text filled
                    // with 8 and 16, then the number text, a comma and the character text. The
                    // hint is shown only for USER_PASSWORD_FORMAT_ERROR; other errors just make
                    // the message area visible.
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append(getResources().getString(R.string.password_format_error));
                    String minAndMaxLimit = String.format(getResources().getString(R.string.password_min_max_limit),
                            temp.getMinimumLength(), temp.getMaxLength());
                    errorMessage.append(minAndMaxLimit);

                    if (temp.getNumber() == 1) {
                        errorMessage.append(getResources().getString(R.string.password_number));
                    }
                    if (temp.getWord() == 1) {
                        errorMessage.append(getResources().getString(R.string.password_comma))
                                .append(getResources().getString(R.string.password_character));
                    }
                    if (temp.getSymbol() == 1) {
                        errorMessage.append(getResources().getString(R.string.password_comma))
                                .append(getResources().getString(R.string.password_special_character));
                    }
                    if (errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                        resetToastView.setText(errorMessage.toString());
                    }
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Without an account no request is made.
        if (TextUtils.isEmpty(userAccount)) {
            Toast.makeText(this, "未获取到员工信息！", Toast.LENGTH_SHORT).show();
            return;
        }
        // When offline, only the network-error toast appears and no timer is created.
        if (Utils.isNetworkConnected(this)) {
            final CountDownTimer2 countDown = new CountDownTimer2();
            countDown.setCountdownListener(this);
            // 1000 * 60 * 2 = 120000 ms, which is two minutes. The timer reports to this
            // activity's onTick and onFinish.
            countDown.setMillisInFuture(1000 * 60 * 2);

            LoginManager.getInstance().sendLoginCode(userAccount, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String result) {
                    resetToastView.setText(R.string.rce_verify_code_sent_prompt);
                    resetToastView.setTextColor(getResources().getColor(R.color.color_primary));
                    // Entering the code stage lets the text watcher enable the action button and
                    // lets performAction verify the code.
                    state = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    resetToastView.setText(ProviderConfig.getErrorMessage(errorCode, ResetPasswordActivity.this));
                    // USER_NOT_FOUND cancels the countdown and disables resend, leaving the
                    // account-error label. Over-frequency disables resend and sets the flag, so
                    // onTick does not overwrite the label until onFinish restores it. Other errors
                    // only show the message.
                    if (errorCode.equals(RceErrorCode.USER_NOT_FOUND)) {
                        countDown.cancel();
                        setVerifyCodeButtonEnabled(false);
                        verifyCodeView.setText(R.string.account_error);
                    } else if (RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY.equals(errorCode)) {
                        sendCodeLimited = true;
                        setVerifyCodeButtonEnabled(false);
                        verifyCodeView.setText(R.string.rce_verify_code_get_again);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 倒计时回调
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (sendCodeLimited) {
            return;
        }
        // 倒计时剩余秒数
        long sec = millisUntilFinished / 1000;
        // Integer division truncates, so 95500 ms gives 95. The formatted count is followed by the
        // resend text, and the control stays disabled on every tick.
        String verifyText1 = String.format(getResources().getString(R.string.rce_time_count_down), sec);
        verifyCodeView.setText(verifyText1 + getString(R.string.rce_verify_code_get_again));

        setVerifyCodeButtonEnabled(false);
    }

    /**
     * 倒计时结束
     */
    @Override
    public void onFinish() {
        // The end of the countdown re-enables resend and lifts the frequency flag, so later ticks
        // update the label again.
        verifyCodeView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeButtonEnabled(true);
        sendCodeLimited = false;
    }

    /**
     * Sets the clickable and enabled flags together so the two never disagree.
     */
    private void setVerifyCodeButtonEnabled(boolean enabled) {
        verifyCodeView.setClickable(enabled);
        verifyCodeView.setEnabled(enabled);
    }

    /**
     * Accepts 6 to 16 characters inclusive, and null or empty returns false. A length of 5 gives
     * false, 16 gives true and 17 gives false.
     */
    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= 6 && password.length() <= 16;
    }

    private void addPasswordTextWatchers() {
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateViewsForState() {
        // INIT and VERIFY_CODE share the code-entry layout: they attach the four-character watcher
        // and enable resend. Only CHANGE_PASSWORD shows the password fields, attaches the password
        // watchers and relabels the action button OK.
        if (state.equals(ResetPasswordState.RESET_PASSWORD_INIT) || state.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            findViewById(R.id.ll_verifyCode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_reset_password).setVisibility(View.GONE);
            initEditTextListener();
            setVerifyCodeButtonEnabled(true);
        } else {
            findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
            findViewById(R.id.ll_reset_password).setVisibility(View.VISIBLE);
            addPasswordTextWatchers();
            actionButton.setText(R.string.rce_OK);
        }
    }

    /**
     * 判断手机号的合法性
     */
    public final static String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";

    /**
     * The whole string must match: a three-character prefix from the listed ranges followed by
     * exactly eight digits. "13812345678" passes, while a ten-digit string or one starting with
     * "+86" fails. The pattern is compiled again on every call.
     */
    public static boolean isMobileNumber(String mobileNumber) {
        Pattern pattern = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher matcher = pattern.matcher(mobileNumber);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no events reach this activity after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 收到登录状态事件，跳转界面
     *
     * @param event 登录状态事件
     */
    public void onEventMainThread(Event.LoginStatusEvent event) {
        // The event's content is not read. User type 0 with password security level 0 opens the
        // first-login reset screen with the intent's password and account. Otherwise the loading
        // screen opens if data is not yet loaded, and the main screen opens if it is. Each path
        // finishes this activity.
        int userTypeCode = AppSession.getInstance().getUserTypeCode();
        int passwordSecurityLevel = FeatureConfigManager.getInstance().getPasswordSecurityLevel();
        if (userTypeCode == 0 && passwordSecurityLevel == 0) {
            Intent intent = new Intent(ResetPasswordActivity.this, FirstLoginResetPwdActivity.class);
            intent.putExtra("login_oldPwd", password);
            intent.putExtra("login_account", userAccount);
            startActivity(intent);
            finish();
            return;
        }

        if (!AppSession.getInstance().isDataLoaded()) {
            // Logs a timestamp to the millisecond when heading to the loading screen.
            RLog.d("diff", "time--loading page onCreate: " + DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
            Intent intent = new Intent(ResetPasswordActivity.this, LoadingDataActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
            // Passes on the update-dialog flag (default false) and the version info from this
            // activity's own intent.
            intent.putExtra("isLoginActivityShowedUpdateDialog", this.getIntent().getBooleanExtra("isLoginActivityShowedUpdateDialog", false));
            intent.putExtra("appVersionInfo", this.getIntent().getStringExtra("appVersionInfo"));
            startActivity(intent);
        }
        finish();
    }


}
