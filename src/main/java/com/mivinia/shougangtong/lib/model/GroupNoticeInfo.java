package com.mivinia.shougangtong.lib.model;

/**
 * A group's notice: its text, who wrote it and when.
 */
public class GroupNoticeInfo {
    private String content;
    private String creator_id;
    private long create_dt;

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return create_dt;
    }

    public String getCreatorId() {
        return creator_id;
    }
}
