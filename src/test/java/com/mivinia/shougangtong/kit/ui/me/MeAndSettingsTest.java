/*
 * Tests the Me tab, profile, settings, notification, language, home-page, version and debug
 * screens, logged in as zhangsan against a local server. setUp starts the server, logs in and sets
 * up ScreenLockManager; tearDown settles the session and then stops the server. Each test drives a
 * screen and checks one effect. Effects are read on the server through staffOnServer, in local
 * stores such as NotificationSettingTask, AppSession and SessionStore, or in the IM client's
 * locale and push language. Others show up as started intents, dialogs or toasts. Asynchronous
 * results are awaited with StandInSession.waitFor.
 */
package com.mivinia.shougangtong.kit.ui.me;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.widget.ListItemSwitchButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.kit.update.AppUpdateManager;
import com.mivinia.shougangtong.lib.NotificationSettingTask;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.SettingModel;

import java.io.File;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The "me" part (T1-T12): Me tab, profile, settings, about, version check and history, debug; against the stand-in server after a log-in. */
@RunWith(RobolectricTestRunner.class)
public class MeAndSettingsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // Set up at start by the splash screen.
        ScreenLockManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        StandInSession.settle();
        server.stop();
    }

    /** What the server now holds for a staff member, read with another user's session. */
    JsonObject staffOnServer(String id) throws Exception {
        // Reads /staffs/{id} with lisi's session and returns the "result" object of the answer.
        return JsonParser.parseString(StandInSession.asUser(server.port(), "lisi", "GET", "/staffs/" + id, null)).getAsJsonObject().getAsJsonObject("result");
    }

    @Test
    public void newNameIsSavedOnTheServer() throws Exception {
        VisitorModifyNameActivity activity = Robolectric.buildActivity(VisitorModifyNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_content)).setText("Zhangsan2");
        activity.findViewById(R.id.tv_custom_nav_option).performClick();
        // The screen finishes only after saving, so once it finishes the server is asked for the
        // stored name.
        waitFor(activity::isFinishing);
        // "u1" is the record read back, and its name must now be the new one.
        assertEquals("Zhangsan2", staffOnServer("u1").get("name").getAsString());
    }

    @Test
    public void versionCheckOffersTheNewerRelease() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int and the long version code are lowered to 400, so whichever one the update
        // check reads makes the server's release newer.
        installed.versionCode = 400;
        installed.setLongVersionCode(400);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager.checkAppVersion(host, true, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.getWindow().findViewById(R.id.tv_new_version_name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("4.1.3"));
        // The release note is shown with a trailing newline.
        assertEquals("Current release\n", ((TextView) dialog.getWindow().findViewById(R.id.dialog_release_note)).getText().toString());
    }

    @Test
    public void newReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 400;
        installed.setLongVersionCode(400);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager.checkAppVersion(host, true, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The update button starts a service. Robolectric does not run started services, so the
        // test builds UpdateService from that intent and calls startCommand itself.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_update).performClick();
        Intent download = shadowOf(host).getNextStartedService();
        Robolectric.buildService(com.mivinia.shougangtong.kit.update.UpdateService.class, download).create().startCommand(0, 1);
        // An AtomicReference holds the found intent, because the lambda cannot assign a local
        // variable.
        java.util.concurrent.atomic.AtomicReference<Intent> installer = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            // Started activities are drained from the application queue until one carries
            // ACTION_VIEW.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) installer.set(next);
            return installer.get() != null;
        });
        assertEquals("application/vnd.android.package-archive", installer.get().getType());
    }

    @Test
    public void versionHistoryListsTheServersVersions() {
        HistoryVersionInfoActivity activity = Robolectric.buildActivity(HistoryVersionInfoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rce_version_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The server lists exactly one version.
        assertEquals(1, list.getAdapter().getCount());
        // A tap on the version opens its release notes.
        list.performItemClick(null, 0, 0);
        Intent notes = shadowOf(activity).getNextStartedActivity();
        ReleaseNoteActivity note = Robolectric.buildActivity(ReleaseNoteActivity.class, notes).setup().get();
        assertEquals("Current release", ((TextView) note.findViewById(R.id.introduction_release_note)).getText().toString());
    }

    @Test
    public void turningReceivingOffSetsAllDayQuietHours() {
        SetNotificationActivity activity = Robolectric.buildActivity(SetNotificationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListItemSwitchButton receive = activity.findViewById(R.id.lisBtn_notification_receive);
        // The switch shows checked only once the stored setting has loaded, so the click comes
        // after that.
        waitFor(receive::isChecked);
        ((ViewGroup) receive).getChildAt(1).performClick();
        waitFor(() -> {
            SettingModel saved = NotificationSettingTask.getInstance().loadSetting(NotificationSettingTask.NOTIFICATION_TYPE);
            // The stored setting's extra must read "1439", and its value must be the default time
            // text.
            return saved != null && "1439".equals(saved.getExtra());
        });
        assertEquals(activity.getString(R.string.rce_notification_default_time),
                NotificationSettingTask.getInstance().loadSetting(NotificationSettingTask.NOTIFICATION_TYPE).getValue());
    }

    @Test
    public void quietHoursFromTheChosenStartAreKept() {
        SetNotificationQuiteHoursActivity activity = Robolectric.buildActivity(SetNotificationQuiteHoursActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.lisBtn_notification_quite_hours)).getChildAt(1).performClick();
        activity.findViewById(R.id.liv_notification_quite_hours_start).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A start of 22:30 is stored with seconds, as "22:30:00".
        waitFor(() -> "22:30:00".equals(NotificationSettingTask.getInstance().getQuietHoursStartTime()));
    }

    @Test
    public void aboutSaysTheInstalledVersionIsTheLatest() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.rl_rce_version).performClick();
        // The toast text matches the Chinese string because the device runs in Chinese.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void threeQuickTapsOnTheVersionOpenTheDebugEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tiiv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rce_about_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!AboutActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // Three taps in a row raise a dialog, and accepting it makes the debug entry visible.
        for (int i = 0; i < 3; i++) about.findViewById(R.id.tv_version_name).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        withText(prompt.getWindow().getDecorView(), about.getString(android.R.string.ok)).performClick();
        View debugEntry = about.findViewById(R.id.ltv_debug_info);
        assertEquals(View.VISIBLE, debugEntry.getVisibility());
        debugEntry.performClick();
        assertEquals(DebugActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenHomePageIsSavedAndKept() {
        server.tls(443);
        // The home page chosen before: chat.
        AppSession.getInstance().setHomePageId("chat");
        SetHomePageActivity activity = Robolectric.buildActivity(SetHomePageActivity.class).setup().get();
        RecyclerView pages = activity.findViewById(R.id.rv_set_home_page);
        // Exact width and bounded height, followed by layout, create the row holders. Without them
        // findViewHolderForAdapterPosition returns null.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        pages.layout(0, 0, 1080, pages.getMeasuredHeight());
        // Rows: chat, contacts, workbench, news, user.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.tv_custom_nav_option).performClick();
        waitFor(activity::isFinishing);
        assertEquals("contacts", AppSession.getInstance().getHomePageId());
    }

    @Test
    public void homePageChosenFromSettingsIsShownThere() {
        server.tls(443);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.liv_setting_home_page).performClick();
        // The settings screen stays open while the home-page screen is built from the intent it
        // started.
        SetHomePageActivity activity = Robolectric.buildActivity(SetHomePageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView pages = activity.findViewById(R.id.rv_set_home_page);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        pages.layout(0, 0, 1080, pages.getMeasuredHeight());
        // Rows: chat, contacts, workbench, news, user.
        pages.findViewHolderForAdapterPosition(3).itemView.performClick();
        activity.findViewById(R.id.tv_custom_nav_option).performClick();
        waitFor(activity::isFinishing);
        // Position 3 is news, and the still-open settings screen must show that choice in its row.
        assertTrue(withText(settings.findViewById(R.id.liv_setting_home_page), "新闻") != null);
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        // The start page the main screen got from the portal.
        AppSession.getInstance().setStartPage("chat");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_exit).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Accepting the dialog ends the session. LoginActivity is started with "logout" set to
        // true, and the stored user id becomes empty.
        withText(prompt.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        assertTrue(activity.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(SessionStore.getInstance().getUserId()));
    }

    @Test
    public void englishIsKeptAndMainReopensOnMe() {
        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        activity.findViewById(R.id.ll_english).performClick();
        activity.findViewById(R.id.tv_custom_nav_option).performClick();
        // Saving English sets both the app locale and the IM push language.
        assertEquals(LangUtils.RCLocale.LOCALE_US, RongConfigurationManager.getInstance().getAppLocale(activity));
        assertEquals(RongIMClient.PushLanguage.EN_US, pushLanguage());
        // The task is rebuilt as the main screen with the settings screen on top.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // -1 is only the default for a missing extra; the main screen must be asked to open tab
        // index 4.
        assertEquals(4, main.getIntExtra("initialTabIndex", -1));
    }

    @Test
    public void languageLeftUnsavedKeepsThePushLanguage() {
        // The push language is set to Chinese first, so leaving without saving can be seen to
        // change nothing.
        RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.ZH_CN, null);
        // Opened on the automatic locale, English tapped, then left with back.
        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        activity.findViewById(R.id.ll_english).performClick();
        activity.findViewById(R.id.imgbtn_custom_nav_back).performClick();
        assertEquals(LangUtils.RCLocale.LOCALE_AUTO, RongConfigurationManager.getInstance().getAppLocale(activity));
        assertEquals(RongIMClient.PushLanguage.ZH_CN, pushLanguage());
    }

    /** The push language the IM client holds. */
    static RongIMClient.PushLanguage pushLanguage() {
        // The callback writes into a one-element array, because an anonymous class cannot assign a
        // local variable. onError leaves it null, and only onSuccess ends the wait.
        RongIMClient.PushLanguage[] held = new RongIMClient.PushLanguage[1];
        RongIMClient.getInstance().getPushLanguage(new RongIMClient.ResultCallback<RongIMClient.PushLanguage>() {
            @Override
            public void onSuccess(RongIMClient.PushLanguage language) {
                held[0] = language;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        waitFor(() -> held[0] != null);
        return held[0];
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "en-rUS")
    public void screensOpenInTheChosenLanguage() {
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        // The device is in English; the user chooses Chinese.
        language.findViewById(R.id.ll_chinese).performClick();
        language.findViewById(R.id.tv_custom_nav_option).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The device starts in English through the en-US qualifiers. A screen opened after saving
        // Chinese must use the language "zh".
        assertEquals("zh", about.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void meTabShowsMyNameAndCompany() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        // commitNow attaches the fragment at once, so getView() is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        TextView name = me.getView().findViewById(R.id.tv_user_name);
        TextView company = me.getView().findViewById(R.id.tv_user_company);
        // The company text arrives from the server; the name is checked only once it has.
        waitFor(() -> "Example Company Ltd.".contentEquals(company.getText()));
        assertEquals("Zhang San", name.getText().toString());
    }

    @Test
    public void staffProfileShowsOnePagePerCompany() {
        SetMyStaffProfileActivity activity = Robolectric.buildActivity(SetMyStaffProfileActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.multipleDetailInfo);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        // zhangsan belongs to one company, so the pager has one page.
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void debugInfoIsPackedIntoAZip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the zip is written.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.list);
        // An UNSPECIFIED height lets every menu row be laid out, so position 2 has a holder.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        // Rows: logcat, databases, send files, ...
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        File zip = new File(io.rong.common.FileUtils.getCachePath(app, "debugZipFile"), "RongDebugInfo.zip");
        // The zip appears asynchronously in the "debugZipFile" cache folder, and it must hold at
        // least one entry.
        waitFor(zip::isFile);
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            assertTrue(entries.size() > 0);
        }
    }
}
