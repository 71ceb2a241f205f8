package com.mivinia.shougangtong.lib.net;

import okhttp3.RequestBody;

/**
 * A request body that reports upload progress (the moments module's ProgressRequestBody).
 */
public class ProgressRequestBody extends io.rongcloud.moment.lib.net.ProgressRequestBody {
    public ProgressRequestBody(RequestBody body, ProgressCallback callback) {
        super(body, callback);
    }
}
