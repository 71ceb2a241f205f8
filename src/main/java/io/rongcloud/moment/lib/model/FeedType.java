/*
 * Maps integer codes 0 to 3 to feed kinds, each with a short label.
 */
package io.rongcloud.moment.lib.model;

public enum FeedType {
    TYPE_TEXT(0, "text"),
    TYPE_IMAGE(1, "image"),
    TYPE_VIDEO(2, "video"),
    TYPE_TEXT_AND_IMAGE(3, "text and image"),
    ;

    private int value;
    private String msg;

    FeedType(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }
    /**
     * Scans values() in declaration order; a code outside 0 to 3, such as -1, returns TYPE_TEXT
     * instead of null.
     */
    public static FeedType getFeedType(int value) {
        for (FeedType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return TYPE_TEXT;
    }

    private void setMsg(String msg) {
        this.msg = msg;
    }

    private void setValue(int value) {
        this.value = value;
    }

    public String getMsg() {
        return msg;
    }

    public int getValue() {
        return value;
    }
}
