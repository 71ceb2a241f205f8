/*
 * Generic envelope for server replies: an int code, a message, and a typed payload that Gson reads
 * from the JSON field "result".
 */
package com.mivinia.common.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 项目中的通用返回类
 */

public class ApiResponse<R> {

    //返回状态的唯一标识 或者某些包含的错误信息
    private int code;

    // 返回的数据的泛型
    @SerializedName("result")
    private R result;

    /**
     * Filled from a JSON field of the same name, since it has no SerializedName.
     */
    private String message;

    public int getCode() {
        return code;
    }

    public R getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(R result) {
        this.result = result;
    }
}
