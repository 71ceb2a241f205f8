/*
 * Holds one pin as list rows and storage use it, filled either by Gson from server JSON or through
 * the setters. The snake_case fields carry the JSON keys, while the accessors use other names,
 * such as getSendTime, getReceiptIdList and setId. Several fields also accept an alternate key, so
 * two server shapes parse into the same object. Every field is a String, primitive or ArrayList of
 * String, so Java serialization can pass the whole pin, receivers included. getSortTime is the
 * only value derived here.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pin (a message that receivers confirm) as the pin boxes list it and t_pin_* stores it. type
 * tells inbox from outbox; the attachment fields describe the first attachment for the list row.
 */
public class PinMessageInfo implements Serializable {
    /**
     * Written through setId and read through getUid.
     */
    private String uid;
    private String creator_uid;
    private String creator_name;
    private String title;
    /**
     * Kept as a raw int, and this class does no mapping on it.
     */
    private int type;
    private String content;
    private long create_dt;
    /**
     * Takes send_dt or send_time. A value of 0 makes getSortTime fall back to create_dt.
     */
    @SerializedName(value = "send_dt", alternate = {"send_time"})
    private long send_dt;
    /**
     * Takes confirm_dt or confirm_time in JSON, and output always uses confirm_dt.
     */
    @SerializedName(value = "confirm_dt", alternate = {"confirm_time"})
    private long confirm_dt;
    /**
     * getSortTime does not look at delayed or delayed_send_dt, only at send_dt and create_dt.
     */
    private boolean delayed;
    private boolean confirmed;
    private long delayed_send_dt;
    private boolean send_sms;
    /**
     * Both spellings are read, but Gson always writes un_read_comment_count.
     */
    @SerializedName(value = "un_read_comment_count", alternate = {"unread_comment_count"})
    private int un_read_comment_count;
    private int comment_count;
    private int attachment_count;
    /**
     * Takes un_confirm_count or unconfirm_count, and is exposed as getUnconfirmCount.
     */
    @SerializedName(value = "un_confirm_count", alternate = {"unconfirm_count"})
    private int un_confirm_count;
    /**
     * Stored and returned by reference through setReceiptIdList and getReceiptIdList, so a caller
     * that edits the list changes this pin. It is null until set.
     */
    private ArrayList<String> receiver_ids;
    /**
     * These four fields describe a single attachment for the row, while attachment_count can be
     * higher.
     */
    private String attachment_name;
    private long attachment_size;
    private String attachment_type;
    private String attachment_url;

    public PinMessageInfo() {
    }

    public int getAttachmentCount() {
        return attachment_count;
    }

    public String getAttachmentName() {
        return attachment_name;
    }

    public long getAttachmentSize() {
        return attachment_size;
    }

    public String getAttachmentType() {
        return attachment_type;
    }

    public String getAttachmentUrl() {
        return attachment_url;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public long getConfirmTime() {
        return confirm_dt;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return create_dt;
    }

    public String getCreatorId() {
        return creator_uid;
    }

    public String getCreatorName() {
        return creator_name;
    }

    public long getDelaySendTime() {
        return delayed_send_dt;
    }

    public boolean getDelayed() {
        return delayed;
    }

    public boolean getNeedSendSms() {
        return send_sms;
    }

    public ArrayList<String> getReceiptIdList() {
        return receiver_ids;
    }

    public long getSendTime() {
        return send_dt;
    }

    /**
     * Pins are ordered by when they were sent; one not sent yet by when it was created.
     */
    public long getSortTime() {
        // For example, send_dt 0 with create_dt 1000 gives 1000, and send_dt 1500 gives 1500. Any
        // send_dt that is not positive, negative values included, falls back to create_dt.
        return send_dt > 0 ? send_dt : create_dt;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getUnconfirmCount() {
        return un_confirm_count;
    }

    public int getUnreadCommentCount() {
        return un_read_comment_count;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachment_count = attachmentCount;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachment_name = attachmentName;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachment_size = attachmentSize;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachment_type = attachmentType;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachment_url = attachmentUrl;
    }

    public void setCommentCount(int commentCount) {
        this.comment_count = commentCount;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirm_dt = confirmTime;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.create_dt = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creator_uid = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creator_name = creatorName;
    }

    public void setDelaySendTime(long delaySendTime) {
        this.delayed_send_dt = delaySendTime;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    /**
     * Writes uid, the value getUid returns.
     */
    public void setId(String id) {
        this.uid = id;
    }

    public void setNeedSendSms(boolean needSendSms) {
        this.send_sms = needSendSms;
    }

    public void setReceiptIdList(ArrayList<String> receiptIdList) {
        this.receiver_ids = receiptIdList;
    }

    /**
     * Setting 0 or less makes getSortTime use create_dt again.
     */
    public void setSendTime(long sendTime) {
        this.send_dt = sendTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnconfirmCount(int unconfirmCount) {
        this.un_confirm_count = unconfirmCount;
    }

    public void setUnreadCommentCount(int unreadCommentCount) {
        this.un_read_comment_count = unreadCommentCount;
    }
}
