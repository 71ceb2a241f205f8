// Part of the IM SDK stand-in: the client's store on the device, one per user. Messages and conversation settings
// are kept in memory and written to a JSON file (files/rongim/<appKey>/<userId>.json) after every change.
// Unread counts, latest messages and search results are computed from the stored messages.
package io.rong.imlib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

class MessageStore {
    /** Settings of one conversation; it is listed while `listed` is true. */
    static final class ConvState {
        Conversation.ConversationType type;
        String targetId;
        boolean listed = true;
        boolean top;
        int notify = 1;
        String draft;
        long draftTime;
        long clearedBefore;
    }

    private final File file;
    private final Map<String, ConvState> conversations = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final JSONObject settings;
    private int nextId = 1;
    long syncTime;

    MessageStore(Context context, String appKey, String userId) {
        File dir = new File(context.getFilesDir(), "rongim/" + (appKey == null ? "default" : appKey));
        dir.mkdirs();
        file = new File(dir, userId + ".json");
        JSONObject root = new JSONObject();
        if (file.exists()) {
            try {
                byte[] b = java.nio.file.Files.readAllBytes(file.toPath());
                root = new JSONObject(new String(b, StandardCharsets.UTF_8));
            } catch (Exception e) {
                io.rong.common.RLog.e("MessageStore", "unreadable store " + file, e);
            }
        }
        nextId = root.optInt("nextId", 1);
        syncTime = root.optLong("syncTime", 0);
        JSONObject s = root.optJSONObject("settings");
        settings = s == null ? new JSONObject() : s;
        JSONArray convs = root.optJSONArray("conversations");
        for (int i = 0; convs != null && i < convs.length(); i++) {
            JSONObject o = convs.optJSONObject(i);
            ConvState c = new ConvState();
            c.type = Conversation.ConversationType.setValue(o.optInt("type"));
            c.targetId = o.optString("targetId");
            c.listed = o.optBoolean("listed", true);
            c.top = o.optBoolean("top");
            c.notify = o.optInt("notify", 1);
            c.draft = o.optString("draft", null);
            c.draftTime = o.optLong("draftTime");
            c.clearedBefore = o.optLong("clearedBefore");
            conversations.put(key(c.type, c.targetId), c);
        }
        JSONArray msgs = root.optJSONArray("messages");
        for (int i = 0; msgs != null && i < msgs.length(); i++) messages.add(fromJson(msgs.optJSONObject(i)));
    }

    static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    synchronized JSONObject settings() {
        return settings;
    }

    synchronized ConvState conv(Conversation.ConversationType type, String targetId, boolean create) {
        ConvState c = conversations.get(key(type, targetId));
        if (c == null && create) {
            c = new ConvState();
            c.type = type;
            c.targetId = targetId;
            conversations.put(key(type, targetId), c);
        }
        return c;
    }

    synchronized void removeConv(Conversation.ConversationType type, String targetId) {
        ConvState c = conversations.get(key(type, targetId));
        if (c != null) c.listed = false;
        save();
    }

    /** Stores a message, giving it an id; its conversation is listed again. */
    synchronized Message insert(Message m) {
        m.setMessageId(nextId++);
        messages.add(m);
        conv(m.getConversationType(), m.getTargetId(), true).listed = true;
        save();
        return m;
    }

    synchronized Message get(int id) {
        for (Message m : messages) if (m.getMessageId() == id) return m;
        return null;
    }

    synchronized Message getByUid(String uid) {
        if (uid == null) return null;
        for (Message m : messages) if (uid.equals(m.getUId())) return m;
        return null;
    }

    /** Messages of one conversation, oldest first. */
    synchronized List<Message> of(Conversation.ConversationType type, String targetId) {
        List<Message> l = new ArrayList<>();
        for (Message m : messages) {
            if (m.getConversationType() == type && targetId != null && targetId.equals(m.getTargetId())) l.add(m);
        }
        l.sort((a, b) -> Long.compare(time(a), time(b)));
        return l;
    }

    static long time(Message m) {
        return m.getSentTime() != 0 ? m.getSentTime() : m.getReceivedTime();
    }

