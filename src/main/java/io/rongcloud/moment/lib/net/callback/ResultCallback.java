package io.rongcloud.moment.lib.net.callback;

import io.rongcloud.moment.lib.net.MomentErrorCode;

/**
 * Result of a moments API call: a typed value or an error code.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(MomentErrorCode errorCode);
}
