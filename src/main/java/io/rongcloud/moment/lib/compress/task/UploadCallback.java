/*
 * Receives the result of an upload batch: the returned URIs on success, or an error code, 0 for an
 * exception and 1 for no URIs.
 */
package io.rongcloud.moment.lib.compress.task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface UploadCallback {
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCodeDef {
    }

    int ERROR_EXCEPTION = 0;
    int ERROR_EMPTY = ERROR_EXCEPTION + 1;

    void onSuccess(List<String> uris);

    void onError(@ErrorCodeDef int code);
}
