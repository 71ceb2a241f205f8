/*
 * Runs the start screens and the first screens after log-in under Robolectric's native graphics
 * and asserts what each one shows. The cases cover the splash's launcher-start warnings, the
 * protocol and guide screens, the log-in form's rule, and, against a running StandInServer, a
 * scripted chat, the main tabs and settings. Each next screen is built from the intent the
 * previous one started, and text is read by walking view trees. shot lays a decor view, plus any
 * dialog windows, out at a fixed 480×800 and writes it as a PNG. The after-log-in test depends on
 * SessionStore state, which it clears between the SMS step and the real log-in.
 */
package com.mivinia.shougangtong.kit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * The start screens as a user meets them: the launcher start stops at the genuine-copy warning
 * (the native key stand-in answers no key); behind that check the protocol, guide and login
 * screens. Each screen is saved as a PNG in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {

    /**
     * These give the fixed screenshot size in pixels. layout and shot measure every view to it, so
     * all PNGs share one size whatever the emulated display.
     */
    private static final int W = 480;
    private static final int H = 800;

    @Test
    public void launcherStartStopsAtGenuineCopyWarning() throws Exception {
        // This is the intent a home-screen launch sends; SplashRoutesTest's deep-link case uses
        // ACTION_VIEW instead.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is the warning. A null result fails here, before its texts are read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("警告"));
        assertTrue(texts.toString(), texts.contains("请从官方渠道下载正版示例应用 ！"));
        // startup stops here: no protocol screen, no server seeded, nothing else started
        assertNull(shadowOf(splash).getNextStartedActivity());
        // No server configuration has been saved, so none is stored yet.
        assertNull(ServerConfigHelper.getServerConfigs(splash));
        // Both windows are passed, so the warning is drawn dimmed over the splash.
        shot("splash", splash.getWindow().getDecorView(), dialog.getWindow().getDecorView());

        // the only button closes the app screen
        clickText(dialog.getWindow().getDecorView(), splash.getString(R.string.rce_confirm));
        // Runs what the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launcherStartIntoARunningTaskClosesAtOnce() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The activity is built but not yet created, so the shadow's task-root answer can be set
        // before onCreate runs.
        org.robolectric.android.controller.ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcher);
        // the app's task is already running: the splash is not its root
        shadowOf(controller.get()).setIsTaskRoot(false);
        // Only create is run: the splash is already finishing after onCreate, with no dialog and
        // no next screen.
        SplashActivity splash = controller.create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void rootedDeviceIsWarnedBeforeAnythingStarts() {
        // a root manager app is installed on this device
        android.content.pm.PackageInfo magisk = new android.content.pm.PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        // A bare PackageInfo with only the package name set is enough for the shadow package
        // manager to list it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(magisk);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        // The dialog text is matched as one whole string, because texts returns one entry per
        // TextView.
        assertTrue(texts.toString(), texts.contains("当前设备已ROOT或为模拟器，请确认运行环境安全后继续使用。"));
        // the start waits for the user: no protocol screen, no server seeded yet
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ServerConfigHelper.getServerConfigs(splash));
    }

    @Test
    public void protocolScreenShowsPolicyAndPermissions() throws Exception {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView policy = protocol.findViewById(R.id.tv_content_policy);
        assertTrue(policy.getText().toString().contains("《示例宝用户隐私协议》"));
        RecyclerView permissions = protocol.findViewById(R.id.rv_permission_list);
        // The permission list's adapter must hold six rows.
        assertEquals(6, permissions.getAdapter().getItemCount());
        shot("protocol", protocol.getWindow().getDecorView());

        // Agreeing is the reverse of the refusal in SplashRoutesTest: the result is RESULT_OK and
        // protocolAgreed is stored as true.
        protocol.findViewById(R.id.tv_agree_and_continue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        assertTrue(protocol.getSharedPreferences("protocol_config", 0).getBoolean("protocolAgreed", false));
    }

    @Test
    public void guideLeadsToLoginFromItsLastPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("needLogin", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The pager holds three pages, which is why the loop below clicks three times.
        assertEquals(3, pager.getAdapter().getCount());
        shot("guide", guide.getWindow().getDecorView());

        // Clicks walk pages 0, 1 and 2; the click on the last page leaves the guide.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Idling lets the previous page change settle before the current page's button is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // pageView is needed because the pager also keeps neighbouring pages as children, so a
            // child's index is not its page number.
            pageView(pager, page).findViewById(R.id.view_next).performClick();
        }
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The last page sets the guide-shown flag, the same flag SplashRoutesTest sets to skip the
        // guide.
        assertTrue(AppUtils.isGuideShowed(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginScreenShowsItsFields() throws Exception {
        // behind the splash: the server setting holds the stand-in server, its configuration is fetched
        StandInServer server = StandInSession.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = texts(login.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("我已阅读并同意《示例云用户隐私协议》"));
            // The version line is built from the same resource and the app's version name, so no
            // version is hard-coded.
            String version = login.getString(R.string.login_app_version, AppUtils.getVersionName(login));
            assertTrue(texts.toString(), texts.contains(version));
            shot("login", login.getWindow().getDecorView());
            // the password needs at least 8 characters before the login button is on
            ClearWriteEditText account = login.findViewById(R.id.loginAccount);
            ClearWriteEditText password = login.findViewById(R.id.loginPwd);
            account.setText("zhangsan");
            // Seven characters is one short of the minimum, so the button stays off.
            password.setText("1234567");
            assertFalse(login.findViewById(R.id.loginButton).isEnabled());
            password.setText("12345678");
            assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void screensAfterLogIn() throws Exception {
        // native graphics: the first NIO buffer use goes on this thread, not on an image loader's
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // The server runs through the whole test and is stopped in finally, even when an assertion
        // fails.
        StandInServer server = StandInSession.start();
        try {
            // as the splash does once the config is fetched
            com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager.getInstance().init(RuntimeEnvironment.getApplication());
            // the login screen takes 8 characters; zhangsan sets such a password, then logs in on a device another client took over
            StandInSession.asUser(server.port(), "zhangsan", "POST", "/user/change_password", "{\"old_password\":\"123456\",\"new_password\":\"zhangsan-8\"}");
            // The kicked-offline flag is set before log-in. The screen started after the click is
            // then built as ResetPasswordActivity and captured as the SMS step.
            com.mivinia.common.thread.SessionStore.getInstance().setKickedOffline(true);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
            ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText("zhangsan-8");
            login.findViewById(R.id.loginButton).performClick();
            // peek leaves the intent queued, so getNextStartedActivity on the next line still
            // returns it.
            StandInSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Activity sms = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.login.ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            shot("sms-step", sms.getWindow().getDecorView());
            // Clears the session, then a plain log-in follows, so the later screens run as
            // zhangsan with the new password.
            com.mivinia.common.thread.SessionStore.getInstance().clear();
            StandInSession.login("zhangsan", "zhangsan-8");

            // MainActivity is created before the chat. CallOpeningTest notes that the main screen
            // sets up the chat's plugins, which the plugin-board check relies on.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // a chat with Li Si, two messages typed and sent, the second a reply that quotes the first
            android.net.Uri uri = android.net.Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=u2&title=Li%20Si");
            // The chat is opened through a deep link to a private conversation with u2.
            com.mivinia.shougangtong.kit.ui.chat.ChatActivity chat = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            // The fragment in R.id.conversation gives access to the input field and the extension
            // bar.
            com.mivinia.shougangtong.kit.ui.chat.ChatFragment conversation = (com.mivinia.shougangtong.kit.ui.chat.ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
            for (String text : new String[]{"Lunch at noon?", "The usual place"}) {
                // Only the second message quotes: the first message's long-press reference action
                // fills the reply bar.
                if (text.equals("The usual place")) {
                    com.mivinia.shougangtong.kit.ui.forward.ChatForwardTest.longPress(chat, "Lunch at noon?", chat.getString(R.string.rce_reference));
                    // the reply bar takes the quote a moment after the action (ChatFragment posts it)
                    shadowOf(Looper.getMainLooper()).idleFor(300, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                conversation.getInputEditText().setText(text);
                // The send button is found by its label in the chat window, not by id.
                com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText(chat.getWindow().getDecorView(), chat.getString(R.string.rce_send)).performClick();
                StandInSession.settle();
            }
            // The shot waits until the reply text appears in the chat view.
            StandInSession.waitFor(() -> com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText(chat.getWindow().getDecorView(), "The usual place") != null);
            shot("chat", chat.getWindow().getDecorView());
            // The plugin board and multi-select are captured on the same chat, after it holds both
            // messages.
            chatPluginsAndMultiSelect(chat, conversation);

            // the main screen on each tab; settings from the "me" tab
            int[] tabs = {R.id.tiiv_chat, R.id.tiiv_contact, R.id.tiiv_oa, R.id.tiiv_news, R.id.tiiv_me};
            // names runs parallel to tabs: entry i is the PNG name for tab i.
            String[] names = {"main-chats", "main-contacts", "main-workbench", "main-news", "main-me"};
            for (int i = 0; i < tabs.length; i++) {
                // Each tab is clicked and then settled, so its content is in place before the
                // shot.
                main.findViewById(tabs[i]).performClick();
                StandInSession.settle();
                shot(names[i], main.getWindow().getDecorView());
            }
            // The settings entry is on the "me" tab, which the loop left selected.
            main.findViewById(R.id.liv_me_setting).performClick();
            // SettingActivity is built from the intent the main screen started, the same way the
            // other screens are reached.
            Activity settings = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.me.SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            shot("settings", settings.getWindow().getDecorView());
            StandInSession.settle();
        } finally {
            server.stop();
        }
    }

    /** The chat's plugin board ("+", the input bar's last icon) in the kit's words, and its multi-select bar (a long press, "更多"). */
    private static void chatPluginsAndMultiSelect(com.mivinia.shougangtong.kit.ui.chat.ChatActivity chat, io.rong.imkit.fragment.ConversationFragment conversation) throws Exception {
        // The extension's first child is the input bar.
        ViewGroup inputBar = (ViewGroup) conversation.extension.getChildAt(0);
        View plus = null;
        // The loop overwrites plus on each match, so it ends holding the bar's last ImageView.
        for (int i = 0; i < inputBar.getChildCount(); i++) if (inputBar.getChildAt(i) instanceof android.widget.ImageView) plus = inputBar.getChildAt(i);
        plus.performClick();
        List<String> titles = texts(conversation.extension);
        // containsAll lets the board hold more entries than these six.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("图片", "小视频", "位置", "文件", "阅后即焚", "名片")));
        shot("chat-plugins", chat.getWindow().getDecorView());
        // The long-press menu's 更多 action puts the chat into multi-select.
        com.mivinia.shougangtong.kit.ui.forward.ChatForwardTest.longPress(chat, "Lunch at noon?", "更多");
        shot("chat-multiselect", chat.getWindow().getDecorView());
    }

    /** The pager's child that shows the given page. */
    private static View pageView(ViewPager pager, int page) throws Exception {
        // ViewPager keeps each page's index in a non-public LayoutParams field, so it is read
        // through reflection with access turned on.
        java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        // Children are kept in attach order, not page order, so each child's recorded position is
        // compared with the wanted page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (position.getInt(child.getLayoutParams()) == page) return child;
        }
        // Reached when no attached child holds that page.
        throw new AssertionError("page " + page + " not shown");
    }

    private static void layout(View root) {
        // EXACTLY forces the root to W×H whatever it asks for, and layout then places it at the
        // origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
    }

    /** Draws the screen, then each further window (a dialog) centred over it, into target/screens/NAME.png. */
    public static void shot(String name, View screen, View... windows) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows behind any transparent parts of the screen.
        canvas.drawColor(Color.WHITE);
        layout(screen);
        screen.draw(canvas);
        for (View window : windows) {
            // Each extra window first dims everything drawn so far with black at alpha 0x99, about
            // 60%.
            canvas.drawColor(0x99000000);
            // Width is fixed at W-80 = 400 and height at most H = 800; the window picks its own
            // height within that limit.
            window.measure(View.MeasureSpec.makeMeasureSpec(W - 80, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.save();
            // A 40 px shift centres the 400-wide window in 480. Vertically, a 300-tall window
            // lands at (800-300)/2 = 250.
            canvas.translate(40, (H - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the tests' working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Unlike SplashRoutesTest's texts, this returns one entry per TextView, so contains() is an
     * exact match on a whole text.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only the TextView's own visibility is checked; children of a hidden group are still
        // visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Clicks every TextView whose text equals the target exactly. A match returns only from its
     * own call, so siblings are still searched.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
