// Stand-in for the IM SDK's burn-after-reading command ("RC:BurnCmd"): the uids of messages read and to be burnt.
package io.rong.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:BurnCmd", flag = MessageTag.NONE)
public class DestructionCmdMessage extends MessageContent {
    private final List<String> burnMessageUIds = new ArrayList<>();

    public DestructionCmdMessage() {
    }

    public DestructionCmdMessage(byte[] data) {
        JSONObject o = parse(data);
        JSONArray a = o.optJSONArray("msgUIds");
        for (int i = 0; a != null && i < a.length(); i++) burnMessageUIds.add(a.optString(i));
        readCommon(o);
    }

    public void addBurnMessageUId(String uid) {
        if (uid != null && !burnMessageUIds.contains(uid)) burnMessageUIds.add(uid);
    }

    public List<String> getBurnMessageUIds() { return burnMessageUIds; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.put("msgUIds", new JSONArray(burnMessageUIds));
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
