/*
 * Callback contract delivering either a typed result or an error code.
 */
package com.mivinia.shougangtong.lib;

public interface ResultCallback<T> {
    public void onSuccess(T result);
    public void onFail(RceErrorCode errorCode);
}
