package io.rongcloud.moment.lib.model.internal;

/**
 * Envelope of every moments API answer: a code (20000 on success) and a message.
 */
public class GsonBaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
