package server;

// Stand-in for the app backend's routes beyond login, staff and organization: friends, groups,
// pins and favorites; part of StandInServer.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Extra {
    final Api a;
    final StandInServer s;
    final StandInServer.Req q;
    final String me;

    Extra(Api a, StandInServer.Req q) {
        this.a = a;
        this.s = a.s;
        this.q = q;
        this.me = q.user;
    }

    static StandInServer.Res route(Api a, StandInServer.Req q) {
        Extra x = new Extra(a, q);
        if (x.me == null) return More.route(x);
        StandInServer.Res r = x.groups();
        if (r == null) r = x.friends();
        if (r == null) r = x.pins();
        if (r == null) r = x.favorites();
        return r != null ? r : More.route(x);
    }

    static String str(JsonObject o, String k) {
        return StandInServer.str(o, k);
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], s.gson.toJsonTree(kv[i + 1]));
        return o;
    }

    JsonObject user(String id) {
        JsonObject o = new JsonObject();
        JsonObject st = a.staff(id);
        o.addProperty("id", id);
        o.addProperty("userId", id);
        o.addProperty("name", st == null ? id : str(st, "name"));
        return o;
    }

    List<String> strings(JsonArray arr) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : arr) l.add(e.getAsString());
        return l;
    }

    // ---------------- groups ----------------

    JsonObject group(String id) {
        JsonObject g = StandInServer.find(s.arr("groups"), "id", id);
        if (g == null || g.get("status").getAsInt() != 0) throw new Api.Refused(10607, "invalid group id");
        return g;
    }

    JsonObject member(JsonObject g, String id) {
        JsonObject st = a.staffOrFail(id);
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("member_id", id);
        for (String k : new String[]{"name", "portrait_url", "mobile", "user_type", "depart_name", "duty_name", "is_executive"}) m.add(k, st.get(k));
        JsonObject extra = g.has("member_info") ? g.getAsJsonObject("member_info").getAsJsonObject(id) : null;
        m.addProperty("alias", extra == null || !extra.has("alias") ? "" : str(extra, "alias"));
        m.addProperty("nick_name", extra == null || !extra.has("alias") ? "" : str(extra, "alias"));
        m.addProperty("mute_status", extra == null || !extra.has("mute_status") ? 0 : extra.get("mute_status").getAsInt());
        m.addProperty("order", strings(g.getAsJsonArray("members")).indexOf(id));
        m.add("create_dt", g.get("create_dt"));
        m.add("update_dt", g.get("update_dt"));
        return m;
    }

    JsonObject memberInfo(JsonObject g, String id) {
        if (!g.has("member_info")) g.add("member_info", new JsonObject());
        JsonObject mi = g.getAsJsonObject("member_info");
        if (!mi.has(id)) mi.add(id, new JsonObject());
        return mi.getAsJsonObject(id);
    }

    JsonArray members(JsonObject g) {
        JsonArray out = new JsonArray();
        for (String id : strings(g.getAsJsonArray("members"))) out.add(member(g, id));
        return out;
    }

    JsonObject groupInfo(JsonObject g) {
        JsonObject o = g.deepCopy();
        o.remove("member_info");
        o.addProperty("member_count", g.getAsJsonArray("members").size());
        // the notice travels as the JSON text of {content, creator_id, create_dt}; the client stores and parses it so
        if (g.has("notice")) o.addProperty("notice", (g.has("notice_info") ? g.getAsJsonObject("notice_info")
                : obj("content", g.get("notice"), "creator_id", g.get("manager_id"), "create_dt", g.get("create_dt"))).toString());
        o.add("members", members(g));
        return o;
    }

    void touch(JsonObject g) {
        g.addProperty("update_dt", s.now());
        g.addProperty("version", g.has("version") ? g.get("version").getAsInt() + 1 : 1);
    }

    static JsonObject groupRef(JsonObject g) {
        JsonObject tg = new JsonObject();
        tg.add("id", g.get("id"));
        tg.add("name", g.get("name"));
        tg.add("type", g.get("type"));
        return tg;
    }

    /** Posts a group notify message (member changes as their own kind) into the group's conversation; a rename's data is the new name. */
    void notifyGroup(JsonObject g, String action, List<String> targets, List<String> extraReceivers) {
        JsonObject c = new JsonObject();
        c.add("operatorUser", user(me));
        c.add("targetGroup", groupRef(g));
        JsonObject n = s.db.getAsJsonObject("notify"), members = n.getAsJsonObject("group_member_actions");
        c.add("action", members.has(action) ? members.get(action) : n.getAsJsonObject("group_actions").get(action));
        JsonArray tu = new JsonArray();
        for (String t : targets) tu.add(user(t));
        c.add("targetUsers", tu);
        c.addProperty("extra", "");
        if (action.equals("rename")) c.add("data", g.get("name"));
        Set<String> to = new LinkedHashSet<>(strings(g.getAsJsonArray("members")));
        to.addAll(extraReceivers);
        s.relay.system(me, str(g, "id"), members.has(action) ? "group_member" : "group", c, to);
    }

    List<String> added(JsonObject g, JsonArray ids) {
        List<String> add = new ArrayList<>();
        for (String id : strings(ids)) {
            a.staffOrFail(id);
            if (!StandInServer.has(g.getAsJsonArray("members"), id) && !add.contains(id)) add.add(id);
        }
        for (String id : add) g.getAsJsonArray("members").add(id);
        return add;
    }

    JsonObject mine() {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("status").getAsInt() == 0 && StandInServer.has(g.getAsJsonArray("members"), me)) out.add(groupInfo(g));
        }
        JsonObject o = new JsonObject();
        o.add("data", out);
        o.addProperty("total_count", out.size());
        return o;
    }

    StandInServer.Res groups() {
        String[] g = q.seg;
        if (q.is("POST", "/groups")) {
            JsonObject n = new JsonObject();
            n.addProperty("id", "g" + Long.toHexString(s.now()));
            n.addProperty("name", q.s("name"));
            n.addProperty("portrait_url", q.s("portrait_url") == null ? "" : q.s("portrait_url"));
            n.addProperty("creator_id", me);
            n.addProperty("manager_id", me);
            n.addProperty("type", q.s("type") == null ? 0 : Integer.parseInt(q.s("type")));
            n.addProperty("status", 0);
            n.addProperty("max_count", 500);
            for (String k : new String[]{"mute_status", "invite_member", "publish_group_notice", "need_join_permit"}) n.addProperty(k, 0);
            n.add("members", Api.list(me));
            n.addProperty("create_dt", s.clock);
            touch(n);
            List<String> add = added(n, q.obj().has("member_ids") ? q.obj().getAsJsonArray("member_ids") : new JsonArray());
            s.arr("groups").add(n);
            notifyGroup(n, "create", add, List.of());
            JsonObject r = new JsonObject();
            r.add("id", n.get("id"));
            return s.ok(r);
        }
        if (q.is("GET", "/groups/mine")) return s.ok(mine());
        if (q.is("POST", "/groups/search")) {
            JsonArray out = new JsonArray();
            List<String> keys = q.obj().has("keywords") ? strings(q.obj().getAsJsonArray("keywords")) : List.of();
            for (JsonElement e : mine().getAsJsonArray("data")) {
                for (String k : keys) if (Api.contains(e.getAsJsonObject(), "name", k)) {
                    out.add(e);
                    break;
                }
            }
            return s.ok(out);
        }
        if (q.is("GET", "/groups/receivers") || q.is("GET", "/groups/receiver_unread") || q.is("POST", "/groups/clear_receiver") || q.is("POST", "/groups/clear_receiver_unread")) {
            JsonArray out = new JsonArray();
            int unread = 0;
            List<JsonElement> all = new ArrayList<>();
            s.arr("join_requests").forEach(all::add);
            for (JsonElement e : all) {
                JsonObject r = e.getAsJsonObject(), gr = StandInServer.find(s.arr("groups"), "id", str(r, "groupId"));
                if (gr == null || !me.equals(str(gr, "manager_id"))) continue;
                if (q.path.endsWith("clear_receiver") && r.get("receiverStatus").getAsInt() != 0) s.arr("join_requests").remove(e);
                if (q.path.endsWith("clear_receiver_unread")) r.addProperty("read", true);
                if (!r.get("read").getAsBoolean()) unread++;
                out.add(r);
            }
            return s.ok(q.path.endsWith("receivers") ? out : q.path.endsWith("unread") ? obj("unread_count", unread) : null);
        }
        if (q.is("POST", "/groups/*/approve_receiver/*")) {
            JsonObject gr = group(g[2]);
            if (!me.equals(str(gr, "manager_id"))) throw new Api.Refused(10108, "only the manager approves");
            for (JsonElement e : s.arr("join_requests")) {
                JsonObject r = e.getAsJsonObject();
                if (!g[2].equals(str(r, "groupId")) || !g[4].equals(str(r, "receiverId")) || r.get("receiverStatus").getAsInt() != 0) continue;
                r.addProperty("receiverStatus", Integer.parseInt(q.s("approve_status")));
                if (r.get("receiverStatus").getAsInt() == 1) {
                    added(gr, Api.list(g[4]));
                    touch(gr);
                    notifyGroup(gr, "invite", List.of(g[4]), List.of());
                }
            }
            return s.ok(null);
        }
        if (q.is("GET", "/favgroups")) {
            JsonArray out = new JsonArray();
            JsonObject fg = s.db.getAsJsonObject("fav_groups");
            if (fg.has(me)) for (String id : strings(fg.getAsJsonArray(me))) {
                JsonObject gr = StandInServer.find(s.arr("groups"), "id", id);
                if (gr != null && gr.get("status").getAsInt() == 0) out.add(groupInfo(gr));
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            o.addProperty("version", s.clock);
            return s.ok(o);
        }
        if (q.is("POST", "/favgroups")) {
            JsonObject fg = s.db.getAsJsonObject("fav_groups");
            if (!fg.has(me)) fg.add(me, new JsonArray());
            for (String id : strings(Api.ids(q))) {
                group(id);
                if (!StandInServer.has(fg.getAsJsonArray(me), id)) fg.getAsJsonArray(me).add(id);
            }
            return s.ok(null);
        }
        if (q.is("DELETE", "/favgroups/*") || q.is("DELETE", "/favgroups")) {
            JsonObject fg = s.db.getAsJsonObject("fav_groups");
            List<String> ids = g.length > 2 ? List.of(g[2]) : strings(Api.ids(q));
            if (fg.has(me)) for (String id : ids) fg.getAsJsonArray(me).remove(new JsonPrimitive(id));
            return s.ok(null);
        }
        if (g.length < 3 || !g[1].equals("groups")) return null;
        JsonObject gr = group(g[2]);
        boolean in = StandInServer.has(gr.getAsJsonArray("members"), me);
        boolean mgr = me.equals(str(gr, "manager_id"));
        if (q.is("POST", "/groups/*/join")) {
            List<String> add = added(gr, Api.list(me));
            touch(gr);
            if (!add.isEmpty()) notifyGroup(gr, "join", add, List.of());
            return s.ok(null);
        }
        // one not in the group may see it (to join it) and learns that he is no member
        if (!in && q.is("GET", "/groups/*/members/" + me)) throw new Api.Refused(10605, "group member not found");
        if (!in && !q.is("GET", "/groups/*")) throw new Api.Refused(10608, "invalid group member id");
        if (q.is("GET", "/groups/*")) return s.ok(groupInfo(gr));
        if (q.is("GET", "/groups/*/members")) {
            JsonObject o = new JsonObject();
            o.add("data", members(gr));
            return s.ok(o);
        }
        if (q.is("GET", "/groups/*/members/*")) {
            if (!StandInServer.has(gr.getAsJsonArray("members"), g[4])) throw new Api.Refused(10608, "invalid group member id");
            // The member's state in the group (1 = member), with the group and member ids.
            JsonObject m = member(gr, g[4]);
            m.addProperty("status", 1);
            m.addProperty("group_id", g[2]);
            m.addProperty("mid", g[4]);
            return s.ok(m);
        }
        if (q.is("GET", "/groups/*/receiver")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("join_requests")) if (g[2].equals(str(e.getAsJsonObject(), "groupId"))) out.add(e);
            return s.ok(out);
        }
        if (q.is("POST", "/groups/*/invite")) {
            boolean permit = gr.get("need_join_permit").getAsInt() == 0 || mgr;
            List<String> add = permit ? added(gr, Api.ids(q)) : List.of();
            if (!permit) for (String id : strings(Api.ids(q))) {
                JsonObject st = a.staffOrFail(id);
                if (StandInServer.has(gr.getAsJsonArray("members"), id)) continue;
                JsonObject r = obj("groupId", str(gr, "id"), "groupName", str(gr, "name"), "requesterId", me, "requesterName", str(a.staff(me), "name"),
                        "receiverId", id, "receiverName", str(st, "name"), "receiverPortrait", str(st, "portrait_url"), "receiverStatus", 0);
                r.addProperty("read", false);
                s.arr("join_requests").add(r);
            }
            touch(gr);
            if (!add.isEmpty()) notifyGroup(gr, "invite", add, List.of());
            JsonObject o = new JsonObject();
            o.addProperty("need_join_permit", permit ? 0 : 1);
            return s.ok(o);
        }
        if (q.is("POST", "/groups/*/remove")) {
            if (!mgr) throw new Api.Refused(10108, "only the manager removes members");
            List<String> gone = new ArrayList<>();
            for (String id : strings(Api.ids(q))) if (!id.equals(me) && gr.getAsJsonArray("members").remove(new JsonPrimitive(id))) gone.add(id);
            touch(gr);
            notifyGroup(gr, "kick", gone, gone);
            return s.ok(null);
        }
        if (q.is("POST", "/groups/*/quit")) {
            gr.getAsJsonArray("members").remove(new JsonPrimitive(me));
            if (mgr && gr.getAsJsonArray("members").size() > 0) gr.add("manager_id", gr.getAsJsonArray("members").get(0));
            touch(gr);
            notifyGroup(gr, "quit", List.of(me), List.of(me));
            return s.ok(null);
        }
        if (q.is("DELETE", "/groups/*")) {
            if (!mgr) throw new Api.Refused(10108, "only the manager dismisses the group");
            notifyGroup(gr, "dismiss", List.of(), List.of());
            gr.addProperty("status", 1);
            touch(gr);
            return s.ok(null);
        }
        if (q.is("PUT", "/groups/*/name") || q.is("PUT", "/groups/*/portrait")) {
            String k = g[3].equals("name") ? "name" : "portrait_url";
            gr.addProperty(k, q.s(k));
            touch(gr);
            if (k.equals("name")) notifyGroup(gr, "rename", List.of(), List.of());
            JsonObject o = new JsonObject();
            o.add("id", gr.get("id"));
            o.add("version", gr.get("version"));
            return s.ok(o);
        }
        if (q.is("PUT", "/groups/*/permission")) {
            for (String k : new String[]{"invite_member", "publish_group_notice", "need_join_permit"}) if (q.s(k) != null) gr.addProperty(k, Integer.parseInt(q.s(k)));
            touch(gr);
            return s.ok(null);
        }
        if (q.is("PUT", "/groups/*/transfer_manager")) {
            if (!mgr || !StandInServer.has(gr.getAsJsonArray("members"), q.s("id"))) throw new Api.Refused(10608, "invalid group member id");
            gr.addProperty("manager_id", q.s("id"));
            touch(gr);
            notifyGroup(gr, "transfer", List.of(q.s("id")), List.of());
            return s.ok(null);
        }
        if (q.is("PUT", "/groups/*/members/*/alias") || q.is("DELETE", "/groups/*/members/*/alias")) {
            memberInfo(gr, g[4]).addProperty("alias", q.method.equals("PUT") ? q.s("alias") : "");
            touch(gr);
            return s.ok(null);
        }
        if (q.is("POST", "/groups/*/gag/set_all_mute")) {
            gr.addProperty("mute_status", Integer.parseInt(q.s("mute_status")));
            touch(gr);
            notifyGroup(gr, gr.get("mute_status").getAsInt() == 1 ? "mute_open" : "mute_close", List.of(), List.of());
            return s.ok(null);
        }
        if (q.is("POST", "/groups/*/gag/set_member_mute")) {
            List<String> on = new ArrayList<>(), off = new ArrayList<>();
            for (JsonElement e : q.obj().getAsJsonArray("data")) {
                JsonObject m = e.getAsJsonObject();
                memberInfo(gr, str(m, "member_id")).add("mute_status", m.get("mute_status"));
                (m.get("mute_status").getAsInt() == 1 ? on : off).add(str(m, "member_id"));
            }
            touch(gr);
            if (!on.isEmpty()) notifyGroup(gr, "mute_add", on, List.of());
            if (!off.isEmpty()) notifyGroup(gr, "mute_remove", off, List.of());
            return s.ok(null);
        }
        if (q.is("GET", "/groups/*/notice")) {
            JsonObject n = gr.has("notice_info") ? gr.getAsJsonObject("notice_info") : new JsonObject();
            if (!gr.has("notice_info") && gr.has("notice")) {
                n.add("content", gr.get("notice"));
                n.add("creator_id", gr.get("manager_id"));
                n.add("create_dt", gr.get("create_dt"));
            }
            return s.ok(n);
        }
        if (q.is("POST", "/groups/*/notice/publish")) {
            JsonObject n = new JsonObject();
            n.addProperty("title", q.s("title"));
            n.addProperty("content", q.s("content"));
            n.addProperty("creator_id", me);
            n.addProperty("create_dt", s.now());
            gr.add("notice_info", n);
            gr.addProperty("notice", q.s("content"));
            JsonObject c = n.deepCopy();
            c.add("operatorUser", user(me));
            c.add("targetGroup", groupRef(gr));
            c.addProperty("action", 1);
            s.relay.system(me, g[2], "group_notice", c, strings(gr.getAsJsonArray("members")));
            return s.ok(null);
        }
        if (q.is("POST", "/groups/*/notice/delete")) {
            gr.remove("notice_info");
            gr.remove("notice");
            notifyGroup(gr, "notice_delete", List.of(), List.of());
            return s.ok(null);
        }
        return null;
    }

    // ---------------- friends ----------------

    JsonObject friendInfo(String id, JsonObject rel) {
        JsonObject st = a.staffOrFail(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String k : new String[]{"name", "portrait_url", "user_type"}) o.add(k, st.get(k));
        o.add("tel", st.get("mobile"));
        o.add("create_dt", rel.get("create_dt"));
        o.add("update_dt", rel.get("update_dt"));
        o.addProperty("is_both_friend", rel.get("state").getAsInt() == 0);
        return o;
    }

    /** Friend pairs as {a, b, create_dt, update_dt, state: 0 friends / 2 deleted, deleted_by: who deleted, "" both}. */
    JsonArray pairs() {
        JsonArray f = s.arr("friends");
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i).isJsonArray()) {
                JsonArray p = f.get(i).getAsJsonArray();
                JsonObject o = new JsonObject();
                o.add("a", p.get(0));
                o.add("b", p.get(1));
                o.addProperty("state", 0);
                o.addProperty("create_dt", s.started);
                o.addProperty("update_dt", s.started);
                f.set(i, o);
            }
        }
        return f;
    }

    JsonObject pair(String x, String y) {
        for (JsonElement e : pairs()) {
            JsonObject p = e.getAsJsonObject();
            if ((x.equals(str(p, "a")) && y.equals(str(p, "b"))) || (x.equals(str(p, "b")) && y.equals(str(p, "a")))) return p;
        }
        return null;
    }

    /** Whether the pair stays in my list: friends, or deleted by the other only (a one-way friend: is_both_friend false). */
    boolean listed(JsonObject p) {
        String by = str(p, "deleted_by");
        return p.get("state").getAsInt() == 0 || (by != null && !by.isEmpty() && !by.equals(me));
    }

    JsonArray requests() {
        JsonArray r = s.arr("friend_requests");
        int n = 0;
        for (JsonElement e : r) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("request_id")) o.addProperty("request_id", "fr" + (++n));
            if (!o.has("state")) o.addProperty("state", 0);
            if (!o.has("read_state")) o.addProperty("read_state", 0);
            if (!o.has("update_dt")) o.addProperty("update_dt", s.started);
            if (!o.has("create_dt")) o.addProperty("create_dt", s.started);
        }
        return r;
    }

    void notifyContact(String action, String target, String data) {
        JsonObject c = new JsonObject();
        c.add("actionType", s.db.getAsJsonObject("notify").getAsJsonObject("contact_actions").get(action));
        c.add("operator", user(me));
        c.add("target", user(target));
        c.addProperty("data", data == null ? "" : data);
        s.relay.system(me, null, "contact", c, List.of(target));
        // an acceptance or a deletion reaches the operator's own clients too, from the other side
        if (action.equals("accept") || action.equals("delete")) s.relay.system(target, null, "contact", c, List.of(me));
    }

    StandInServer.Res friends() {
        String[] g = q.seg;
        if (!g[1].equals("friends")) return null;
        if (q.is("GET", "/friends")) {
            // the whole list of friends (the app replaces its own list with the answer), not what changed since the version
            JsonArray out = new JsonArray();
            for (JsonElement e : pairs()) {
                JsonObject p = e.getAsJsonObject();
                String other = me.equals(str(p, "a")) ? str(p, "b") : me.equals(str(p, "b")) ? str(p, "a") : null;
                if (other == null || !listed(p)) continue;
                JsonObject f = friendInfo(other, p);
                f.add("state", p.get("state"));
                out.add(f);
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            o.addProperty("version", s.clock);
            return s.ok(o);
        }
        if (q.is("GET", "/friends/request_list")) {
            long v = q.q("version") == null ? 0 : Long.parseLong(q.q("version"));
            JsonArray out = new JsonArray();
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                if (!me.equals(str(r, "to")) || r.get("update_dt").getAsLong() <= v) continue;
                JsonObject st = a.staffOrFail(str(r, "from"));
                JsonObject o = r.deepCopy();
                o.add("uid", r.get("from"));
                o.addProperty("state", r.get("state").getAsInt() + 1); // seen by the receiver: 1 invited, 2 accepted
                o.add("requestId", r.get("request_id"));
                for (String k : new String[]{"name", "portrait_url", "user_type"}) o.add(k, st.get(k));
                out.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            o.addProperty("version", s.clock);
            return s.ok(o);
        }
        if (q.is("POST", "/friends/invite")) {
            String to = q.s("id");
            a.staffOrFail(to);
            JsonObject r = new JsonObject();
            r.addProperty("request_id", "fr" + s.now());
            r.addProperty("from", me);
            r.addProperty("to", to);
            r.addProperty("content", q.s("content"));
            r.addProperty("state", 0);
            r.addProperty("read_state", 0);
            r.addProperty("create_dt", s.clock);
            r.addProperty("update_dt", s.clock);
            requests().add(r);
            notifyContact("add", to, q.s("content"));
            return s.ok(null);
        }
        if (q.is("POST", "/friends/accept/*")) {
            JsonObject r = StandInServer.find(requests(), "request_id", g[3]);
            if (r == null) r = StandInServer.find(requests(), "from", g[3]);
            if (r == null || !me.equals(str(r, "to"))) throw new Api.Refused(10401, "request not exist");
            r.addProperty("state", 1);
            r.addProperty("update_dt", s.now());
            JsonObject p = pair(me, str(r, "from"));
            if (p == null) {
                p = new JsonObject();
                p.addProperty("a", me);
                p.add("b", r.get("from"));
                p.addProperty("create_dt", s.clock);
                pairs().add(p);
            }
            p.addProperty("state", 0);
            p.addProperty("update_dt", s.clock);
            notifyContact("accept", str(r, "from"), null);
            return s.ok(null);
        }
        if (q.is("PUT", "/friends/clear_unread")) {
            for (JsonElement e : requests()) if (me.equals(str(e.getAsJsonObject(), "to"))) e.getAsJsonObject().addProperty("read_state", 1);
            return s.ok(null);
        }
        if (q.is("DELETE", "/friends/request_list/*")) {
            JsonObject r = StandInServer.find(requests(), "request_id", g[3]);
            if (r == null || !me.equals(str(r, "to"))) throw new Api.Refused(10401, "request not exist");
            requests().remove(r);
            return s.ok(null);
        }
        if (q.is("GET", "/friends/*")) {
            JsonObject p = pair(me, g[2]);
            if (p == null || !listed(p)) throw new Api.Refused(10401, "invalid contact id");
            return s.ok(friendInfo(g[2], p));
        }
        if (q.is("DELETE", "/friends/*")) {
            JsonObject p = pair(me, g[2]);
            if (p == null) throw new Api.Refused(10401, "invalid contact id");
            p.addProperty("deleted_by", p.get("state").getAsInt() == 0 ? me : "");
            p.addProperty("state", 2);
            p.addProperty("update_dt", s.now());
            notifyContact("delete", g[2], null);
            return s.ok(null);
        }
        return null;
    }

    // ---------------- pins ----------------

    JsonObject receiver(JsonObject p, String uid) {
        for (JsonElement e : p.getAsJsonArray("receivers")) if (uid.equals(str(e.getAsJsonObject(), "receiver_uid"))) return e.getAsJsonObject();
        return null;
    }

    int unreadComments(JsonObject p, String uid) {
        JsonObject r = uid.equals(str(p, "creator_uid")) ? p : receiver(p, uid);
        int read = r == null || !r.has("read_comments") ? 0 : r.get("read_comments").getAsInt();
        int n = 0;
        for (JsonElement c : p.getAsJsonArray("comments")) if (!uid.equals(str(c.getAsJsonObject(), "publisher_uid"))) n++;
        return Math.max(0, n - read);
    }

    /** A pin as the current user sees it. */
    JsonObject pinInfo(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("receivers");
        o.remove("comments");
        o.remove("read_comments");
        JsonArray ids = new JsonArray();
        int unconfirmed = 0;
        for (JsonElement e : p.getAsJsonArray("receivers")) {
            ids.add(e.getAsJsonObject().get("receiver_uid"));
            if (!e.getAsJsonObject().get("confirmed").getAsBoolean()) unconfirmed++;
        }
        o.add("receiver_ids", ids);
        o.addProperty("unconfirm_count", unconfirmed);
        o.addProperty("comment_count", p.getAsJsonArray("comments").size());
        o.addProperty("attachment_count", p.getAsJsonArray("attachments").size());
        o.addProperty("unread_comment_count", unreadComments(p, me));
        JsonObject cr = a.staff(str(p, "creator_uid"));
        o.addProperty("creator_name", cr == null ? "" : str(cr, "name"));
        JsonObject r = receiver(p, me);
        o.addProperty("confirmed", r == null || r.get("confirmed").getAsBoolean());
        o.add("confirm_time", r == null ? null : r.get("confirm_dt"));
        if (!o.has("send_time")) o.add("send_time", p.get("create_dt"));
        o.add("sort_time", p.get("update_dt"));
        // For the app a pin's type is its direction as seen by the caller: 0 sent (outgoing), 1 received (incoming).
        o.addProperty("type", me.equals(str(p, "creator_uid")) ? 0 : 1);
        return o;
    }

    List<JsonObject> box(String which) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.arr("pins")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject r = receiver(p, me);
            boolean out = me.equals(str(p, "creator_uid")), in = r != null && !r.has("deleted") && !held(p);
            if (which.equals("inbox") ? in : which.equals("outbox") ? out : in || out) l.add(p);
        }
        return l;
    }

    JsonObject pin(String id) {
        JsonObject p = StandInServer.find(s.arr("pins"), "uid", id);
        if (p == null || (!me.equals(str(p, "creator_uid")) && receiver(p, me) == null)) throw new Api.Refused(11403, "pin has been deleted");
        return p;
    }

    JsonObject count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return o;
    }

    void notifyPin(JsonObject p, String key, JsonObject extra, List<String> to) {
        JsonObject c = extra == null ? new JsonObject() : extra;
        c.add("pinUid", p.get("uid"));
        c.add("operatorUser", user(me));
        s.relay.system(me, null, key, c, to);
    }

    List<String> audience(JsonObject p) {
        List<String> l = new ArrayList<>(List.of(str(p, "creator_uid")));
        if (!held(p)) for (JsonElement e : p.getAsJsonArray("receivers")) l.add(str(e.getAsJsonObject(), "receiver_uid"));
        return l;
    }

    /** A scheduled pin is held from its receivers (their boxes and notices) until its delayed_send_dt. */
    boolean held(JsonObject p) {
        return p.has("delayed_send_dt") && p.get("delayed_send_dt").getAsLong() > s.now();
    }

    /** Before each relay pull: the receivers of each scheduled pin whose time has come get its notice, unless it was deleted or cancelled. */
    static void release(Api a) {
        for (java.util.Iterator<JsonElement> i = a.s.arr("scheduled_pins").iterator(); i.hasNext(); ) {
            JsonObject p = i.next().getAsJsonObject();
            StandInServer.Req q = new StandInServer.Req();
            q.user = str(p, "creator_uid");
            Extra x = new Extra(a, q);
            if (x.held(p)) continue;
            i.remove();
            List<String> to = x.audience(p);
            if (a.s.arr("pins").contains(p)) x.notifyPin(p, "pin", x.pinInfo(p), to.subList(1, to.size()));
        }
    }

    StandInServer.Res pins() {
        String[] g = q.seg;
        if (!g[1].equals("pins")) return null;
        for (JsonElement e : s.arr("pins")) {
            JsonObject p = e.getAsJsonObject();
            for (int i = 0; i < p.getAsJsonArray("receivers").size(); i++) {
                JsonElement r = p.getAsJsonArray("receivers").get(i);
                if (r.isJsonPrimitive()) {
                    JsonObject o = new JsonObject();
                    o.add("receiver_uid", r);
                    o.addProperty("confirmed", false);
                    p.getAsJsonArray("receivers").set(i, o);
                }
            }
        }
        if (q.is("POST", "/pins")) {
            JsonObject p = new JsonObject();
            p.addProperty("uid", "p" + Long.toHexString(s.now()));
            p.addProperty("creator_uid", me);
            for (String k : new String[]{"title", "content", "send_sms", "delayed", "type"}) if (q.obj().has(k)) p.add(k, q.obj().get(k));
            // The app sends the delay as delayed_send_time and reads it back as delayed_send_dt.
            if (q.obj().has("delayed_send_time")) p.add("delayed_send_dt", q.obj().get("delayed_send_time"));
            p.addProperty("create_dt", s.clock);
            p.addProperty("update_dt", s.clock);
            JsonArray rs = new JsonArray();
            for (String id : strings(q.obj().has("receiver_ids") ? q.obj().getAsJsonArray("receiver_ids") : new JsonArray())) {
                a.staffOrFail(id);
                JsonObject r = new JsonObject();
                r.addProperty("receiver_uid", id);
                r.addProperty("confirmed", false);
                rs.add(r);
            }
            p.add("receivers", rs);
            p.add("comments", new JsonArray());
            JsonArray att = q.obj().has("attachments") ? q.obj().getAsJsonArray("attachments") : new JsonArray();
            for (int i = 0; i < att.size(); i++) att.get(i).getAsJsonObject().addProperty("uid", str(p, "uid") + "-a" + i);
            p.add("attachments", att);
            s.arr("pins").add(p);
            if (held(p)) s.arr("scheduled_pins").add(p);
            notifyPin(p, "pin", pinInfo(p), audience(p));
            return s.ok(pinInfo(p));
        }
        if (q.is("GET", "/pins") || q.is("GET", "/pins/inbox") || q.is("GET", "/pins/outbox")) {
            List<JsonObject> l = box(g.length > 2 ? g[2] : "all");
            l.sort((x, y) -> Long.compare(y.get("update_dt").getAsLong(), x.get("update_dt").getAsLong()));
            int off = q.q("offset") == null ? 0 : Integer.parseInt(q.q("offset"));
            long lim = q.q("limit") == null ? Integer.MAX_VALUE : Long.parseLong(q.q("limit"));
            JsonArray page = new JsonArray();
            for (int i = off; i < l.size() && i - off < lim; i++) page.add(pinInfo(l.get(i)));
            JsonObject o = new JsonObject();
            o.addProperty("count", page.size());
            o.addProperty("offset", off);
            o.addProperty("total_count", l.size());
            o.add("data", page);
            return s.ok(o);
        }
        if (q.is("GET", "/pins/unread") || q.is("GET", "/pins/inbox/unread") || q.is("GET", "/pins/outbox/unread") || q.is("GET", "/pins/inbox/unconfirm")) {
            boolean unconfirm = q.path.endsWith("unconfirm");
            JsonArray out = new JsonArray();
            for (JsonObject p : box(g.length > 3 ? g[2] : "all")) {
                JsonObject r = receiver(p, me);
                boolean unconfirmed = r != null && !r.get("confirmed").getAsBoolean();
                if (unconfirmed || (!unconfirm && unreadComments(p, me) > 0)) out.add(pinInfo(p));
            }
            return s.ok(out);
        }
        if (q.is("GET", "/pins/unconfirmedcount")) {
            int n = 0;
            for (JsonObject p : box("inbox")) if (!receiver(p, me).get("confirmed").getAsBoolean()) n++;
            return s.ok(count(n));
        }
        if (q.is("GET", "/pins/unreadcommentcount") || q.is("GET", "/pins/inbox/unreadcommentcount") || q.is("GET", "/pins/outbox/unreadcommentcount")) {
            int n = 0;
            for (JsonObject p : box(g.length > 3 ? g[2] : "all")) n += unreadComments(p, me);
            return s.ok(count(n));
        }
        if (q.is("POST", "/pins/confirm") || q.is("POST", "/pins/*/confirm")) {
            List<String> ids = g.length > 3 ? List.of(g[2]) : strings(Api.ids(q));
            for (String id : ids) {
                JsonObject p = pin(id), r = receiver(p, me);
                if (r == null || r.get("confirmed").getAsBoolean()) continue;
                r.addProperty("confirmed", true);
                r.addProperty("confirm_dt", s.now());
                p.addProperty("update_dt", s.clock);
                notifyPin(p, "pin_confirm", null, List.of(str(p, "creator_uid"), me));
            }
            return s.ok(null);
        }
        if (g.length < 3) return null;
        // The app deletes a scheduled pin and then cancels its delayed send: nothing of it is left to send.
        JsonObject deleted = StandInServer.find(s.arr("deleted_pins"), "uid", g[2]);
        if (q.is("DELETE", "/pins/*/cancel") && deleted != null && me.equals(str(deleted, "creator_uid"))) return s.ok(null);
        JsonObject p = pin(g[2]);
        if (q.is("GET", "/pins/*")) return s.ok(pinInfo(p));
        if (q.is("GET", "/pins/*/attachments")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("attachments")) {
                JsonObject at = e.getAsJsonObject().deepCopy();
                at.add("pin_uid", p.get("uid"));
                if (!at.has("create_dt")) at.add("create_dt", p.get("create_dt"));
                out.add(at);
            }
            return s.ok(out);
        }
        if (q.is("GET", "/pins/*/receivers")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("receivers")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                JsonObject st = a.staff(str(r, "receiver_uid"));
                r.add("pin_uid", p.get("uid"));
                r.add("portrait_url", st == null ? null : st.get("portrait_url"));
                r.add("name", st == null ? null : st.get("name"));
                r.remove("read_comments");
                out.add(r);
            }
            return s.ok(out);
        }
        if (q.is("POST", "/pins/*/receivers")) {
            if (!me.equals(str(p, "creator_uid"))) throw new Api.Refused(10006, "invalid parameter");
            List<String> add = new ArrayList<>();
            for (String id : strings(Api.ids(q))) {
                a.staffOrFail(id);
                if (receiver(p, id) != null) continue;
                JsonObject r = new JsonObject();
                r.addProperty("receiver_uid", id);
                r.addProperty("confirmed", false);
                p.getAsJsonArray("receivers").add(r);
                add.add(id);
            }
            p.addProperty("update_dt", s.now());
            JsonObject c = pinInfo(p);
            c.add("receiver_ids", Api.list(add.toArray(new String[0])));
            notifyPin(p, "pin_new_receiver", c, audience(p));
            return s.ok(null);
        }
        if (q.is("GET", "/pins/*/comments")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.add("pin_uid", p.get("uid"));
                out.add(c);
            }
            JsonObject r = me.equals(str(p, "creator_uid")) ? p : receiver(p, me);
            int others = 0;
            for (JsonElement c : p.getAsJsonArray("comments")) if (!me.equals(str(c.getAsJsonObject(), "publisher_uid"))) others++;
            r.addProperty("read_comments", others);
            return s.ok(out);
        }
        if (q.is("POST", "/pins/*/comments")) {
            JsonObject c = new JsonObject();
            c.addProperty("uid", str(p, "uid") + "-c" + s.now());
            c.addProperty("pin_uid", str(p, "uid"));
            c.addProperty("publisher_uid", me);
            c.addProperty("content", q.s("comment") != null ? q.s("comment") : q.s("content"));
            c.addProperty("parent_uid", q.s("parent_uid") == null ? "" : q.s("parent_uid"));
            c.addProperty("create_dt", s.clock);
            p.getAsJsonArray("comments").add(c);
            p.addProperty("update_dt", s.clock);
            notifyPin(p, "pin_comment", c.deepCopy(), audience(p));
            return s.ok(c);
        }
        if (q.is("DELETE", "/pins/*") || q.is("DELETE", "/pins/*/cancel")) {
            if (me.equals(str(p, "creator_uid"))) {
                s.arr("pins").remove(p);
                s.arr("deleted_pins").add(p);
                notifyPin(p, "pin_deleted", null, audience(p));
            } else {
                receiver(p, me).addProperty("deleted", true);
            }
            return s.ok(null);
        }
        return null;
    }

    // ---------------- favorites ----------------

    JsonObject favList(List<JsonObject> l) {
        JsonArray out = new JsonArray();
        for (JsonObject f : l) {
            JsonObject o = f.deepCopy();
            o.remove("owner");
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("fav_contents", out);
        // the app keeps the favourites version as an int: seconds
        o.addProperty("version", s.clock / 1000);
        return o;
    }

    JsonObject addFav(JsonObject in) {
        JsonObject f = in.deepCopy();
        f.addProperty("uid", "f" + Long.toHexString(s.now()));
        f.addProperty("owner", me);
        f.addProperty("create_dt", s.clock);
        f.addProperty("update_dt", s.clock);
        // the app matches the added favourites to its own by this top-level content id
        if (f.has("fav_content")) f.add("content_id", f.getAsJsonObject("fav_content").get("content_id"));
        s.arr("favorites").add(f);
        return f;
    }

    List<JsonObject> myFavs() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.arr("favorites")) if (me.equals(str(e.getAsJsonObject(), "owner"))) l.add(e.getAsJsonObject());
        return l;
    }

    StandInServer.Res favorites() {
        String[] g = q.seg;
        if (!g[1].equals("fav")) return null;
        if (q.is("POST", "/fav")) return s.ok(favList(List.of(addFav(q.obj()))));
        if (q.is("POST", "/fav/batch")) {
            List<JsonObject> l = new ArrayList<>();
            JsonArray in = q.body.isJsonArray() ? q.body.getAsJsonArray() : q.obj().has("fav_contents") ? q.obj().getAsJsonArray("fav_contents") : q.obj().getAsJsonArray("data");
            for (JsonElement e : in) l.add(addFav(e.getAsJsonObject()));
            return s.ok(favList(l));
        }
        if (q.is("POST", "/fav/all") || q.is("POST", "/fav/ids") || q.is("POST", "/fav/search")) {
            long v = q.s("version") == null ? 0 : Long.parseLong(q.s("version"));
            List<String> ids = g[2].equals("ids") ? strings(Api.ids(q)) : null;
            String key = q.s("keyword");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : myFavs()) {
                long updated = f.has("update_dt") ? f.get("update_dt").getAsLong() : 0;
                if (ids != null ? ids.contains(str(f, "uid")) : key != null ? Api.contains(f, "search_content", key) : updated >= v * 1000) l.add(f);
            }
            return s.ok(favList(l));
        }
        if (q.is("DELETE", "/fav/*") || q.is("DELETE", "/fav")) {
            List<String> ids = g.length > 2 ? List.of(g[2]) : strings(Api.ids(q));
            for (JsonObject f : myFavs()) if (ids.contains(str(f, "uid"))) s.arr("favorites").remove(f);
            return s.ok(null);
        }
        return null;
    }
}
