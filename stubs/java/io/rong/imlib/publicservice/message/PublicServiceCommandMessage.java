// Stand-in for the IM SDK's public service menu command ("RC:PSCmd"): {"cmd", "data", "extra"}; not stored.
package io.rong.imlib.publicservice.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.publicservice.model.PublicServiceMenuItem;

@MessageTag(value = "RC:PSCmd", flag = MessageTag.NONE)
public class PublicServiceCommandMessage extends MessageContent {
    private String command;
    private String data;

    public PublicServiceCommandMessage() {
    }

    public PublicServiceCommandMessage(byte[] bytes) {
        JSONObject o = parse(bytes);
        command = o.optString("cmd", null);
        data = o.optString("data", null);
        readCommon(o);
    }

    /** The command for a clicked menu item: "click" with the item's id. */
    public static PublicServiceCommandMessage obtain(PublicServiceMenuItem item) {
        PublicServiceCommandMessage m = new PublicServiceCommandMessage();
        m.command = item.getType() == null ? "click" : item.getType().name().toLowerCase();
        m.data = item.getId();
        return m;
    }

    public String getCommand() { return command; }
    public String getData() { return data; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("cmd", command);
            o.putOpt("data", data);
            putCommon(o);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
