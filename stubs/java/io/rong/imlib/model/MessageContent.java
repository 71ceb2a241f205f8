// Stand-in for the IM SDK's message content base: a content encodes to UTF-8 JSON bytes (encode()) and each
// concrete type decodes from them through its byte[] constructor; its @MessageTag value names the type on the wire.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private long destructTime;
    protected String extra;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    /** Words the local search matches against; null: the content is not searchable. */
    public List<String> getSearchableWord() {
        return null;
    }

    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo info) { this.userInfo = info; }
    public MentionedInfo getMentionedInfo() { return mentionedInfo; }
    public void setMentionedInfo(MentionedInfo info) { this.mentionedInfo = info; }
    public boolean isDestruct() { return destruct; }
    public void setDestruct(boolean destruct) { this.destruct = destruct; }
    public long getDestructTime() { return destructTime; }
    public void setDestructTime(long destructTime) { this.destructTime = destructTime; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) return null;
        JSONObject o = new JSONObject();
        try {
            o.put("id", userInfo.getUserId());
            o.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) o.put("portrait", userInfo.getPortraitUri().toString());
            o.putOpt("extra", userInfo.getExtra());
        } catch (JSONException ignored) {
        }
        return o;
    }

    public JSONObject getJsonMentionInfo() {
        return mentionedInfo == null ? null : mentionedInfo.toJson();
    }

    public UserInfo parseJsonToUserInfo(JSONObject o) {
        if (o == null) return null;
        String id = o.optString("id", null);
        if (id == null) return null;
        String portrait = o.optString("portrait", null);
        UserInfo u = new UserInfo(id, o.optString("name", null), portrait == null ? null : Uri.parse(portrait));
        u.setExtra(o.optString("extra", null));
        return u;
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject o) {
        return o == null ? null : MentionedInfo.fromJson(o);
    }

    /** Adds the fields every content carries (user, mention, burn-after-reading, extra) to a content's JSON. */
    protected void putCommon(JSONObject o) throws JSONException {
        if (getJSONUserInfo() != null) o.put("user", getJSONUserInfo());
        if (getJsonMentionInfo() != null) o.put("mentionedInfo", getJsonMentionInfo());
        if (destruct) {
            o.put("burnDuration", destructTime);
        }
        o.putOpt("extra", extra);
    }

    /** Reads back what putCommon wrote. */
    protected void readCommon(JSONObject o) {
        setUserInfo(parseJsonToUserInfo(o.optJSONObject("user")));
        setMentionedInfo(parseJsonToMentionInfo(o.optJSONObject("mentionedInfo")));
        if (o.has("burnDuration")) {
            destruct = true;
            destructTime = o.optLong("burnDuration");
        }
        if (o.has("extra")) extra = o.optString("extra");
    }

    /** The JSON of data, or an empty object when it does not parse. */
    protected static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    protected static byte[] bytes(JSONObject o) {
        return o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