    synchronized List<Message> all() {
        return new ArrayList<>(messages);
    }

    synchronized boolean delete(int[] ids) {
        boolean any = false;
        for (int id : ids) any |= messages.removeIf(m -> m.getMessageId() == id);
        save();
        return any;
    }

    synchronized void clear(Conversation.ConversationType type, String targetId, long before) {
        messages.removeIf(m -> m.getConversationType() == type && targetId.equals(m.getTargetId())
                && (before <= 0 || time(m) <= before));
        save();
    }

    static boolean counted(MessageContent c) {
        MessageTag tag = c == null ? null : c.getClass().getAnnotation(MessageTag.class);
        return tag != null && (tag.flag() & MessageTag.ISCOUNTED) != 0;
    }

    synchronized int unread(Conversation.ConversationType type, String targetId) {
        int n = 0;
        for (Message m : of(type, targetId)) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
                    && counted(m.getContent())) n++;
        }
        return n;
    }

    /** Marks received messages up to `before` (0: all) read; true when any changed. */
    synchronized boolean markRead(Conversation.ConversationType type, String targetId, long before) {
        boolean any = false;
        for (Message m : of(type, targetId)) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
                    && (before <= 0 || time(m) <= before)) {
                m.getReceivedStatus().setRead();
                any = true;
            }
        }
        save();
        return any;
    }

    /** The conversation as listed, with its latest message and counts; null when not listed. */
    synchronized Conversation toConversation(ConvState c) {
        Conversation conv = Conversation.obtain(c.type, c.targetId, null);
        conv.setTop(c.top);
        conv.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(c.notify));
        conv.setDraft(c.draft);
        List<Message> l = of(c.type, c.targetId);
        conv.setUnreadMessageCount(unread(c.type, c.targetId));
        int mentioned = 0;
        String me = RongIMClient.getInstance().getCurrentUserId();
        for (Message m : l) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
                    && m.getContent() != null && m.getContent().getMentionedInfo() != null
                    && (m.getContent().getMentionedInfo().getType() == io.rong.imlib.model.MentionedInfo.MentionedType.ALL
                    || m.getContent().getMentionedInfo().getMentionedUserIdList().contains(me))) mentioned++;
        }
        conv.setMentionedCount(mentioned);
        if (!l.isEmpty()) {
            Message last = l.get(l.size() - 1);
            conv.setLatestMessage(last.getContent());
            conv.setLatestMessageId(last.getMessageId());
            conv.setObjectName(last.getObjectName());
            conv.setSenderUserId(last.getSenderUserId());
            conv.setSentTime(last.getSentTime());
            conv.setReceivedTime(last.getReceivedTime());
            conv.setSentStatus(last.getSentStatus());
            conv.setReceivedStatus(last.getReceivedStatus());
        } else {
            conv.setSentTime(c.draftTime);
        }
        return conv;
    }

    /** Listed conversations of the given types (none: all), top ones first, then newest first. */
    synchronized List<Conversation> list(Conversation.ConversationType... types) {
        List<Conversation> l = new ArrayList<>();
        for (ConvState c : conversations.values()) {
            if (!c.listed) continue;
            if (types != null && types.length > 0) {
                boolean match = false;
                for (Conversation.ConversationType t : types) match |= t == c.type;
                if (!match) continue;
            }
            l.add(toConversation(c));
        }
        l.sort((a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        return l;
    }

    synchronized List<ConvState> convStates() {
        return new ArrayList<>(conversations.values());
    }

    synchronized void save() {
        try {
            JSONObject root = new JSONObject();
            root.put("nextId", nextId);
            root.put("syncTime", syncTime);
            root.put("settings", settings);
            JSONArray convs = new JSONArray();
            for (ConvState c : conversations.values()) {
                JSONObject o = new JSONObject();
                o.put("type", c.type.getValue());
                o.put("targetId", c.targetId);
                o.put("listed", c.listed);
                o.put("top", c.top);
                o.put("notify", c.notify);
                o.putOpt("draft", c.draft);
                o.put("draftTime", c.draftTime);
                o.put("clearedBefore", c.clearedBefore);
                convs.put(o);
            }
            root.put("conversations", convs);
            JSONArray msgs = new JSONArray();
            for (Message m : messages) msgs.put(toJson(m));
            root.put("messages", msgs);
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            tmp.renameTo(file);
        } catch (Exception e) {
            io.rong.common.RLog.e("MessageStore", "save failed", e);
        }
    }

    static JSONObject toJson(Message m) throws org.json.JSONException {
        JSONObject o = new JSONObject();
        o.put("id", m.getMessageId());
        o.put("type", m.getConversationType().getValue());
        o.put("targetId", m.getTargetId());
        o.put("dir", m.getMessageDirection().getValue());
        o.putOpt("sender", m.getSenderUserId());
        o.put("sentStatus", m.getSentStatus().getValue());
        o.put("received", m.getReceivedStatus().getFlag());
        o.put("sentTime", m.getSentTime());
        o.put("receivedTime", m.getReceivedTime());
        o.put("readTime", m.getReadTime());
        o.putOpt("objectName", m.getObjectName());
        // a received content as it came (some encode to nothing), else encoded
        byte[] content = m.getRawContent() != null ? m.getRawContent() : m.getContent() == null ? null : m.getContent().encode();
        o.putOpt("content", content == null ? null : new String(content, StandardCharsets.UTF_8));
        o.putOpt("extra", m.getExtra());
        o.putOpt("uId", m.getUId());
        if (m.getReadReceiptInfo() != null) {
            JSONObject r = new JSONObject();
            r.put("is", m.getReadReceiptInfo().isReadReceiptMessage());
            r.put("hasRespond", m.getReadReceiptInfo().hasRespond());
            r.put("respond", new JSONObject(m.getReadReceiptInfo().getRespondUserIdList()));
            o.put("receipt", r);
        }
        return o;
    }

    static Message fromJson(JSONObject o) {
        Message m = new Message();
        m.setMessageId(o.optInt("id"));
        m.setConversationType(Conversation.ConversationType.setValue(o.optInt("type")));
        m.setTargetId(o.optString("targetId"));
        m.setMessageDirection(Message.MessageDirection.setValue(o.optInt("dir")));
        m.setSenderUserId(o.optString("sender", null));
        m.setSentStatus(Message.SentStatus.setValue(o.optInt("sentStatus")));
        m.setReceivedStatus(new Message.ReceivedStatus(o.optInt("received")));
        m.setSentTime(o.optLong("sentTime"));
        m.setReceivedTime(o.optLong("receivedTime"));
        m.setReadTime(o.optLong("readTime"));
        String objectName = o.optString("objectName", null);
        String content = o.optString("content", null);
        byte[] raw = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        m.setContent(RongIMClient.decode(objectName, raw));
        m.setRawContent(raw);
        m.setObjectName(objectName);
        m.setExtra(o.optString("extra", null));
        m.setUId(o.optString("uId", null));
        JSONObject r = o.optJSONObject("receipt");
        if (r != null) {
            io.rong.imlib.model.ReadReceiptInfo info = new io.rong.imlib.model.ReadReceiptInfo();
            info.setIsReadReceiptMessage(r.optBoolean("is"));
            info.setHasRespond(r.optBoolean("hasRespond"));
            JSONObject resp = r.optJSONObject("respond");
            if (resp != null) {
                for (java.util.Iterator<String> it = resp.keys(); it.hasNext(); ) {
                    String k = it.next();
                    info.getRespondUserIdList().put(k, resp.optLong(k));
                }
            }
            m.setReadReceiptInfo(info);
        }
        return m;
    }

    /** Messages whose searchable words contain the keyword (case-insensitive). */
    static boolean matches(Message m, String keyword) {
        if (m.getContent() == null || keyword == null || keyword.isEmpty()) return false;
        List<String> words = m.getContent().getSearchableWord();
        if (words == null) return false;
        String k = keyword.toLowerCase();
        for (String w : words) if (w != null && w.toLowerCase().contains(k)) return true;
        return false;
    }

    static List<Message> newestFirst(List<Message> l) {
        List<Message> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static UnknownMessage unknown(byte[] data) {
        return new UnknownMessage(data);
    }
}
