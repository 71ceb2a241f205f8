/*
 * Makes the user pick a new password before going further, and sends it to the server in place of
 * the old password carried in the launching intent. Two text watchers keep the submit button
 * enabled only while both fields hold text. A click runs local checks, then
 * LoginManager.changePassword. Success logs the session out and restarts the login screen in a
 * fresh task. A password-format failure shows a message built from the feature config's password
 * policy, and the back key is swallowed so the screen cannot be left by going back.
 */
package com.mivinia.shougangtong.kit.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.model.Password;
import com.mivinia.shougangtong.lib.log.LogHelper;
import cn.rongcloud.util.Utils;

public class FirstLoginResetPwdActivity extends BaseNoActionbarActivity {

    private final String TAG = FirstLoginResetPwdActivity.class.getSimpleName();

    /**
     * Both inputs and the button are looked up in initViews, and the watchers read all three, so
     * they must be bound before any text change fires.
     */
    private ClearWriteEditText pwdInput;
    private ClearWriteEditText confirmPwdInput;
    private Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_reset_pwd);
        initViews();

    }


    @Override
    protected void onDestroy() {
        LogHelper.logError(TAG,"onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the back key
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {

            // Returning true stops the default back handling, so the user cannot skip the reset;
            // only the first key event is consumed, and repeats from a held key fall through to
            // super.
            return true;
        }
        return  super.onKeyDown(keyCode, event);
    }

    /**
     * Accepts 6 to 16 characters inclusive: "12345" (5) fails, "1234567890123456" (16) passes, and
     * null or empty fails before the length is read.
     */
    private boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        if (password.length() < 6 || password.length() > 16) {
            return false;
        }
        return true;
    }

    private void submitChange() {

        // The launcher must put "login_oldPwd" in the intent, because it is dereferenced by the
        // equality check below and then sent with changePassword.
        String oldPwd = getIntent().getStringExtra("login_oldPwd");
        String account = getIntent().getStringExtra("login_account");
        String password = pwdInput.getText();
        String confirmPwd = confirmPwdInput.getText();
        // Checks run in a fixed order and the first failure shows its toast and returns with no
        // server call: empty, then any space, then mismatch, then same as old. For example, "abc
        // 12" typed in both fields stops at the space check.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_empty));
            return;
        }

        if(password.contains(" ")||confirmPwd.contains(" ")){
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_contain_spacing));
            return;
        }

        if (!password.equals(confirmPwd)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_not_equal));
            return;
        }
        if (oldPwd.equals(password)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_equal));
            return;
        }

        // The policy is read once before the async call and captured as final so the failure
        // callback can build its message from it.
        final Password passwordPolicy = FeatureConfigManager.getInstance().getPassword();

        LoginManager.getInstance().changePassword(password, oldPwd, new BooleanCallback() {
            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                LogHelper.logError(TAG, "changePwdFail: " + errorCode);

                // A failed change clears the session's password-changed flag.
                AppSession.getInstance().setPasswordChanged(false);
                // The message starts with the format-error text and the min/max length, then adds
                // pieces for each policy flag equal to 1; with number=1, word=1, symbol=0 it reads
                // prefix, length, number, comma, character.
                StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.password_format_error));
                builder.append(String.format(getResources().getString(R.string.password_min_max_limit),passwordPolicy.getMinimumLength(),passwordPolicy.getMaxLength()));

                if(passwordPolicy.getNumber() == 1){
                    builder.append(getResources().getString(R.string.password_number));
                }
                if(passwordPolicy.getWord() == 1){
                    builder.append(getResources().getString(R.string.password_comma));
                    builder.append(getResources().getString(R.string.password_character));
                }
                if(passwordPolicy.getSymbol() == 1){
                    builder.append(getResources().getString(R.string.password_comma));
                    builder.append(getResources().getString(R.string.password_special_character));
                }

                // The message is built for every failure but only shown for
                // USER_PASSWORD_FORMAT_ERROR; other codes reach only the log and super's handling.
                if (errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this,builder.toString());
                }
            }

            @Override
            public void onTrueOnUiThread() {
                LogHelper.logError(TAG, "changePwdSuccess");
                navigateToLogin();
            }
        });
    }

    /**
     * Logs out with a null callback without waiting on it, clears the notification count, then
     * opens LoginActivity with the logout extra. NEW_TASK together with CLEAR_TASK drops every
     * activity in the current task, so back cannot return here.
     */
    private void navigateToLogin() {
        LoginManager.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());
        Intent intent = new Intent();
        intent.putExtra(ExtraKeys.logout, true);
        intent.setClass(FirstLoginResetPwdActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        FirstLoginResetPwdActivity.this.finish();
    }

    /**
     * One listener is shared, and it only acts when the clicked view is the submit button.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == submitButton)
                submitChange();
        }
    };

    /**
     * The two watchers mirror each other: on each change the button is enabled when the changed
     * field has at least one character and the other field is non-empty, and disabled otherwise.
     */
    private void addInputListeners() {
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1 && !TextUtils.isEmpty(confirmPwdInput.getText()))
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the password field also empties the confirmation, which fires the confirmation
        // watcher with length 0 and so disables the button.
        pwdInput.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View view) {
                confirmPwdInput.setText("");
            }
        });


        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 1 && !TextUtils.isEmpty(pwdInput.getText()))
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Views are found before the listeners are added because the watchers dereference all three;
     * until the first text change the button keeps whatever enabled state the layout gives it.
     */
    private void initViews() {
        pwdInput = findViewById(R.id.rce_login_reset_pwd);
        confirmPwdInput = findViewById(R.id.rce_login_reset_confirm_pwd);
        submitButton = findViewById(R.id.rce_login_reset_pwd_ok);
        addInputListeners();
        submitButton.setOnClickListener(submitClickListener);

    }

    /**
     * Shows a dialog that only its positive button can close: the negative handler does nothing,
     * and both cancel paths are turned off.
     */
    private void showPromptDialog(String content) {
        final PromptDialog promptDialog = PromptDialog.newInstance(this, content);
        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                promptDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        promptDialog.disableCancel();
        promptDialog.setCancelable(false);
        promptDialog.show();
    }

}
