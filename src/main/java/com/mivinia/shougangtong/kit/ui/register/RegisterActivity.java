/*
 * Drives the new-user sign-up form: a name, a phone number with a selectable country code, an SMS
 * verification code and a password. Text watchers on the four fields re-evaluate the judge* checks
 * after each edit to enable the register button, and focus listeners show hints when a field loses
 * focus. The verify-code button calls LoginManager.requestVerifyCode; on success a 60-second
 * countdown keeps the button disabled through onTick and re-enables it in onFinish. Registering is
 * two asynchronous steps: registerClick checks the code with checkVerifyCode, then passes the
 * returned string as the token to visitorRegister. The country chosen in SelectCountryActivity
 * comes back through onActivityResult and replaces zipCode.
 */
package com.mivinia.shougangtong.kit.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.CountDown;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.RegisterInfo;

import io.rong.common.RLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import cn.rongcloud.util.Utils;

public class RegisterActivity extends BaseActivity implements CountDown.CountdownListener, View.OnClickListener {

    /**
     * Request code used to open SelectCountryActivity; onActivityResult only reads the "zip" extra
     * when the result carries this code.
     */
    public static final int REQUEST_CODE_SELECT_COUNTRY = 1;

    public final String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";
    private final int phoneLength = 11;
    private final int verifyCodeMinLength = 4;
    private final int verifyCodeMaxLength = 6;
    private final int pwdMinLength = 6;
    private final int pwdMaxLength = 16;
    private final String defaultZipCode = "+86";

    private TextView verifyCodeRemindText;
    private TextView phoneRemindText;
    private TextView verifyCodeButton;
    private Button registerButton;
    private ImageView pwdSwitchIcon;
    private TextView pwdRemindText;

    private ClearWriteEditText pwdEditText;
    private ClearWriteEditText verifyCodeEditText;
    private ClearWriteEditText phoneEditText;
    private ClearWriteEditText nameEditText;
    private TextView phoneLabel;
    private LinearLayout phoneLayout;

    /**
     * A single timer shared by getVerifyCode, the phone listeners (isCounting keeps the verify
     * button disabled while it runs) and onDestroy, which cancels it.
     */
    private CountDown.CountDownTimer2 countDown = new CountDown.CountDownTimer2();

    private View phoneUnderline;
    private View phoneUnderlineFocus;
    private View verifyCodeUnderline;
    private View verifyCodeUnderlineFocus;
    private View pwdUnderline;
    private View pwdUnderlineFocus;

    /**
     * Starts as "+86", which makes judgePhone check the number; a country picked in
     * SelectCountryActivity replaces it, and visitorRegister sends it with the phone number.
     */
    private String zipCode = defaultZipCode;

    /**
     * Created anew on each registerClick and dismissed on success or in doWhenFail, so it can
     * still be null when a verify-code request fails before any registration attempt.
     */
    private LoadingDialog loadingDialog;

    /**
     * Shared failure path for the code request and both registration steps: it hides the loading
     * dialog and disables the register button, which stays off until an edit in any field re-runs
     * judgeRegisterBtnEnable.
     */
    public void doWhenFail() {
        registerButton.setEnabled(false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks the server to send a code to the typed number. An empty field sends nothing, and no
     * country code goes with the request.
     */
    public void getVerifyCode() {
        String phone = phoneEditText.getText();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        LoginManager.getInstance().requestVerifyCode(phone, new SimpleResultCallback<String>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                doWhenFail();
                // A number that is already registered gets a dialog instead of an inline message;
                // its positive button hides the keyboard and closes the sign-up screen.
                if (errorCode.getValue() == RceErrorCode.USER_EXIST.getValue()) {
                    final PromptDialog dialog = PromptDialog.newInstance(RegisterActivity.this, "", getString(R.string.rce_register_exist_user_prompt));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            Utils.closeKeyBoard(RegisterActivity.this, verifyCodeButton);
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
                    // Does not show the dialog while the activity is finishing, so it is never
                    // attached to a window that is going away.
                    if (dialog.isShowing() || isFinishing()) {
                        return;
                    }
                    dialog.show();
                } else if (!errorCode.equals(RceErrorCode.SUCCESS)) {
                    // Any other failure shows its server message under the phone field and
                    // disables the verify button until the phone field is edited again or loses
                    // focus with a valid number.
                    phoneRemindText.setText(ProviderConfig.getErrorMessage(errorCode, RegisterActivity.this));
                    setVerifyButtonEnabled(false);
                }
            }

            @Override
            public void onSuccessOnUiThread(String s) {
                // The activity is registered as listener before start, so onTick and onFinish take
                // over the button's text and state for the 60000 ms window.
                countDown.setCountdownListener(RegisterActivity.this);
                countDown.start(60 * 1000);

                verifyCodeRemindText.setText(R.string.rce_verify_code_sent_prompt);
                verifyCodeRemindText.setTextColor(getResources().getColor(R.color.color_primary));
            }
        });
    }

