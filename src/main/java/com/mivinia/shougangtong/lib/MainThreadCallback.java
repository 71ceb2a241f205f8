/*
 * Hands results to subclasses on another thread: each deliver method posts a Runnable to
 * TaskManager's main handler. The Runnable then calls onSuccess or onFailure there, not on the
 * caller's thread.
 */
package com.mivinia.shougangtong.lib;

public abstract class MainThreadCallback<T> {

    abstract void onSuccess(T data);

    abstract void onFailure(RceErrorCode errorCode, T data);

    public void deliverSuccess(final T data) {
        // The post returns at once. The data is final so the posted Runnable can read it when it
        // runs later.
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccess(data);
            }
        });
    }

    public void deliverFailure(final RceErrorCode errorCode, final T data) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onFailure(errorCode, data);
            }
        });
    }
}
