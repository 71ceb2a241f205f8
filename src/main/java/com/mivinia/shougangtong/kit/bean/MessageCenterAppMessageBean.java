/*
 * Holds one message-center message for an application: sender, send time, content, read status,
 * and separate PC and mobile jump settings. Each of the two jump settings has its own
 * token-encryption flag and token name. All fields go through plain accessors with no checks, and
 * the class is Serializable, so a whole message can be written with Java serialization.
 */
package com.mivinia.shougangtong.kit.bean;

import java.io.Serializable;

public class  MessageCenterAppMessageBean implements Serializable {
    private String appid;           //应用标识
    private String msgId;           //消息标识
    /**
     * Status is kept as a raw int that defaults to 0; the class gives its values no meaning.
     */
    private int readStatus;         //消息状态
    /**
     * The time stays a string as received; nothing here parses or formats it.
     */
    private String sendTime;        //消息产生时间
    private String sendUserName;    //推送人信息
    private String content;         //消息内容
    /**
     * The PC group (encryptTokenPc, tokenNamePc, pcUrl) and the mobile group (encryptToken,
     * tokenName, mobileUrl) are independent; setting one group never touches the other.
     */
    private int encryptTokenPc;     //是否加密token_pc
    private String tokenNamePc;     //加密token名称_pc
    private String pcUrl;           //跳转PC地址
    private int encryptToken;       //是否加密token_mob
    private String tokenName;       //加密token名称_mob
    private String mobileUrl;       //跳转手机URL
    private int gotoType;           //跳转类型参数
    /**
     * Selection flag with no counterpart in the message data; it starts false and is reached
     * through isSelected and setSelected.
     */
    private boolean isSelected;

    public String getAppid() {
        return appid;
    }

    public String getContent() {
        return content;
    }

    public int getEncryptToken() {
        return encryptToken;
    }

    public int getEncryptTokenPc() {
        return encryptTokenPc;
    }

    public int getGotoType() {
        return gotoType;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getTokenNamePc() {
        return tokenNamePc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEncryptToken(int encryptToken) {
        this.encryptToken = encryptToken;
    }

    public void setEncryptTokenPc(int encryptTokenPc) {
        this.encryptTokenPc = encryptTokenPc;
    }

    public void setGotoType(int gotoType) {
        this.gotoType = gotoType;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * The parameter is named selected, so the plain assignment reaches the field isSelected
     * without a this qualifier.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setTokenNamePc(String tokenNamePc) {
        this.tokenNamePc = tokenNamePc;
    }
}
