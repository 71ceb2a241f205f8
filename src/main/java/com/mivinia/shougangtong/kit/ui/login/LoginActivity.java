/*
 * Runs the sign-in screen: it reads the account and password, checks them, and starts a login
 * through LoginManager. Depending on the result and the session state, it then opens a first-login
 * password reset, a password reset screen, or the main screen. onCreate wires the views, a custom
 * keyboard, a hidden server-config entry, feature-dependent links and an update check, and
 * registers the activity as a LoginManager listener. The loginIdle flag, the account and password
 * read at submit time, and loginInfo are shared between doLogin and the listener callbacks that
 * follow it. Lock and retry failures show dialogs, and a lock can wipe the app's local files and
 * databases.
 */
package com.mivinia.shougangtong.kit.ui.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.rongcloud.widget.ClearWriteEditText;
import cn.rongcloud.widget.LoadingDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.keyboard.KeyboardPopupHelper;
import com.mivinia.keyboard.MyKeyboardView;
import com.mivinia.shougangtong.kit.IMainAidlInterface;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.register.RegisterActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.ServerConfigActivity;
import com.mivinia.shougangtong.kit.ui.skin.SkinFileUtils;
import com.mivinia.shougangtong.kit.ui.skin.UserSkinPathProvider;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.widget.PasswordErrorDialog;
import com.mivinia.shougangtong.kit.update.AppUpdateManager;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.utils.PasswordUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.task.StickerPackageApiTask;
import io.rong.imkit.emoticon.task.StickerPackageStorageTask;
import io.rong.imlib.common.DeviceUtils;

import java.io.File;

import skin.support.SkinCompatManager;
import cn.rongcloud.util.Utils;

