/*
 * Security settings screen with three controls: a fingerprint switch, an entry that opens the
 * pattern-lock editor, and a master screen-lock switch. Their state is stored through
 * FingerPrintHelper, PatternLockStore and the ScreenLockManager singleton. Between them the
 * handlers keep screen lock off whenever neither fingerprint nor pattern lock is enabled. Turning
 * fingerprint on also turns screen lock on, and turning off the last enabled method turns screen
 * lock off. The pattern editor's outcome is read back in onActivityResult and checked again in
 * onResume, which re-applies the rule whenever the screen returns to the front.
 */
package com.mivinia.shougangtong.kit.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.fingerprint.FingerPrintHelper;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockManageActivity;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.widget.SimpleDialog;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {
    private ListItemSwitchButton fingerprintSwitch;
    private ListItemSwitchButton loginSwitch;
    private ListItemSwitchButton lockSwitch;
    private ListItemTextView patternLockItem;

    /**
     * Request code for PatternLockManageActivity; onActivityResult acts only on a RESULT_OK that
     * carries this code.
     */
    private static final int REQUEST_PATTERN_LOCK = 1;

    private void initView() {
        fingerprintSwitch = (ListItemSwitchButton) findViewById(R.id.lisb_touch);
        loginSwitch = (ListItemSwitchButton) findViewById(R.id.lisb_for_login);
        lockSwitch = (ListItemSwitchButton) findViewById(R.id.lisb_for_lock);
        patternLockItem = (ListItemTextView) findViewById(R.id.liv_pattern_lock);
        // Without enrolled fingerprints the switch is hidden and gets no listener or stored state,
        // so lockSwitch then depends on pattern lock alone.
        if (FingerPrintHelper.hasEnrolledFingerprints(this)) {
            fingerprintSwitch.setSwitchButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch follows the switch state read inside the click handler: checked
                    // means the user is turning fingerprint on, unchecked means off.
                    if (fingerprintSwitch.isChecked()) {
                        boolean success = FingerPrintHelper.isHardwareDetected(SecuritySettingActivity.this);
                        if (success) {
                            String hint = getResources().getString(R.string.rce_fingerprint_enabled);
                            Toast.makeText(SecuritySettingActivity.this, hint, Toast.LENGTH_SHORT).show();
                            // Enabling fingerprint also turns screen lock on, both in the switch
                            // and in ScreenLockManager, so the two change together here.
                            lockSwitch.setCheckedImmediately(true);
                            ScreenLockManager.getInstance().setScreenLockEnabled(true);
                            FingerPrintHelper.setFingerPrintEnabled(SecuritySettingActivity.this, true);
                        } else {
                            // With no hardware detected the switch is flipped back and the dialog
                            // sends the user to system settings; no stored flag is changed.
                            fingerprintSwitch.setCheckedImmediately(false);
                            createFingerprintDialog().show(SecuritySettingActivity.this.getFragmentManager(), "dialog");
                        }
                    } else {
                        FingerPrintHelper.setFingerPrintEnabled(SecuritySettingActivity.this, false);
                        String hint = getResources().getString(R.string.rce_fingerprint_disabled);
                        Toast.makeText(SecuritySettingActivity.this, hint, Toast.LENGTH_SHORT).show();
                        // Screen lock stays on only if pattern lock still offers a way to unlock;
                        // with neither method left it is turned off as well.
                        if (!PatternLockStore.isEnabled(SecuritySettingActivity.this)) {
                            lockSwitch.setCheckedImmediately(false);
                            ScreenLockManager.getInstance().setScreenLockEnabled(false);
                        }
                    }
                }
            });
            fingerprintSwitch.setChecked(FingerPrintHelper.isFingerPrintEnabled(this));
        } else {
            fingerprintSwitch.setVisibility(View.GONE);
        }
        lockSwitch.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockSwitch.isChecked()) {
                    // Turning screen lock on is refused unless fingerprint or pattern lock is
                    // already enabled: with both off the toast shows, the switch springs back and
                    // ScreenLockManager is left untouched.
                    boolean noneChecked = !FingerPrintHelper.isFingerPrintEnabled(SecuritySettingActivity.this) && !PatternLockStore.isEnabled(SecuritySettingActivity.this);
                    if (noneChecked) {
                        String hint = getResources().getString(R.string.rce_security_toast_enable_authenticate);
                        Toast.makeText(SecuritySettingActivity.this, hint, Toast.LENGTH_SHORT).show();
                        lockSwitch.setCheckedImmediately(false);
                    } else {
                        ScreenLockManager.getInstance().setScreenLockEnabled(true);
                    }
                } else {
                    // Turning screen lock off leaves the fingerprint and pattern settings as they
                    // are.
                    ScreenLockManager.getInstance().setScreenLockEnabled(false);
                }

            }
        });
        patternLockItem.setOnClickListener(this);
        lockSwitch.setChecked(ScreenLockManager.getInstance().isScreenLockEnabled());
    }

    /**
     * Builds the dialog shown when fingerprint is switched on without detected hardware. Cancel
     * has no listener of its own; the positive button opens the system settings screen and then
     * dismisses the dialog.
     */
    private SimpleDialog createFingerprintDialog() {
        return new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setContent(R.string.rce_set_fingerprint)
                .setNegativeButton(R.string.rce_cancel,null)
                .setNegativeButtonTextColor(R.color.rce_blue)
                .setPositiveButton(R.string.rce_fingerprint_setting, new SimpleDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(SimpleDialog dialog) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the pattern screen turns screen lock on. onResume runs
        // after this and checks PatternLockStore, turning screen lock back off if no method is
        // actually enabled.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PATTERN_LOCK) {
            lockSwitch.setCheckedImmediately(true);
            ScreenLockManager.getInstance().setScreenLockEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liv_pattern_lock) {
            Intent intent = new Intent(this, PatternLockManageActivity.class);
            // The result comes back in onActivityResult under REQUEST_PATTERN_LOCK.
            startActivityForResult(intent, REQUEST_PATTERN_LOCK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_security_setting);
        // initView looks up views from this layout, so it must run after setContentView.
        initView();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        actionBarController.setTitle(getResources().getString(R.string.rce_setting_security_login));
        actionBarController.setOptionVisible(View.GONE);
        super.onCreateActionBar(actionBarController);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including from PatternLockManageActivity or system
        // settings, so the pattern detail text and the screen-lock rule reflect changes made
        // elsewhere.
        if (PatternLockStore.isEnabled(this)) {
            patternLockItem.setDetail(getResources().getString(R.string.rce_pattern_enabled));
        } else {
            patternLockItem.setDetail(getResources().getString(R.string.rce_pattern_disabled));
            // With both pattern lock and fingerprint off, screen lock is forced off even if it was
            // stored as on.
            if (!FingerPrintHelper.isFingerPrintEnabled(this)) {
                lockSwitch.setCheckedImmediately(false);
                ScreenLockManager.getInstance().setScreenLockEnabled(false);
            }
        }
    }
}
