/*
 * Maps integer codes to comment kinds: 0 is COMMENT and 1 is PRAISE. These codes are separate from
 * the 1 and 2 that MomentsCommentMessage uses for its commentType.
 */
package io.rongcloud.moment.lib.model;

public enum CommentType {
    COMMENT(0, "COMMENT"),
    PRAISE(1, "PRAISE"),;

    private int value;
    private String msg;

    CommentType(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }
    /**
     * Linear search over values(); an unknown code such as 5 falls back to COMMENT rather than
     * returning null.
     */
    public static CommentType getCommentType(int value) {
        for (CommentType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return COMMENT;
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
