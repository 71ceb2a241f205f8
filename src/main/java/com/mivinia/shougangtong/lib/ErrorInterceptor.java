/*
 * Receives error codes from the HTTP client that TaskManager builds. It logs USER_NO_LOGIN and
 * USER_UNAUTHORIZED at info level and ignores every other code.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.log.LogHelper;

public class ErrorInterceptor {

    private static final String TAG = "r";

    private TaskDispatcher taskDispatcher;

    public void intercept(RceErrorCode errorCode) {
        switch (errorCode) {
            case USER_NO_LOGIN:
            case USER_UNAUTHORIZED:
                LogHelper.logInfo(TAG, "intercept : "+errorCode);
                break;
            default:
                break;
        }
    }


    /**
     * Called by TaskManager after the dispatcher exists, because the interceptor has to be created
     * before the HTTP client that the dispatcher needs.
     */
    void setTaskDispatcher(TaskDispatcher taskDispatcher) {
        this.taskDispatcher = taskDispatcher;
    }
}
