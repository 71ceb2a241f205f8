// Stand-in for the IM SDK's article of a public service rich message: {"title", "digest", "picurl", "url"}.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

public class RichContentItem {
    private final String title;
    private final String digest;
    private final String imageUrl;
    private final String url;

    public RichContentItem(JSONObject o) {
        title = o.optString("title", null);
        digest = o.optString("digest", null);
        imageUrl = o.optString("picurl", null);
        url = o.optString("url", null);
    }

    public String getTitle() { return title; }
    public String getDigest() { return digest; }
    public String getImageUrl() { return imageUrl; }
    public String getUrl() { return url; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("title", title).putOpt("digest", digest).putOpt("picurl", imageUrl).putOpt("url", url);
        } catch (JSONException ignored) {
        }
        return o;
    }
}
