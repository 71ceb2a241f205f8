// Stand-in for the IM SDK's link card message ("RC:ImgTextMsg"): {"title", "content", "imageUri", "url", "extra"}.
package io.rong.message;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private String url;

    public RichContentMessage(String title, String content, String imgUrl, String url) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.url = url;
    }

    public RichContentMessage(byte[] data) {
        JSONObject o = parse(data);
        title = o.optString("title", null);
        content = o.optString("content", null);
        imgUrl = o.optString("imageUri", null);
        url = o.optString("url", null);
        readCommon(o);
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl, String url) {
        return new RichContentMessage(title, content, imgUrl, url);
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImgUrl() { return imgUrl; }
    public String getUrl() { return url; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(title);
        l.add(content);
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("title", title);
            o.putOpt("content", content);
            o.putOpt("imageUri", imgUrl);
            o.putOpt("url", url);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) { return new RichContentMessage(source.createByteArray()); }

        @Override
        public RichContentMessage[] newArray(int size) { return new RichContentMessage[size]; }
    };
}
