// Stand-in for the IM SDK's @-mention info carried by a message content.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not Parcelable in this stub, unlike the SDK's class; here it travels only inside a content's
 * JSON, through toJson and fromJson.
 */
public class MentionedInfo {
    public enum MentionedType {
        NONE(0), ALL(1), PART(2);
        private final int value;

        MentionedType(int value) { this.value = value; }

        public int getValue() { return value; }

        public static MentionedType valueOf(int v) {
            for (MentionedType t : values()) if (t.value == v) return t;
            return NONE;
        }
    }

    private MentionedType type = MentionedType.NONE;
    private List<String> mentionedUserIdList = new ArrayList<>();
    private String mentionedContent;

    public MentionedInfo() {
    }

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        if (userIdList != null) this.mentionedUserIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() { return type; }
    public void setType(MentionedType type) { this.type = type; }
    public List<String> getMentionedUserIdList() { return mentionedUserIdList; }
    public void setMentionedUserIdList(List<String> list) { this.mentionedUserIdList = list; }
    public String getMentionedContent() { return mentionedContent; }
    public void setMentionedContent(String c) { this.mentionedContent = c; }

    JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type.getValue());
            o.put("userIdList", new JSONArray(mentionedUserIdList));
            o.putOpt("mentionedContent", mentionedContent);
        } catch (Exception ignored) {
        }
        return o;
    }

    static MentionedInfo fromJson(JSONObject o) {
        List<String> ids = new ArrayList<>();
        JSONArray a = o.optJSONArray("userIdList");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optString(i));
        return new MentionedInfo(MentionedType.valueOf(o.optInt("type")), ids, o.optString("mentionedContent", null));
    }
}
