/*
 * Change-password screen where the user enters the current password, a new one and a confirmation,
 * then submits with an OK button in the action bar. Any edit in any of the three fields clears the
 * inline message and re-evaluates the button, which is active only when all three fields are
 * non-empty. On submit, local checks run in a fixed order and stop at the first failure, showing
 * its message inline; LoginManager.changePassword is called only if all of them pass. A server
 * rejection either spells out the configured password rule or shows a toast for a wrong current
 * password, and success closes the screen.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.model.Password;
import cn.rongcloud.util.Utils;

public class SetPasswordActivity extends BaseActivity {
    private ClearWriteEditText originPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private TextView changePasswordToast;
    private TextView confirmButton;
    /**
     * Password rule from the feature config. It is read once in onCreate and used only to word the
     * format-error message.
     */
    private Password passwordRule;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_password);
        findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.color_white));
        this.passwordRule = FeatureConfigManager.getInstance().getPassword();
        originPasswordEdit = findViewById(R.id.originPassword);
        newPasswordEdit = findViewById(R.id.newPassword);
        confirmPasswordEdit = findViewById(R.id.confirmPassword);
        changePasswordToast = findViewById(R.id.changePasswordToast);

        initEditTextListener();
    }

    /**
     * The three watchers behave the same way: any keystroke wipes the message text and recomputes
     * the button state, so an old error text never stays beside changed input.
     */
    private void initEditTextListener() {
        originPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideToast();
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideToast();
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideToast();
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onCreateActionBar(ActionBarController controller) {
        View view = controller.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backIcon = view.findViewById(R.id.imgbtn_custom_nav_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = view.findViewById(R.id.tv_custom_nav_title);
        titleTv.setText(R.string.rce_change_password_title);
        // confirmButton is assigned only here, and updateButtonState and setConfirmEnabled both
        // depend on it.
        confirmButton = view.findViewById(R.id.tv_custom_nav_option);
        confirmButton.setText(R.string.rce_OK);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and each one returns early: any field empty, a space in
                // the current password, new and confirmation differing, then new equal to current.
                String originPassword = originPasswordEdit.getText();
                String newPassword = newPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(originPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    changePasswordToast.setVisibility(View.VISIBLE);
                    changePasswordToast.setText(R.string.rce_change_password_empty);
                    return;
                }

                if (originPassword.contains(" ")) {
                    changePasswordToast.setVisibility(View.VISIBLE);
                    changePasswordToast.setText(R.string.rce_change_password_contain_spacing);

                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    changePasswordToast.setVisibility(View.VISIBLE);
                    changePasswordToast.setText(R.string.rce_change_password_not_equal);

                    return;
                }
                if (originPassword.equals(newPassword)) {
                    changePasswordToast.setVisibility(View.VISIBLE);
                    changePasswordToast.setText(R.string.rce_change_password_equal);
                    return;
                }

                // The argument order is the new password first, then the current one.
                LoginManager.getInstance().changePassword(newPassword, originPassword, new BooleanCallback() {

                    @Override
                    public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                        super.onFalseOnUiThread(rceErrorCode);
                        changePasswordToast.setVisibility(View.VISIBLE);
                        // The rule text is built before the error code is looked at. For example,
                        // with lengths 6 and 16, number 1, word 1 and symbol 0, it reads: the
                        // format-error text, the 6–16 length limit, the number part, a comma and
                        // the character part.
                        StringBuilder toast = new StringBuilder();
                        toast.append(getResources().getString(R.string.password_format_error));
                        toast.append(String.format(getResources().getString(R.string.password_min_max_limit), passwordRule.getMinimumLength(), passwordRule.getMaxLength()));
                        if (passwordRule.getNumber() == 1) {
                            toast.append(getResources().getString(R.string.password_number));
                        }
                        if (passwordRule.getWord() == 1) {
                            toast.append(getResources().getString(R.string.password_comma));
                            toast.append(getResources().getString(R.string.password_character));
                        }
                        if (passwordRule.getSymbol() == 1) {
                            toast.append(getResources().getString(R.string.password_comma));
                            toast.append(getResources().getString(R.string.password_special_character));
                        }
                        // Only a format error puts the rule text inline; a wrong current password
                        // is reported with a toast instead.
                        if (rceErrorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                            changePasswordToast.setText(toast.toString());
                        } else if (rceErrorCode.equals(RceErrorCode.USER_OLD_PASSWORD_INVALID)) {
                            ToastUtils2.show(R.string.rce_old_password_invalid);
                        }
                    }

                    @Override
                    public void onTrueOnUiThread() {
                        // finish() runs first, and then the keyboard is hidden using the
                        // confirmation field's window token.
                        finish();
                        hideKeyBoard();
                    }

                });
            }
        });

        view.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        ((ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back)).setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTv.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        confirmButton.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        // This must follow setOnClickListener, because Android makes a view clickable when a click
        // listener is set. The call turns that back off until all fields have text, and its colour
        // replaces the skin colour set just above.
        setConfirmEnabled(false);
    }

    /**
     * Active and inactive states differ only in clickability and text colour: white when active, a
     * disabled blue otherwise.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setClickable(enabled);
        confirmButton.setTextColor(enabled ? getResources().getColor(R.color.white) : getResources().getColor(R.color.color_button_blue_disabled));
    }

    /**
     * The button is active only when all three fields hold at least one character. Whitespace
     * counts, so a single space in each field activates it.
     */
    private void updateButtonState() {
        String originPassword = originPasswordEdit.getText();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (originPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0) {
            setConfirmEnabled(true);
        } else {
            setConfirmEnabled(false);
        }
    }

    /**
     * Returns true only for non-empty text of 6 to 16 characters inclusive; null and empty text
     * give false.
     */
    private boolean isLengthValid(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.length() >= 6 && text.length() <= 16;
    }

    /**
     * Clears the message text but leaves the view's visibility unchanged.
     */
    private void hideToast() {
        if (changePasswordToast.getVisibility() == View.VISIBLE) {
            changePasswordToast.setText(null);
        }
    }

    /**
     * Any view in the window would do, because the token belongs to the window; the confirmation
     * field is simply the one used.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackClick() {
        Utils.showKeyBoard(this, originPasswordEdit.getCwtContent());
        super.onBackClick();
    }
}
