// Stand-in for the IM SDK's image message ("RC:ImgMsg"): {"content": base64 thumbnail, "imageUri": uploaded url,
// "isFull"}. A received thumbnail is written to a cache file so that getThumUri() can show it.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private String base64;
    private boolean full;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject o = parse(data);
        base64 = o.optString("content", null);
        setMediaUrl(uri(o, "imageUri"));
        full = o.optBoolean("isFull");
        thumUri = uri(o, "localThumb");
        setLocalPath(uri(o, "localPath"));
        if (thumUri == null && base64 != null && !base64.isEmpty()) thumUri = writeThumb(base64);
        readCommon(o);
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return obtain(thumUri, localUri, false);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.setLocalPath(localUri);
        m.full = isFull;
        return m;
    }

    public Uri getThumUri() { return thumUri; }
    public void setThumUri(Uri thumUri) { this.thumUri = thumUri; }
    public Uri getLocalUri() { return getLocalPath(); }
    public void setLocalUri(Uri localUri) { setLocalPath(localUri); }
    public Uri getRemoteUri() { return getMediaUrl(); }
    public void setRemoteUri(Uri remoteUri) { setMediaUrl(remoteUri); }
    public String getBase64() { return base64; }
    public void setBase64(String base64) { this.base64 = base64; }
    public boolean isFull() { return full; }
    public void setIsFull(boolean full) { this.full = full; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            String thumb = base64;
            if ((thumb == null || thumb.isEmpty()) && thumUri != null && "file".equals(thumUri.getScheme())) {
                File f = new File(thumUri.getPath());
                if (f.exists()) thumb = Base64.encodeToString(Files.readAllBytes(f.toPath()), Base64.NO_WRAP);
            }
            o.putOpt("content", thumb);
            putUri(o, "imageUri", getMediaUrl());
            putUri(o, "localPath", getLocalPath());
            putUri(o, "localThumb", thumUri);
            o.put("isFull", full);
            putCommon(o);
        } catch (Exception ignored) {
        }
        return bytes(o);
    }

    /** Writes a received thumbnail to the temp dir, named by its hash. */
    private static Uri writeThumb(String b64) {
        try {
            byte[] d = Base64.decode(b64, Base64.DEFAULT);
            File dir = new File(System.getProperty("java.io.tmpdir"), "rong_thumbs");
            dir.mkdirs();
            File f = new File(dir, Integer.toHexString(b64.hashCode()) + "_" + d.length + ".jpg");
            if (!f.exists()) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(d);
                }
            }
            return Uri.fromFile(f);
        } catch (Exception e) {
            return null;
        }
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) { return new ImageMessage(source.createByteArray()); }

        @Override
        public ImageMessage[] newArray(int size) { return new ImageMessage[size]; }
    };
}
