/*
 * Walks from the main screen's Me tab to settings, then the language screen. There English is
 * chosen and saved, and the reopened settings screen is checked for English labels. Each next
 * screen is built from the intent the previous one started, as returned by started from
 * ChatsTabTest. setUp starts the server, logs in and sets up ScreenLockManager; tearDown settles
 * the session before stopping the server.
 */
package com.mivinia.shougangtong.kit.ui.me;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.StartScreensTest;
import com.mivinia.shougangtong.lib.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/** The language setting's English, chosen on a device in Chinese (robolectric.properties): the screens then read in English. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnglishSettingsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test here runs logged in as zhangsan.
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

    @Test
    public void settingsReadInEnglishAfterChoosingEnglish() throws Exception {
        // setup() takes the main screen through create, start, resume and visible before the Me
        // tab is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tiiv_me).performClick();
        // Idling lets the Me tab's content attach before liv_me_setting is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.liv_me_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
        // Before the change the settings screen shows its Chinese label.
        assertNotNull(withText(settings.getWindow().getDecorView(), "多语言"));
        settings.findViewById(R.id.liv_setting_language).performClick();
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class, started(settings, SetLanguageActivity.class)).setup().get();
        language.findViewById(R.id.ll_english).performClick();
        // The nav option saves the choice; picking English alone does not leave the screen.
        language.findViewById(R.id.tv_custom_nav_option).performClick();
        // Saving opens the settings screen again, over the main screen.
        SettingActivity english = Robolectric.buildActivity(SettingActivity.class, started(language, SettingActivity.class)).setup().get();
        View screen = english.getWindow().getDecorView();
        // The English screen's decor view goes to StartScreensTest.shot under "settings-en" before
        // the labels are checked.
        StartScreensTest.shot("settings-en", screen);
        assertNotNull(withText(screen, "Settings"));
        assertNotNull(withText(screen, "Language"));
        assertNotNull(withText(screen, "New message notifications"));
        assertNotNull(withText(screen, "Log out"));
    }
}
