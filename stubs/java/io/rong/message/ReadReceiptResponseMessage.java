// Part of the IM SDK stand-in: group read receipt response ("RC:RRRspMsg") {"receiptMessageDic": {senderId: [uId]}};
// not stored.
package io.rong.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RRRspMsg", flag = MessageTag.NONE)
public class ReadReceiptResponseMessage extends MessageContent {
    private final Map<String, List<String>> receipts;

    public ReadReceiptResponseMessage(Map<String, List<String>> receipts) {
        this.receipts = receipts;
    }

    public ReadReceiptResponseMessage(byte[] data) {
        receipts = new HashMap<>();
        JSONObject d = parse(data).optJSONObject("receiptMessageDic");
        if (d == null) return;
        for (Iterator<String> it = d.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = d.optJSONArray(k);
            List<String> l = new ArrayList<>();
            for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
            receipts.put(k, l);
        }
    }

    /** Message uids read, by the user who sent them. */
    public Map<String, List<String>> getReceipts() { return receipts; }

    @Override
    public byte[] encode() {
        JSONObject o = new JSONObject();
        try {
            JSONObject d = new JSONObject();
            for (Map.Entry<String, List<String>> e : receipts.entrySet()) d.put(e.getKey(), new JSONArray(e.getValue()));
            o.put("receiptMessageDic", d);
        } catch (JSONException ignored) {
        }
        return bytes(o);
    }
}
