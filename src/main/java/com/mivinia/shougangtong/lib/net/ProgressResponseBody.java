package com.mivinia.shougangtong.lib.net;

import okhttp3.ResponseBody;

/**
 * A response body that reports download progress (the moments module's ProgressResponseBody).
 */
public class ProgressResponseBody extends io.rongcloud.moment.lib.net.ProgressResponseBody {
    public ProgressResponseBody(ResponseBody body, ProgressCallback callback) {
        super(body, callback);
    }
}
