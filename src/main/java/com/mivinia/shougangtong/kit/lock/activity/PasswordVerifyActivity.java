/*
 * Asks for the account password before the pattern lock can be turned on, changed or turned off.
 * The starting intent has to carry INTENT_WHAT naming one of those three actions. The text field
 * gates the delete, show-password and verify controls, and verification goes through LoginManager.
 * proceedAfterVerify then opens CreatePatternLockActivity or returns RESULT_OK, depending on the
 * action.
 */
package com.mivinia.shougangtong.kit.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.DebouncedOnClickListener;
import cn.rongcloud.util.Utils;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private View deleteButton;
    private View passwordVisibleButton;
    private Button verifyButton;
    private ScrollView rootLayout;

    /**
     * Read from the INTENT_WHAT extra; proceedAfterVerify switches on it, and a value that matches
     * no constant only closes the screen.
     */
    private String action;
    private Context context;

    /**
     * Extra key and its three accepted values; callers put one of the values under INTENT_WHAT
     * when starting this activity.
     */
    public static final String INTENT_WHAT = "keyWhat";
    public static final String INTENT_ENABLE = "enable";
    public static final String INTENT_CHANGE = "change";
    public static final String INTENT_DISABLE = "disable";

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.delete) { //删除
            passwordInput.setText("");
        } else if(v.getId() == R.id.password_visible) { //明文切换
            // The caret position is saved first and restored after the input type changes, because
            // changing the type can move the caret.
            int position = passwordInput.getSelectionStart();

            // Switches between the masked and the visible password variation, in whichever
            // direction the current type is not.
            if(isVisiblePasswordType(passwordInput.getInputType())) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

            passwordInput.setSelection(position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra(INTENT_WHAT);

        if(TextUtils.isEmpty(action)){
            // Fails at once when no action is given, since proceedAfterVerify would have nothing
            // to act on.
            throw new RuntimeException("To use this activity, you must put an extra of key INTENT_WHAT with the intent that used to start this activity");
        }

        context = this;

        setContentView(R.layout.rce_activity_gesture_verify);
        rootLayout = findViewById(R.id.root_layout);
        passwordInput = findViewById(R.id.verifyPwd);
        deleteButton = findViewById(R.id.delete);
        passwordVisibleButton = findViewById(R.id.password_visible);
        verifyButton = findViewById(R.id.verifyButton);

        deleteButton.setOnClickListener(this);
        passwordVisibleButton.setOnClickListener(this);

        // Both buttons start unclickable; the text watcher below turns them on once the field
        // holds at least one character.
        deleteButton.setClickable(false);
        passwordVisibleButton.setClickable(false);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A height gap above 100 dp is treated as the soft keyboard being shown. Example:
                // a 2000 px root view with a 1300 px scroll view gives a 700 px gap, which is more
                // than 100 dp at most densities, so the view scrolls to the bottom to keep the
                // verify button in sight.
                int softKeyboardHeight = 100;
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if(heightDiff > Utils.dp2px(context, softKeyboardHeight)){
                    rootLayout.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        ImageView portraitImageView = findViewById(R.id.verify_head);
        String portraitUrl = AppSession.getInstance().getStaffInfo().getPortraitUrl();
        // Uses the stored portrait URL and falls back to a generated portrait URI when the URL is
        // empty.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(portraitUrl) ? PortraitGenerator.getStaffPortraitUri(AppSession.getInstance().getStaffInfo()) : portraitUrl, portraitImageView);
        TextView accountTextView = findViewById(R.id.verify_account);
        accountTextView.setText(AppSession.getInstance().getAccount());
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text turns the controls on; clearing the field turns them off
                // again.
                if(s.length() >= 1) {
                    enableInput();
                } else {
                    disableInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The debounced listener stops quick repeated taps from sending several verification
        // requests.
        verifyButton.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                LoginManager.getInstance().verifyPassword(passwordInput.getText().toString(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean aBoolean) {
                        proceedAfterVerify();
                    }

                    @Override
                    public void onFail(final RceErrorCode rceErrorCode) {
                                // The failure result is shown on the UI thread because Toast needs
                                // the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A wrong password gets its own message; any other error
                                        // shows the message carried by the error code.
                                        if (rceErrorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
                                            Toast.makeText(PasswordVerifyActivity.this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PasswordVerifyActivity.this, rceErrorCode.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    private void disableInput() {
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setClickable(false);
        passwordVisibleButton.setClickable(false);
        verifyButton.setEnabled(false);
    }

    private void enableInput() {
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setClickable(true);
        passwordVisibleButton.setClickable(true);
        verifyButton.setEnabled(true);
    }

    /**密码验证成功后执行操作*/
    private void proceedAfterVerify() {
        switch (action) {
            case INTENT_ENABLE:
            case INTENT_CHANGE: {
                // The password_verify extra set to true lets CreatePatternLockActivity pass its
                // check in onCreate.
                Intent intent = new Intent(this, CreatePatternLockActivity.class);
                intent.putExtra(getResources().getString(R.string.password_verify), true);
                startActivity(intent);
            }
            break;
            case INTENT_DISABLE: {// 关闭手势
                // Turning the lock off is done by the caller, which only gets RESULT_OK here.
                setResult(Activity.RESULT_OK);
            }
            break;

        }
        // Runs for every action, so this screen never stays on the stack after a successful check.
        finish();
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitleRes(R.string.rce_security_verification);
        actionBar.setOptionVisible(View.GONE);
    }

    private static boolean isVisiblePasswordType(int inputType) {
        // Masks out everything except the class and variation bits, then compares them with text
        // plus visible password. For example, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD has a
        // different variation, so the result is false.
        return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
}
