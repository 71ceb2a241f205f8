package io.rongcloud.moment.lib.model.internal;

/**
 * Envelope of a moments API answer that carries a result.
 */
public class GsonInfoResult<T> extends GsonBaseResult {
    private T result;

    public T getResult() {
        return result;
    }
}
