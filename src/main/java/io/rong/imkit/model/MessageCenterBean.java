/*
 * Carries one message-center entry as a serializable mutable bean and orders entries by send time,
 * newest first. Plain getters and setters store fields unchanged. compareTo holds the only logic:
 * on each call it parses both sendTime strings with a fixed pattern.
 */
package io.rong.imkit.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageCenterBean implements Serializable, Comparable<MessageCenterBean> {
    private String appName;
    private String appid;

    private String content;
    private String iconUrl;

    private String openTargetMobile;
    private String openTargetPc;

    private int openType;
    /**
     * Stored as text. compareTo parses it with the pattern yyyy-MM-dd HH:mm:ss, and text that
     * pattern cannot parse makes comparisons involving this bean return 0.
     */
    private String sendTime;

    private String sendUserName;
    private int unreadCount;

    public MessageCenterBean() {
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppid() {
        return this.appid;
    }

    public String getContent() {
        return this.content;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getOpenTargetMobile() {
        return this.openTargetMobile;
    }

    public String getOpenTargetPc() {
        return this.openTargetPc;
    }

    public int getOpenType() {
        return this.openType;
    }

    public String getSendTime() {
        return this.sendTime;
    }

    public String getSendUserName() {
        return this.sendUserName;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setOpenTargetMobile(String openTargetMobile) {
        this.openTargetMobile = openTargetMobile;
    }

    public void setOpenTargetPc(String openTargetPc) {
        this.openTargetPc = openTargetPc;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override // java.lang.Comparable
    public int compareTo(MessageCenterBean o) {
        // A null sendTime on either side makes the pair compare as equal rather than throwing.
        if (this.sendTime == null || o.sendTime == null) {
            return 0;
        }
        // A new formatter is created on each call so no instance is shared, since SimpleDateFormat
        // holds mutable parse state and is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(this.sendTime);
            Date d2 = sdf.parse(o.sendTime);
            // The operands are reversed to sort in descending order. If this was sent later than
            // o, then d2 is earlier than d1, the result is negative, and this bean sorts first.
            return d2.compareTo(d1);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
