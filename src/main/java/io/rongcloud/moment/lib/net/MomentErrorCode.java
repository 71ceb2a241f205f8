/*
 * Maps numeric result codes to named constants, each with a message, including the codes the
 * client itself reports for network and argument failures. All codes are distinct, so valueOf(int)
 * finds at most one match.
 */
package io.rongcloud.moment.lib.net;

/**
 * SDK 中联网后的错误码
 */
public enum MomentErrorCode {

    UNKNOWN(-1, "unknown"),
    DUTY_NOT_FOUND(13000, "duty not found"),
    ARGUMENT_ERROR(30000, "argument error"),
    NETWORK_ERROR(40000, "network error"),
    /**
     * 20000 is the envelope code that the HTTP client treats as success.
     */
    SUCCESS(20000, "success"),
    MISSING_PARAM(1002, "Missing param."),

    INVALID_TYPE(10100, "invalid type"),
    INVALID_VISIBLE_RANGE(10101, "invalid_visible_rance"),
    EMPTY_FEED_PUBLISHER_ID(10102, "publisher id is empty"),
    UP_TO_LIMIT_CHARS(10105, "Up to 2000 chars for content"),

    INVALID_COMMENT_TYPE(10200, "invalid comment type"),
    EMPTY_COMMENTED_FEEDID(10201, "empty commented feedid"),
    EMPTY_COMMENT_CONNET(10202, "commnet content is empty"),
    EMPTY_COMMENT_PUBLISHER_ID(10203, "comment publisher is is empty"),
    DELETED_FEED(10104, "feed has been deleted"),
    FEED_NOT_EXISTED(20101, "The feed does not existed"),
    AUTH_EXPIRED(20003, "is auth expired"),


    ;

    private int code;
    private String msg;

    MomentErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "RceErrorCode{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Scans every constant in turn. A code that is not listed falls back to UNKNOWN; this includes
     * an HTTP status such as 404 that the client passes in directly. For example, 1002 yields
     * MISSING_PARAM and 404 yields UNKNOWN. Unlike the built-in valueOf(String), it never throws.
     */
    public static MomentErrorCode valueOf(int code) {
        for (MomentErrorCode item : values()) {
            if (code == item.getCode()) {
                return item;
            }
        }

        return UNKNOWN;
    }
}
