package com.mivinia.shougangtong.lib;

/**
 * A yes/no result moved onto the main thread: true goes to onTrueOnUiThread, false and failures go
 * to onFalseOnUiThread (false carries no error code).
 */
public abstract class BooleanCallback implements ResultCallback<Boolean> {

    @Override
    public void onSuccess(final Boolean result) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (result != null && result) {
                    onTrueOnUiThread();
                } else {
                    onFalseOnUiThread(null);
                }
            }
        });
    }

    @Override
    public void onFail(final RceErrorCode errorCode) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onFalseOnUiThread(errorCode);
            }
        });
    }

    public abstract void onTrueOnUiThread();

    public void onFalseOnUiThread(RceErrorCode errorCode) {

    }
}
