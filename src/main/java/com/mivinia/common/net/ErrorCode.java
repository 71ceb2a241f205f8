package com.mivinia.common.net;

/**
 * Error codes the network layer reports to its LiveData observers.
 */
public enum ErrorCode {
    NETWORK_ERROR(-1);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
