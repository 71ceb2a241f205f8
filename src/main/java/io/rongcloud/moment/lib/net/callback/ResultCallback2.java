package io.rongcloud.moment.lib.net.callback;

import io.rongcloud.moment.lib.net.MomentErrorCode;

/**
 * Result of a moments manager call. onError passes the code on to onFailure; both do nothing
 * unless overridden.
 */
public abstract class ResultCallback2<T> {
    public abstract void onSuccess(T result);

    public void onError(MomentErrorCode errorCode) {
        onFailure(errorCode);
    }

    public void onFailure(MomentErrorCode errorCode) {
    }
}
