/*
 * Drives the pattern-lock flow end to end under Robolectric. The create screen, opened with the
 * password-verified extra, takes the same pattern twice; after that PatternLockStore reports the
 * lock as enabled and the screen finishes. ScreenLockManager then starts the lock screen, which
 * rejects a different pattern and accepts the stored one. The draw helper forces a layout so the
 * board has a size, sends a synthetic one-finger gesture through the cell centres, and drains the
 * main looper so the view's results land before the test asserts. The manager singleton must be
 * initialised before any screen uses it.
 */
package com.mivinia.shougangtong.kit.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.lock.activity.CreatePatternLockActivity;
import com.mivinia.shougangtong.kit.lock.activity.PatternLockLoginActivity;
import com.mivinia.shougangtong.kit.lock.widget.LockPatternView;
import com.mivinia.shougangtong.kit.screenlock.analytics.PatternLockStore;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pattern lock: a pattern drawn twice on the create screen is stored and switched on; the
 * lock screen the lock manager then opens refuses another pattern and unlocks with this one.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /** An L: down the left column, then along the bottom row. */
    static final int[][] PATTERN = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}};
    /**
     * Shares only its first cell with PATTERN and then runs along the top row, so it differs from
     * the second cell on; it has four cells against five.
     */
    static final int[][] OTHER = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};

    /**
     * One test covers creation and unlocking because the lock screen only exists once the pattern
     * is stored and enabled.
     */
    @Test
    public void patternSetThenUnlocks() {
        // The singleton needs the application before showLockScreen and getLockState are used
        // further down.
        ScreenLockManager.getInstance().init(RuntimeEnvironment.getApplication());

        // password verified before: the create screen opens
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreatePatternLockActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.password_verify), true);
        CreatePatternLockActivity creating = Robolectric.buildActivity(CreatePatternLockActivity.class, create).setup().get();
        LockPatternView board = creating.findViewById(R.id.lockPatternView);
        TextView message = creating.findViewById(R.id.messageTv);
        // The first drawing only records a candidate: the prompt switches to the "again" text and
        // the store still reports the lock as off.
        draw(board, PATTERN);
        assertEquals(creating.getString(R.string.set_pattern_password_again), message.getText().toString());
        assertFalse(PatternLockStore.isEnabled(creating));
        // The second, matching drawing commits the pattern, turns the lock on and closes the
        // create screen.
        draw(board, PATTERN);
        assertTrue(PatternLockStore.isEnabled(creating));
        assertTrue(creating.isFinishing());

        // the app comes back: the lock manager opens the pattern lock screen
        ScreenLockManager.getInstance().showLockScreen(true);
        // Robolectric records started activities instead of running them; the recorded intent is
        // reused below, so the lock screen gets whatever extras the manager put on it.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatternLockLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(ScreenLockManager.STATE_LOCKED, ScreenLockManager.getInstance().getLockState());

        PatternLockLoginActivity unlocking = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        board = unlocking.findViewById(R.id.lockPatternView);
        message = unlocking.findViewById(R.id.messageTv);
        // A wrong pattern must show the incorrect-pattern message and leave the screen open.
        draw(board, OTHER);
        assertEquals(unlocking.getString(R.string.pattern_password_incorrect), message.getText().toString());
        assertFalse(unlocking.isFinishing());
        draw(board, PATTERN);
        assertEquals(ScreenLockManager.STATE_UNLOCKED, ScreenLockManager.getInstance().getLockState());
        assertTrue(unlocking.isFinishing());
        // locked on the way back from the background: the main screen follows
        assertEquals(MainActivity.class.getName(), shadowOf(unlocking).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lays the screen out, then drags a finger over the cells. */
    static void draw(LockPatternView board, int[][] cells) {
        // Without an explicit measure and layout the board would be 0 by 0, and every touch would
        // land at the origin.
        View root = board.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The grid is a centred square of 3 by 3 cells. For a 480 by 400 board: cell = 133.3, left
        // = (480 - 400) / 2 = 40, top = 0, so cell {2, 1} has its centre at x = 40 + 133.3 * 1.5 =
        // 240 and y = 133.3 * 2.5 = 333.3.
        float cell = Math.min(board.getWidth(), board.getHeight()) / 3f;
        float left = (board.getWidth() - cell * 3) / 2;
        float top = (board.getHeight() - cell * 3) / 2;
        // Every event shares this down time, as one gesture. Event times advance 10 ms per cell,
        // and the UP event comes 5 ms after the last MOVE.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The second index of a cell is the column and sets x; the first is the row and sets
            // y.
            float x = left + cell * (cells[i][1] + 0.5f);
            float y = top + cell * (cells[i][0] + 0.5f);
            // The first cell starts the gesture and the rest extend it. A one-cell pattern gets a
            // DOWN and an UP at the same point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            board.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                board.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling lets the view's posted callbacks and any screen changes run before the caller
        // checks the message text or the finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
