/*
 * Maps integer codes to media kinds: 0 is IMAGE and 1 is VIDEO.
 */
package io.rongcloud.moment.lib.model;

public enum MediaType {
    IMAGE(0,"image"),
    VIDEO(1,"video");

    /**
     * Package-private, so getMediaType and other classes in this package can read it without the
     * getter.
     */
    int value;
    String msg;

    MediaType(int value,String msg) {
        this.value = value;
        this.msg = msg;
    }

    /**
     * Compares against the value field directly; any code other than 0 or 1 returns IMAGE.
     */
    public static MediaType getMediaType(int value) {
        for (MediaType type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return IMAGE;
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
