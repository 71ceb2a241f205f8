package server;

// Stand-in for the app backend's routes (login, configuration, staff, organization, companies,
// friends, groups, pins, favorites, apps, moments, the fixed hosts); part of StandInServer.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Api {
    final StandInServer s;

    /** Verification codes by phone, verified tokens, and QR log-in tokens (new, scanned:user, confirmed:session). */
    final java.util.Map<String, String> codes = new java.util.HashMap<>(), verified = new java.util.HashMap<>(), qr = new java.util.HashMap<>();

    Api(StandInServer s) {
        this.s = s;
    }

    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Dates every seeded record, so the first diff by version 0 returns all of it; its comments and confirmations get the same date. */
    void prepare() {
        for (String c : new String[]{"companies", "departments", "staffs", "groups", "pins", "favorites", "feeds", "apps", "notices", "skins"}) {
            for (JsonElement e : s.arr(c)) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("create_dt")) o.addProperty("create_dt", s.started);
                if (!o.has("update_dt")) o.addProperty("update_dt", s.started);
                if (o.has("comments")) for (JsonElement n : o.getAsJsonArray("comments")) if (!n.getAsJsonObject().has("create_dt")) n.getAsJsonObject().addProperty("create_dt", s.started);
                if (o.has("receivers")) for (JsonElement n : o.getAsJsonArray("receivers")) if (n.isJsonObject() && n.getAsJsonObject().get("confirmed").getAsBoolean() && !n.getAsJsonObject().has("confirm_dt")) n.getAsJsonObject().addProperty("confirm_dt", s.started);
            }
        }
    }

    String me(StandInServer.Req q) {
        if (q.user == null) throw new Refused(10108, "no login");
        return s.currentUser = q.user;
    }

    /** A per-user map stored under name in the data. */
    JsonObject userMap(String name) {
        if (!s.db.has(name)) s.db.add(name, new JsonObject());
        JsonObject all = s.db.getAsJsonObject(name);
        if (!all.has(s.currentUser)) all.add(s.currentUser, new JsonObject());
        return all.getAsJsonObject(s.currentUser);
    }

    int type(String name) {
        return s.db.getAsJsonObject("org_types").get(name).getAsInt();
    }

    JsonObject staff(String id) {
        return StandInServer.find(s.arr("staffs"), "id", id);
    }

    JsonObject staffOrFail(String id) {
        JsonObject o = staff(id);
        if (o == null) throw new Refused(10505, "invalid staff id");
        return o;
    }

    JsonObject dept(String id) {
        return StandInServer.find(s.arr("departments"), "id", id);
    }

    StandInServer.Res handle(StandInServer.Req q) {
        try {
            boolean open = q.path.startsWith("/api/") || q.path.startsWith("/files/") || q.path.startsWith("/version_introduction/") || More.momentPath(q)
                    || q.path.startsWith("/WebCore") || q.path.startsWith("/document/") || q.path.startsWith("/DownLoad/") || q.path.startsWith("/downLoad/") || q.path.endsWith("/QR.html");
            StandInServer.Res r = open ? null : route(q);
            return r != null ? r : Extra.route(this, q);
        } catch (Refused e) {
            return s.fail(e.code, e.getMessage());
        }
    }

    StandInServer.Res route(StandInServer.Req q) {
        String[] g = q.seg;
        // --- user and session ---
        if (q.is("POST", "/user/login") || q.is("POST", "/user/security_login")) return login(q);
        if (q.is("POST", "/user/logout")) {
            if (q.token != null) s.sessions.remove(q.token);
            return s.ok(null);
        }
        if (q.is("POST", "/user/login_refresh")) {
            return s.ok(loginInfo(me(q), q.token));
        }
        if (q.is("POST", "/user/refresh_login_plugin_token")) {
            // the plugin token is given for the account and the password stored at log-in
            JsonObject u = StandInServer.find(s.arr("users"), "username", q.s("username"));
            if (u == null || !StandInServer.passwordMatches(StandInServer.str(u, "password"), q.s("password"))) throw new Refused(10101, "username and password not match");
            String id = StandInServer.str(u, "staff_id");
            return s.ok(loginInfo(id, q.token != null && id.equals(q.user) ? q.token : s.newSession(id)));
        }
        if (q.is("POST", "/user/refresh_token")) {
            String t = s.newSession(me(q));
            JsonObject o = new JsonObject();
            o.addProperty("token", t);
            return withCookie(s.ok(o), t);
        }
        if (q.is("POST", "/user/verify_password") || q.is("POST", "/user/security_verify_password")) {
            JsonObject u = StandInServer.find(s.arr("users"), "staff_id", me(q));
            // the lock and verify screens take a mismatch as "username and password not match"
            if (!StandInServer.passwordMatches(StandInServer.str(u, "password"), q.s("password"))) throw new Refused(10101, "username and password not match");
            return s.ok(true);
        }
        if (q.is("POST", "/user/change_password") || q.is("POST", "/user/security_change_password")) {
            JsonObject u = StandInServer.find(s.arr("users"), "staff_id", me(q));
            String old = q.s("old_password") != null ? q.s("old_password") : q.s("oldPassword");
            if (old != null && !StandInServer.passwordMatches(StandInServer.str(u, "password"), old)) throw new Refused(10126, "old password invalid");
            u.addProperty("password", StandInServer.plain(firstOf(q, "new_password", "newPassword", "password")));
            return s.ok(null);
        }
        if (q.is("POST", "/user/send_code/*/login") || q.is("POST", "/user/resetpwd/send_code/*") || q.is("POST", "/user/register/send_code/*")) {
            String phone = g[1].equals("user") && g[2].equals("send_code") ? g[3] : g[4];
            // the log-in (device) check is sent to the mobile of the account (a login name or a user id), and that screen takes 4 digits
            boolean login = q.is("POST", "/user/send_code/*/login");
            JsonObject account = login ? StandInServer.find(s.arr("users"), "username", phone) : null;
            JsonObject owner = account != null ? staff(StandInServer.str(account, "staff_id")) : login ? staff(phone) : null;
            if (owner != null && owner.has("mobile")) phone = StandInServer.str(owner, "mobile");
            String code = login ? String.format("%04d", new java.util.Random().nextInt(10000))
                    : String.format("%06d", new java.util.Random().nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[stand-in SMS] verification code for " + phone + ": " + code);
            JsonObject o = new JsonObject();
            o.addProperty("phone_number", phone);
            return s.ok(o);
        }
        if (q.is("POST", "/user/verify_code/*/*")) {
            if (!g[4].equals(codes.get(g[3]))) throw new Refused(10006, "invalid parameter");
            codes.remove(g[3]);
            String t = java.util.UUID.randomUUID().toString();
            verified.put(t, g[3]);
            JsonObject o = new JsonObject();
            o.addProperty("token", t);
            return s.ok(o);
        }
        if (q.is("POST", "/user/reset_password") || q.is("POST", "/user/security_reset_password")) {
            String phone = verified.remove(String.valueOf(q.s("verify_token")));
            JsonObject st = phone == null ? null : StandInServer.find(s.arr("staffs"), "mobile", phone);
            JsonObject u = st == null ? null : StandInServer.find(s.arr("users"), "staff_id", StandInServer.str(st, "id"));
            if (u == null) throw new Refused(10100, "user not found");
            u.addProperty("password", StandInServer.plain(q.s("new_password")));
            return s.ok(null);
        }
        if (q.is("POST", "/user/register") || q.is("POST", "/user/security_register")) {
            String phone = verified.remove(String.valueOf(q.s("verify_token")));
            if (phone == null || !phone.equals(q.s("tel"))) throw new Refused(10006, "invalid parameter");
            if (StandInServer.find(s.arr("staffs"), "mobile", phone) != null) throw new Refused(10006, "mobile already registered");
            JsonObject st = new JsonObject();
            st.addProperty("id", "u" + Long.toHexString(s.now()));
            st.addProperty("name", q.s("name"));
            st.addProperty("mobile", phone);
            for (String k : new String[]{"email", "tel", "depart_id", "depart_name", "company_id", "duty_name", "portrait_url", "code", "staff_no"}) st.addProperty(k, "");
            st.addProperty("user_type", 1);
            st.addProperty("state", 0);
            st.addProperty("order", s.arr("staffs").size() + 1);
            st.addProperty("create_dt", s.clock);
            st.addProperty("update_dt", s.clock);
            s.arr("staffs").add(st);
            JsonObject u = new JsonObject();
            u.addProperty("username", phone);
            u.addProperty("password", StandInServer.plain(q.s("password")));
            u.add("staff_id", st.get("id"));
            s.arr("users").add(u);
            JsonObject o = new JsonObject();
            o.add("id", st.get("id"));
            return s.ok(o);
        }
        if (q.is("GET", "/user/qrcode/login/new")) {
            String t = java.util.UUID.randomUUID().toString();
            qr.put(t, "new");
            JsonObject o = new JsonObject();
            o.addProperty("token", t);
            return s.ok(o);
        }
        if (q.is("GET", "/user/qrcode/login/state/*")) {
            String st = qr.get(g[5]);
            if (st == null) throw new Refused(10123, "login token invalid");
            JsonObject o = new JsonObject();
            o.addProperty("state", st.replaceAll(":.*", ""));
            if (st.startsWith("confirmed:")) o.add("login", loginInfo(s.sessions.get(st.substring(10)), st.substring(10)));
            return s.ok(o);
        }
        if (q.is("GET", "/misc/version")) {
            JsonObject o = new JsonObject();
            o.addProperty("version", "standin-" + s.db.getAsJsonObject("config").get("version").getAsString());
            return s.ok(o);
        }
        if (q.is("GET", "/configuration/all")) return s.ok(s.withServer(s.db.get("config"), q));
        me(q);
        if (q.is("POST", "/user/refresh_3rd_auth")) {
            JsonObject o = new JsonObject();
            o.addProperty("3rd_auth_info", "");
            return s.ok(o);
        }
        if (q.is("POST", "/user/qrcode/login/verify/*") || q.is("POST", "/user/qrcode/login/confirm/*") || q.is("POST", "/user/qrcode/login/reset/*")) {
            String state = qr.get(g[5]);
            if (state == null || state.startsWith("confirmed")) throw new Refused(10123, "login token invalid");
            qr.put(g[5], g[4].equals("reset") ? "new" : g[4].equals("verify") ? "scanned:" + q.user : "confirmed:" + s.newSession(q.user));
            return s.ok(null);
        }
        // --- staff ---
        if (q.is("GET", "/staffs/*")) {
            // The same record also under the names of the app's NewStaff model (StaffManager.fetchStaffFromServer).
            // a robot (e.g. the file-transfer robot the configuration names) is looked up as a user too
            JsonObject robot = StandInServer.find(s.arr("robots"), "id", g[2]);
            JsonObject o = (robot != null ? robot : staffOrFail(g[2])).deepCopy();
            String[][] names = {{"id", "staffId"}, {"name", "staffName"}, {"email", "mail"}, {"mobile", "mobile1"}, {"tel", "telephone1"},
                    {"duty_name", "jobTitle"}, {"duty_name", "staffTitle"}, {"depart_name", "orgShortName"}, {"portrait_url", "portraitUrl"},
                    {"depart_id", "orgId"}, {"company_id", "companyId"}};
            for (String[] n : names) if (o.has(n[0]) && !o.has(n[1])) o.add(n[1], o.get(n[0]));
            // the department's parent: the upper department, or the company at the top
            JsonObject d = dept(StandInServer.str(o, "depart_id"));
            JsonObject parent = d == null ? null : dept(StandInServer.str(d, "parent_id"));
            if (parent == null && d != null) parent = StandInServer.find(s.arr("companies"), "id", StandInServer.str(d, "company_id"));
            if (parent != null) o.add("parentOrgName", parent.get("name"));
            return s.ok(o);
        }
        if (q.is("PUT", "/staffs/*")) {
            JsonObject o = staffOrFail(g[2]);
            for (String k : q.obj().keySet()) if (!k.equals("id")) o.add(k, q.obj().get(k));
            o.addProperty("update_dt", s.now());
            return s.ok(o);
        }
        if (q.is("POST", "/staffs/batch")) {
            JsonArray out = new JsonArray();
            for (JsonElement id : ids(q)) if (staff(id.getAsString()) != null) out.add(staff(id.getAsString()));
            return s.ok(out);
        }
        if (q.is("GET", "/staffs/diff/*")) return s.ok(diff("staffs", Long.parseLong(g[3])));
        if ((q.is("POST", "/staffs/search") && !q.obj().has("page")) || q.is("POST", "/user/search/mobile") || q.is("POST", "/user/search/username")) {
            JsonArray out = new JsonArray();
            List<String> keys = new ArrayList<>();
            if (q.obj().has("keywords")) for (JsonElement k : q.obj().getAsJsonArray("keywords")) keys.add(k.getAsString());
            if (q.s("username") != null) keys.add(q.s("username"));
            if (q.s("keyword") != null) keys.add(q.s("keyword"));
            for (JsonElement e : s.arr("staffs")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject u = StandInServer.find(s.arr("users"), "staff_id", StandInServer.str(o, "id"));
                for (String k : keys) {
                    if (k.isEmpty()) continue;
                    boolean hit = q.path.endsWith("mobile") ? k.equals(StandInServer.str(o, "mobile"))
                            : q.path.endsWith("username") ? u != null && k.equals(StandInServer.str(u, "username"))
                            : contains(o, "name", k) || contains(o, "mobile", k) || contains(o, "staff_no", k) || k.equals(StandInServer.str(o, "id"));
                    if (hit) {
                        out.add(o);
                        break;
                    }
                }
            }
            return s.ok(out);
        }
        if (q.is("GET", "/staffs/alias/diff/*")) {
            JsonArray out = new JsonArray();
            JsonObject mine = userMap("aliases");
            for (String id : mine.keySet()) {
                JsonObject a = mine.getAsJsonObject(id);
                if (a.get("update_dt").getAsLong() > Long.parseLong(g[4])) out.add(a);
            }
            return s.ok(out);
        }
        if (q.is("PUT", "/staffs/alias/*")) {
            staffOrFail(g[3]);
            JsonObject a = new JsonObject();
            a.addProperty("id", g[3]);
            a.addProperty("alias", q.s("alias"));
            a.addProperty("update_dt", s.now());
            userMap("aliases").add(g[3], a);
            return s.ok(a);
        }
        if (q.is("GET", "/staffs/executives")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("staffs")) if (e.getAsJsonObject().has("is_executive") && e.getAsJsonObject().get("is_executive").getAsInt() == 1) out.add(e.getAsJsonObject().get("id"));
            return s.ok(out);
        }
        if (q.is("GET", "/departments/*/staff_ids")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("staffs")) if (g[2].equals(StandInServer.str(e.getAsJsonObject(), "depart_id"))) out.add(e.getAsJsonObject().get("id"));
            return s.ok(out);
        }
        if (g.length >= 2 && (g[1].equals("favusers") || g[1].equals("recentusers"))) {
            JsonObject m = userMap(g[1]);
            if (q.is("POST", "/*")) {
                staffOrFail(q.s("target_id"));
                m.remove(q.s("target_id"));
                m.addProperty(q.s("target_id"), s.now());
                return s.ok(null);
            }
            if (q.is("DELETE", "/*/*")) {
                m.remove(g[2]);
                return s.ok(null);
            }
            if (q.is("GET", "/*/*")) {
                // the app reads a marked contact's record id, which also deletes it; an unmarked one is not found
                if (!m.has(g[2])) throw new Refused(10404, "not marked");
                return s.ok(g[2]);
            }
            JsonArray out = new JsonArray();
            List<String> ids = new ArrayList<>(m.keySet());
            java.util.Collections.reverse(ids);
            for (String id : ids) {
                JsonObject st = staff(id);
                if (st == null) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", id);
                r.addProperty("userId", id);
                r.add("userName", st.get("name"));
                r.add("portraitUrl", st.get("portrait_url"));
                r.add("postName", st.get("duty_name"));
                r.add("staffTitle", st.get("duty_name"));
                r.addProperty("orgShortName", StandInServer.str(st, "depart_name"));
                JsonObject al = userMap("aliases").getAsJsonObject(id);
                r.addProperty("alias", al == null ? "" : StandInServer.str(al, "alias"));
                out.add(r);
            }
            return s.ok(out);
        }
        // --- organization ---
        if (q.is("GET", "/departments/root")) return s.ok(members(null, q));
        if (q.is("GET", "/departments/*/branches")) return s.ok(members(g[2], q));
        if (q.is("GET", "/departments/tree")) return s.ok(s.arr("departments"));
        if (q.is("GET", "/departments/diff/*")) return s.ok(diff("departments", Long.parseLong(g[3])));
        if (q.is("GET", "/departments/*")) {
            JsonObject d = dept(g[2]);
            if (d == null) throw new Refused(10202, "invalid department id");
            return s.ok(deptInfo(d));
        }
        if (q.is("GET", "/departments/*/members/*")) {
            JsonObject d = dept(g[2]), m = staffOrFail(g[4]);
            if (d == null || !g[2].equals(StandInServer.str(m, "depart_id"))) throw new Refused(10208, "invalid depart member id");
            JsonObject o = new JsonObject();
            o.addProperty("deaprt_id", g[2]);
            o.addProperty("member_id", g[4]);
            o.add("member_name", m.get("name"));
            o.add("member_portrait_url", m.get("portrait_url"));
            o.add("depart_name", d.get("name"));
            o.add("depart_manager_id", d.get("manager_id"));
            JsonObject mgr = staff(StandInServer.str(d, "manager_id"));
            o.addProperty("depart_manager_name", mgr == null ? "" : StandInServer.str(mgr, "name"));
            o.addProperty("depart_path", path(g[2]));
            o.add("member_alias", m.get("alias"));
            return s.ok(o);
        }
        if (q.is("GET", "/organization/diff/*")) {
            long v = Long.parseLong(g[3]);
            JsonArray nodes = new JsonArray();
            for (JsonElement e : s.arr("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("update_dt").getAsLong() <= v) continue;
                String p = StandInServer.str(d, "parent_id");
                boolean top = p == null || p.isEmpty();
                nodes.add(node(StandInServer.str(d, "id"), type("department"), top ? StandInServer.str(d, "company_id") : p,
                        type(top ? "company" : "department"), d));
            }
            for (JsonElement e : s.arr("companies")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("update_dt").getAsLong() > v) nodes.add(node(StandInServer.str(c, "id"), type("company"), StandInServer.str(c, "parent_id"), type("company"), c));
            }
            for (JsonElement e : s.arr("staffs")) {
                JsonObject o = e.getAsJsonObject();
                // visitors (user_type 1) are in no department
                if (o.get("user_type").getAsInt() == 1) continue;
                if (o.get("update_dt").getAsLong() > v) nodes.add(node(StandInServer.str(o, "id"), type("staff"), StandInServer.str(o, "depart_id"), type("department"), o));
                // A staff member may also belong to departments of other companies ("other_depart_ids").
                if (o.get("update_dt").getAsLong() > v && o.has("other_depart_ids"))
                    for (JsonElement d : o.getAsJsonArray("other_depart_ids")) nodes.add(node(StandInServer.str(o, "id"), type("staff"), d.getAsString(), type("department"), o));
            }
            JsonObject o = new JsonObject();
            o.addProperty("total_count", nodes.size());
            o.add("data", nodes);
            o.addProperty("timestamp", s.clock);
            return s.ok(o);
        }
        if (q.is("GET", "/organization/*/children")) {
            JsonArray out = new JsonArray();
            String id = g[2].equals("root") ? null : g[2];
            for (JsonElement e : members(id, q).getAsJsonArray("data")) {
                JsonObject m = e.getAsJsonObject(), c = new JsonObject();
                boolean staff = m.get("type").getAsInt() == type("staff");
                String mid = StandInServer.str(m, "id");
                c.addProperty("treeId", mid);
                c.addProperty("parentId", id == null ? "root" : id);
                c.add("type", m.get("type"));
                c.add("treeName", m.get(staff ? "name" : "full_name"));
                c.add("orgShortName", m.get(staff ? "depart_name" : "name"));
                c.addProperty("total", staff ? 0 : m.get("member_count").getAsInt());
                c.add("staffTitle", staff ? m.get("duty_name") : null);
                c.add("postName", staff ? m.get("duty_name") : null);
                c.add("portraitUrl", m.get("portrait_url"));
                JsonArray ps = new JsonArray();
                for (String pid : path(staff ? StandInServer.str(m, "depart_id") : mid).split(",")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", pid);
                    ps.add(p);
                }
                c.add("path", ps);
                out.add(c);
            }
            return s.ok(out);
        }
        if (q.is("GET", "/companies/diff/*")) return s.ok(diff("companies", Long.parseLong(g[3])));
        if (q.is("GET", "/companies/*")) {
            JsonObject c = StandInServer.find(s.arr("companies"), "id", g[2]);
            if (c == null) throw new Refused(10701, "invalid company id");
            JsonObject o = c.deepCopy();
            o.addProperty("member_count", count("staffs", "company_id", g[2]));
            return s.ok(o);
        }
        return null;
    }

    StandInServer.Res login(StandInServer.Req q) {
        String name = q.s("username");
        JsonObject u = StandInServer.find(s.arr("users"), "username", name);
        if (u == null) {
            JsonObject st = StandInServer.find(s.arr("staffs"), "mobile", name);
            if (st != null) u = StandInServer.find(s.arr("users"), "staff_id", StandInServer.str(st, "id"));
        }
        if (u == null) throw new Refused(10100, "user not found");
        JsonObject st = staff(StandInServer.str(u, "staff_id"));
        if (st != null && st.get("state").getAsInt() == 1) throw new Refused(10111, "user has been forbidden");
        // five wrong passwords lock the account for 10 minutes; the answers say the tries left and the time to unlock
        long lockedUntil = u.has("locked_until") ? u.get("locked_until").getAsLong() : 0;
        if (lockedUntil > System.currentTimeMillis()) return s.envelope(10128, "account is locked", one("unlock_expired_time", lockedUntil - System.currentTimeMillis()));
        if (!StandInServer.passwordMatches(StandInServer.str(u, "password"), q.s("password"))) {
            int n = u.has("retry_count") ? u.get("retry_count").getAsInt() + 1 : 1;
            u.addProperty("retry_count", n);
            if (n >= 5) {
                u.addProperty("retry_count", 0);
                u.addProperty("locked_until", System.currentTimeMillis() + 600000);
                return s.envelope(10128, "account is locked", one("unlock_expired_time", 600000));
            }
            return s.envelope(10101, "username and password not match", one("retry_count", 5 - n));
        }
        u.addProperty("retry_count", 0);
        String t = s.newSession(StandInServer.str(u, "staff_id"));
        return withCookie(s.ok(loginInfo(StandInServer.str(u, "staff_id"), t)), t);
    }

    static JsonObject one(String key, long value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    JsonObject loginInfo(String userId, String token) {
        JsonObject st = staffOrFail(userId);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("staff", st);
        o.add("user_type", st.get("user_type"));
        o.addProperty("password_security", 1);
        o.addProperty("extra", token);
        o.addProperty("userToken", token);
        o.addProperty("3rd_auth_info", "");
        o.add("login_status", new JsonArray());
        return o;
    }

    static StandInServer.Res withCookie(StandInServer.Res r, String token) {
        r.headers.put("Set-Cookie", "RCESESSIONID=" + token + "; Path=/; HttpOnly");
        r.headers.put("data-access-token", token);
        r.headers.put("data-refresh-token", token);
        return r;
    }

    static String firstOf(StandInServer.Req q, String... keys) {
        for (String k : keys) if (q.s(k) != null) return q.s(k);
        return null;
    }

    static boolean contains(JsonObject o, String k, String part) {
        String v = StandInServer.str(o, k);
        return v != null && v.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    static JsonArray ids(StandInServer.Req q) {
        if (q.body.isJsonArray()) return q.body.getAsJsonArray();
        for (String k : new String[]{"ids", "user_ids", "staff_ids", "member_ids", "uids"})
            if (q.obj().has(k)) return q.obj().getAsJsonArray(k);
        return new JsonArray();
    }

    int count(String coll, String key, String value) {
        int n = 0;
        for (JsonElement e : s.arr(coll)) if (value.equals(StandInServer.str(e.getAsJsonObject(), key))) n++;
        return n;
    }

    /** Records changed after version, with the timestamp to ask from next time. */
    JsonObject diff(String coll, long version) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("update_dt").getAsLong() > version) out.add(coll.equals("departments") ? deptInfo(o) : o);
        }
        JsonObject r = new JsonObject();
        r.add("data", out);
        r.addProperty("total_count", out.size());
        r.addProperty("timestamp", s.clock);
        return r;
    }

    /** The ids from the top of the company down to the department, joined with commas. */
    String path(String deptId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject d = dept(deptId); d != null; d = dept(StandInServer.str(d, "parent_id"))) ids.add(0, StandInServer.str(d, "id"));
        if (!ids.isEmpty()) ids.add(0, StandInServer.str(dept(ids.get(0)), "company_id"));
        return String.join(",", ids);
    }

    JsonObject deptInfo(JsonObject d) {
        JsonObject o = d.deepCopy();
        String id = StandInServer.str(d, "id");
        o.addProperty("member_count", count("staffs", "depart_id", id));
        o.addProperty("depart_path", path(id));
        return o;
    }

    JsonObject node(String id, int type, String parent, int parentType, JsonObject src) {
        JsonObject n = new JsonObject();
        n.addProperty("member_uid", id);
        n.addProperty("member_type", type);
        n.addProperty("parent_uid", parent);
        n.addProperty("parent_type", parentType);
        n.addProperty("member_state", src.get("state").getAsInt());
        n.addProperty("relation_type", 0);
        n.add("order", src.get("order"));
        n.add("create_dt", src.get("create_dt"));
        n.add("update_dt", src.get("update_dt"));
        JsonArray path = new JsonArray();
        String d = type == type("staff") ? parent : parentType == type("department") ? parent : null;
        // under a company (a top department, or a company): that company, none for a top company
        for (String pid : (d == null ? parent : path(d)).split(",")) {
            if (pid.isEmpty()) continue;
            JsonObject p = new JsonObject();
            JsonObject dd = dept(pid);
            p.addProperty("id", pid);
            p.addProperty("type", dd == null ? type("company") : type("department"));
            p.addProperty("name", dd == null ? companyName(pid) : StandInServer.str(dd, "name"));
            path.add(p);
        }
        n.add("path", path);
        return n;
    }

    String companyName(String id) {
        JsonObject c = StandInServer.find(s.arr("companies"), "id", id);
        return c == null ? "" : StandInServer.str(c, "name");
    }

    /** Direct members (departments, then staff) of a department or company, or of the top when deptId is null. */
    JsonObject members(String deptId, StandInServer.Req q) {
        JsonArray all = new JsonArray();
        for (JsonElement e : s.arr("departments")) {
            JsonObject d = e.getAsJsonObject();
            String p = StandInServer.str(d, "parent_id");
            boolean top = p == null || p.isEmpty();
            if (deptId == null ? top : deptId.equals(p) || top && deptId.equals(StandInServer.str(d, "company_id"))) {
                JsonObject m = deptInfo(d);
                m.addProperty("type", type("department"));
                all.add(m);
            }
        }
        if (deptId != null) {
            for (JsonElement e : s.arr("staffs")) {
                JsonObject o = e.getAsJsonObject();
                if (deptId.equals(StandInServer.str(o, "depart_id"))) {
                    JsonObject m = o.deepCopy();
                    m.addProperty("type", type("staff"));
                    all.add(m);
                }
            }
        }
        int off = q.q("offset") == null ? 0 : Integer.parseInt(q.q("offset"));
        long lim = q.q("limit") == null ? Integer.MAX_VALUE : Long.parseLong(q.q("limit"));
        JsonArray page = new JsonArray();
        for (int i = off; i < all.size() && i - off < lim; i++) page.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("id", deptId == null ? "" : deptId);
        o.addProperty("offset", off);
        o.addProperty("limit", (int) Math.min(lim, Integer.MAX_VALUE));
        o.addProperty("count", page.size());
        o.addProperty("total_count", all.size());
        o.add("data", page);
        return o;
    }

    static JsonArray list(String... v) {
        JsonArray a = new JsonArray();
        for (String x : v) a.add(new JsonPrimitive(x));
        return a;
    }
}
