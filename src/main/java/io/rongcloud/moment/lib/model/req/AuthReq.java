package io.rongcloud.moment.lib.model.req;

import com.google.gson.annotations.SerializedName;

/**
 * 鉴权请求体
 */
public class AuthReq {
    private String cookie;

    @SerializedName("user_id")
    private String userId;//用户 Id


    public AuthReq(String cookie, String userId) {
        this.cookie = cookie;
        this.userId = userId;
    }

    /**
     * cookie 获取 Cookie
     *
     * @return Cookie 字符串
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * userId 获取用户 Id
     *
     * @return 用户 Id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * cookie 设置 Cookie
     *
     * @param cookie Cookie 字符串
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * userId 设置用户 Id
     *
     * @param userId 用户 Id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
