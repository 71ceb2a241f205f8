/*
 * Runs the two-step creation of an unlock pattern: the user draws a pattern, then draws it again
 * to confirm. The listener's onPatternComplete keeps the first valid attempt in the pattern field
 * and picks a Status. updateStatus applies that Status to the message, the drawing panel and the
 * indicator. A confirmed match saves the pattern through PatternLockStore and closes the screen.
 * The current Status is kept in a field because a second mismatch is handled differently from the
 * first.
 */
package com.mivinia.shougangtong.kit.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.lock.widget.LockPatternIndicator;
import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

public class CreatePatternLockActivity extends BaseActivity {

    // 消除显示错误颜色的时长
    private static final long ERROR_DELAY_MS = 600;

    // 底部指示器
    private LockPatternIndicator indicator;
    // 手势面板
    private LockPatternView patternView;

    private TextView messageView;

    /**
     * Holds the first accepted drawing, or null while the user still has to draw it; null again
     * after reset or after a second mismatch.
     */
    private List<LockPatternView.Cell> pattern = null;
    // 当前下面的消息提示状态
    private Status status = Status.DEFAULT;

    /**
     * Both flags come from intent extras in onCreate; if either is true, finishCreation opens
     * MainActivity instead of only closing.
     */
    private boolean fromFirstLogin;
    private boolean fromEmpty;
    // status
    private enum Status {
        // 初始化状态
        DEFAULT(R.string.set_pattern_password, R.color.color_primary),
        // 重新绘制手势
        RESTART(R.string.reset_pattern_password, R.color.color_primary),
        // 绘制正确
        CORRECT(R.string.set_pattern_password_again, R.color.color_primary),
        // 手势强度不够
        LESS_ERROR(R.string.pattern_password_too_simple, R.color.rce_lock_red_dd5e5e),
        // 最终绘制错误，用户确认
        CONFIRM_ERROR(R.string.not_consistent_with_last_one, R.color.rce_lock_red_dd5e5e),
        // 两次都绘制正确，用户确认。
        CONFIRM_CORRECT(R.string.create_gesture_confirm_correct, R.color.rce_lock_grey_a5a5a5);

        /**
         * Each constant pairs a message string with a text color, and updateStatus uses the two
         * together.
         */
        Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    private void init() {
        // 手势指示器
        indicator = (LockPatternIndicator) findViewById(R.id.lockPatterIndicator);
        // 手势面板
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        // 手机号码
        TextView tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        // 当前登录帐号用户信息
        StaffInfo staffInfo = AppSession.getInstance().getStaffInfo();
        // Without the staff info the phone number view keeps whatever text the layout gives it.
        if (staffInfo != null) {
            // 显示手机号
            tvPhoneNumber.setText(staffInfo.getMobile());
        }
        // 手势提示信息
        messageView = (TextView) findViewById(R.id.messageTv);
        // 重置按钮
        Button resetButton = (Button) findViewById(R.id.resetBtn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        patternView.setOnPatternListener(patternListener);
    }

    // 重置手势
    private void reset() {
        // Clearing the stored first attempt makes the next drawing count as a first attempt again.
        pattern = null;
        indicator.setDefaultIndicator();
        updateStatus(Status.DEFAULT,null);
        patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    // 完成创建
    private void finishCreation() {
        Toast.makeText(this, R.string.create_gesture_success, Toast.LENGTH_SHORT).show();
        // Other callers only finish, which returns to whatever screen started this one.
        if (fromFirstLogin||fromEmpty){
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    // 手势面板的监听
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {

            // Cancels a clear that CONFIRM_ERROR may have scheduled, so it cannot wipe the drawing
            // the user is starting now.
            patternView.cancelClearPattern();
            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> newPattern) {
            // Four cells is the minimum length; for example, a three-cell first drawing gives
            // LESS_ERROR and the user stays on the first step.
            if (pattern == null && newPattern.size() >= 4) {
//                第一次设置手势
                pattern = new ArrayList<>(newPattern);
               // The field is assigned before this call because updateStatus(CORRECT) builds the
               // indicator from the field, not from the argument.
               updateStatus(Status.CORRECT,newPattern);
            } else if (pattern == null && newPattern.size() < 4) {
//                判断第一次手势小于最小刻度的
                updateStatus(Status.LESS_ERROR,newPattern);
            } else if (pattern != null) {
                // List.equals compares size and elements in order, so the same cells drawn in
                // another order count as a mismatch.
                if (pattern.equals(newPattern)) {
//                      判断手势一致，保存到本地
                    updateStatus(Status.CONFIRM_CORRECT,newPattern);
                } else {
//                      判断第二次不一致
                    if (status== Status.CORRECT){
//                        如果是第一次不一致，提示错误
                        updateStatus(Status.CONFIRM_ERROR,newPattern);
                    }else{
//                        如果再次不一致，重置手势，要求重新设置
                        pattern=null;
                        // A mismatch is only forgiven while the status is CORRECT. Trace: five
                        // cells give CORRECT, a different drawing gives CONFIRM_ERROR, and another
                        // wrong drawing lands here, so the user has to start over.
                        updateStatus(Status.RESTART,newPattern);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_create_gesture);

        // The extra is keyed by a string resource and set to true by PasswordVerifyActivity after
        // the password check; without it the screen finishes.
        if (!getIntent().getBooleanExtra(getResources().getString(R.string.password_verify),false)){
            finish();
        }
        fromFirstLogin = getIntent().getBooleanExtra("fromFirstLogin",false);
        fromEmpty = getIntent().getBooleanExtra("isFromEmpty",false);

        init();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setTitleRes(R.string.rce_pattern_password_settings);
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a first login the first back press is swallowed, so the user cannot leave without
        // creating a pattern; repeated key events still go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            if(fromFirstLogin){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    private void savePattern(List<LockPatternView.Cell> pattern) {
        // Saves the cells first and then turns the lock on.
        PatternLockStore.savePattern(this, pattern);
        PatternLockStore.setEnabled(this, true);
    }

    // 更新状态
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        // 赋值status
        this.status = status;
        // 更新字体和提示颜色
        messageView.setTextColor(getResources().getColor(status.colorId));
        // The message and its color come from the Status constants, so adding a state only needs a
        // new constant and a case below.
        messageView.setText(status.strId);
        switch (status) {
            // 重置
            case DEFAULT:
            case RESTART:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                indicator.setDefaultIndicator();
                break;
            // 绘制正确，显示指示器并重置手势面板
            case CORRECT:
                showPatternIndicator();
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            // 重置手势面板
            case LESS_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            // 显示手势错误颜色提示，并在指定时间延迟后清除
            case CONFIRM_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.postClearPattern(ERROR_DELAY_MS);
                break;
            // 保存手势并完成创建
            case CONFIRM_CORRECT:
                // Saves the argument, which equals the stored first attempt at this point, and
                // then finishes through finishCreation.
                savePattern(pattern);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                finishCreation();
                break;
        }
    }

    // 显示指示器
    private void showPatternIndicator() {
        // Guards against a call before a first pattern has been accepted.
        if (pattern == null) {
            return;
        }
        indicator.setIndicator(pattern);
    }
}
