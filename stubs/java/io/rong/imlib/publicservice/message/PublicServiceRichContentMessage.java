// Stand-in for the IM SDK's single-article public service message ("RC:PSImgTxtMsg"): {"articles": [item]}.
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentItem;

@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceRichContentMessage extends MessageContent {
    private RichContentItem message;

    public PublicServiceRichContentMessage(RichContentItem message) {
        this.message = message;
    }

    public PublicServiceRichContentMessage(byte[] data) {
        JSONObject o = parse(data);
        JSONArray a = o.optJSONArray("articles");
        if (a != null && a.length() > 0 && a.optJSONObject(0) != null) message = new RichContentItem(a.optJSONObject(0));
        readCommon(o);
    }

    public RichContentItem getMessage() { return message; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            JSONArray a = new JSONArray();
            if (message != null) a.put(message.toJson());
            o.put("articles", a);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
        @Override
        public PublicServiceRichContentMessage createFromParcel(Parcel source) { return new PublicServiceRichContentMessage(source.createByteArray()); }

        @Override
        public PublicServiceRichContentMessage[] newArray(int size) { return new PublicServiceRichContentMessage[size]; }
    };
}
