/*
 * Exercises the screen lock after a real log-in against the server that StandInSession starts
 * before each test. It covers the pattern switch on the security screen, the server check of the
 * account password, pattern and password unlocking, fingerprint unlocking through Robolectric's
 * fingerprint shadow, and the lock that falls after time in the background. Pattern state is
 * written straight through PatternLockStore where the drawing screens would store it. Started
 * screens are read from the activity shadows and fed to new activity controllers, and results are
 * handed back with receiveResult. SoftKeyStore registers an in-memory AES key store under the
 * Android key store name, because the fingerprint path needs one.
 */
package com.mivinia.shougangtong.kit.lock;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.fingerprint.FingerPrintAuthenticationActivity;
import com.mivinia.shougangtong.kit.lock.activity.PasswordVerifyActivity;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockLoginActivity;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockManageActivity;
import com.mivinia.shougangtong.kit.lock.activity.CreatePatternLockActivity;
import com.mivinia.shougangtong.kit.lock.activity.PwdLockLoginActivity;
import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.setting.SecuritySettingActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import android.security.keystore.KeyGenParameterSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The screen lock (U2-U8) after a log-in against the stand-in server: the pattern lock switch,
 * the password check before it, the lock screens (pattern, password, fingerprint) and the lock
 * that falls when the app comes back after more than five minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /** An L: down the left column, then along the bottom row. */
    private static final int[][] PATTERN = PatternLockTest.PATTERN;
    /**
     * A different drawing from PatternLockTest, used wherever a wrong pattern is needed.
     */
    private static final int[][] OTHER = PatternLockTest.OTHER;

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test starts its own server and logs in, so the lock screens can check the password
        // against it.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
        // Set up at start by the splash screen.
        ScreenLockManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work finish before the server it may still call is stopped.
        StandInSession.settle();
        server.stop();
    }

    /** The pattern as the create screen stores it after it was drawn twice. */
    private void patternSet() {
        // Saves the pattern, enables it in the store and turns on the manager's lock, so that
        // showLockScreen opens the pattern screen.
        PatternLockStore.savePattern(app, cells(PATTERN));
        PatternLockStore.setEnabled(app, true);
        ScreenLockManager.getInstance().setScreenLockEnabled(true);
    }

    /** U2: Me -> security -> pattern row; the switch asks for the password to turn the lock on, and turns it off after a confirmed check. */
    @Test
    public void manageScreenTurnsPatternLockOnAndOff() {
        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        security.findViewById(R.id.liv_pattern_lock).performClick();
        // The security screen opens the manage screen for a result; its intent is reused to build
        // that screen.
        Intent open = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(PatternLockManageActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PatternLockManageActivity> controller = Robolectric.buildActivity(PatternLockManageActivity.class, open).setup();
        PatternLockManageActivity manage = controller.get();
        // Turning the lock on first asks for the password. The verify screen is started with
        // INTENT_ENABLE and not for a result.
        switchOf(manage).performClick();
        Intent verify = shadowOf(manage).getNextStartedActivity();
        assertEquals(PasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(PasswordVerifyActivity.INTENT_ENABLE, verify.getStringExtra(PasswordVerifyActivity.INTENT_WHAT));

        // The pattern was verified and drawn; back on the manage screen the lock is on.
        PatternLockStore.savePattern(app, cells(PATTERN));
        PatternLockStore.setEnabled(app, true);
        controller.pause().resume();
        assertTrue(ScreenLockManager.getInstance().isScreenLockEnabled());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.change_pattern).getVisibility());

        // Off: confirm, verify the password, and the pattern is gone.
        switchOf(manage).performClick();
        // Turning the lock off first asks for confirmation in a dialog, found by the text of its
        // confirm button.
        View confirm = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), manage.getString(R.string.rce_confirm));
        confirm.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult off = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(PasswordVerifyActivity.INTENT_DISABLE, off.intent.getStringExtra(PasswordVerifyActivity.INTENT_WHAT));
        // Hands RESULT_OK back as if the password check passed. After the resume, the store is off
        // and the old pattern no longer matches.
        shadowOf(manage).receiveResult(off.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertFalse(PatternLockStore.isEnabled(app));
        assertFalse(PatternLockStore.checkPattern(app, cells(PATTERN)));
        assertEquals(View.GONE, manage.findViewById(R.id.change_pattern).getVisibility());
    }

    /** U3: the account password is checked by the server; a wrong one is refused, the right one opens the pattern drawing. */
    @Test
    public void passwordIsCheckedBeforeDrawing() {
        Intent intent = new Intent(app, PasswordVerifyActivity.class)
                .putExtra(PasswordVerifyActivity.INTENT_WHAT, PasswordVerifyActivity.INTENT_ENABLE);
        PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class, intent).setup().get();
        EditText password = verify.findViewById(R.id.verifyPwd);
        // A password different from the account's one, so the server refuses it.
        password.setText("654321");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button ignores taps in its first half second
        verify.findViewById(R.id.verifyButton).performClick();
        String refused = verify.getString(R.string.incorrect_password);
        // The server answers asynchronously, so the test waits for the refusal toast. The screen
        // must stay open after it.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        password.setText("123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the button's debounce
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor(verify::isFinishing);
        Intent create = shadowOf(verify).getNextStartedActivity();
        assertEquals(CreatePatternLockActivity.class.getName(), create.getComponent().getClassName());
        // The pattern screen is told that the password has been verified through a boolean extra
        // whose key is a string resource.
        assertTrue(create.getBooleanExtra(verify.getString(R.string.password_verify), false));
    }

    /** U5: five wrong patterns lock the pattern out and log out to the login screen. */
    @Test
    public void fiveWrongPatternsLogOut() {
        patternSet();
        ScreenLockManager.getInstance().showLockScreen(true);
        Intent lock = shadowOf(app).getNextStartedActivity();
        // showLockScreen starts the pattern screen from the application, so that intent is taken
        // and built.
        PatternLockLoginActivity unlocking = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        LockPatternView board = unlocking.findViewById(R.id.lockPatternView);
        TextView message = unlocking.findViewById(R.id.messageTv);
        for (int i = 1; i <= 4; i++) {
            PatternLockTest.draw(board, OTHER);
        }
        // After four misses, the message is formatted with 1. The fifth miss shows the many-errors
        // toast and marks the pattern as no longer allowed.
        assertEquals(unlocking.getString(R.string.pattern_error_many_times, 1), message.getText().toString());
        assertEquals(4, PatternLockStore.getErrorCount(app));
        PatternLockTest.draw(board, OTHER);
        assertEquals(unlocking.getString(R.string.pattern_password_multiple_errors), ShadowToast.getTextOfLatestToast());
        assertFalse(PatternLockStore.isAllowed(app));

        // The jump to the login screen comes after a delay, so the looper is advanced three
        // seconds before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent login = shadowOf(unlocking).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen clears the task, so no locked screen stays behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(unlocking.isFinishing());
    }

    /** U6: from the pattern screen to the password; a wrong one is counted, the right one unlocks and closes both screens. */
    @Test
    public void passwordUnlocksInsteadOfPattern() {
        patternSet();
        ScreenLockManager.getInstance().showLockScreen(true);
        Intent lock = shadowOf(app).getNextStartedActivity();
        PatternLockLoginActivity pattern = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        pattern.findViewById(R.id.changeLoginMode).performClick();
        // The password screen is opened for a result, so its outcome can close the pattern screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult forPassword = shadowOf(pattern).getNextStartedActivityForResult();
        assertEquals(PwdLockLoginActivity.class.getName(), forPassword.intent.getComponent().getClassName());

        PwdLockLoginActivity pwd = Robolectric.buildActivity(PwdLockLoginActivity.class, forPassword.intent).setup().get();
        ClearWriteEditText password = pwd.findViewById(R.id.loginPwd);
        TextView message = pwd.findViewById(R.id.messageTv);
        password.setText("654321");
        pwd.findViewById(R.id.btn_unlock).performClick();
        String wrong = pwd.getString(R.string.password_incorrect);
        waitFor(() -> wrong.equals(message.getText().toString()));
        // A wrong password counts one error in the same counter the pattern uses, and the app
        // stays locked.
        assertEquals(1, PatternLockStore.getErrorCount(app));
        assertEquals(ScreenLockManager.STATE_LOCKED, ScreenLockManager.getInstance().getLockState());

        password.setText("123456");
        pwd.findViewById(R.id.btn_unlock).performClick();
        waitFor(pwd::isFinishing);
        // The right password unlocks, resets the error count to 0 and sets RESULT_OK.
        assertEquals(ScreenLockManager.STATE_UNLOCKED, ScreenLockManager.getInstance().getLockState());
        assertEquals(0, PatternLockStore.getErrorCount(app));
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // Passing that result to the pattern screen must make it finish as well.
        shadowOf(pattern).receiveResult(forPassword.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        assertTrue(pattern.isFinishing());
    }

    /** U7: fingerprint switched on in the security settings; the lock screen is then the fingerprint prompt, and a recognised finger unlocks. */
    @Test
    public void fingerprintUnlocks() {
        // Fingerprint unlocking needs the system feature, detected hardware and at least one
        // enrolled finger; here there is one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Robolectric has no Android key store: a software one stands in under its name.
        if (Security.getProvider(SoftKeyStore.NAME) == null) Security.addProvider(new SoftKeyStore());

        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // The switch is the second child of the row. Turning it on must show the enabled toast and
        // turn the screen lock on.
        View touchSwitch = ((ViewGroup) security.findViewById(R.id.lisb_touch)).getChildAt(1);
        touchSwitch.performClick();
        assertEquals(security.getString(R.string.rce_fingerprint_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(ScreenLockManager.getInstance().isScreenLockEnabled());

        ScreenLockManager.getInstance().showLockScreen(true);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerPrintAuthenticationActivity.class.getName(), lock.getComponent().getClassName());
        FingerPrintAuthenticationActivity prompt = Robolectric.buildActivity(FingerPrintAuthenticationActivity.class, lock).setup().get();
        assertFalse(prompt.isFinishing());
        // The shadow reports a recognised finger. Idling then delivers the callback, which unlocks
        // and closes the prompt.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenLockManager.STATE_UNLOCKED, ScreenLockManager.getInstance().getLockState());
        assertTrue(prompt.isFinishing());
    }

    /** U8: a short stay in the background leaves the app open; more than five minutes locks it on return. */
    @Test
    public void returnAfterFiveMinutesInBackgroundLocks() {
        patternSet();
        // Opening the screen may start other screens; drainStarted drops them, so that only a lock
        // screen can be found later.
        ActivityController<SecuritySettingActivity> page = Robolectric.buildActivity(SecuritySettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted();

        // One minute in the background is under the limit, so on return nothing is started and the
        // app stays unlocked.
        toBackground(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        toForeground(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ScreenLockManager.STATE_UNLOCKED, ScreenLockManager.getInstance().getLockState());

        toBackground(page);
        // Five minutes and one second is past the limit, so the return starts the pattern screen
        // and the app is locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        toForeground(page);
        Intent[] lock = new Intent[1];
        // The lock screen may be started after asynchronous work, so started intents are polled
        // until one arrives.
        waitFor(() -> (lock[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PatternLockLoginActivity.class.getName(), lock[0].getComponent().getClassName());
        assertEquals(ScreenLockManager.STATE_LOCKED, ScreenLockManager.getInstance().getLockState());
    }

    private void drainStarted() {
        // Each call takes one intent off the queue; the loop ends when the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
    }

    private void toBackground(ActivityController<?> page) {
        // The app's foreground state is read from the running processes, so the importance is set
        // before the lifecycle calls that leave the screen.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        page.pause().stop();
    }

    private void toForeground(ActivityController<?> page) {
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Set to foreground first, so the screen's restart and resume see the app as back.
        page.restart().resume();
    }

    private void importance(int importance) {
        // A single process entry named after the package, which replaces any list the shadow held
        // before.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static View switchOf(Activity manage) {
        // The switch is the second child of the pattern lock row.
        return ((ViewGroup) manage.findViewById(R.id.lisBtn_patternLock)).getChildAt(1);
    }

    /**
     * Turns each pair into a cell by passing its two numbers, in order, to Cell.of, keeping the
     * order in which they are drawn.
     */
    private static List<LockPatternView.Cell> cells(int[][] points) {
        LockPatternView.Cell[] cells = new LockPatternView.Cell[points.length];
        for (int i = 0; i < points.length; i++) {
            cells[i] = LockPatternView.Cell.of(points[i][0], points[i][1]);
        }
        return Arrays.asList(cells);
    }

    /**
     * Stands in for the device's key store, which Robolectric lacks: AES keys made for a
     * KeyGenParameterSpec alias are kept in memory and handed back by alias.
     */
    public static final class SoftKeyStore extends Provider {
        /**
         * Registered under the Android key store's name, so code asking for that key store by name
         * finds this provider.
         */
        static final String NAME = "AndroidKeyStore";
        /**
         * Keys by alias, in one static map that the generator and the store share.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public SoftKeyStore() {
            super(NAME, "1.0", "in-memory key store for tests");
            // Maps the key store type and the AES key generator to the nested classes below.
            put("KeyStore." + NAME, Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }

        public static final class AesGenerator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Keeps only the alias from the spec, which must be a KeyGenParameterSpec or the
                // cast throws.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                try {
                    // Names SunJCE, so the key comes from the JDK's AES generator and not from
                    // this provider's own generator. The key is stored under the alias set in
                    // engineInit.
                    SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                    KEYS.put(alias, key);
                    return key;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public static final class Store extends KeyStoreSpi {
            /**
             * Keys are looked up by alias alone; the password is not used, and no certificates are
             * held.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * Storing and loading do nothing, because all state lives in the static map.
             */
            @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
            @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
        }
    }
}
