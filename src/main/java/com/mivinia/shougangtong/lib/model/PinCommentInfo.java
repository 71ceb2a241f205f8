/*
 * Holds one pin comment. Its SerializedName alternates let the publisher and parent ids arrive
 * under either of two keys, so both server shapes parse into one object. The accessor names differ
 * from the fields: getPublisherUid reads user_id and getParentUid reads parent_comment_id.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a pin; parent_comment_id is set when it answers another comment.
 */
public class PinCommentInfo {
    private String uid;
    private String pin_uid;
    /**
     * Takes user_id or publisher_uid. If both are present, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "user_id", alternate = {"publisher_uid"})
    private String user_id;
    /**
     * Null for a top-level comment. When written back as JSON, only the parent_comment_id key is
     * used.
     */
    @SerializedName(value = "parent_comment_id", alternate = {"parent_uid"})
    private String parent_comment_id;
    private String content;
    /**
     * Exposed as getCommentTime and setCommentTime.
     */
    private long create_dt;

    public PinCommentInfo() {
    }

    public long getCommentTime() {
        return create_dt;
    }

    public String getContent() {
        return content;
    }

    public String getParentUid() {
        return parent_comment_id;
    }

    public String getPinUid() {
        return pin_uid;
    }

    public String getPublisherUid() {
        return user_id;
    }

    public String getUid() {
        return uid;
    }

    public void setCommentTime(long commentTime) {
        this.create_dt = commentTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParentUid(String parentUid) {
        this.parent_comment_id = parentUid;
    }

    public void setPinUid(String pinUid) {
        this.pin_uid = pinUid;
    }

    public void setPublisherUid(String publisherUid) {
        this.user_id = publisherUid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
