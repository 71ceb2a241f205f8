/*
 * Wraps Android's CountDownTimer so a countdown can be restarted, cancelled and queried, passing
 * each tick and the end to one listener. CountDownTimer2 holds the running timer and a counting
 * flag. start replaces any running timer. cancel or the timer's own finish clears the flag.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.os.CountDownTimer;

/**
 * Countdown used for verification-code buttons and delayed tasks.
 */
public class CountDown {

    /**
     * Gets the remaining milliseconds on each tick, then one onFinish when time runs out; a
     * cancelled countdown does not call onFinish.
     */
    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Restartable countdown that reports ticks and the end to one listener on the main thread.
     * setDuration/setMillisInFuture set the length and start counting at one-second ticks.
     */
    public static class CountDownTimer2 {
        private static final long DEFAULT_INTERVAL = 1000L;

        private CountdownListener listener;
        private CountDownTimer timer;
        private boolean counting;

        public void setCountdownListener(CountdownListener listener) {
            this.listener = listener;
        }

        public void setListener(CountdownListener listener) {
            setCountdownListener(listener);
        }

        public void setDuration(long millisInFuture) {
            start(millisInFuture, DEFAULT_INTERVAL);
        }

        public void setMillisInFuture(int millisInFuture) {
            start(millisInFuture, DEFAULT_INTERVAL);
        }

        public void start(int millisInFuture) {
            start(millisInFuture, DEFAULT_INTERVAL);
        }

        public void start(long millisInFuture, long countDownInterval) {
            // Stops the previous timer first, so two timers never tick into the same listener
            // after a restart.
            cancel();
            counting = true;
            timer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The field is read on every tick, so a listener set mid-count gets the
                    // remaining ticks, and a null listener just lets time run.
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared before the listener runs, so isCounting is already false inside
                    // onFinish, and the listener may start a new count.
                    counting = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
            timer.start();
        }

        public void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            counting = false;
        }

        public boolean isCounting() {
            return counting;
        }
    }
}
