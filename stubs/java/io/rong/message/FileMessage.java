// Stand-in for the IM SDK's file message ("RC:FileMsg"): {"name", "size", "type", "fileUrl"}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FileMessage extends MediaMessageContent {
    private long size;
    private String type;

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject o = parse(data);
        setName(o.optString("name", null));
        size = o.optLong("size");
        type = o.optString("type", null);
        setMediaUrl(uri(o, "fileUrl"));
        setLocalPath(uri(o, "localPath"));
        readCommon(o);
    }

    /** A file message for a local file; name, size and type come from the file. */
    public static FileMessage obtain(Uri localUrl) {
        if (localUrl == null) return null;
        FileMessage m = new FileMessage();
        m.setLocalPath(localUrl);
        if ("file".equals(localUrl.getScheme()) || localUrl.getScheme() == null) {
            File f = new File(localUrl.getPath());
            if (!f.exists()) return null;
            m.setName(f.getName());
            m.size = f.length();
        } else {
            m.setName(localUrl.getLastPathSegment());
        }
        String n = m.getName();
        int dot = n == null ? -1 : n.lastIndexOf('.');
        m.type = dot < 0 ? "bin" : n.substring(dot + 1);
        return m;
    }

    public Uri getFileUrl() { return getMediaUrl(); }
    public void setFileUrl(Uri url) { setMediaUrl(url); }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @Override
    public List<String> getSearchableWord() {
        List<String> l = new ArrayList<>();
        l.add(getName());
        return l;
    }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("name", getName());
            o.put("size", size);
            o.putOpt("type", type);
            putUri(o, "fileUrl", getMediaUrl());
            putUri(o, "localPath", getLocalPath());
            putCommon(o);
        } catch (Exception ignored) {
        }
        return bytes(o);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) { return new FileMessage(source.createByteArray()); }

        @Override
        public FileMessage[] newArray(int size) { return new FileMessage[size]; }
    };
}