    /**
     * Must run after initView, because every listener here uses fields that initView assigns.
     */
    public void initEditTextListener() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                registerButton.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Validation runs only when the phone field loses focus; an empty field then clears the
        // hint instead of showing the warning. The underline swap runs on both gaining and losing
        // focus.
        phoneEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (judgePhone()) {
                        // A valid number enables the verify button only when no countdown is
                        // running, so editing the phone field cannot cut the 60 s wait short.
                        setVerifyButtonEnabled(!countDown.isCounting());
                        phoneRemindText.setText(null);
                    } else {
                        setVerifyButtonEnabled(false);
                        if (isEditTextEmpty(phoneEditText)) {
                            phoneRemindText.setText(null);
                        } else {
                            phoneRemindText.setText(getString(R.string.rce_register_phone_remind));
                        }
                    }
                }
                phoneUnderline.setVisibility(b ? View.GONE : View.VISIBLE);
                phoneUnderlineFocus.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        // Unlike the focus listener, each edit shows the warning for an invalid number even when
        // the field is empty, and each edit also updates the register button.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (judgePhone()) {
                    setVerifyButtonEnabled(!countDown.isCounting());
                    phoneRemindText.setText(null);
                } else {
                    setVerifyButtonEnabled(false);
                    phoneRemindText.setText(getString(R.string.rce_register_phone_remind));
                }
                registerButton.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (judgeVerifyCodeLength()) {
                        verifyCodeRemindText.setText(null);
                    } else {
                        if (isEditTextEmpty(verifyCodeEditText)) {
                            verifyCodeRemindText.setText(null);
                        } else {
                            verifyCodeRemindText.setText(getString(R.string.rce_register_verifycode_remind));
                            verifyCodeRemindText.setTextColor(getResources().getColor(R.color.color_remind));
                        }
                    }
                }
                verifyCodeUnderline.setVisibility(b ? View.GONE : View.VISIBLE);
                verifyCodeUnderlineFocus.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        // Edits only ever clear the code hint, once the length is valid; the warning itself is set
        // by the focus listener or by registerClick.
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (judgeVerifyCodeLength()) {
                    verifyCodeRemindText.setText(null);
                }
                registerButton.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same focus pattern as the phone field, with the 6 to 16 character rule from
        // judgePwd.
        pwdEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (judgePwd()) {
                        pwdRemindText.setText(null);
                    } else {
                        if (isEditTextEmpty(pwdEditText)) {
                            pwdRemindText.setText(null);
                        } else {
                            pwdRemindText.setText(getString(R.string.rce_register_pwd_remind));
                        }
                    }
                }
                pwdUnderline.setVisibility(b ? View.GONE : View.VISIBLE);
                pwdUnderlineFocus.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        // As with the code field, typing can clear the password hint but never sets it.
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (judgePwd()) {
                    pwdRemindText.setText(null);
                }
                registerButton.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds every view and routes all four clickable views to onClick. The password field starts
     * masked, and the switch icon starts selected to match, because switchPwd reads the selected
     * state as meaning the text is hidden.
     */
    public void initView() {
        nameEditText = findViewById(R.id.register_name);
        phoneLabel = findViewById(R.id.tv_register_phone);
        phoneLayout = findViewById(R.id.linear_register_phone);
        phoneEditText = findViewById(R.id.register_phone);
        verifyCodeEditText = findViewById(R.id.register_verifyCode);
        verifyCodeButton = findViewById(R.id.tv_register_verifyCode);
        pwdEditText = findViewById(R.id.register_pwd);
        pwdEditText.setPasswordType(true);
        pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerButton = findViewById(R.id.registerButton);
        phoneRemindText = findViewById(R.id.tv_remind_phone);
        verifyCodeRemindText = findViewById(R.id.tv_remind_verifycode);
        pwdRemindText = findViewById(R.id.tv_remind_pwd);
        pwdSwitchIcon = findViewById(R.id.iv_pwd_switch);
        pwdSwitchIcon.setSelected(true);

        phoneUnderline = findViewById(R.id.phone_underline);
        phoneUnderlineFocus = findViewById(R.id.phone_underline_focus);
        verifyCodeUnderline = findViewById(R.id.verifycode_underline);
        verifyCodeUnderlineFocus = findViewById(R.id.verifycode_underline_focus);
        pwdUnderline = findViewById(R.id.pwd_underline);
        pwdUnderlineFocus = findViewById(R.id.pwd_underline_focus);

        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        pwdSwitchIcon.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    /**
     * Matches the whole string against MOBILE_PHONE_PATTERN: 11 digits starting with an allowed
     * prefix such as 13x or 15x, so "13800000000" matches and "12345678901" does not.
     */
    public boolean isMobileNumber(String mobileNumber) {
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(mobileNumber);

        return m.matches();
    }

    /**
     * With the default "+86" code the only rule is a non-empty field, so a single digit passes.
     */
    public boolean judgePhone() {
        String phone = phoneEditText.getText();

        if (defaultZipCode.equals(zipCode)) {
            return !TextUtils.isEmpty(phone);
        } else {
            // numbers with other country codes are not checked
            return true;
        }
    }

    /**
     * Length bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
     */
    public boolean judgePwd() {
        String pwd = pwdEditText.getText();
        return pwd.length() >= pwdMinLength && pwd.length() <= pwdMaxLength;
    }

    /**
     * Short-circuits from left to right: an empty name disables the button before any other field
     * is checked.
     */
    public boolean judgeRegisterBtnEnable() {
        return !TextUtils.isEmpty(nameEditText.getText()) && judgePhone() && judgeVerifyCodeLength() && judgePwd();
    }

    /**
     * Accepts lengths 4 to 6 inclusive; for example "12345" passes and "123" fails.
     */
    public boolean judgeVerifyCodeLength() {
        return !(verifyCodeEditText.getText().length() < verifyCodeMinLength || verifyCodeEditText.getText().length() > verifyCodeMaxLength);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves zipCode and the label unchanged.
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY
                && resultCode == Activity.RESULT_OK
                && data != null) {
            zipCode = data.getStringExtra("zip");
            // The label shows the chosen code after the phone caption, for example the caption
            // followed by " +44".
            phoneLabel.setText(getString(R.string.rce_register_phone_text) + " " + zipCode);
        }
    }

    @Override
    public void onBackClick() {
        // Closes the soft keyboard before the base class handles the back action.
        Utils.closeKeyBoard(this, (View) null);
        super.onBackClick();
    }

    /**
     * Dispatches by view id: the verify-code text, the register button, the password eye icon and
     * the phone row, which opens the country picker.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_register_verifyCode) {
            getVerifyCode();
        } else if (view.getId() == R.id.registerButton) {
            registerClick();
        } else if (view.getId() == R.id.iv_pwd_switch) {
            switchPwd();
        } else if (view.getId() == R.id.linear_register_phone) {
            startActivityForResult(new Intent(this, SelectCountryActivity.class), REQUEST_CODE_SELECT_COUNTRY);
        }
    }

    /**
     * setContentView has to run before initView, since findViewById only finds views in the
     * inflated layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_register);
        initView();
        initEditTextListener();
    }

    /**
     * Builds a custom bar: its back button finishes the activity, the option button is hidden, and
     * the background, icon and title colors come from the skin resources.
     */
    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View layout = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);

        ImageButton imageButton = (ImageButton) layout.findViewById(R.id.imgbtn_custom_nav_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = layout.findViewById(R.id.tv_custom_nav_title);
        textView.setText(R.string.rce_register_new_user);

        layout.findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.GONE);

        layout.findViewById(cn.rongcloud.contact.R.id.rl_actionbar)
                .setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        imageButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        textView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Stops the countdown started by getVerifyCode once the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * When the countdown ends, the button's label changes to the get-again text and it becomes
     * clickable.
     */
    @Override
    public void onFinish() {
        verifyCodeButton.setText(R.string.rce_verify_code_get_again);
        setVerifyButtonEnabled(true);
    }

    /**
     * Integer division drops the fraction: 59400 ms left gives 59. The button is disabled again on
     * every tick, so the phone listeners cannot re-enable it mid-countdown.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        long countTime = millisUntilFinished / 1000;
        String second = String.format(getResources().getString(R.string.rce_time_count_down), countTime);
        verifyCodeButton.setText(second + getString(R.string.rce_verify_code_get_again));
        setVerifyButtonEnabled(false);
    }

    /**
     * Checks the fields in the same order as judgeRegisterBtnEnable and stops at the first
     * failure: an empty name gets a toast, and the other fields get their inline hint.
     */
    public void registerClick() {

        if (TextUtils.isEmpty(nameEditText.getText())) {
            Toast.makeText(RegisterActivity.this, R.string.rce_register_name_can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!judgePhone()) {
            phoneRemindText.setText(getString(R.string.rce_register_phone_remind));
            return;
        }

        if (!judgeVerifyCodeLength()) {
            verifyCodeRemindText.setText(getString(R.string.rce_register_verifycode_remind));
            return;
        }

        if (!judgePwd()) {
            pwdRemindText.setText(getString(R.string.rce_register_pwd_remind));
            return;
        }

        // The values are read once here and captured by the callbacks, so later edits do not
        // change what is sent.
        final String name = nameEditText.getText();
        final String phone = phoneEditText.getText();
        final String verifyCode = verifyCodeEditText.getText();
        final String pwd = pwdEditText.getText();

        // Disabling the button before the request blocks a second submit while the check is in
        // flight.
        registerButton.setEnabled(false);
        verifyCodeRemindText.setText("");

        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_registering));
        loadingDialog.show();

        // On success the server's string result becomes the token passed to visitorRegister,
        // together with the zipCode current at that moment.
        LoginManager.getInstance().checkVerifyCode(phone, verifyCode, new SimpleResultCallback<String>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                RLog.d(tag, "errorCode:" + errorCode.getValue());
                // Every failure, including an invalid name, is shown in the code hint area: a
                // wrong or expired code and a code never requested get their own strings, and
                // anything else gets the server message.
                if (errorCode.getValue() == RceErrorCode.USER_VERIFY_CODE_ERROR.getValue()
                        || errorCode.getValue() == RceErrorCode.USER_VERIFY_CODE_OVER_TIME.getValue()) {
                    verifyCodeRemindText.setText(getString(R.string.rce_register_verifycode_remind));
                } else if (errorCode.getValue() == RceErrorCode.USER_NOT_SEND_CODE.getValue()) {
                    verifyCodeRemindText.setText(getString(R.string.rce_register_verify_code_not_get));
                } else if (errorCode.equals(RceErrorCode.USER_NAME_INVALID_FORMAT)) {
                    verifyCodeRemindText.setText(getString(R.string.rce_register_invalid_name));
                } else {
                    verifyCodeRemindText.setText(ProviderConfig.getErrorMessage(errorCode, RegisterActivity.this));
                }
                verifyCodeRemindText.setTextColor(getResources().getColor(R.color.color_remind));

                doWhenFail();
            }

            @Override
            public void onSuccessOnUiThread(String s) {
                visitorRegister(name, zipCode, phone, s, pwd);
            }
        });
    }

    public void switchPwd() {
        if (pwdSwitchIcon.isSelected()) {
            pwdSwitchIcon.setSelected(false);
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdSwitchIcon.setSelected(true);
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        pwdEditText.setSelection(pwdEditText.getText().length());
    }

    /**
     * The final registration call; the token argument is the value returned by checkVerifyCode.
     */
    public void visitorRegister(String name, String zipCode, String phone, String token, String pwd) {

        LoginManager.getInstance().register(name, zipCode, phone, token, pwd, new SimpleResultCallback<RegisterInfo>() {

            @Override
            public void onSuccessOnUiThread(RegisterInfo info) {
                Toast.makeText(RegisterActivity.this, R.string.rce_register_success, Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                doWhenFail();
                // An existing account gets a dialog whose positive button closes the screen; any
                // other error is shown as a toast, and the form stays open with the register
                // button disabled by doWhenFail.
                if(errorCode == RceErrorCode.USER_EXIST){
                    final PromptDialog dialog = PromptDialog.newInstance(RegisterActivity.this, "", getString(R.string.rce_register_exist_user_prompt));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
                    dialog.show();
                }else {
                    Toast.makeText(RegisterActivity.this, ProviderConfig.getErrorMessage(errorCode, RegisterActivity.this), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Only clickability and text color change; the view's enabled flag is left alone, so the color
     * is the only visual sign of the state.
     */
    private void setVerifyButtonEnabled(boolean enabled) {
        verifyCodeButton.setClickable(enabled);
        verifyCodeButton.setTextColor(enabled ? getResources().getColor(R.color.color_primary)
                : getResources().getColor(R.color.color_gray_text));
    }

    /**
     * Treats both a null and a zero-length result as empty; the focus listeners use it to tell
     * "nothing typed" apart from "typed but invalid".
     */
    private boolean isEditTextEmpty(ClearWriteEditText editText) {
        return editText.getText() == null || "".equals(editText.getText());
    }
}
