package com.mivinia.shougangtong.lib.model.internal;

/**
 * The envelope every server answer carries: code (RceErrorCode value, 10000 on success) and msg.
 */
public class GsonBaseInfo {
    private int code;
    private String msg;

    public GsonBaseInfo() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
