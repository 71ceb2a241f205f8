/*
 * Unlocks the app with the saved pattern and keeps count of failed attempts. The count is loaded
 * from PatternLockStore at creation, raised and written back on each wrong drawing, and reset to
 * zero on success or when the user switches to password login. After MAX_ERROR_COUNT failures
 * lockOut disables the panel and, after a short timer, logs out and restarts at the login screen.
 * A correct drawing sets the lock state and either opens MainActivity or just closes, depending on
 * the startFromBackground extra.
 */
package com.mivinia.shougangtong.kit.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class PatternLockLoginActivity extends BaseActivity implements LockStatusListener {

    // 消除显示错误颜色的时长
    private static final long ERROR_DELAY_MS = 600;
    // 最多允许的手势错误次数
    private static final int MAX_ERROR_COUNT = 5;
    /**
     * Request code that onActivityResult uses to recognise the result from PwdLockLoginActivity.
     */
    private static final int REQUEST_CODE_PASSWORD = 9999;
    private LockPatternView patternView;
    private TextView messageView;
    /**
     * Taken from the startFromBackground extra; it is also passed on to PwdLockLoginActivity.
     */
    private boolean launchMainOnSuccess;
    /**
     * Mirrors the stored error count; it is loaded in onCreate before init runs, because init
     * checks it.
     */
    private int errorCount;
    private boolean relogin;
    private Context context;
    private CountDownTimer lockTimer;
    // 当前状态
    private enum Status {
        // 初始化状态
        DEFAULT(R.string.gesture_default, R.color.rce_lock_grey_a5a5a5),
        //错误
        ERROR(R.string.pattern_password_incorrect, R.color.rce_lock_red_dd5e5e),
        //正确
        CORRECT(R.string.gesture_correct, R.color.rce_lock_grey_a5a5a5);

        /**
         * Each constant pairs a message string with a color; updateStatus always applies the color
         * but shows the string only for the first error.
         */
        Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
        private int strId;
        private int colorId;
    }

    private void init() {
        StaffInfo staffInfo = AppSession.getInstance().getStaffInfo();
        if(staffInfo != null) {
            String uri =  PortraitGenerator.getStaffPortraitUri(staffInfo);
            AsyncImageView portraitImageView = findViewById(R.id.img_user_portrait);
            Uri.parse(uri);
            portraitImageView.setAvatar(uri,staffInfo.getName(),staffInfo.getUserId(), io.rong.callkit.R.drawable.rc_default_portrait);
            TextView mobileTextView = findViewById(R.id.tv_user_mobile);
            mobileTextView.setText(staffInfo.getMobile());
        }
        patternView.setOnPatternListener(patternListener);
        // A stored count of zero shows the default panel, and a count already at the limit locks
        // out at once. Counts from 1 to 4 leave the message as the layout sets it.
        if (errorCount == 0) {
            updateStatus(Status.DEFAULT);
        } else if (errorCount == MAX_ERROR_COUNT) {
            lockOut();
        }
    }

    //解锁成功
    private void onUnlockSuccess() {
        // The lock state is set before MainActivity starts or the screen closes.
        ScreenLockManager.getInstance().setLockState(1);
        if (launchMainOnSuccess) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("relogin",relogin);
            startActivity(intent);
        }
        finish();
    }

    private void switchAccount() {
        // Logs out, then clears the task so the login screen becomes the only activity and back
        // cannot return to locked content.
        LoginManager.getInstance().logout(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void lockOut() {
        // Marks the pattern lock as not allowed and disables the panel so no further attempts can
        // be drawn.
        PatternLockStore.setAllowed(this, false);
        patternView.setEnabled(false);
        Toast.makeText(this,
                getString(R.string.pattern_password_multiple_errors),
                Toast.LENGTH_SHORT).show();
        // One 2000 ms interval with no ticks; switchAccount runs when it ends.
        lockTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                switchAccount();
            }
        };
        lockTimer.start();
    }

    private void openPasswordLogin() {
        // Only the stored count is reset here, not the errorCount field.
        PatternLockStore.setErrorCount(context, 0);
        Intent intent = new Intent(this, PwdLockLoginActivity.class);
        intent.putExtra(ExtraKeys.startFromBackground,launchMainOnSuccess);
        startActivityForResult(intent,REQUEST_CODE_PASSWORD);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example from pressing back on the password screen, leaves
        // this screen open.
        if (data == null){
            return;
        }
        // 从密码登录页返回后按需关闭本页
        if(requestCode == REQUEST_CODE_PASSWORD){
            // The password screen asks for this one to close by returning ifFinish set to true.
            Boolean finish =  data.getBooleanExtra("ifFinish",false);
            if (finish){
                finish();
            }
        }
    }

    // 手势面板的监听
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // 取消延迟清除手势
            patternView.cancelClearPattern();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // The stored count is updated on every attempt, so closing and reopening the screen
            // does not reset the failures.
            if (pattern != null) {
                // 判断绘制的手势与保存的手势是否一致
                if (PatternLockStore.checkPattern(PatternLockLoginActivity.this, pattern)) {
                    //手势正确
                    updateStatus(Status.CORRECT);
                    //错误次数清零
                    PatternLockStore.setErrorCount(context, 0);
                } else {
                    //错误次数加一
                    errorCount++;
                    // The count is written before updateStatus runs, because updateStatus may
                    // trigger lockOut on this failure.
                    PatternLockStore.setErrorCount(context, errorCount);
                    //绘制的手势和本地设置的手势不相同
                    updateStatus(Status.ERROR);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_login);
        context = this;
        launchMainOnSuccess = getIntent().getBooleanExtra(ExtraKeys.startFromBackground, false);
        // 手势面板
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        // 手势提示信息
        messageView = (TextView) findViewById(R.id.messageTv);
        View changeLoginMode = findViewById(R.id.changeLoginMode);
        View switchAccount = findViewById(R.id.switch_account);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        changeLoginMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordLogin();
            }
        });
        // 手势错误的次数
        errorCount = PatternLockStore.getErrorCount(this);
        init();
        actionBar.setTitle(getString(R.string.pattern_unlock));
        actionBar.setBackEnabled(false);
        actionBar.setBackVisibility(View.INVISIBLE);
    }

    // 更新状态
    private void updateStatus(Status status) {
        // 更新字体和提示颜色
        messageView.setTextColor(getResources().getColor(status.colorId));
        // The message is cleared first, so DEFAULT and CORRECT show no text; only ERROR sets new
        // text below.
        messageView.setText("");
        switch (status) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                // Example with MAX_ERROR_COUNT 5: the first failure shows the generic message, the
                // third shows 5 - 3 = 2 attempts left, and the fifth calls lockOut.
                if (errorCount == 1) {
                    messageView.setText(status.strId);
                } else if (errorCount > 1 && errorCount < MAX_ERROR_COUNT) {
                    // 输入错误次数超过1次
                    messageView.setText(getString(R.string.pattern_error_many_times, MAX_ERROR_COUNT - errorCount));
                } else if (errorCount == MAX_ERROR_COUNT) {
                    lockOut();
                }
                //手势面板的错误的样式
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.postClearPattern(ERROR_DELAY_MS);
                break;
            case CORRECT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                onUnlockSuccess();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps switchAccount from running after this activity is destroyed.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
