/*
 * Lets the user switch the app between Chinese and English. onCreate reads the current app locale,
 * checks the matching row (auto counts as Chinese) and leaves save disabled. Row taps go through
 * selectLocale, which moves the checkmark and enables save only when the choice differs from the
 * locale read at start. Saving switches the app locale, sends the matching push language to the IM
 * client and rebuilds the activity stack as MainActivity with SettingActivity on top.
 * selectedLocale and originalLocale are the state these handlers share.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.DebugLog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.RongIMClient;

import skin.support.content.res.SkinCompatResources;

/**
 * Language setting page.
 */
public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {


    private ImageView chineseCheckbox;
    private ImageView englishCheckbox;
    private TextView saveButton;
    /**
     * Stays null until selectLocale receives China or US. If it is still null at save time, no
     * locale is switched but the stack is still rebuilt.
     */
    private LangUtils.RCLocale selectedLocale;
    private LangUtils.RCLocale originalLocale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        findViewById(R.id.ll_chinese).setOnClickListener(this);
        findViewById(R.id.ll_english).setOnClickListener(this);
        chineseCheckbox = findViewById(R.id.img_chinese_checkbox);
        englishCheckbox = findViewById(R.id.img_english_checkbox);
        // The locale read here is the baseline; save stays disabled while the selection equals it.
        originalLocale = RongConfigurationManager.getInstance().getAppLocale(this);
        if (originalLocale == LangUtils.RCLocale.LOCALE_CHINA) {
            selectLocale(LangUtils.RCLocale.LOCALE_CHINA);
        } else if (originalLocale == LangUtils.RCLocale.LOCALE_US) {
            selectLocale(LangUtils.RCLocale.LOCALE_US);
        } else if (originalLocale == LangUtils.RCLocale.LOCALE_AUTO) {
            selectLocale(LangUtils.RCLocale.LOCALE_CHINA);

        }
        // Runs after the selection so that opening the screen never starts with save enabled,
        // including the auto case.
        setSaveEnabled(false);

    }

    /**
     * Same action bar setup as the home page screen: back finishes, the title is set, save is
     * routed to onClick, and skin colors are applied.
     */
    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        View actionbarView = actionBarController.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton leftBtn = actionbarView.findViewById(R.id.imgbtn_custom_nav_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLanguageActivity.this.finish();
            }
        });
        TextView titleTxt = actionbarView.findViewById(R.id.tv_custom_nav_title);
        titleTxt.setText(R.string.rce_setting_language);
        saveButton = actionbarView.findViewById(R.id.tv_custom_nav_option);
        saveButton.setText(R.string.rce_save);
        saveButton.setOnClickListener(this);

        ImageButton back = actionbarView.findViewById(R.id.imgbtn_custom_nav_back);
        actionbarView.findViewById(cn.rongcloud.contact.R.id.rl_actionbar)
                .setBackgroundColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_bg_color));
        // 第一个参数是上下文，第二个是 drawable 的资源 ID
        back.setImageDrawable(SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        titleTxt.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    /**
     * Updates both checkboxes; the push language is sent only when the choice is saved. A locale
     * other than China or US changes nothing but still reruns the save check.
     */
    private void selectLocale(LangUtils.RCLocale locale) {
        if (locale == LangUtils.RCLocale.LOCALE_CHINA) {
            englishCheckbox.setImageDrawable(null);
            chineseCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = LangUtils.RCLocale.LOCALE_CHINA;
        } else if (locale == LangUtils.RCLocale.LOCALE_US) {
            chineseCheckbox.setImageDrawable(null);
            englishCheckbox.setImageResource(R.drawable.rce_ic_checkbox_full);
            selectedLocale = LangUtils.RCLocale.LOCALE_US;
        }
        if (selectedLocale == originalLocale) {
            setSaveEnabled(false);
        } else {
            setSaveEnabled(true);
        }
    }

    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            saveButton.setClickable(true);
            saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        } else {
            saveButton.setClickable(false);
            saveButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_disable_text_color));
        }
    }

    /**
     * Builds a two-level stack so that Back from the settings page lands on MainActivity instead
     * of this screen.
     */
    private void openSettingsTab() {
        // 创建 Intent 跳转到 MainActivity
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.putExtra("initialTabIndex", 4);
        
        // 创建 Intent 跳转到 SettingActivity
        Intent settingActivityIntent = new Intent(this, SettingActivity.class);
        
        // 依次加入 MainActivity 和 SettingActivity 的 Intent
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(mainActivityIntent);
        taskStackBuilder.addNextIntent(settingActivityIntent);
        // TaskStackBuilder adds new-task and clear-task flags to the first intent, so the current
        // task, including this activity, is replaced by the two new ones.
        taskStackBuilder.startActivities();
        
        // 禁用跳转动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_chinese) {
            selectLocale(LangUtils.RCLocale.LOCALE_CHINA);
        } else if (i == R.id.ll_english) {
            selectLocale(LangUtils.RCLocale.LOCALE_US);
        } else if (i == R.id.tv_custom_nav_option) {
            // The push language is set after the app locale switch; nothing waits for its result
            // before the stack is rebuilt.
            if (LangUtils.RCLocale.LOCALE_CHINA == selectedLocale) {
                RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_CHINA, SetLanguageActivity.this);
                updatePushLanguage(true);
            } else if (LangUtils.RCLocale.LOCALE_US == selectedLocale) {
                RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_US, SetLanguageActivity.this);
                updatePushLanguage(false);
            }
            // 重建页面栈：MainActivity（tab 4）和 SettingActivity
            openSettingsTab();
        }
    }

    /**
     * Maps true to ZH_CN and false to EN_US. Both callbacks only write a verbose log, so a failed
     * update is never shown to the user.
     */
    private void updatePushLanguage(boolean isChinese) {
        if (isChinese) {
            RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.ZH_CN, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.logVerbose(SetLanguageActivity.class.getSimpleName(), "set Push language success");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    DebugLog.logVerbose(SetLanguageActivity.class.getSimpleName(), "set Push language error");
                }
            });
        } else {
            RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.EN_US, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.logVerbose(SetLanguageActivity.class.getSimpleName(), "set Push language success");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    DebugLog.logVerbose(SetLanguageActivity.class.getSimpleName(), "set Push language error");
                }
            });
        }
    }
}
