// Stand-in for the IM SDK's voice message ("RC:VcMsg"): the recording travels inline as base64 ("content") with
// its "duration"; a received one is written to a temp file so that getUri() can play it.
package io.rong.message;

import android.os.Parcel;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String base64;

    public VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public VoiceMessage(byte[] data) {
        JSONObject o = parse(data);
        base64 = o.optString("content", null);
        duration = o.optInt("duration");
        String local = o.optString("localPath", null);
        if (local != null && new File(Uri.parse(local).getPath()).exists()) uri = Uri.parse(local);
        else if (base64 != null && !base64.isEmpty()) {
            try {
                byte[] d = Base64.decode(base64, Base64.DEFAULT);
                File dir = new File(System.getProperty("java.io.tmpdir"), "rong_voice");
                dir.mkdirs();
                File f = new File(dir, Integer.toHexString(base64.hashCode()) + "_" + d.length + ".amr");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(d);
                }
                uri = Uri.fromFile(f);
            } catch (Exception ignored) {
            }
        }
        readCommon(o);
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }

    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            String b = base64;
            if (b == null && uri != null && uri.getPath() != null && new File(uri.getPath()).exists()) {
                b = Base64.encodeToString(Files.readAllBytes(new File(uri.getPath()).toPath()), Base64.NO_WRAP);
            }
            o.putOpt("content", b);
            o.put("duration", duration);
            if (uri != null) o.put("localPath", uri.toString());
            putCommon(o);
        } catch (Exception ignored) {
        }
        return bytes(o);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) { return new VoiceMessage(source.createByteArray()); }

        @Override
        public VoiceMessage[] newArray(int size) { return new VoiceMessage[size]; }
    };
}
