// Stand-in for the IM SDK's multi-article public service message ("RC:PSMultiImgTxtMsg"): {"articles": [items]}.
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentItem;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {
    private final ArrayList<RichContentItem> messages = new ArrayList<>();

    public PublicServiceMultiRichContentMessage(ArrayList<RichContentItem> items) {
        if (items != null) messages.addAll(items);
    }

    public PublicServiceMultiRichContentMessage(byte[] data) {
        JSONObject o = parse(data);
        JSONArray a = o.optJSONArray("articles");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) messages.add(new RichContentItem(a.optJSONObject(i)));
        }
        readCommon(o);
    }

    public ArrayList<RichContentItem> getMessages() { return messages; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            JSONArray a = new JSONArray();
            for (RichContentItem i : messages) a.put(i.toJson());
            o.put("articles", a);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
        @Override
        public PublicServiceMultiRichContentMessage createFromParcel(Parcel source) { return new PublicServiceMultiRichContentMessage(source.createByteArray()); }

        @Override
        public PublicServiceMultiRichContentMessage[] newArray(int size) { return new PublicServiceMultiRichContentMessage[size]; }
    };
}
