/*
 * Carries a link card between JSON bytes and Android Parcels: a title, subtitle, content link,
 * image link and a share-parameter string. The byte constructor parses a UTF-8 JSON object into
 * the fields, and encode writes the non-empty fields back under the same keys, so the key names in
 * both places must stay in step. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them, with the inherited user info last. CREATOR routes parcel reads to
 * that constructor.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

//自定义消息
@MessageTag(value = "Custom:NewsLinkMsg",flag = MessageTag.ISCOUNTED)
public class CustomNewsLinkMessage extends MessageContent {
    private static final String TAG = "Custom:NewsLinkMsg";
    private String title;//标题
    private String subTitle;//副标题
    private String contentUrl;//内容链接地址
    private String imageUrl;//连接中图片地址
    private String shareparams;

    /**
     * Same as the five-argument constructor. Arguments go straight to the fields in the order
     * title, subtitle, content URL, image URL, share parameters, with no checks, so nulls are
     * stored as given.
     */
    public static CustomNewsLinkMessage obtain(String title, String subTitle, String contentUrl,
                                               String imageUrl ,String share) {
        CustomNewsLinkMessage customNewsMessage = new CustomNewsLinkMessage(title, subTitle,
                contentUrl, imageUrl,share);
        return customNewsMessage;
    }

    /**
     * Decodes the form produced by encode. Each key is read only when present, so an absent key
     * leaves its field null. UTF-8 is guaranteed by the Java platform, so the encoding catch is
     * not expected to run.
     */
    public CustomNewsLinkMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            RLog.e("CustomNewsLinkMessage", "UnsupportedEncodingException", e1);
        }
        // A JSONException stops parsing at the failing key but keeps what was already set. For
        // example, with a title present and a user value that is a string rather than an object,
        // the title is set, the user info stays unset, and only a log line records it.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }

            if (jsonObj.has("subTitle")) {
                setSubTitle(jsonObj.optString("subTitle"));
            }

            if (jsonObj.has("imageUrl")) {
                setImageUrl(jsonObj.optString("imageUrl"));
            }
            if (jsonObj.has("contentUrl")) {
                setContentUrl(jsonObj.optString("contentUrl"));
            }
            if (jsonObj.has("shareparams")){
                setShareparams(jsonObj.optString("shareparams"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("CustomNewsLinkMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Builds a JSON object holding only non-empty strings, so an empty title is dropped and
     * decodes back as null rather than an empty string. The user object is added last, and only
     * when the inherited user info yields JSON. Returns null only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObject.put("title", getTitle());
            }

            if (!TextUtils.isEmpty(getSubTitle())) {
                jsonObject.put("subTitle", getSubTitle());
            }

            if (!TextUtils.isEmpty(getContentUrl())) {
                jsonObject.put("contentUrl", getContentUrl());
            }

            if (!TextUtils.isEmpty(getImageUrl())) {
                jsonObject.put("imageUrl", getImageUrl());
            }

            if (!TextUtils.isEmpty(getShareparams()))
            {
                jsonObject.put("shareparams", getShareparams());
            }

            if (getJSONUserInfo() != null)
                jsonObject.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            RLog.e("CustomNewsLinkMessage", "JSONException " + e.getMessage());
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("CustomNewsLinkMessage", "UnsupportedEncodingException", e);
        }

        return null;
    }

    public CustomNewsLinkMessage(String title, String subTitle, String contentUrl, String imageUrl,String shareparams) {
        this.title = title;
        this.subTitle = subTitle;
        this.contentUrl = contentUrl;
        this.imageUrl = imageUrl;
        this.shareparams = shareparams;

    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getShareparams() {return shareparams;}

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareparams(String shareparams){this.shareparams = shareparams;}

    /**
     * Reports 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six values in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a write here without the same change there shifts every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getTitle());          //该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, getSubTitle());
        ParcelUtils.writeToParcel(dest, getContentUrl());
        ParcelUtils.writeToParcel(dest, getImageUrl());
        ParcelUtils.writeToParcel(dest, getShareparams());
        ParcelUtils.writeToParcel(dest, getUserInfo());

    }

    public static final Parcelable.Creator<CustomNewsLinkMessage> CREATOR
            = new Parcelable.Creator<CustomNewsLinkMessage>() {

        @Override
        public CustomNewsLinkMessage createFromParcel(Parcel source) {
            return new CustomNewsLinkMessage(source);
        }

        @Override
        public CustomNewsLinkMessage[] newArray(int size) {
            return new CustomNewsLinkMessage[size];
        }
    };

    /**
     * Reads title, subtitle, content URL, image URL, share parameters and user info in the exact
     * order writeToParcel wrote them.
     */
    public CustomNewsLinkMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setSubTitle(ParcelUtils.readFromParcel(in));
        setContentUrl(ParcelUtils.readFromParcel(in));
        setImageUrl(ParcelUtils.readFromParcel(in));
        setShareparams(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

}
