/*
 * Carries a notice between JSON bytes and Android Parcels: text content, message and app
 * identifiers, app name and icon, send time, sender name, separate mobile and PC links with their
 * token names, two token flags and a jump type. The byte constructor parses a UTF-8 JSON object
 * into the fields, and encode writes them back under the same keys. The Parcel constructor and
 * writeToParcel mirror each other value for value, with the inherited user info last. Strings
 * reach the JSON only when non-empty, while the three int fields are always written.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

//消息中心-消息
@MessageTag(value = "RC:xxzx",flag = MessageTag.ISPERSISTED)
public class XXZXMessage extends MessageContent {

    private String content;           //文本消息内容
    private String msgId;             //消息id
    private String appid;             //应用id
    private String appName;         //应用名称
    private String iconUrl;          //icon图标url
    private String sendTime;            //时间
    private String sendUserName;           //发送者名称
    private String mobileUrl;             //手机跳转连接
    private String pcUrl;          //PC端跳转连接
    private String tokenName;           //手机跳转链接token名称
    private String tokenNamePc;             //pc端跳转链接token名称
    private int encryptToken;          //手机跳转链接token是否加密
    private int encryptTokenPc;            //pc端跳转链接token是否加密
    private int gotoType;               //跳转类型

    /**
     * Reports 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds through the fourteen-argument constructor with the arguments in the same order.
     * Because eleven String parameters come in a row, swapping two of them still compiles and
     * simply stores the wrong values.
     */
    public static XXZXMessage obtain(String content, String msgId,String appid, String appName, String iconUrl, String sendTime, String sendUserName, String mobileUrl,
                                     String pcUrl, String tokenName, String tokenNamePc, int encryptToken, int encryptTokenPc, int gotoType) {

        XXZXMessage xxzxMessage = new XXZXMessage(content, msgId, appid, appName, iconUrl, sendTime, sendUserName, mobileUrl, pcUrl, tokenName, tokenNamePc, encryptToken, encryptTokenPc, gotoType);

        return xxzxMessage;
    }

    /**
     * Decodes the form produced by encode. UTF-8 is guaranteed by the Java platform, so the
     * encoding catch is not expected to run.
     */
    public XXZXMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("XXZXMessage", "UnsupportedEncodingException", e);
        }
        // Each key is read only when present, so an absent string key leaves its field null and an
        // absent int key leaves it 0. A JSONException keeps every field set before the failing
        // key.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("msgId")) {
                setMsgId(jsonObj.optString("msgId"));
            }

            if (jsonObj.has("appid")) {
                setAppid(jsonObj.optString("appid"));
            }

            if (jsonObj.has("appName")) {
                setAppName(jsonObj.optString("appName"));
            }

            if (jsonObj.has("iconUrl")) {
                setIconUrl(jsonObj.optString("iconUrl"));
            }
            if (jsonObj.has("sendTime")) {
                setSendTime(jsonObj.optString("sendTime"));
            }

            if (jsonObj.has("sendUserName")) {
                setSendUserName(jsonObj.optString("sendUserName"));
            }

            if (jsonObj.has("mobileUrl")) {
                setMobileUrl(jsonObj.optString("mobileUrl"));
            }

            if (jsonObj.has("pcUrl")) {
                setPcUrl(jsonObj.optString("pcUrl"));
            }

            if (jsonObj.has("tokenName")) {
                setTokenName(jsonObj.optString("tokenName"));
            }

            if (jsonObj.has("tokenNamePc")) {
                setTokenNamePc(jsonObj.optString("tokenNamePc"));
            }

            // optInt turns a number or numeric string into an int and gives 0 for anything else.
            // So "encryptToken":"1" gives 1, 1.9 gives 1, and "yes" gives 0.
            if (jsonObj.has("encryptToken")) {
                setEncryptToken(jsonObj.optInt("encryptToken"));
            }
            if (jsonObj.has("encryptTokenPc")) {
                setEncryptTokenPc(jsonObj.optInt("encryptTokenPc"));
            }
            if (jsonObj.has("gotoType")) {
                setGotoType(jsonObj.optInt("gotoType"));
            }

            // The user value must be a JSON object. getJSONObject throws otherwise, and because
            // this key is read last, every other field is already set when the catch below runs.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {
            RLog.e("XXZXMessage", "JSONException " + e.getMessage());
        }

    }

    /**
     * Stores every argument as given, without checks. Null or empty strings are kept here and only
     * left out later by encode.
     */
    public XXZXMessage(String content, String msgId, String appid, String appName, String iconUrl, String sendTime, String sendUserName, String mobileUrl,
                         String pcUrl, String tokenName, String tokenNamePc, int encryptToken, int encryptTokenPc, int gotoType) {

        this.content = content;
        this.msgId = msgId;
        this.appid = appid;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.sendTime = sendTime;
        this.sendUserName = sendUserName;
        this.mobileUrl = mobileUrl;
        this.pcUrl = pcUrl;
        this.tokenName = tokenName;
        this.tokenNamePc = tokenNamePc;
        this.encryptToken = encryptToken;
        this.encryptTokenPc = encryptTokenPc;
        this.gotoType = gotoType;
    }

    public String getAppName() {
        return appName;
    }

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

    public String getIconUrl() {
        return iconUrl;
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

    public void setAppName(String appName) {
        this.appName = appName;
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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

    /**
     * Builds a JSON object in which each string field appears only when non-empty, so an empty
     * sendTime is dropped and decodes back as null. The user object is added only when the
     * inherited user info yields JSON. Returns null only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getContent())) {
                jsonObject.put("content", getContent());
            }

            if (!TextUtils.isEmpty(getMsgId())) {
                jsonObject.put("msgId", getMsgId());
            }

            if (!TextUtils.isEmpty(getAppid())) {
                jsonObject.put("appid", getAppid());
            }

            if (!TextUtils.isEmpty(getAppName())) {
                jsonObject.put("appName", getAppName());
            }

            if (!TextUtils.isEmpty(getIconUrl())){
                jsonObject.put("iconUrl",getIconUrl());
            }

            if (!TextUtils.isEmpty(getSendTime())){
                jsonObject.put("sendTime",getSendTime());
            }

            if (!TextUtils.isEmpty(getSendUserName())) {
                jsonObject.put("sendUserName", getSendUserName());
            }

            if (!TextUtils.isEmpty(getMobileUrl())){
                jsonObject.put("mobileUrl",getMobileUrl());
            }

            if (!TextUtils.isEmpty(getPcUrl())){
                jsonObject.put("pcUrl",getPcUrl());
            }

            if (!TextUtils.isEmpty(getTokenName())){
                jsonObject.put("tokenName",getTokenName());
            }

            if (!TextUtils.isEmpty(getTokenNamePc())){
                jsonObject.put("tokenNamePc",getTokenNamePc());
            }

            // The ints carry no emptiness check, so a value of 0 is sent as 0 and reads back the
            // same. The decoder always finds these three keys in output from this method.
            jsonObject.put("encryptToken",getEncryptToken());

            jsonObject.put("encryptTokenPc",getEncryptTokenPc());

            jsonObject.put("gotoType",getGotoType());

            if (getJSONUserInfo() != null)
                jsonObject.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            RLog.e("XXZXMessage", "JSONException " + e.getMessage());
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("XXZXMessage", "UnsupportedEncodingException", e);
        }

        return null;
    }

    /**
     * Writes fifteen values in a fixed order: eleven strings, three ints, then the user info. The
     * Parcel constructor reads them back position by position, so any change here must be made
     * there too, or every later field is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getContent());          //该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, getMsgId());
        ParcelUtils.writeToParcel(dest, getAppid());
        ParcelUtils.writeToParcel(dest, getAppName());
        ParcelUtils.writeToParcel(dest, getIconUrl());
        ParcelUtils.writeToParcel(dest, getSendTime());
        ParcelUtils.writeToParcel(dest, getSendUserName());
        ParcelUtils.writeToParcel(dest, getMobileUrl());
        ParcelUtils.writeToParcel(dest, getPcUrl());
        ParcelUtils.writeToParcel(dest, getTokenName());
        ParcelUtils.writeToParcel(dest, getTokenNamePc());
        ParcelUtils.writeToParcel(dest, getEncryptToken());
        ParcelUtils.writeToParcel(dest, getEncryptTokenPc());
        ParcelUtils.writeToParcel(dest, getGotoType());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel through the Parcel constructor
     * and allocate typed arrays.
     */
    public static final Creator<XXZXMessage> CREATOR = new Creator<XXZXMessage>() {

        @Override
        public XXZXMessage createFromParcel(Parcel source) {
            return new XXZXMessage(source);
        }

        @Override
        public XXZXMessage[] newArray(int size) {
            return new XXZXMessage[size];
        }
    };

    /**
     * Mirrors writeToParcel position for position: strings first, then the three ints through the
     * int reader, then the user info. Each position uses the reader matching the type written
     * there.
     */
    public XXZXMessage(Parcel in) {

        setContent(ParcelUtils.readFromParcel(in));
        setMsgId(ParcelUtils.readFromParcel(in));
        setAppid(ParcelUtils.readFromParcel((in)));
        setAppName(ParcelUtils.readFromParcel(in));
        setIconUrl(ParcelUtils.readFromParcel(in));
        setSendTime(ParcelUtils.readFromParcel(in));
        setSendUserName(ParcelUtils.readFromParcel(in));
        setMobileUrl(ParcelUtils.readFromParcel(in));
        setPcUrl(ParcelUtils.readFromParcel(in));
        setTokenName(ParcelUtils.readFromParcel(in));
        setTokenNamePc(ParcelUtils.readFromParcel(in));
        setEncryptToken(ParcelUtils.readIntFromParcel(in));
        setEncryptTokenPc(ParcelUtils.readIntFromParcel(in));
        setGotoType(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

}
