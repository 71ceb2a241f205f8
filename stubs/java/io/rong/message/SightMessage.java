// Stand-in for the IM SDK's short video message ("RC:SightMsg"): {"sightUrl", "content": base64 thumbnail,
// "duration", "size", "name"}.
package io.rong.message;

import android.os.Parcel;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SightMessage extends MediaMessageContent {
    private int duration;
    private long size;
    private String base64;
    private Uri thumbUri;

    public SightMessage() {
    }

    public SightMessage(byte[] data) {
        JSONObject o = parse(data);
        setMediaUrl(uri(o, "sightUrl"));
        setLocalPath(uri(o, "localPath"));
        base64 = o.optString("content", null);
        duration = o.optInt("duration");
        size = o.optLong("size");
        setName(o.optString("name", null));
        thumbUri = uri(o, "localThumb");
        if (thumbUri == null && base64 != null && !base64.isEmpty()) {
            try {
                byte[] d = Base64.decode(base64, Base64.DEFAULT);
                File dir = new File(System.getProperty("java.io.tmpdir"), "rong_thumbs");
                dir.mkdirs();
                File f = new File(dir, Integer.toHexString(base64.hashCode()) + "_" + d.length + ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(d);
                }
                thumbUri = Uri.fromFile(f);
            } catch (Exception ignored) {
            }
        }
        readCommon(o);
    }

    /** A sight message for a local video; the thumbnail is taken from its first frame when the platform can. */
    public static SightMessage obtain(Context context, Uri localUrl, int duration) {
        SightMessage m = new SightMessage();
        m.setLocalPath(localUrl);
        m.duration = duration;
        if (localUrl != null && localUrl.getPath() != null) {
            File f = new File(localUrl.getPath());
            m.size = f.length();
            m.setName(f.getName());
            try {
                Bitmap b = ThumbnailUtils.createVideoThumbnail(f.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (b != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    m.base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                }
            } catch (Throwable ignored) {
            }
        }
        return m;
    }

    public int getDuration() { return duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public Uri getThumbUri() { return thumbUri; }
    public void setThumbUri(Uri uri) { this.thumbUri = uri; }
    public String getBase64() { return base64; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            putUri(o, "sightUrl", getMediaUrl());
            putUri(o, "localPath", getLocalPath());
            putUri(o, "localThumb", thumbUri);
            o.putOpt("content", base64);
            o.put("duration", duration);
            o.put("size", size);
            o.putOpt("name", getName());
            putCommon(o);
        } catch (Exception ignored) {
        }
        return bytes(o);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel source) { return new SightMessage(source.createByteArray()); }

        @Override
        public SightMessage[] newArray(int size) { return new SightMessage[size]; }
    };
}
