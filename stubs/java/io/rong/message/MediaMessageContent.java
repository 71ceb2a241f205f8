// Stand-in for the IM SDK's media message base: a local file uri, the uploaded (remote) url and a file name.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;

    public MediaMessageContent() {
    }

    public Uri getLocalPath() { return localPath; }
    public void setLocalPath(Uri localPath) { this.localPath = localPath; }
    public Uri getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(Uri mediaUrl) { this.mediaUrl = mediaUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    protected static Uri uri(JSONObject o, String key) {
        String s = o.optString(key, null);
        return s == null || s.isEmpty() ? null : Uri.parse(s);
    }

    protected static void putUri(JSONObject o, String key, Uri u) throws JSONException {
        if (u != null) o.put(key, u.toString());
    }
}
