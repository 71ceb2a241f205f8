/*
 * Unlocks the app by password for the current staff member, checking the typed text with
 * LoginManager.verifyPassword. Consecutive failures are counted in PatternLockStore, so the count
 * survives the screen being recreated. Every outcome goes through updateStatus: CORRECT finishes
 * the unlock and the counter is then reset, and ERROR shows an attempts message. When the count
 * reaches MAX_ATTEMPTS, lockOutAfterErrors disallows the lock, waits LOCK_TIMEOUT and logs out to
 * LoginActivity. The stored count is read in onCreate before init, so a screen opened after the
 * limit was already reached locks out at once.
 */
package com.mivinia.shougangtong.kit.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

public class PwdLockLoginActivity extends BaseActivity implements LockStatusListener {
    private Context context;
    private ClearWriteEditText passwordEdit;
    /**
     * Only read here, where it is forwarded to MainActivity as the "relogin" extra.
     */
    private boolean relogin;
    private Button btn_unlock;
    private TextView messageView;

    //解锁后是否需要启动MainActivity
    private boolean launchMainOnUnlock = false;

    private static final long DELAY_MILLIS = 600L;
    /**
     * For example, with errorCount at 3 the ERROR message reports 5 - 3 = 2 remaining attempts.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Used as both the total time and the tick interval, so onTick has nothing to do and onFinish
     * fires after 2000 ms.
     */
    private static final long LOCK_TIMEOUT = 2000;
    //密码连续输入错误的次数
    private int errorCount;
    /**
     * Kept in a field so onDestroy can cancel a pending logout.
     */
    private CountDownTimer logoutTimer;

    //解锁状态
    private enum Status {
        //默认的状态提示
        DEFAULT(R.string.pwd_default, R.color.rce_lock_grey_a5a5a5),
        //密码不正确
        ERROR(R.string.password_incorrect, R.color.rce_lock_red_dd5e5e),
        //密码正确
        CORRECT(R.string.gesture_correct, R.color.rce_lock_grey_a5a5a5);

        /**
         * Pairs a message string with a text colour; DEFAULT and CORRECT share the grey colour.
         */
        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    private void init() {
        StaffInfo currentStaffInfo = AppSession.getInstance().getCurrentStaffInfo();
        // With no staff in the session, the portrait and mobile views keep their layout defaults.
        if (currentStaffInfo != null) {
            String portraitUri = PortraitGenerator.getStaffPortraitUri(currentStaffInfo);
            Uri uri = Uri.parse(portraitUri);
            AsyncImageView imageView = (AsyncImageView) findViewById(R.id.img_user_portrait);
            imageView.setAvatar(portraitUri, currentStaffInfo.getName(), currentStaffInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);

            TextView accountTv = (TextView) findViewById(R.id.tv_user_mobile);
            accountTv.setText(currentStaffInfo.getMobile());
        }

        //锁屏界面启动时需要判断是否还有次数
        if (errorCount == 0) {
            // Only a count of zero resets the message, and exactly MAX_ATTEMPTS locks out. Counts
            // from 1 to 4 leave the message as the layout set it.
            updateStatus(Status.DEFAULT);
        } else if (errorCount == MAX_ATTEMPTS) {
            lockOutAfterErrors();
        }
    }

    /**
     * 完成解锁，回到原始页面
     */
    private void finishUnlock() {
        ScreenLockManager.getInstance().setLockState(1);
        // Set from ExtraKeys.startFromBackground: when the lock was shown on returning from the
        // background, MainActivity is launched before this screen closes.
        if (launchMainOnUnlock) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("relogin", relogin);
            startActivity(intent);
        }
        Intent intent = new Intent();
        // The caller gets RESULT_OK with "ifFinish" set to true. Other exits call finish without
        // setResult, so they return Android's default RESULT_CANCELED.
        intent.putExtra("ifFinish", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回到从后台切换进App的页面中
     */
    private void exitUnlock() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 退出重新登录
     */
    private void logoutToLogin() {
        // The logout result is not awaited; LoginActivity is started immediately after the call.
        LoginManager.getInstance().logout((BooleanCallback) null);
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes every activity below, so back cannot return to screens that
        // were behind the lock.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * 用户连续多次输入密码错误，锁死APP，并退出到登录界面重新登录
     */
    private void lockOutAfterErrors() {
        //设置不可用
        PatternLockStore.setAllowed(this, false);
        // The lock is marked not allowed before the delay, so the logout that follows does not
        // depend on the timer.
        Toast.makeText(this, getString(R.string.password_multiple_errors), Toast.LENGTH_SHORT).show();
        logoutTimer = new CountDownTimer(LOCK_TIMEOUT, LOCK_TIMEOUT) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                logoutToLogin();
            }
        };
        logoutTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pwd_login);
        this.context = this;
        // Read before init and the listeners, because finishUnlock depends on it.
        launchMainOnUnlock = getIntent().getBooleanExtra(ExtraKeys.startFromBackground, false);
        messageView = (TextView) findViewById(R.id.messageTv); //提示信息文本
        passwordEdit = findViewById(R.id.loginPwd);

