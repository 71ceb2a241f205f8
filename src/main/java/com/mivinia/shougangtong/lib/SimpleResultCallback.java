/*
 * Adapts ResultCallback so that subclasses handle results on the main thread. Both entry points
 * are final and repost to TaskManager's main handler, which requires TaskManager to be initialized
 * first. Subclasses must implement the success handler; the failure handler is optional.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

public abstract class SimpleResultCallback<T> implements ResultCallback<T> {

    private static final String TAG = "SimpleResultCallback";

    @Override
    public final void onFail(final RceErrorCode errorCode) {
        LogHelper.logVerbose(TAG, "onFail: " + errorCode);
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Compared by numeric value. A token failure first posts Event.TokenGoOut on the
                // default EventBus and then still reaches the subclass's failure handler.
                if (errorCode.getValue() == RceErrorCode.LOGIN_TOKEN_FAIL.getValue()) {
                    EventBus.getDefault().post(new Event.TokenGoOut());
                }
                onFailOnUiThread(errorCode);
            }
        });
    }

    @Override
    public final void onSuccess(final T t) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(t);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T t);

    /**
     * Empty by default, so failures are dropped unless a subclass overrides this.
     */
    public void onFailOnUiThread(RceErrorCode errorCode) {

    }
}
