/*
 * Opens the login screen against the server that StandInSession starts, taps the password field so
 * the in-app keyboard appears in a popup, then presses keys on that keyboard with synthetic
 * touches at each key's centre and checks the field's text, including one delete. The server is
 * started before the test and stopped only after the screen has been paused, stopped and
 * destroyed, in that order.
 */
package com.mivinia.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** The login screen's in-app keyboard writes the tapped keys into the password field. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {
    private StandInServer server;
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Started before each test; tearDown stops it only after the login screen is destroyed.
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        // The login screen leaves the app's login listeners when it closes.
        screen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Sends one touch event whose down time and event time are equal. The event is recycled after
     * dispatch because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void keysTappedOnTheAppKeyboardGoIntoThePasswordField() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        EditText pwd = login.findViewById(com.mivinia.shougangtong.kit.R.id.loginPwd).findViewById(com.mivinia.shougangtong.kit.R.id.cwt_content);
        // A down followed by an up at the same point is a full tap. Idling the main looper then
        // runs the posted work that shows the keyboard popup, which must happen before the popup
        // is looked up.
        touch(pwd, MotionEvent.ACTION_DOWN, 5, 5);
        touch(pwd, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MyKeyboardView keys = popup.getContentView().findViewById(R.id.keyboard_view);
        // Letters are pressed on the starting layout. Before '1', the switch key is pressed first,
        // because tap only finds keys on the keyboard currently shown.
        for (char c : "ab1".toCharArray()) {
            if (c == '1') {
                tap(keys, 123123); // to the digits
            }
            tap(keys, c);
        }
        assertEquals("ab1", pwd.getText().toString());
        // Delete removes only the last character, so "ab1" becomes "ab".
        tap(keys, Keyboard.KEYCODE_DELETE);
        assertEquals("ab", pwd.getText().toString());
    }

    /**
     * Presses the first key whose primary code equals code. It fails with an AssertionError when
     * the keyboard now shown has no such key.
     */
    private static void tap(MyKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key positions are relative to the content area, so padding is added. For
                // example, a key at x 0 with width 100 and left padding 10 is pressed at x 60.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                touch(view, MotionEvent.ACTION_DOWN, x, y);
                touch(view, MotionEvent.ACTION_UP, x, y);
                // Lets the keyboard's listener handle the press before the next key or assertion
                // runs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }
}
