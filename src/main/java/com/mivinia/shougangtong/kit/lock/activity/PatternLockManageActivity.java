/*
 * Lets the user turn the pattern lock on or off, or start changing the pattern. Each of these
 * actions opens PasswordVerifyActivity with a "keyWhat" extra of "enable", "disable" or "change".
 * The switch listener compares the requested state with PatternLockStore.isEnabled. Enabling
 * starts verification straight away, while disabling first asks for confirmation and then waits
 * for a result in onActivityResult, which clears the stored pattern. refreshUi re-reads the stored
 * flag on each resume and whenever the dialog closes, so the switch returns to the stored state
 * rather than staying where it was tapped.
 */
package com.mivinia.shougangtong.kit.lock.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;

/**
 * 模式锁启用关闭
 */
public class PatternLockManageActivity extends BaseActivity {

    private Context context;
    private TextView lockDescView;
    private ListItemSwitchButton lockSwitch;
    private ListItemTextView changeLockItem;
    /**
     * The only request code passed to startActivityForResult, which is used only by the disable
     * path.
     */
    private static final int REQUEST_VERIFY_CODE = 0;
    /**
     * Enabled state read once at the end of onCreate; finish compares it with the current state.
     */
    private boolean originBoolean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Storage changes only after a successful verification. A cancelled verification leaves
        // the lock enabled, and onResume's refreshUi turns the switch back on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VERIFY_CODE:  //关闭模式锁
                    PatternLockStore.clearPattern(context);
                    PatternLockStore.setEnabled(context, false);
                    changeLockItem.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_manage);
        this.context = this;
        lockDescView = (TextView) findViewById(R.id.pattern_lock_description);
        lockSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_patternLock);
        changeLockItem = findViewById(R.id.change_pattern);
        lockSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean open) {
                // The stored state, not the switch's previous position, decides the action. When
                // refreshUi sets the switch to the stored value, open equals that value, so
                // neither branch runs.
                boolean gestureLockOpenState = PatternLockStore.isEnabled(PatternLockManageActivity.this);

                if (open && !gestureLockOpenState) {  //启用
                    Intent intent = new Intent(PatternLockManageActivity.this.context, PasswordVerifyActivity.class);
                    intent.putExtra("keyWhat", "enable");
                    // Started without a result, so the new enabled state is only picked up on
                    // return through onResume and refreshUi.
                    startActivity(intent);
                    return;
                }
                if (!open && gestureLockOpenState) {  //关闭

                    PromptDialog dialog = PromptDialog.newInstance(PatternLockManageActivity.this.context,
                            "", getString(R.string.rce_sure_to_disable_pattern_password_login),
                            getString(R.string.rce_confirm));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            Intent intent = new Intent(PatternLockManageActivity.this.context, PasswordVerifyActivity.class);
                            intent.putExtra("keyWhat", "disable");
                            startActivityForResult(intent, REQUEST_VERIFY_CODE);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            // The user already flipped the switch off, so refreshUi puts it back
                            // to the stored, still-enabled state.
                            refreshUi();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshUi();
                        }
                    });
                    dialog.show();
                }
            }
        });

        changeLockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatternLockManageActivity.this.context, PasswordVerifyActivity.class);
                intent.putExtra("keyWhat", "change");
                PatternLockManageActivity.this.startActivity(intent);
            }
        });

        // Captured after the listeners are set up, so it records the state as it was when the page
        // opened, before any toggling.
        originBoolean = PatternLockStore.isEnabled(this); //用于记录打开当前页面时，是否是启用密码
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitleRes(R.string.rce_pattern_lock);
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from PasswordVerifyActivity, so the switch and the change item
        // follow whatever that screen stored.
        refreshUi();
        //启用手势密码
        if (PatternLockStore.isEnabled(this)){
            //本APP手势密码锁
            ScreenLockManager.getInstance().setScreenLockEnabled(true);
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUi() {
        //是否显示"修改手势密码"选项
        boolean show = PatternLockStore.isEnabled(this);
        // The colour, switch position and visibility of the change item all come from the same
        // stored flag.
        lockDescView.setTextColor(getResources().getColor(show ? R.color.color_primary : R.color.color_gray_text));
        lockSwitch.setCheckedImmediately(show);
        changeLockItem.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // For example, if the page opened with the lock off and the user enabled it, originBoolean
        // is false and isEnabled is true, so RESULT_OK is set. If the page opened with the lock
        // already on, no result is set.
        if (!originBoolean && PatternLockStore.isEnabled(this)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
