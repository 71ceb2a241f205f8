/*
 * Calls subscribeLoginStatus on the callback's activity once the scheduled presence delay has
 * elapsed.
 */
package cn.rongcloud.group.search.activities;

class ResubscribeRunnable implements Runnable {
    final PresenceCallback callback;

    ResubscribeRunnable(PresenceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.subscribeLoginStatus();
    }
};
