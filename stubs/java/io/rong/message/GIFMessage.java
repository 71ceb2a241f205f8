// Stand-in for the IM SDK's GIF message ("RC:GIFMsg"): {"remoteUrl", "gifDataSize", "width", "height"}.
package io.rong.message;

import android.os.Parcel;

import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GIFMessage extends MediaMessageContent {
    private long gifDataSize;
    private int width, height;

    public GIFMessage() {
    }

    public GIFMessage(byte[] data) {
        JSONObject o = parse(data);
        setMediaUrl(uri(o, "remoteUrl"));
        setLocalPath(uri(o, "localPath"));
        gifDataSize = o.optLong("gifDataSize");
        width = o.optInt("width");
        height = o.optInt("height");
        readCommon(o);
    }

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage m = new GIFMessage();
        m.setLocalPath(localUri);
        if (localUri != null && localUri.getPath() != null) m.gifDataSize = new File(localUri.getPath()).length();
        return m;
    }

    public long getGifDataSize() { return gifDataSize; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Uri getRemoteUri() { return getMediaUrl(); }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            putUri(o, "remoteUrl", getMediaUrl());
            putUri(o, "localPath", getLocalPath());
            o.put("gifDataSize", gifDataSize);
            o.put("width", width);
            o.put("height", height);
            putCommon(o);
        } catch (Exception ignored) {
        }
        return bytes(o);
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(Parcel source) { return new GIFMessage(source.createByteArray()); }

        @Override
        public GIFMessage[] newArray(int size) { return new GIFMessage[size]; }
    };
}
