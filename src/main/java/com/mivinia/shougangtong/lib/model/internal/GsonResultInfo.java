/*
 * Adds a typed payload to GsonBaseInfo that can arrive under either the result key or the body
 * key; Gson fills each field only from its own key and never copies one into the other.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class GsonResultInfo<T>  extends GsonBaseInfo{
    private T result;

    public T getResult() {
        return result;
    }
    public void setResult(T result) {
        this.result = result;
    }

    private T body;

    public T getBody() {
        return body;
    }
    public void setBody(T body) {
        this.body = body;
    }
}