public class LoginActivity
        extends BaseNoActionbarActivity implements LoginManager.LoginListener {

    /**
     * Log tag used by the LogHelper and android.util.Log calls in this class.
     */
    private final String tag = LoginActivity.class.getSimpleName();

    private ClearWriteEditText accountInput;
    ClearWriteEditText passwordInput;
    private Button loginButton;
    /**
     * Both start as empty strings, so the callbacks that put them into intent extras or encode the
     * password never see null. doLogin overwrites them with the field contents at each submit.
     */
    private String account = "";
    private String password = "";
    private LoadingDialog loadingDialog;
    private TextView registerText;
    private TextView forgetPasswordText;

    private ImageView logoImage;
    /**
     * lastClickTime and clickCount are shared by the logo tap counter and the hidden server-config
     * link, which also resets clickCount.
     */
    private long lastClickTime;
    private int clickCount;
    /**
     * True while no login request is in flight. doLogin sets it to false, and onLoginFailure,
     * onInactive, startResetPassword and onSuccess set it back to true.
     */
    private boolean loginIdle = true; //登陆状态
    private KeyboardPopupHelper keyboard;
    private IMainAidlInterface remoteService;
    /**
     * Makes the local-data wipe for a locked account happen at most once per activity instance,
     * even if the server reports the lock on several attempts.
     */
    private boolean accountLockHandled; //账号锁定后是否已清除本地数据

    /**
     * Set once the update check in onCreate returns, whether it succeeds or fails. It is forwarded
     * to MainActivity and the reset screen with the fetched AppVersionInfo.
     */
    private boolean updateDialogShown = false;//更新弹窗是否显示过

    private TextView versionText;
    private AppVersionInfo appVersionInfo;

    private ImageView protocolCheckImage;
    private TextView privacyText;
    /**
     * Filled by onFirstLogin and the doLogin callbacks, then read by onLoginSuccess and sent to
     * ResetPasswordActivity.
     */
    private LoginInfo loginInfo;

    @Override
    public void onConnectSuccess() {
        // The dialog is shown in doLogin, so it is closed first, before any navigation finishes
        // this activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LogHelper.logError(tag, "onConnectSuccess");
        AppSession.getInstance().markConnected();

        int loginType = AppSession.getInstance().getLoginType();
        int passwordFlag = FeatureConfigManager.getInstance().getPasswordSecurityLevel();
        // With a valid stored session, nothing is opened from here. In that branch the doLogin
        // callbacks or onLoginSuccess open the reset screen instead.
        if (SessionStore.getInstance().isSessionValid()) {
            return;
        }

        // Login type 0 combined with password security level 0 forces the first-login reset
        // screen, which receives the submitted account and old password. Every other combination
        // goes straight to MainActivity. Both branches finish this activity, so Back does not
        // return to the login form.
        if (loginType == 0 && passwordFlag == 0) {
            Intent startResetPasswordIntent = new Intent(LoginActivity.this, FirstLoginResetPwdActivity.class);
            startResetPasswordIntent.putExtra("login_oldPwd", password);
            startResetPasswordIntent.putExtra("login_account", account);
            startActivity(startResetPasswordIntent);
            finish();
        } else {
            Intent enterIntent = new Intent(LoginActivity.this, MainActivity.class);
            enterIntent.putExtra("isLoginActivityShowedUpdateDialog", updateDialogShown);
            enterIntent.putExtra("appVersionInfo", appVersionInfo);
            startActivity(enterIntent);
            finish();
        }
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {

    }

    @Override
    public void onInactive() {
        // Shows the user-disabled message, then makes the form usable again so the user can submit
        // another login.
        Utils.showErrorMessageToast(LoginActivity.this, ProviderConfig.getErrorMessage(RceErrorCode.USER_DISABLED, this));
        loginIdle = true;
        loadingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logError(tag, "onCreate");
        setContentView(R.layout.rce_activity_login);
        // Bound before any view setup, so the service can clear the web view cache while the
        // screen is still being built.
        bindRemoteService();

        accountInput = findViewById(R.id.loginAccount);
        passwordInput = findViewById(R.id.loginPwd);

        // The editable fields are the inner cwt_content views of each ClearWriteEditText. The
        // custom keyboard is bound to those inner views, not to the wrappers.
        EditText pwd = passwordInput.findViewById(R.id.cwt_content);
        EditText accountEdit = accountInput.findViewById(R.id.cwt_content);

        keyboard = new KeyboardPopupHelper(this, findViewById(R.id.rl_login_main));
        keyboard.bindWithMode(2, new EditText[]{accountEdit, pwd});
        // The keyboard's confirm key uses the same path as the IME Done action: validate with
        // toasts, then start the login.
        keyboard.getKeyboardView().setOnKeyboardButtonClickListener(new MyKeyboardView.OnKeyboardButtonClickListener() {
            @Override
            public void onConfirm() {
                if (isInputValid(true)) {
                    startLogin();
                }
            }
        });
        // 设置状态栏颜色
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(getResources().getColor(R.color.white)).autoStatusBarDarkModeEnable(true, 0.2f).init();

        protocolCheckImage = findViewById(R.id.iv_protocol_selected);
        privacyText = findViewById(R.id.tv_protocol_privacy);

        versionText = findViewById(R.id.tv_login_app_version);
        // Fills the version label's format string with the installed version name from AppUtils.
        versionText.setText(String.format(getResources().getString(R.string.login_app_version), AppUtils.getVersionName(this)));

        // 创建 SpannableString 对象
        String originalText = "我已阅读并同意《示例云用户隐私协议》";
        SpannableString spannableString = new SpannableString(originalText);
        privacyText.setText(originalText);

        // The first seven characters come before the bracketed agreement title, and the title runs
        // to the end of the 18-character string. Both spans cover indices 7 to 18 so that only the
        // title is coloured and tappable.
        int startIndex1 = 7;
        int endIndex1 = 18;
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_title_bg_color)), startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                // Restricting the intent to this package means only the app's own
                // RceWebViewActivity can open the agreement page.
                intent.setPackage(getPackageName());
                intent.putExtra(ExtraKeys.url, "https://app.example/workbench-notice/secrecy/secrecy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(LoginActivity.this, R.color.base_title_bg_color)); // 可以设置点击后链接的颜色
                ds.setUnderlineText(false); // 可以设置点击后是否有下划线
            }
        };

        spannableString.setSpan(clickableSpan1, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置 TextView 的文本内容和颜色
        privacyText.setMovementMethod(LinkMovementMethod.getInstance()); // 启用点击链接
        privacyText.setText(spannableString);


        loginButton = findViewById(R.id.loginButton);

        TextView configServer = findViewById(R.id.tv_server_config);
        // This entry is hidden, yet its listener still opens the server config and resets the logo
        // tap counter if it is ever shown.
        configServer.setVisibility(View.GONE);
        configServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ServerConfigActivity.class);
                startActivity(intent);
                clickCount = 0;
            }
        });

        logoImage = findViewById(R.id.imageView);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the server config after three taps, each within one second of the previous
                // one. A first tap (or one after a longer gap) resets the count and moves
                // lastClickTime back 200 ms, so the following check counts that tap as 1. The
                // second tap makes the count 2, and the third sees clickCount >= 2, opens the
                // screen and resets the count.
                long curClickTime = System.currentTimeMillis();
                if (curClickTime - lastClickTime > 1000) {
                    lastClickTime = curClickTime - 200;
                    clickCount = 0;
                }
                if (clickCount >= 2) {
                    Intent intent = new Intent(LoginActivity.this, ServerConfigActivity.class);
                    startActivity(intent);
                    clickCount = 0;
                } else {
                    if (curClickTime - lastClickTime > 1000) {
                        clickCount = 0;
                    } else {
                        clickCount++;
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, and it is consumed even when validation fails,
                // so the IME does not act on it. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isInputValid(true)) {
                        startLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        boolean isLoginByLogout = intent.getBooleanExtra(ExtraKeys.logout, false);
        boolean isLoginByRelogin = intent.getBooleanExtra(ExtraKeys.reLogin, false);
        // After a relogin the old session and every LoginManager listener are cleared. This has to
        // happen before addListener(this) below, or it would remove this activity's listener too.
        if (isLoginByRelogin) {
            AppSession.getInstance().clearSession();
            LoginManager.getInstance().clearListeners();
        }
        boolean isLoginByOtherClient = intent.getBooleanExtra(ExtraKeys.otherClientLogin, false);

        // When another client has taken over the account, the web cookies, pending login, server
        // session, notification counts and local session are cleared. The logout is passed no
        // callback.
        if (isLoginByOtherClient) {
            AppUtils.clearWebCookies(LoginActivity.this);
            AppSession.getInstance().clearPendingLogin();
            LoginManager.getInstance().logout((BooleanCallback) null);
            NotificationModule.removeCount(getApplicationContext());
            NotificationModule.clearCount(getApplicationContext());
            AppSession.getInstance().clearSession();
        }

        LoginManager.getInstance().addListener(this);
        // Pre-fills the last used account. It is set before registerInputWatchers runs, so this
        // setText does not trigger the watchers.
        if (!TextUtils.isEmpty(AppSession.getInstance().getUserAccount())) {
            account = AppSession.getInstance().getUserAccount();
        }
        accountInput.setText(account);
        registerInputWatchers();

        forgetPasswordText = findViewById(R.id.tv_forget_password);
        registerText = findViewById(R.id.tv_register_newuser);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // When registration is turned off, the register link is hidden and the forgot-password
        // link is centred in its place. The SMS check below does the reverse, so if both features
        // are off, both links are hidden.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REGISTRATION)) {
            registerText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            forgetPasswordText.setLayoutParams(lp);
        }

        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_SMS_ENABLE)) {
            forgetPasswordText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            registerText.setLayoutParams(lp);
        }

        // Created before the update check and before any login can start. Every later show and
        // dismiss call relies on this instance.
        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_logging));
        // The update check is skipped when the screen was opened after a logout or an other-client
        // login. Either outcome marks the dialog as shown, and only success stores the version
        // info.
        if (!isLoginByOtherClient && !isLoginByLogout) {
            AppUpdateManager.checkAppVersion(this, false, new ResultCallback<AppVersionInfo>() {
                @Override
                public void onSuccess(AppVersionInfo data) {
                    updateDialogShown = true;
                    appVersionInfo = data;
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    updateDialogShown = true;
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        LogHelper.logError(tag, "onDestroy");
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        LoginManager.getInstance().removeListener(this);
        // Unbinds the connection bound in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onFirstLogin(LoginInfo loginInfo) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        this.loginInfo = loginInfo;
        // Sends the user to the reset screen with the staff mobile number. The loginInfo is stored
        // first because startResetPassword reads the field.
        startResetPassword(account, loginInfo.getStaffInfo().getMobile());
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        LogHelper.logError(tag, "onLoginFailure : " + errorCode);

        Logger.d("onLoginFailure" + errorCode.toString());
        Log.e(LoginActivity.class.getSimpleName(), errorCode.toString());
        // The form is unlocked and the spinner closed before the error is reported, so the user
        // can retry right after any failure.
        loginIdle = true;
        loadingDialog.dismiss();
        if (errorCode.equals(RceErrorCode.USER_NOT_FOUND) || errorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_account_input_again));
        } else if (errorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            //账号被锁定，弹出锁定框
            long time = loginInfo.getUnlockExpiredTime();
            String errorString;
            String knowString;
            boolean closeDialog;
            knowString = getString(R.string.rce_pwd_know);
            closeDialog = true;
            if (time / 1000 < 60) {
                errorString = getString(R.string.rce_pwd_errors) + time / 1000 + getString(R.string.rce_pwd_unlock_time_second);
            } else {
                time = time / 1000 / 60;
                errorString = getString(R.string.rce_pwd_errors) + time + getString(R.string.rce_pwd_unlock_time);
            }
            // Passing true makes the dialog's negative button dismiss it and clear the password.
            showErrorDialog(knowString, errorString, closeDialog);
            boolean isLockEnable = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
            // Local files and databases are wiped only when the account-lock feature is on, and
            // only on the first lock seen by this activity.
            if (!accountLockHandled && isLockEnable) {
                clearLocalData();
                accountLockHandled = true;
            }
        } else if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            // 用户名密码错误，按剩余重试次数提示
            long count = -1;
            if (loginInfo != null) {
                count = loginInfo.getRetryCount();
            }
            if (count < 4 && count > 1) {
                //提示重新输入
                //弹出提示框
                String knowString = getString(R.string.rce_pwd_input_again);
                String errorString = getString(R.string.rce_pwd_locked) + count + getString(R.string.rce_pwd_retry_time);
                showErrorDialog(knowString, errorString, false);

            } else if (count == 1) {
                boolean isLockEnable = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
                String time;
                if (isLockEnable) {
                    //开启账户策略，只有一次输入机会
                    time = getString(R.string.rce_pwd_1_retry_time);
                } else {
                    time = getString(R.string.rce_pwd_retry_time);
                }
                String knowString = getString(R.string.rce_pwd_input_again);
                String errorString = getString(R.string.rce_pwd_locked) + count + time;
                showErrorDialog(knowString, errorString, false);
            } else {
                Utils.showErrorMessageToast(LoginActivity.this, getString(R.string.rce_pwd_account_error));
            }
        } else if (errorCode.equals(RceErrorCode.DEVICES_LOCKED)) {
            //手机禁止登陆
            Toast.makeText(this, R.string.rce_account_is_locked, Toast.LENGTH_SHORT).show();
        } else if (errorCode.equals(RceErrorCode.MISC_FAILURE)) {
            //网络异常
            Toast.makeText(this, R.string.rce_network_exception, Toast.LENGTH_SHORT).show();
        } else {
            Utils.showErrorMessageToast(LoginActivity.this, ProviderConfig.getErrorMessage(errorCode, this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the system soft keyboard hidden whenever the screen returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the listener is removed now instead of waiting for onDestroy. When only
        // paused, the password is cleared so it is not kept while the screen is in the background.
        if (isFinishing()) {
            LoginManager.getInstance().removeListener(this);
        }

        if (!isFinishing()) {
            passwordInput.setText("");
        }
    }

    @Override
    public void onLoginSuccess() {
        // Sticker and skin storage are set up per user, keyed by the session's user id, before the
        // stored skin is looked up below.
        StickerDbHelper.init(LoginActivity.this, SessionStore.getInstance().getUserId());
        StickerPackageStorageTask.init(LoginActivity.this, SessionStore.getInstance().getUserId());
        StickerPackageApiTask.syncUserEmotion(LoginActivity.this);

        // 皮肤
        SkinDatabaseHelper.init(LoginActivity.this, SessionStore.getInstance().getUserId());
        SkinFileUtils.initSkinDir(LoginActivity.this, SessionStore.getInstance().getUserId());
        SkinCompatManager.withoutActivity(getApplication()).addStrategy(new UserSkinPathProvider());

        // Reports the login to the operation centre with the encoded password. Only after that
        // succeeds, on the UI thread, is the login event reported and the user's saved skin, if
        // any, loaded.
        LoginManager.getInstance().loginOperationCenter(account, PasswordUtils.encode(password), new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String s) {
                LoginManager.getInstance().reportEvent("denglu", "登录");
                SkinInfo skinInfo = SkinDao.queryUserSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), SessionStore.getInstance().getUserId());
                if (skinInfo != null) {
                    // Loads the stored skin file by its name plus ".skin", passing
                    // Integer.MAX_VALUE as the strategy argument. On success it posts a
                    // SkinUseEvent carrying the skin id.
                    SkinCompatManager.getInstance().loadSkin(skinInfo.getName() + ".skin", new SkinCompatManager.SkinLoaderListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            EventBus.getDefault().post(new Event.SkinUseEvent(skinInfo.getSkinId()));
                        }

                        @Override
                        public void onFailed(String errMsg) {

                        }
                    }, Integer.MAX_VALUE);
                }
            }
        });
        LogHelper.logError(tag, "onLoginSuccess");
        Logger.d("onLoginSuccess");
        Log.e(LoginActivity.class.getSimpleName(), "onLoginSuccess");
        // With a valid session the user is sent to the reset screen with the staff telephone from
        // loginInfo. Otherwise only the pattern-lock state is reset.
        if (SessionStore.getInstance().isSessionValid()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            startResetPassword(account, loginInfo.getStaffInfo().getTel());
        } else {
            enterMainAfterLogin();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger lift anywhere outside a view hides the soft keyboard of the focused field. The
        // event is consumed only when a keyboard was actually hidden; otherwise super is not
        // called.
        if (getCurrentFocus() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);

    }

    final void toggleKeyboard() {
        //切换软键盘显示状态
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard. The HIDE_NOT_ALWAYS flag lets a keyboard that was shown
        // explicitly stay up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void registerInputWatchers() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the login button enabled only while both fields pass the silent check: a
                // non-empty account and a password of at least 8 characters.
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        accountInput.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View v) {
                // Clearing the account with the clear control also clears the password.
                passwordInput.setText("");
            }

        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
                // The custom keyboard's login key follows the same check as the on-screen button.
                keyboard.getKeyboardView().setLoginButtonStatus(isInputValid(false));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindRemoteService() {
        Intent intent = new Intent();
        // Binds by explicit class name inside this app's own package. BIND_AUTO_CREATE starts the
        // service if it is not already running.
        intent.setComponent(new ComponentName(this.getPackageName(),
                "com.mivinia.shougangtong.kit.service.RemoteMainService"));
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Initialised with the instance, before onCreate runs, so bindRemoteService and onDestroy
     * always have a connection to use.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(tag, "onServiceConnected");
            // Converts the binder to the AIDL interface and asks the service to clear its web view
            // cache. A RemoteException is only printed and does not interrupt the login screen.
            remoteService = IMainAidlInterface.Stub.asInterface(service);
            if (remoteService != null) {
                try {
                    remoteService.clearWebViewCache();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(tag, "onServiceDisconnected");
            // Dropping the reference prevents later calls into a service that has gone away.
            remoteService = null;
        }
    };

    private void startLogin() {
        // Always logs in with the online status. The second argument becomes the session auth type
        // inside doLogin.
        doLogin(LoginStatus.LOGIN_STATUS.online, "3rd_auths");
    }

    private void enterMainAfterLogin() {
        // Allows the pattern lock, resets its error count to zero and sets the lock manager state
        // to 1.
        PatternLockStore.setAllowed(this, true);
        PatternLockStore.setErrorCount(this, 0);
        ScreenLockManager.getInstance().setLockState(1);
    }

    private void clearDatabases() {
        // Deletes every database the context knows about and logs each result. A failed delete
        // does not stop the loop.
        String[] dbNames = databaseList();
        if (dbNames != null) {
            for (String name : dbNames) {
                boolean result = this.deleteDatabase(name);
                LogHelper.logVerbose(tag, "deleteDatabase: " + result + ", database: " + name);
            }
        }
    }

    private void clearFiles(){
        String[] fileNames = fileList();
        if (fileNames != null) {
            File filesDir = getFilesDir();
            for (String name : fileNames) {
                // deleteFile removes plain files. A directory that still exists afterwards is
                // removed child-first by deleteRecursively.
                deleteFile(name);
                File file = new File(filesDir, name);
                if (file.exists()) {
                    deleteRecursively(file);
                }
            }
        }
    }

    /**
     * 软键盘弹起后滚动 ScrollView, 使 target 视图不被输入法遮挡
     *
     * @param activity
     */
    private void keepTargetVisible(Activity activity) {
        // Only acts when the content root is a ScrollView that contains a view with id target;
        // otherwise it returns without adding a listener.
        final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = contentView.getChildAt(0);
        if (!(root instanceof ScrollView)) return;
        final ScrollView scrollView = (ScrollView) root;
        final View target = scrollView.findViewById(R.id.target);
        if (target == null) return;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int prevHeight;
            private int lastHeight;
            private int targetBottom;

            @Override
            public void onGlobalLayout() {
                int curHeight = contentView.getHeight();
                // The first layout only records the height. A layout with the same height is
                // ignored. The first height change stores that height and the target's visible
                // bottom as the baseline. After that, any height below the baseline counts as the
                // keyboard being up.
                if (lastHeight == 0) {
                    lastHeight = curHeight;
                    return;
                }
                if (lastHeight == curHeight) return; // 高度没有发生变化, 本次布局是因为其他原因导致
                if (prevHeight == 0) { // 记录首次高度变化时的高度与位置
                    prevHeight = curHeight;
                    lastHeight = curHeight;
                    targetBottom = getVisibleBottom(target);
                    return;
                }
                if (prevHeight - curHeight > 0) { // 软键盘弹出
                    scrollIfNeeded();
                }
                lastHeight = curHeight;
            }

            private void scrollIfNeeded() {
                int newBottom = getVisibleBottom(target);
                // Scrolls by how far the target's visible bottom has moved since the baseline. For
                // example, a bottom that moves from 900 to 600 scrolls by 300. The scroll is
                // delayed 500 ms so the layout can settle first.
                final int scrollDistance = targetBottom - newBottom;
                if (scrollDistance == 0) return; // 位置没变, 就不要滚了
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollBy(0, scrollDistance);
                    }
                }, 500);
            }

            private int getVisibleBottom(View v) {
                Rect r = new Rect();
                // getLocalVisibleRect reports the visible part in the view's own coordinates, so
                // the bottom shrinks when the view is covered.
                v.getLocalVisibleRect(r);
                return r.bottom;
            }
        });
    }

    private void startResetPassword(String account, String telephone) {
        Intent resetIntent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        // The reset screen receives the otherClientLogin flag set to true, the contact number, the
        // account, the password field (not a parameter), the current loginInfo and the
        // update-dialog state. This activity stays open underneath and is marked idle again.
        resetIntent.putExtra(ExtraKeys.otherClientLogin, true);
        resetIntent.putExtra("telephone", telephone);
        resetIntent.putExtra("userAccount", account);
        resetIntent.putExtra("password", password);
        resetIntent.putExtra("loginInfo", loginInfo);
        resetIntent.putExtra("isLoginActivityShowedUpdateDialog", updateDialogShown);
        resetIntent.putExtra("appVersionInfo", appVersionInfo);

        startActivity(resetIntent);
        loginIdle = true;
    }

    private void clearLocalData() {
        //清除缓存数据
        clearFiles();
        //清除缓存数据库
        clearDatabases();
    }

    /**
     * Children are deleted before their parent, because File.delete only removes empty
     * directories. Each result is logged.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File childFile : files) {
                deleteRecursively(childFile);
            }
        }
        boolean result = file.delete();
        LogHelper.logVerbose(tag, "delete: " + result + ", file: " + file);
    }

    private void doLogin(LoginStatus.LOGIN_STATUS loginStatus, String minSdkVersion) {
        // Drops a submit while one is already in flight. The button, the custom keyboard's confirm
        // key and the IME Done action can all reach this method.
        if (!loginIdle) {
            return;
        }
        keyboard.hide();
        loginIdle = false;
        loadingDialog.show();
        // The submitted values are stored in fields because the later callbacks, the reset screen
        // and the operation-centre report read them from there.
        account = accountInput.getText();
        password = passwordInput.getText();

        AppSession.getInstance().setAuthType(minSdkVersion);
        // With a valid session, the password login runs with a callback and the device id.
        // Otherwise the call passes no callback, so this activity sees the outcome only through
        // its LoginListener methods.
        if (SessionStore.getInstance().isSessionValid()) {
            String device = DeviceUtils.getDeviceId(this);

            LoginManager.getInstance().loginWithPassword(account, password, minSdkVersion, loginStatus, device, new LoginManager.LoginCallback() {
                @Override
                public void onFirstLogin(LoginInfo loginInfo) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LoginActivity.this.loginInfo = loginInfo;
                    startResetPassword(account, loginInfo.getStaffInfo().getMobile());
                }

                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    loginIdle = true;
                    // Reports to the operation centre without a callback, closes the spinner, and
                    // opens the reset screen with the staff mobile number.
                    LoginManager.getInstance().loginOperationCenter(account, PasswordUtils.encode(password), null);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LoginActivity.this.loginInfo = loginInfo;
                    startResetPassword(account, loginInfo.getStaffInfo().getMobile());
                }

                @Override
                public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                    // Failure handling changes views and shows dialogs, so it is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoginFailure(errorCode, loginInfo);
                        }
                    });
                }
            });

        } else {
            LoginManager.getInstance().login(account, password, minSdkVersion, loginStatus, null);
        }
    }

    private boolean isInputValid(boolean showToast) {
        if (TextUtils.isEmpty(accountInput.getText())) {
            if (showToast) {
                Toast.makeText(this, R.string.rce_login_user_name_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        // A 7-character password such as "abc1234" is rejected. Toasts appear only for explicit
        // submits; the text watchers call this method silently.
        if (passwordInput.getText().length() < 8) {
            if (showToast) {
                Toast.makeText(this, R.string.rce_login_password_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void showErrorDialog(String knowString, String errorString, boolean closeDialog) {

        // Posting through the login button runs the dialog creation on the UI thread, after the
        // current work has finished.
        findViewById(R.id.loginButton).post(new Runnable() {
            @Override
            public void run() {


                final PasswordErrorDialog dialog = new PasswordErrorDialog(LoginActivity.this);
                dialog.setErrorText(errorString);
                dialog.setKnowText(knowString);
                dialog.setListener(new PasswordErrorDialog.PasswordErrorListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // Forced-close mode dismisses the dialog and clears the password. The
                        // retry mode clears the password and toggles the keyboard, but does not
                        // call dismiss itself.
                        if (closeDialog == true) {
                            //强制关闭
                            dialog.dismiss();
                            passwordInput.setText("");
                        } else {
                            //清空重新输入
                            passwordInput.setText("");
                            toggleKeyboard();
                        }
                    }
                });
                // Not cancelable, so Back and outside taps cannot close it; only its buttons can.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }


}
