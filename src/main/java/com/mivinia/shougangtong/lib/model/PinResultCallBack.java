/*
 * Subclasses implement the UiThread methods; the final entry points post each call to the main
 * handler, so callbacks reach the subclass in the order they were posted.
 */
package com.mivinia.shougangtong.lib.model;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.TaskManager;

/**
 * Callback of a pin attachment download: success, failure and progress are each moved onto the
 * main thread, like SimpleResultCallback does for results.
 */
public abstract class PinResultCallBack {

    public final void onSuccess() {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread();
            }
        });
    }

    /**
     * errorCode is final so that the posted Runnable can capture it.
     */
    public final void onFail(final RceErrorCode errorCode) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    /**
     * Each progress update is posted on its own, so frequent updates each queue one main-thread
     * message.
     */
    public final void onProgress(final int progress) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressOnUiThread(progress);
            }
        });
    }

    public abstract void onSuccessOnUiThread();

    public abstract void onProgressOnUiThread(int progress);

    /**
     * Handling failure is optional, and by default it is ignored; success and progress must be
     * implemented.
     */
    public void onFailOnUiThread(RceErrorCode errorCode) {
    }
}
