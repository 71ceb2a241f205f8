package server;

// Stand-in for the IM relay: the IM SDK stand-in connects, sends and pulls messages here
// (/im/connect, /im/send, /im/pull, /im/history; a pull with a token that a later connection of the
// same user replaced is answered 31010, kicked off); the backend posts its notify messages here as
// system messages; part of StandInServer.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Relay {
    static final int PRIVATE = 1, DISCUSSION = 2, GROUP = 3, SYSTEM = 6;
    final StandInServer s;
    final List<JsonObject> log = new ArrayList<>();
    /** For group ids the backend doesn't know: the users seen sending to or pulling them. */
    final Map<String, Set<String>> seen = new HashMap<>();
    /** Each user's latest connection token; a token that another connection replaced is kicked off. */
    final Map<String, String> connected = new HashMap<>();
    final Set<String> kicked = new java.util.HashSet<>();

    Relay(StandInServer s) {
        this.s = s;
    }

    static StandInServer.Res answer(StandInServer s, int code, JsonObject o) {
        o.addProperty("code", code);
        return s.json(o);
    }

    StandInServer.Res handle(StandInServer.Req q) {
        if (q.is("GET", "/im/connect")) {
            String u = s.sessions.get(String.valueOf(q.q("token")));
            JsonObject st = u == null ? null : StandInServer.find(s.arr("staffs"), "id", u);
            JsonObject o = new JsonObject();
            if (st == null) return answer(s, 31004, o);
            if (st.get("state").getAsInt() == 1) return answer(s, 31009, o);
            String prev = connected.put(u, q.q("token"));
            if (prev != null && !prev.equals(q.q("token"))) kicked.add(prev);
            o.addProperty("userId", u);
            o.add("name", st.get("name"));
            o.add("portraitUri", st.get("portrait_url"));
            o.addProperty("serverTime", System.currentTimeMillis());
            return answer(s, 200, o);
        }
        if (q.is("POST", "/im/upload")) {
            String name = q.headers.getOrDefault("x-file-name", "file");
            String key = "im/" + Long.toString(s.now(), 36) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            s.files.put(key, q.bytes);
            JsonObject o = new JsonObject();
            o.addProperty("url", StandInServer.base(q) + "/files/" + key);
            return answer(s, 200, o);
        }
        if (q.is("POST", "/im/send")) {
            JsonObject b = q.obj();
            String from = StandInServer.str(b, "from"), to = StandInServer.str(b, "to"), name = StandInServer.str(b, "objectName");
            if (from == null || to == null || name == null || !b.has("conversationType")) return answer(s, 10006, new JsonObject());
            int type = b.get("conversationType").getAsInt();
            Set<String> rcpt = new LinkedHashSet<>();
            if (type == GROUP || type == DISCUSSION) {
                rcpt.addAll(members(to, from));
                rcpt.remove(from);
            } else {
                rcpt.add(to);
            }
            JsonObject m = post(from, to, type, name, b.get("content"), rcpt);
            for (String k : new String[]{"pushContent", "pushData"}) if (b.has(k)) m.add(k, b.get(k));
            JsonObject o = new JsonObject();
            o.add("uId", m.get("uId"));
            o.add("sentTime", m.get("sentTime"));
            return answer(s, 200, o);
        }
        if (q.is("GET", "/im/pull") || q.is("GET", "/im/history")) {
            Extra.release(s.api);
            String u = q.q("userId");
            if (u == null) return answer(s, 10006, new JsonObject());
            // 31010: the user connected from another client since this one connected
            if (kicked.contains(q.q("token"))) return answer(s, 31010, new JsonObject());
            boolean pull = q.path.endsWith("pull");
            long since = q.q("since") == null ? 0 : Long.parseLong(q.q("since"));
            long before = q.q("before") == null || q.q("before").equals("0") ? Long.MAX_VALUE : Long.parseLong(q.q("before"));
            int count = pull ? 200 : q.q("count") == null ? 20 : Integer.parseInt(q.q("count"));
            JsonArray out = new JsonArray();
            long sync = since;
            for (int i = pull ? 0 : log.size() - 1; pull ? i < log.size() : i >= 0; i += pull ? 1 : -1) {
                if (out.size() >= count) break;
                JsonObject m = log.get(i);
                long t = m.get("sentTime").getAsLong();
                boolean mine = StandInServer.has(m.getAsJsonArray("rcpt"), u);
                if (pull ? mine && t > since : t < before && inConversation(m, u, q.q("conversationType"), q.q("targetId"))) {
                    JsonObject v = m.deepCopy();
                    v.remove("rcpt");
                    out.add(v);
                    sync = Math.max(sync, t);
                }
            }
            for (JsonElement e : out) {
                JsonObject m = e.getAsJsonObject();
                int t = m.get("conversationType").getAsInt();
                if (t == GROUP || t == DISCUSSION) seen.computeIfAbsent(StandInServer.str(m, "to"), k -> new LinkedHashSet<>()).add(u);
            }
            JsonObject o = new JsonObject();
            o.add("messages", out);
            if (pull) o.addProperty("syncTime", sync);
            return answer(s, 200, o);
        }
        return null;
    }

    static boolean inConversation(JsonObject m, String u, String type, String target) {
        if (type == null || target == null || m.get("conversationType").getAsInt() != Integer.parseInt(type)) return false;
        String from = StandInServer.str(m, "from"), to = StandInServer.str(m, "to");
        int t = Integer.parseInt(type);
        if (t == GROUP || t == DISCUSSION) return target.equals(to) && (u.equals(from) || StandInServer.has(m.getAsJsonArray("rcpt"), u));
        return (u.equals(from) && target.equals(to)) || (u.equals(to) && target.equals(from));
    }

    /** The members of a group the backend knows, else the users seen in that conversation. */
    Set<String> members(String groupId, String from) {
        JsonObject g = StandInServer.find(s.arr("groups"), "id", groupId);
        Set<String> m = seen.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
        m.add(from);
        if (g == null) return new LinkedHashSet<>(m);
        Set<String> r = new LinkedHashSet<>();
        for (JsonElement e : g.getAsJsonArray("members")) r.add(e.getAsString());
        return r;
    }

    JsonObject post(String from, String to, int type, String objectName, JsonElement content, Collection<String> rcpt) {
        JsonObject m = new JsonObject();
        long t = s.now();
        m.addProperty("uId", "M" + Long.toString(t, 36).toUpperCase() + "-" + (log.size() + 1));
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("conversationType", type);
        m.addProperty("objectName", objectName);
        m.addProperty("content", content == null ? "{}" : content.isJsonPrimitive() ? content.getAsString() : content.toString());
        m.addProperty("sentTime", t);
        JsonArray a = new JsonArray();
        for (String r : rcpt) a.add(new JsonPrimitive(r));
        m.add("rcpt", a);
        log.add(m);
        return m;
    }

    /**
     * A notify message from the backend, of the object name that seed.json's "notify" gives for
     * nameKey: into the group's conversation for every receiver when groupId is set, else one
     * system message from the operator to each receiver.
     */
    void system(String from, String groupId, String nameKey, JsonObject content, Collection<String> to) {
        String objectName = s.db.getAsJsonObject("notify").get(nameKey).getAsString();
        if (groupId != null) {
            post(from, groupId, GROUP, objectName, content, to);
            return;
        }
        for (String r : new LinkedHashSet<>(to)) post(from, r, SYSTEM, objectName, content, List.of(r));
    }
}
