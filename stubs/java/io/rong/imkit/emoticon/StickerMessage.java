// Stand-in for the IM UI kit's sticker message ("RC:StkMsg"): {"packageId", "stickerId", "digest"} - the package's
// emojiId, the sticker's id in the package's emojiIdList and its description.
package io.rong.imkit.emoticon;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:StkMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class StickerMessage extends MessageContent {
    /**
     * Only these three fields are encoded in this stub; the kit's sticker message also carries the
     * sticker's width and height.
     */
    private String packageId;
    private String stickerId;
    private String digest;

    public StickerMessage() {
    }

    public StickerMessage(byte[] data) {
        JSONObject o = parse(data);
        packageId = o.optString("packageId", null);
        stickerId = o.optString("stickerId", null);
        digest = o.optString("digest", null);
        readCommon(o);
    }

    public static StickerMessage obtain(String packageId, String stickerId, String digest) {
        StickerMessage m = new StickerMessage();
        m.packageId = packageId;
        m.stickerId = stickerId;
        m.digest = digest;
        return m;
    }

    public String getPackageId() { return packageId; }
    public String getStickerId() { return stickerId; }
    public String getDigest() { return digest; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("packageId", packageId);
            o.putOpt("stickerId", stickerId);
            o.putOpt("digest", digest);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }

    public static final Creator<StickerMessage> CREATOR = new Creator<StickerMessage>() {
        @Override
        public StickerMessage createFromParcel(Parcel source) { return new StickerMessage(source.createByteArray()); }

        @Override
        public StickerMessage[] newArray(int size) { return new StickerMessage[size]; }
    };
}