        View changeLoginMode = findViewById(R.id.changeLoginMode);
        View tv_switchAccount = findViewById(R.id.switch_account);

        tv_switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutToLogin();
            }
        });
        changeLoginMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUnlock();
            }
        });

        // Loaded before init so that init can react to failures recorded by an earlier instance of
        // this screen.
        errorCount = PatternLockStore.getErrorCount(this);
        init();
        actionBar.setTitle(getString(R.string.pwd_unlock));
        actionBar.setRightVisible(View.INVISIBLE);
        btn_unlock = findViewById(R.id.btn_unlock);
        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input made only of spaces enables the button (isPasswordValid does
                // not trim) but ends here with the "please enter password" text.
                String passWord_input = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(passWord_input)){
                    messageView.setText("请输入密码");
                }else {
                    // Dismissed in both callbacks, before the UI work is posted.
                    final LoadingDialog loadingDialog = LoadingDialog.create(context);
                    loadingDialog.show();

                    LoginManager.getInstance().verifyPassword(passWord_input, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isTrue) {
                            // Reaching onSuccess counts as a correct password; the Boolean
                            // argument is not read.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // updateStatus touches views and may start activities, so it is posted
                            // with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStatus(Status.CORRECT);
                                    PatternLockStore.setErrorCount(context, 0);
                                }
                            });
                        }

                        @Override
                        public void onFail(final RceErrorCode error) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a password mismatch uses up an attempt. Any other error
                                    // shows its message and leaves the count unchanged.
                                    if (error.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
                                        // 密码错误
                                        errorCount += 1;
                                        PatternLockStore.setErrorCount(context, errorCount);
                                        updateStatus(Status.ERROR);
                                    } else {
                                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isPasswordValid(false) never shows a toast; the button is enabled whenever the
                // field has any text.
                btn_unlock.setEnabled(isPasswordValid(false));
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        passwordEdit.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View view) {
                // Clearing the field also resets the message and its colour to DEFAULT.
                passwordEdit.setText("");
                updateStatus(Status.DEFAULT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops logoutToLogin from running after the activity is destroyed.
        if (logoutTimer != null) {
            logoutTimer.cancel();
        }
    }

    /**
     * 根据状态的改变响应逻辑
     *
     * @param status 状态标志
     */
    private void updateStatus(Status status) {
        // The text is cleared before the switch, so DEFAULT and CORRECT leave the message empty
        // and only ERROR writes one.
        messageView.setTextColor(getResources().getColor(status.colorId));
        messageView.setText("");

        switch (status) {
            case ERROR:  //密码不正确
                // 如果错误次数为1，则显示正常的错误提示信息
                if (errorCount == 1) {
                    messageView.setText(status.strId);
                } else if (errorCount > 1 && errorCount < MAX_ATTEMPTS) {  //多次密码不匹配
                    messageView.setText(getString(R.string.pattern_error_many_times, MAX_ATTEMPTS - errorCount));
                } else if (errorCount== MAX_ATTEMPTS) {
                    //次数达到上限，直接退出至登录界面
                    lockOutAfterErrors();
                }
                break;
            case CORRECT:  // 输入正确，直接完成解锁
                // finishUnlock runs before the caller resets the stored count to 0.
                finishUnlock();
                break;
            default:
                break;
        }
    }

    //校验输入的密码格式合法性
    private boolean isPasswordValid(boolean showTips) {
        // Checks the raw, untrimmed text, so this returns true for input made only of whitespace.
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            if (showTips) {
                Toast.makeText(PwdLockLoginActivity.this,
                        R.string.rce_login_user_pwd_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
}
