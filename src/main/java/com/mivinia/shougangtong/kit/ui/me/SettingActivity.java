/*
 * Main settings screen that opens the notification, home-page and language screens, controls the
 * floating button and logs the user out. The home-page and language labels are filled once in
 * initView. After that, the home-page label is kept current by an EventBus subscription that is
 * registered in onCreate and removed in onDestroy. The floating-button switch stores its state in
 * FloatButtonPrefs and shows or dismisses the window through RceApp, detouring through the system
 * overlay-permission screen when drawing over other apps is not yet allowed. Logout clears local
 * session data, signs out through LoginManager and restarts at the login screen on a fresh task.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.utils.FloatButtonPrefs;
import com.mivinia.uniappplugin.UniappStore;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.HomePageSetInfo;
import io.rong.imkit.utilities.LangUtils;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ListItemTextView homePageItem;
    private ListItemSwitchButton floatSwitchButton;
    private TextView floatTipsView;
    private PromptDialog logoutDialog;
    private static final int HOME_PAGE_CHAT = 0;
    private static final int HOME_PAGE_CONTACTS = 1;

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        View view = controller.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton backIcon = (ImageButton) view.findViewById(R.id.imgbtn_custom_nav_back);
        backIcon.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(SettingActivity.this, R.drawable.rce_ic_nav_back));
        findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(SettingActivity.this, R.color.base_title_bg_color));//修改背景色
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = (TextView) view.findViewById(R.id.tv_custom_nav_title);
        titleTv.setText(R.string.rce_me_setting);
        titleTv.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Settings.canDrawOverlays and the overlay-permission settings action both require API 23,
     * which is the level this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_setting);
        // This registration pairs with the unregister in onDestroy and lets onEventMainThread
        // receive HomePageSetEvent.
        EventBus.getDefault().register(this);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when sending the user to the overlay-permission screen.
        // On return, the switch is set on and the window enabled, without reading resultCode.
        if (requestCode == 1) {
            floatSwitchButton.setChecked(true);
            setFloatWindowEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initView() {
        findViewById(R.id.liv_setting_notification).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);

        floatSwitchButton = findViewById(R.id.setting_float_btn);
        floatTipsView = findViewById(R.id.tv_float_btn_tips);

        ListItemTextView languageItem = (ListItemTextView) findViewById(R.id.liv_setting_language);
        languageItem.setDetail(getLanguageName());
        languageItem.setOnClickListener(this);

        homePageItem = (ListItemTextView) findViewById(R.id.liv_setting_home_page);
        // The stored tab key is turned into a label through getHomePageName.
        homePageItem.setDetail(getHomePageName(AppSession.getInstance().getHomePageTab()));
        homePageItem.setOnClickListener(this);
        // The switch and its tip are shown only when both the local flag and the server-side flag
        // allow the setting.
        if(FloatButtonPrefs.isShowFloatBtnSetting(this)&&FloatButtonPrefs.isShowFloatBtnSettingFromServer(this)){
            floatSwitchButton.setVisibility(View.VISIBLE);
            floatTipsView.setVisibility(View.VISIBLE);
        }else{
            floatSwitchButton.setVisibility(View.GONE);
            floatTipsView.setVisibility(View.GONE);
        }

        //根据设置，设置 Switch 按钮状态
        if (FloatButtonPrefs.isShowFloatBtn(this)) {
            floatSwitchButton.setChecked(true);
        } else {
            floatSwitchButton.setChecked(false);
        }

        floatSwitchButton.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning the switch on checks overlay permission first; turning it off just
                // disables the window.
                if (floatSwitchButton.isChecked()) {
                    if (Settings.canDrawOverlays(SettingActivity.this)) {
                        //直接显示悬浮窗
                        setFloatWindowEnabled(true);
                    } else {
                        //提示用户去打开悬浮窗权限
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive choice opens the system overlay-permission page
                                // with request code 1, and the negative choice still enables the
                                // window at once. The dialog is not cancelable, so one of these
                                // two buttons must be pressed.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    // The "package:" URI opens the settings page on this app's own
                                    // entry.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 1);
                                } else {
                                    setFloatWindowEnabled(true);
                                }
                            }
                        };
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        String floatWindow = getResources().getString(R.string.rce_open_float_window_permission);
                        dialog.setTitle(floatWindow)
                                .setMessage(R.string.rce_float_window_permission_content_yunwei)
                                .setPositiveButton(R.string.rce_me_setting, listener)
                                .setNegativeButton(R.string.rce_close, listener)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                } else {
                    setFloatWindowEnabled(false);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setFloatWindowEnabled(boolean enable) {
        // The preference is written first for both on and off. Enabling also resets the
        // temporary-hide flag to false before RceApp shows the window.
        FloatButtonPrefs.setShowFloatBtn(this, enable);
        if (enable) {
            FloatButtonPrefs.setTempNotShow(this, false);
            RceApp.showXToastFloatWindow(this);
        } else {
            RceApp.dismissFloatWindow();
        }
    }

    /**
     * Maps a stored tab key to a fixed display label. The keys chat, contacts, workbench, news and
     * user each have their own label, and any other key gets the same label as workbench.
     */
    private String getHomePageName(String tab) {
        String homePageName;

        switch (tab) {
            case "chat":
                homePageName = "\u804a\u5929";
                break;
            case "contacts":
                homePageName = "\u901a\u8baf\u5f55";
                break;
            case "workbench":
                homePageName = "\u5de5\u4f5c";
                break;
            case "news":
                homePageName = "\u65b0\u95fb";
                break;
            case "user":
                homePageName = "\u6211\u7684";
                break;
            default:
                homePageName = "\u5de5\u4f5c";
                break;
        }

        return homePageName;
    }

    /**
     * An explicit app locale of China or US decides the label. Otherwise the system locale's
     * language is compared with Chinese, and any other language gets the English label.
     */
    private String getLanguageName() {
        String language;
        LangUtils.RCLocale rceLocale = RongConfigurationManager.getInstance().getAppLocale(this);
        Locale locale = RongConfigurationManager.getInstance().getSystemLocale();
        if (rceLocale == LangUtils.RCLocale.LOCALE_CHINA) {
            language = getString(R.string.rce_locale_zh);
        } else if (rceLocale == LangUtils.RCLocale.LOCALE_US) {
            language = getString(R.string.rce_locale_en);
        } else {
            if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                language = getString(R.string.rce_locale_zh);
            } else {
                language = getString(R.string.rce_locale_en);
            }
        }
        return language;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liv_setting_notification) {
            Intent intent = new Intent(this, SetNotificationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_setting_home_page) {
            Intent intent = new Intent(this, SetHomePageActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_setting_language) {
            Intent intent = new Intent(this, SetLanguageActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_exit) {
            // Each click builds a new dialog and keeps it in logoutDialog so that logout can
            // dismiss it.
            logoutDialog = PromptDialog.newInstance(this, "", getString(R.string.rce_logout_prompt));
            logoutDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    logout();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            logoutDialog.show();
        }
    }

    /**
     * Local state is cleared first: web cookies, the app session and the session store. The
     * LoginManager sign-out follows with no callback, so nothing here waits on its outcome.
     */
    private void logout() {
        AppUtils.clearWebCookies(this);
        AppSession.getInstance().clearSession();
        SessionStore.getInstance().clear();

        LoginManager.getInstance().logout((BooleanCallback) null);
        UniappStore.clearStored(this);
        NotificationModule.clearCount(this.getApplicationContext());

        NotificationModule.removeCount(this.getApplicationContext());
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.cancel();
        }

        Intent intent = new Intent();
        // LoginActivity receives a logout flag set to true in its extras.
        intent.putExtra(ExtraKeys.logout, true);
        intent.setClass(this, LoginActivity.class);
        // 清除栈中所有的 activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // The screen-lock state is reset to unlocked only after the login screen has been launched
        // and this screen finished.
        ScreenLockManager.getInstance().setLockState(ScreenLockManager.STATE_UNLOCKED);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * EventBus calls this on the main thread when a HomePageSetEvent is posted. A null info leaves
     * the label unchanged.
     */
    public void onEventMainThread(Event.HomePageSetEvent event) {
        HomePageSetInfo info = event.getHomePageSetInfo();
        if (info != null) {
            homePageItem.setDetail(info.getName());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
