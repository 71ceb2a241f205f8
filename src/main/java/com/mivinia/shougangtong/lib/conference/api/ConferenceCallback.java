/*
 * Reports a ConferenceCallClient request's result, or its translated ConferenceCallErrorCode.
 */
package com.mivinia.shougangtong.lib.conference.api;

import com.mivinia.shougangtong.lib.conference.ConferenceCallErrorCode;

public interface ConferenceCallback<T> {
    void onSuccess(T data);

    void onError(ConferenceCallErrorCode errorCode);
}
