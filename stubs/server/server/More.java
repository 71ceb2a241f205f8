package server;

// Stand-in for the remaining backend routes: conversation settings, presence, apps, versions,
// file storage, the moments API and the fixed hosts (portal, message centre, skins, update);
// part of StandInServer.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class More {
    final Extra x;
    final StandInServer s;
    final StandInServer.Req q;
    final String me;

    More(Extra x, String me) {
        this.x = x;
        this.s = x.s;
        this.q = x.q;
        this.me = me;
    }

    static StandInServer.Res route(Extra x) {
        StandInServer.Req q = x.q;
        String user = x.me;
        if (user == null && q.s("userId") != null && x.a.staff(q.s("userId")) != null) user = q.s("userId");
        if (user == null && q.q("uid") != null && x.a.staff(q.q("uid")) != null) user = q.q("uid");
        More m = new More(x, user);
        if (q.path.startsWith("/files/") || q.path.startsWith("/version_introduction/")) return m.files();
        if (q.path.endsWith("/QR.html")) return m.qrPage();
        for (String e : new String[]{"/api/services/", "/api/ECM/", "/WebCore", "/document/upload", "/DownLoad/", "/downLoad/"})
            if (q.path.startsWith(e)) return m.edoc();
        if (q.path.startsWith("/api/")) {
            // The fixed hosts hand the known user their operation-centre token in the headers, as the app keeps it for later requests.
            StandInServer.Res r = m.hosts();
            if (r != null && user != null) {
                r.headers.put("data-access-token", x.s.opsToken(user));
                r.headers.put("data-refresh-token", x.s.opsToken(user));
            }
            return r;
        }
        boolean moments = momentPath(q);
        if (moments && q.is("POST", "/user/auth")) return m.auth();
        if (user == null) throw new Api.Refused(10108, "no login");
        if (moments) return m.moments();
        return m.rest();
    }

    /**
     * A moments API request: under /moments/api, or under the app server's /rce-api (the moments
     * address the main screen sets), whose own paths never start with these.
     */
    static boolean momentPath(StandInServer.Req q) {
        if ("/moments/api".equals(q.headers.get("prefix"))) return true;
        if (!"/rce-api".equals(q.headers.get("prefix")) || q.seg.length < 2) return false;
        return Arrays.asList("setting", "timeline", "feed", "comment", "comments", "like", "message").contains(q.seg[1])
                || (q.seg.length == 3 && q.seg[1].equals("user") && q.seg[2].equals("auth"));
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], s.gson.toJsonTree(kv[i + 1]));
        return o;
    }

    JsonObject map(String name) {
        if (!s.db.has(name)) s.db.add(name, new JsonObject());
        return s.db.getAsJsonObject(name);
    }

    // ---------------- files (signed upload/download targets) ----------------

    StandInServer.Res files() {
        // Stored files; the vendor's version-introduction pictures (/version_introduction/...) are kept under their path.
        String key = q.path.startsWith("/files/") ? q.path.substring("/files/".length()) : q.path.substring(1);
        if (q.method.equals("PUT") || q.method.equals("POST")) {
            s.files.put(key, q.bytes);
            return s.ok(null);
        }
        if (!s.files.containsKey(key)) seedPackage(key);
        StandInServer.Res r = new StandInServer.Res();
        r.status = s.files.containsKey(key) ? 200 : 404;
        r.type = "application/octet-stream";
        r.bytes = s.files.getOrDefault(key, new byte[0]);
        return r;
    }

    /**
     * A package that the seed names, built from its record when first asked for. A skin (skins' downloadPath) is the
     * build's res/skin-{skinId}.ap_ beside its classes (its colours, from skins/{skinId}/res beside the server), and its
     * picture (showImgPath, also in effectShowImg) is the file at that path beside the seed (skins/{skinId}/show.png); the app
     * update (app_versions' download_url) is an apk of the app's own linked resources (res/resources.ap_). A sticker
     * package (stickers' downloadPath) is a zip of its config.json (the record, with its emoji lists) and a solid black
     * picture for each resource. A sub app (sub_apps' download_url) is a zip of a plain page with its name: a workbench
     * mini program's in rootApp/{name}.wgt, the news page's as rootApp/www/{entry}.
     */
    void seedPackage(String key) {
        String url = "${server}/files/" + key;
        JsonObject sticker = StandInServer.find(s.arr("stickers"), "downloadPath", url), sub = StandInServer.find(s.arr("sub_apps"), "download_url", url);
        JsonObject skin = StandInServer.find(s.arr("skins"), "downloadPath", url);
        try {
            if (skin != null || StandInServer.find(s.arr("app_versions"), "download_url", url) != null) {
                java.nio.file.Path classes = java.nio.file.Paths.get(More.class.getResource("More.class").toURI()).getParent().getParent();
                String apk = skin != null ? "res/skin-" + Extra.str(skin, "skinId") + ".ap_" : "res/resources.ap_";
                s.files.put(key, java.nio.file.Files.readAllBytes(classes.resolveSibling(apk)));
            } else if (StandInServer.find(s.arr("skins"), "showImgPath", url) != null) {
                s.files.put(key, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(StandInServer.seedFile()).resolveSibling(key)));
            } else if (sticker != null) {
                List<Object> entries = new ArrayList<>(Arrays.asList("config.json", s.withServer(sticker, q).toString().getBytes("UTF-8")));
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
                for (JsonElement e : sticker.getAsJsonArray("emojiResourceList")) entries.addAll(Arrays.asList(e.getAsString(), png.toByteArray()));
                s.files.put(key, zip(entries.toArray()));
            } else if (sub != null) {
                byte[] page = ("<html><title>" + Extra.str(sub, "name") + "</title>" + Extra.str(sub, "name") + "</html>").getBytes("UTF-8");
                s.files.put(key, sub.has("workbench") ? zip("rootApp/" + Extra.str(sub, "name") + ".wgt", zip("index.html", page))
                        : zip("rootApp/www/" + Extra.str(sub, "entry"), page));
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A zip of the given entries: name, bytes, name, bytes ... */
    static byte[] zip(Object... entries) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new java.util.zip.ZipEntry((String) entries[i]));
                z.write((byte[]) entries[i + 1]);
            }
        }
        return out.toByteArray();
    }

    // ---------------- paged search: staff by name, staff by title, departments by name ----------------

    String key() {
        return q.s("keyword") == null ? "" : q.s("keyword");
    }

    /** Names of the company and departments above a department, joined by "/". */
    String namePath(String deptId) {
        List<String> names = new ArrayList<>();
        for (String id : x.a.path(deptId).split(",")) {
            JsonObject d = x.a.dept(id);
            if (d != null) names.add(Extra.str(d, "name"));
            else if (!id.isEmpty()) names.add(x.a.companyName(id));
        }
        return String.join("/", names);
    }

    StandInServer.Res searchPage() {
        List<JsonObject> hits = new ArrayList<>();
        boolean orgs = q.path.startsWith("/organization");
        for (JsonElement e : s.arr(orgs ? "departments" : "staffs")) {
            JsonObject o = e.getAsJsonObject();
            String id = Extra.str(o, "id");
            if (orgs && (Api.contains(o, "name", key()) || Api.contains(o, "full_name", key()))) {
                hits.add(obj("orgId", id, "orgShortName", Extra.str(o, "name"), "orgNamePath", namePath(id), "total", x.a.count("staffs", "depart_id", id)));
            } else if (!orgs && (q.path.endsWith("title") ? Api.contains(o, "duty_name", key())
                    : Api.contains(o, "name", key()) || Api.contains(o, "mobile", key()) || Api.contains(o, "staff_no", key()))) {
                String depart = Extra.str(o, "depart_id");
                hits.add(obj("staffId", id, "staffName", Extra.str(o, "name"), "portraitUrl", Extra.str(o, "portrait_url"),
                        "orgNamePath", namePath(depart), "path", x.a.path(depart)));
            }
        }
        int size = q.obj().has("size") ? Math.max(1, q.obj().get("size").getAsInt()) : 20;
        int page = q.obj().has("page") ? Math.max(1, q.obj().get("page").getAsInt()) : 1;
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) records.add(hits.get(i));
        return s.ok(obj("current", page, "size", size, "total", hits.size(), "pages", (hits.size() + size - 1) / size, "records", records,
                "searchCount", true, "hitCount", false, "optimizeCountSql", true, "orders", new JsonArray()));
    }

    /** The page a shared QR code opens (config qrcode.share_url + /QR.html?key=): the key as a link into the app. */
    StandInServer.Res qrPage() {
        String key = p("key") == null ? "" : p("key");
        String safe = key.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        StandInServer.Res r = new StandInServer.Res();
        r.type = "text/html; charset=utf-8";
        r.bytes = ("<html><body><a href=\"" + safe + "\">" + safe + "</a></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return r;
    }

    // ---------------- eDoc (cloud documents): a folder tree and files per user ----------------

    JsonObject edocOk(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("errorMsg", "");
        o.add("data", data);
        return o;
    }

    StandInServer.Res edoc() {
        String u = q.s("token") == null ? null : s.sessions.get(q.s("token"));
        if (u == null) u = me;
        if (u == null) {
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("nResult", 1);
            o.addProperty("errorMsg", "Token\u5931\u6548");
            return s.json(o);
        }
        JsonObject all = map("edoc");
        if (!all.has(u)) {
            int top = 1000 + all.size() * 1000;
            all.add(u, obj("top", top, "next", top + 1, "folders", new JsonArray(), "files", new JsonArray()));
            all.getAsJsonObject(u).getAsJsonArray("folders").add(obj("folderId", top, "folderName", "Personal", "parentFolderId", 0));
        }
        JsonObject d = all.getAsJsonObject(u);
        JsonArray folders = d.getAsJsonArray("folders"), docs = d.getAsJsonArray("files");
        String path = q.path;
        if (path.equals("/api/services/Doc/GetTopFolderId")) return s.json(edocOk(obj("TopPersonalFolderId", d.get("top").getAsInt())));
        if (path.equals("/api/services/Doc/GetFileAndFolderList")) {
            String f = p("folderId");
            int no = p("pageNum") == null ? 1 : Integer.parseInt(p("pageNum")), size = p("pageSize") == null ? 20 : Integer.parseInt(p("pageSize"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : folders) if (f != null && f.equals(Extra.str(e.getAsJsonObject(), "parentFolderId"))) items.add(e.getAsJsonObject());
            for (JsonElement e : docs) if (f != null && f.equals(Extra.str(e.getAsJsonObject(), "folderId")) && e.getAsJsonObject().get("fileCurSize").getAsLong() >= 0) items.add(e.getAsJsonObject());
            JsonArray fo = new JsonArray(), fi = new JsonArray();
            for (int i = (no - 1) * size; i < items.size() && i < no * size; i++) (items.get(i).has("fileId") ? fi : fo).add(items.get(i));
            JsonObject self = StandInServer.find(folders, "folderId", f);
            return s.json(edocOk(obj("filesInfo", fi, "foldersInfo", fo, "infoItems", new JsonArray(), "thisFolder", self == null ? new JsonObject()
                    : obj("id", self.get("folderId"), "name", self.get("folderName"), "parentFolderId", self.get("parentFolderId")), "settings", new JsonObject())));
        }
        if (path.equals("/api/services/Folder/GetFolderIdInFolderByfolderName")) {
            for (JsonElement e : folders) {
                JsonObject f = e.getAsJsonObject();
                if (Extra.str(f, "folderName").equals(p("folderName")) && Extra.str(f, "parentFolderId").equals(p("folderId"))) return s.json(edocOk(f.get("folderId")));
            }
            return s.json(edocOk(new JsonPrimitive(-1)));
        }
        if (path.equals("/api/services/Folder/CreateFolder")) {
            int id = d.get("next").getAsInt();
            d.addProperty("next", id + 1);
            folders.add(obj("folderId", id, "folderName", p("name"), "parentFolderId", Long.parseLong(p("parentFolderId")),
                    "folderCreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(s.now()))));
            return s.json(edocOk(obj("FolderId", id)));
        }
        if (path.equals("/api/services/File/IsExistFileInFolderByFileName")) {
            boolean found = false;
            for (JsonElement e : docs) found |= Extra.str(e.getAsJsonObject(), "fileName").equals(p("fileName")) && Extra.str(e.getAsJsonObject(), "folderId").equals(p("folderId"));
            return s.json(edocOk(obj("IsExist", found)));
        }
        if (path.equals("/WebCore")) {
            int id = d.get("next").getAsInt();
            d.addProperty("next", id + 1);
            String hash = java.util.UUID.randomUUID().toString().replace("-", "");
            String name = p("fileName");
            docs.add(obj("fileId", id, "fileName", name, "folderId", Long.parseLong(p("folderId")), "fileCurSize", -1, "fileExtName",
                    name.contains(".") ? name.substring(name.lastIndexOf('.')) : "", "fileContentType", p("type"), "regionHash", hash,
                    "fileCreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(s.now()))));
            return s.json(edocOk(obj("RegionHash", hash, "RegionId", 1, "FileId", id)));
        }
        if (path.equals("/document/upload")) {
            Map<String, Object> parts = multipart();
            JsonObject f = StandInServer.find(docs, "regionHash", String.valueOf(parts.get("regionHash")));
            if (f == null || !(parts.get("file") instanceof byte[])) return s.json(obj("status", "Error", "message", "no such upload"));
            byte[] b = (byte[]) parts.get("file");
            s.files.put("edoc/" + Extra.str(f, "regionHash"), b);
            f.addProperty("fileCurSize", b.length);
            f.addProperty("fileModifyTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(s.now())));
            return s.json(obj("status", "End", "message", ""));
        }
        if (path.equals("/DownLoad/DownLoadCheck")) {
            JsonObject f = StandInServer.find(docs, "fileId", p("fileIds"));
            if (f == null) return s.json(obj("nResult", 1, "msg", "file not found"));
            return s.json(obj("nResult", 0, "msg", "", "RegionHash", Extra.str(f, "regionHash"), "RegionType", 1, "RegionUrl", q.host, "FileName", Extra.str(f, "fileName")));
        }
        if (path.equals("/downLoad/index")) {
            StandInServer.Res r = new StandInServer.Res();
            byte[] b = s.files.get("edoc/" + p("regionHash"));
            r.status = b == null ? 404 : 200;
            r.type = "application/octet-stream";
            r.bytes = b == null ? new byte[0] : b;
            JsonObject f = StandInServer.find(docs, "regionHash", p("regionHash"));
            if (f != null) r.headers.put("Content-Disposition", "attachment; filename=\"" + Extra.str(f, "fileName") + "\"");
            return r;
        }
        if (path.equals("/api/ECM/Preview")) {
            JsonObject f = StandInServer.find(docs, "fileId", p("fileid"));
            StandInServer.Res r = new StandInServer.Res();
            r.type = "text/html; charset=utf-8";
            r.status = f == null ? 404 : 200;
            String name = f == null ? "" : Extra.str(f, "fileName").replace("<", "&lt;");
            r.bytes = ("<html><body><h3>" + name + "</h3><a href=\"/downLoad/index?regionHash=" + (f == null ? "" : Extra.str(f, "regionHash"))
                    + "\">" + name + "</a></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return r;
        }
        return null;
    }

    /** The parts of a multipart/form-data body: text fields as strings, file fields as bytes. */
    Map<String, Object> multipart() {
        Map<String, Object> out = new java.util.HashMap<>();
        String ct = q.headers.getOrDefault("content-type", "");
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return out;
        byte[] sep = ("--" + ct.substring(bi + 9).replace("\"", "")).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        String body = new String(q.bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        String sepText = new String(sep, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(sepText))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] raw = value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            out.put(n.group(1), head.contains("filename=") ? raw : new String(raw, java.nio.charset.StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---------------- app backend: the rest ----------------

    StandInServer.Res rest() {
        String[] g = q.seg;
        if (q.path.startsWith("/call/") || q.is("POST", "/misc/messages")) return call();
        if (q.is("POST", "/staffs/search") || q.is("POST", "/staffs/title") || q.is("POST", "/organization/search")) return searchPage();
        if (q.is("POST", "/contacts/search")) {
            java.util.Map<String, Integer> titles = new java.util.LinkedHashMap<>();
            for (JsonElement e : s.arr("staffs")) {
                JsonObject o = e.getAsJsonObject();
                if (Api.contains(o, "duty_name", key())) titles.merge(Extra.str(o, "duty_name"), 1, Integer::sum);
            }
            JsonArray list = new JsonArray();
            for (String t : titles.keySet()) list.add(obj("staffTitle", t, "staffSearchTitleNum", titles.get(t)));
            return s.ok(obj("searchStaffTitleDTO", obj("staffTitleSearchDTOList", list, "staffTitleTotal", list.size())));
        }
        if (q.is("GET", "/staffs/filtrate/*")) {
            // 1: the company root, which organization search leaves out; 2: executives, whom position search leaves out
            if (g[3].equals("1")) return s.ok(Extra.str(x.a.staffOrFail(me), "company_id"));
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("staffs")) if (e.getAsJsonObject().has("is_executive") && e.getAsJsonObject().get("is_executive").getAsInt() == 1) out.add(e.getAsJsonObject().get("id"));
            return s.ok(out);
        }
        if (q.is("GET", "/conversation")) {
            JsonArray out = new JsonArray();
            JsonObject cs = map("conversation_settings");
            if (cs.has(me)) for (String k : cs.getAsJsonObject(me).keySet()) out.add(cs.getAsJsonObject(me).get(k));
            // the app keeps the conversation settings version as an int: seconds
            return s.ok(obj("settings", out, "version", s.clock / 1000));
        }
        if (q.is("PUT", "/conversation/top") || q.is("PUT", "/conversation/notdisturb") || q.is("PUT", "/conversation/background")) {
            JsonObject cs = map("conversation_settings");
            if (!cs.has(me)) cs.add(me, new JsonObject());
            String id = q.s("conversation_type") + ":" + q.s("target_id");
            JsonObject c = cs.getAsJsonObject(me).has(id) ? cs.getAsJsonObject(me).getAsJsonObject(id)
                    : obj("conversation_type", Integer.parseInt(q.s("conversation_type")), "target_id", q.s("target_id"), "top", false, "not_disturb", false, "background_url", "");
            if (g[2].equals("top")) c.addProperty("top", "1".equals(q.s("top")));
            else if (g[2].equals("notdisturb")) c.addProperty("not_disturb", "1".equals(q.s("not_disturb")));
            else c.addProperty("background_url", q.s("background_url"));
            cs.getAsJsonObject(me).add(id, c);
            return s.ok(null);
        }
        if (q.is("POST", "/presence/subscribe")) {
            JsonArray datas = new JsonArray();
            for (JsonElement id : q.obj().getAsJsonArray("target_ids")) {
                boolean online = s.sessions.containsValue(id.getAsString());
                // a session here is a log-in of the mobile app
                datas.add(obj("targetId", id.getAsString(), "type", 0, "title", "Login_Status_Mobile", "value", online ? "online" : "offline", "updateDt", s.clock));
            }
            return s.ok(obj("datas", datas, "duration", q.s("duration") == null ? 0 : Integer.parseInt(q.s("duration"))));
        }
        if (q.is("POST", "/presence/unsubscribe") || q.is("POST", "/presence/publish") || q.is("POST", "/openapi/data/report")) return s.ok(null);
        if (q.is("GET", "/apps/subscriptions/apps")) {
            JsonArray out = new JsonArray();
            long since = q.q("update_dt") == null ? 0 : Long.parseLong(q.q("update_dt"));
            for (JsonElement e : s.arr("apps")) if (e.getAsJsonObject().get("update_dt").getAsLong() > since) out.add(app(e.getAsJsonObject()));
            return s.ok(obj("apps", out, "update_dt", s.clock));
        }
        if (q.is("GET", "/apps/workbench")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.arr("apps")) {
                JsonObject a = app(e.getAsJsonObject());
                items.add(obj("id", Extra.str(a, "id"), "subappId", Extra.str(a, "id"), "name", Extra.str(a, "name"), "iconUrl", Extra.str(a, "portrait_url"), "entry", Extra.str(a, "url"), "groupId", "all", "configType", "web"));
            }
            // Mini programs (sub apps marked for the workbench) open as uni-apps (config type M02).
            for (JsonElement e : s.withServer(s.arr("sub_apps"), q).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("workbench")) items.add(obj("id", Extra.str(a, "id"), "subappId", Extra.str(a, "id"), "name", Extra.str(a, "name"), "iconUrl", "", "entry", Extra.str(a, "entry"), "groupId", "all", "configType", "M02"));
            }
            // The user's common apps ("常用应用", the group the app edits) as saved: {subAppId, orderNum} entries, in order.
            JsonArray mine = new JsonArray();
            JsonObject common = map("common_apps");
            List<JsonObject> saved = new ArrayList<>();
            if (common.has(me)) for (JsonElement e : common.getAsJsonArray(me)) saved.add(e.getAsJsonObject());
            saved.sort((x1, x2) -> Integer.parseInt(Extra.str(x1, "orderNum")) - Integer.parseInt(Extra.str(x2, "orderNum")));
            for (JsonObject c : saved) {
                JsonObject it = StandInServer.find(items, "subappId", Extra.str(c, "subAppId"));
                if (it != null) mine.add(it);
            }
            JsonArray out = new JsonArray();
            out.add(obj("groupName", "常用应用", "wordAllItems", mine));
            out.add(obj("groupName", "All", "wordAllItems", items));
            return s.ok(out);
        }
        if (q.is("POST", "/apps/workbench/common")) {
            map("common_apps").add(me, q.body.isJsonArray() ? q.body : new JsonArray());
            return s.ok("ok");
        }
        if (q.is("GET", "/apps/banners")) return s.ok(new JsonArray());
        if (q.is("GET", "/apps/notices")) {
            JsonArray out = new JsonArray();
            for (JsonObject n : notices(null)) out.add(obj("id", Extra.str(n, "id"), "appId", Extra.str(n, "app_id"), "title", Extra.str(n, "title"),
                    "jumpLink", s.withServer(n.get("mobile_url"), q).getAsString(), "createTime", n.get("create_dt").getAsLong()));
            return s.ok(out);
        }
        if (q.is("GET", "/apps/*") || q.is("GET", "/apps/*/menu")) {
            JsonObject a = StandInServer.find(s.arr("apps"), "id", g[2]);
            if (a == null) throw new Api.Refused(10006, "invalid parameter");
            if (g.length == 3) return s.ok(app(a));
            return s.ok(obj("app_id", g[2], "menu_content", s.withServer(a.get("menu"), q), "menu_enabled", true, "input_enabled", true, "update_dt", a.get("update_dt").getAsLong()));
        }
        if (q.is("GET", "/appversion/all")) return s.ok(obj("android", s.withServer(s.arr("app_versions"), q)));
        if (q.is("GET", "/appversion")) return s.ok(latest());
        if (q.is("GET", "/misc/app_update")) {
            JsonObject v = latest();
            int mine = q.q("version_code") == null ? 0 : Integer.parseInt(q.q("version_code"));
            JsonObject c = obj("versionName", Extra.str(v, "version_name"), "versionCode", v.get("version_code").getAsInt(), "platformType", Extra.str(v, "platform"),
                    "fileSizeInByte", Extra.str(v, "app_size"), "downloadUrl", Extra.str(v, "download_url"), "description", Extra.str(v, "release_note"), "mandatory", v.get("force_upgrade").getAsInt() == 1);
            return s.ok(obj("appId", "", "clientVersionInfo", c, "needUpdateClient", v.get("version_code").getAsInt() > mine));
        }
        if (q.is("GET", "/misc/sub_app_update")) return s.ok(subApp(q.q("program_id"), q.q("version_code") == null ? 0 : Long.parseLong(q.q("version_code"))));
        if (q.is("POST", "/misc/sub_app_update")) {
            JsonArray out = new JsonArray();
            if (q.body.isJsonArray()) for (JsonElement e : q.body.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                out.add(subApp(Extra.str(r, "subappId"), r.has("resourceVersionCode") && !r.get("resourceVersionCode").isJsonNull() ? r.get("resourceVersionCode").getAsLong() : 0));
            }
            return s.ok(out);
        }
        if (q.is("GET", "/user/get_image_token")) return s.ok(obj("token", q.token, "upload_url", StandInServer.base(q) + "/files/"));
        if (q.is("POST", "/file_storage/s3/get_upload_sign") || q.is("POST", "/file_storage/s3/get_download_sign")) {
            String key = q.s("object") != null ? me + "/" + q.s("object") : q.s("file_url");
            String url = key.startsWith("http") ? key : StandInServer.base(q) + "/files/" + key;
            // The signature is not computed here: it is the fixed word "standin" plus the caller's
            // session token, unlike an S3 signature, which is derived from the request and a
            // secret key; the file_url it returns points at this server's own /files/ store rather
            // than at an S3 bucket.
            return s.ok(obj("host", q.host, "signature", "standin " + q.token, "utc_date", String.valueOf(s.clock), "file_url", url));
        }
        if (q.is("GET", "/usetting/multiclient")) {
            // the settings as name/value pairs, values as strings
            JsonArray data = new JsonArray();
            for (String k : new String[]{"mobile_notify", "pc_lock_screen"})
                data.add(obj("name", k, "value", String.valueOf(map(k).has(me) && map(k).get(me).getAsBoolean())));
            return s.ok(obj("data", data));
        }
        if (q.is("PUT", "/usetting/multiclient/mobile_notify")) {
            map("mobile_notify").addProperty(me, "1".equals(q.s("value")) || "true".equals(q.s("value")));
            return s.ok(null);
        }
        if (q.is("POST", "/user/multi_client/lock_screen") || q.is("POST", "/user/multi_client/unlock_screen")) {
            map("pc_lock_screen").addProperty(me, g[3].equals("lock_screen"));
            return s.ok(null);
        }
        if (q.is("POST", "/user/kickoff")) return s.ok(null);
        if (q.is("POST", "/bff/user/applogin")) {
            StandInServer.Res r = s.ok(null);
            r.headers.put("data-access-token", q.token);
            r.headers.put("data-refresh-token", q.token);
            return r;
        }
        return null;
    }

    // ---------------- phone conferences and call signals ----------------

    /**
     * Conferences live in db "conferences" by call id: host, status (1 running, 0 closed) and each
     * member's status code (by user id in "ids", by phone number in "numbers"). Members hear of
     * changes as RCE:CnfPartStatus / RCE:CnfStatus messages through the IM relay.
     */
    StandInServer.Res call() {
        if (q.is("GET", "/call/voip/media_id")) {
            JsonObject c = map("counters");
            int id = c.has("media_id") ? c.get("media_id").getAsInt() + 1 : 1;
            c.addProperty("media_id", id);
            return s.ok(id);
        }
        if (q.is("POST", "/misc/messages")) {
            int type = q.s("conversation_type") == null ? Relay.PRIVATE : Integer.parseInt(q.s("conversation_type"));
            for (JsonElement t : q.obj().getAsJsonArray("target_ids")) s.relay.post(me, t.getAsString(), type, q.s("object_name"), q.obj().get("content"), List.of(t.getAsString()));
            return s.ok(null);
        }
        JsonObject all = map("conferences");
        String id = q.s("call_id");
        if (id == null) throw new Api.Refused(10006, "invalid parameter");
        if (q.is("POST", "/call/conference/start")) {
            JsonObject c = obj("host", me, "status", 1, "time", s.now(), "ids", new JsonObject(), "numbers", new JsonObject());
            all.add(id, c);
            c.getAsJsonObject("ids").addProperty(me, 1);
            invite(id, join(c));
            return s.ok(obj("call_id", id, "conference_number", String.valueOf(800000 + all.size()), "conference_secret", Integer.toString(id.hashCode() & 0xffff, 16), "expired_time", c.get("time").getAsLong()));
        }
        JsonObject c = all.has(id) ? all.getAsJsonObject(id) : null;
        if (c == null || c.get("status").getAsInt() == 0) throw new Api.Refused(11503, "conference not exist");
        JsonObject ids = c.getAsJsonObject("ids"), numbers = c.getAsJsonObject("numbers");
        boolean host = me.equals(Extra.str(c, "host"));
        if (q.is("POST", "/call/conference/status")) {
            JsonArray in = new JsonArray(), out = new JsonArray();
            for (String k : ids.keySet()) in.add(obj("user_id", k, "status", ids.get(k).getAsInt()));
            for (String k : numbers.keySet()) out.add(obj("displayName", k, "type", "EXTERNAL", "status", numbers.get(k).getAsInt()));
            // The app reads callId as the host's id.
            return s.ok(obj("callId", Extra.str(c, "host"), "participant_ids", in, "participant_numbers", out, "time", c.get("time").getAsLong(), "status", "UPDATE"));
        }
        if (!ids.has(me)) throw new Api.Refused(11505, "member not in conference");
        String who = q.s("participant_id"), number = q.s("participant_number");
        JsonObject in = who != null ? ids : numbers;
        String key = who != null ? who : number;
        if (q.is("POST", "/call/conference/participant/status")) {
            if (key == null || !in.has(key)) throw new Api.Refused(11505, "member not in conference");
            return s.ok(obj("user_id", who, "displayName", number, "status", in.get(key).getAsInt()));
        }
        if (q.is("POST", "/call/conference/quit") || (q.is("POST", "/call/conference/stop") && !host)) {
            ids.addProperty(me, 6);
            notify(id, c, me, null, 6);
            return s.ok(null);
        }
        if (!host) throw new Api.Refused(11504, "operation not allowed");
        if (q.is("POST", "/call/conference/stop")) {
            c.addProperty("status", 0);
            JsonObject m = obj("callId", id, "type", 0, "initiator", me, "endReason", 1);
            for (String u : ids.keySet()) if (!u.equals(me)) s.relay.post(me, u, Relay.PRIVATE, "RCE:CnfStatus", m, List.of(u));
            return s.ok(null);
        }
        if (q.is("POST", "/call/conference/add")) {
            invite(id, join(c));
            return s.ok(null);
        }
        if (key == null || !in.has(key)) throw new Api.Refused(11505, "member not in conference");
        int status = q.is("POST", "/call/conference/remove") ? 8 : q.is("POST", "/call/conference/redial") ? 0
                : q.is("POST", "/call/conference/mute") ? 7 : q.is("POST", "/call/conference/unmute") ? 11 : -1;
        if (status < 0) return null;
        in.addProperty(key, status);
        notify(id, c, who, number, status);
        return s.ok(null);
    }

    /** Adds the request's participant_ids and participant_numbers to the conference as dialling; returns those added. */
    JsonObject join(JsonObject c) {
        JsonObject added = obj("ids", new JsonObject(), "numbers", new JsonObject());
        for (String[] kind : new String[][]{{"participant_ids", "ids"}, {"participant_numbers", "numbers"}})
            if (q.obj().has(kind[0]) && q.obj().get(kind[0]).isJsonArray()) for (JsonElement e : q.obj().getAsJsonArray(kind[0])) {
                if (e.getAsString().equals(me)) continue;
                c.getAsJsonObject(kind[1]).addProperty(e.getAsString(), 0);
                added.getAsJsonObject(kind[1]).addProperty(e.getAsString(), 0);
            }
        return added;
    }

    /** Tells each invited user (every one but the host) that they are being dialled. */
    void invite(String id, JsonObject c) {
        for (String u : c.getAsJsonObject("ids").keySet()) {
            if (u.equals(me)) continue;
            c.getAsJsonObject("ids").addProperty(u, 0);
            s.relay.post(me, u, Relay.PRIVATE, "RCE:CnfPartStatus", obj("callId", id, "participantId", u, "status", 0), List.of(u));
        }
    }

    /** A member's new status, to every other user in the conference. */
    void notify(String id, JsonObject c, String who, String number, int status) {
        JsonObject m = obj("callId", id, "status", status);
        if (who != null) m.addProperty("participantId", who);
        if (number != null) m.addProperty("participantNumber", number);
        for (String u : c.getAsJsonObject("ids").keySet()) if (!u.equals(me)) s.relay.post(me, u, Relay.PRIVATE, "RCE:CnfPartStatus", m, List.of(u));
    }

    JsonObject app(JsonObject a) {
        JsonObject o = s.withServer(a, q).getAsJsonObject();
        o.remove("menu");
        // the account's page, under the name the app reads (PublicServiceInfo)
        o.add("home_page_url", o.get("url"));
        return o;
    }

    /** Update answer for one seeded sub app (seed "sub_apps") against the version the client has. */
    JsonObject subApp(String id, long have) {
        JsonObject a = StandInServer.find(s.withServer(s.arr("sub_apps"), q).getAsJsonArray(), "id", id);
        if (a == null) return obj("appId", id, "needUpdateResource", false);
        JsonObject r = obj("downloadUrl", Extra.str(a, "download_url"), "fileName", Extra.str(a, "file_name"), "fileSizeInByte", a.get("file_size").getAsLong(),
                "md5", Extra.str(a, "md5"), "platformType", "00", "uploadType", "zip", "versionCode", a.get("version_code").getAsLong(), "versionName", Extra.str(a, "version_name"));
        return obj("appId", id, "appName", Extra.str(a, "name"), "entry", Extra.str(a, "entry"), "needUpdateResource", a.get("version_code").getAsLong() > have, "resourceVersionInfo", r);
    }

    JsonObject latest() {
        JsonObject best = null;
        for (JsonElement e : s.withServer(s.arr("app_versions"), q).getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (best == null || v.get("version_code").getAsInt() > best.get("version_code").getAsInt()) best = v;
        }
        return best;
    }

    // ---------------- fixed hosts ----------------

    StandInServer.Res body(Object b) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "2000");
        o.addProperty("msg", "success");
        o.add("body", b instanceof JsonElement ? (JsonElement) b : s.gson.toJsonTree(b));
        return s.json(o);
    }

    String p(String k) {
        return q.s(k);
    }

    List<JsonObject> notices(String appId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.arr("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (me != null && StandInServer.has(n.getAsJsonArray("to"), me) && (appId == null || appId.equals(Extra.str(n, "app_id")))) l.add(n);
        }
        return l;
    }

    boolean read(JsonObject n) {
        return StandInServer.has(n.getAsJsonArray("read"), me);
    }

    JsonObject notice(JsonObject n) {
        JsonObject st = x.a.staff(Extra.str(n, "sender"));
        // The link's token parameter is named by the notice's app.
        JsonObject app = StandInServer.find(s.arr("apps"), "id", Extra.str(n, "app_id"));
        return s.withServer(obj("appid", Extra.str(n, "app_id"), "msgId", Extra.str(n, "id"), "readStatus", read(n) ? 1 : 0,
                "sendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(n.get("create_dt").getAsLong())), "sendUserName", st == null ? "" : Extra.str(st, "name"),
                "content", Extra.str(n, "title") + "\n" + Extra.str(n, "content"), "mobileUrl", Extra.str(n, "mobile_url"),
                "pcUrl", Extra.str(n, "mobile_url"), "gotoType", 1, "encryptToken", 0, "encryptTokenPc", 0, "tokenName", Extra.str(app, "token_name")), q).getAsJsonObject();
    }

    JsonArray skins(boolean holiday, String name) {
        JsonArray out = new JsonArray();
        JsonObject us = map("user_skins");
        for (JsonElement e : s.withServer(s.arr("skins"), q).getAsJsonArray()) {
            JsonObject k = e.getAsJsonObject();
            if ((name == null ? (k.get("holiday").getAsInt() == 1) == holiday : Api.contains(k, "name", name))) {
                k.addProperty("isUsing", me != null && us.has(me) && StandInServer.has(us.getAsJsonArray(me), Extra.str(k, "id")));
                out.add(k);
            }
        }
        return out;
    }

    StandInServer.Res hosts() {
        String path = q.path;
        if (path.equals("/api/openapi/startpage/getconf")) {
            JsonObject sp = map("start_pages");
            return body(obj("startPage", me != null && sp.has(me) ? sp.get(me).getAsString() : "0"));
        }
        if (path.equals("/api/openapi/skin/getMaxVersionList")) return body(skins(false, null));
        if (path.equals("/api/openapi/skin/getHolidayMaxVersionList")) return body(skins(true, null));
        if (path.equals("/api/openapi/skin/search")) return body(skins(false, p("name") == null ? "" : p("name")));
        // The sticker lists and search carry no user: the packages are listed without the user's choice.
        if (me == null && (path.equals("/api/openapi/emoji/getMaxVersionList") || path.equals("/api/openapi/emoji/search"))) return stickers(path.substring(path.lastIndexOf('/') + 1));
        // The cloud-drive (personal eDoc) token of the staff named, who must be logged in: that user's session.
        if (path.equals("/api/contactssync/tenant/staff/checkYunPanPermission")) {
            String u = me != null ? me : p("staffId");
            for (Map.Entry<String, String> e : s.sessions.entrySet()) if (e.getValue().equals(u)) return body(e.getKey());
            return s.json(obj("code", "9001", "message", "not logged in"));
        }
        // The eDoc API (public) token: one shared eDoc account for the chat and pin folders.
        if (path.equals("/api/contactssync/tenant/staff/getYiDaoApiToken")) {
            for (Map.Entry<String, String> e : s.sessions.entrySet()) if (e.getValue().equals("edoc-public")) return body(e.getKey());
            return body(s.newSession("edoc-public"));
        }
        // The group size limit is the same for everyone: no user needed.
        if (path.equals("/api/openapi/app/config/getImGroupMaxCount")) return body(obj("maxCount", 500));
        if (me == null) return body(null);
        if (path.equals("/api/openapi/startpage/saveconf")) {
            map("start_pages").addProperty(me, p("startPage"));
            return body(null);
        }
        if (path.equals("/api/message/messageCenter/getUnreadTotal")) {
            int n = 0;
            for (JsonObject no : notices(null)) if (!read(no)) n++;
            return body(obj("unreadTotal", n));
        }
        if (path.equals("/api/message/messageCenter/getAppList")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.arr("apps")) {
                JsonObject a = e.getAsJsonObject();
                List<JsonObject> l = notices(Extra.str(a, "id"));
                if (l.isEmpty() || (p("keyword") != null && !Api.contains(a, "name", p("keyword")))) continue;
                JsonObject last = l.get(l.size() - 1);
                int unread = 0;
                for (JsonObject n : l) if (!read(n)) unread++;
                JsonObject nl = notice(last);
                out.add(obj("appName", Extra.str(a, "name"), "appid", Extra.str(a, "id"), "content", Extra.str(nl, "content"),
                        "iconUrl", Extra.str(a, "portrait_url"), "openType", a.get("open_type"), "openTargetMobile", Extra.str(nl, "mobileUrl"),
                        "openTargetPc", Extra.str(nl, "pcUrl"), "sendTime", Extra.str(nl, "sendTime"), "sendUserName", Extra.str(nl, "sendUserName"), "unreadCount", unread));
            }
            return body(out);
        }
        if (path.equals("/api/message/messageCenter/getAppMsgList")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : notices(p("appid"))) if (p("keyword") == null || Api.contains(n, "content", p("keyword")) || Api.contains(n, "title", p("keyword"))) l.add(n);
            int no = p("pageNo") == null ? 1 : Integer.parseInt(p("pageNo")), size = p("pageSize") == null ? 20 : Integer.parseInt(p("pageSize"));
            JsonArray rec = new JsonArray();
            for (int i = (no - 1) * size; i < l.size() && i < no * size; i++) rec.add(notice(l.get(l.size() - 1 - i)));
            return body(obj("total", l.size(), "records", rec));
        }
        if (path.startsWith("/api/message/messageCenter/")) {
            String op = path.substring(path.lastIndexOf('/') + 1);
            List<String> ids = p("msgIds") == null ? List.of() : Arrays.asList(p("msgIds").split(","));
            for (JsonObject n : notices(op.contains("App") ? p("appid") : null)) {
                boolean all = op.equals("setMsgReadAll") || op.equals("setAppMsgRead") || op.equals("deleteAppMessages") || op.equals("deleteAllMessages");
                if (!all && !ids.contains(Extra.str(n, "id"))) continue;
                if (op.startsWith("set")) {
                    if (!read(n)) n.getAsJsonArray("read").add(me);
                } else {
                    n.getAsJsonArray("to").remove(new JsonPrimitive(me));
                }
            }
            return body(null);
        }
        if (path.startsWith("/api/openapi/skin/user/")) {
            JsonObject us = map("user_skins");
            if (!us.has(me)) us.add(me, new JsonArray());
            JsonArray mine = us.getAsJsonArray(me);
            // The app adds by skinMainId (the skin's id) and deletes by the id of the skin it got from getByUserId.
            String id = p("id") != null ? p("id") : p("skinMainId");
            if (path.endsWith("/add") && StandInServer.find(s.arr("skins"), "id", id) != null) {
                while (mine.size() > 0) mine.remove(0);
                mine.add(id);
            } else if (path.endsWith("/del")) {
                mine.remove(new JsonPrimitive(id));
            }
            // getByUserId answers the one skin in use (the app reads a single object), or no body.
            for (JsonElement e : skins(false, "")) if (e.getAsJsonObject().get("isUsing").getAsBoolean()) return body(e);
            return body("");
        }
        if (path.startsWith("/api/openapi/emoji/") || path.startsWith("/api/openapi/userEmoji/")) return stickers(path.substring(path.lastIndexOf('/') + 1));
        if (path.equals("/api/openapi/api/getUpdateInfo")) {
            JsonObject v = latest();
            int mine = p("clientVersionCode") == null ? 0 : Integer.parseInt(p("clientVersionCode"));
            JsonObject c = obj("versionCode", v.get("version_code").getAsInt(), "versionName", Extra.str(v, "version_name"),
                    "downloadUrl", Extra.str(v, "download_url"), "updateDesc", Extra.str(v, "release_note"), "forceUpdate", v.get("force_upgrade").getAsInt() == 1);
            return s.ok(obj("appId", p("appId"), "clientVersionInfo", c, "needUpdateClient", v.get("version_code").getAsInt() > mine));
        }
        if (path.equals("/api/openapi/app/config/list")) return body(new JsonArray());
        return null;
    }

    /** Sticker packages (seed "stickers") and the ones each user added (seed "user_stickers"). */
    StandInServer.Res stickers(String op) {
        JsonObject us = map("user_stickers");
        if (me != null && !us.has(me)) us.add(me, new JsonArray());
        JsonArray mine = me == null ? new JsonArray() : us.getAsJsonArray(me);
        if (op.equals("addCount")) {
            JsonObject e = StandInServer.find(s.arr("stickers"), "id", p("id"));
            if (e != null) e.addProperty("downloadCount", e.get("downloadCount").getAsInt() + 1);
            return body(null);
        }
        if (op.equals("add")) {
            if (StandInServer.find(mine, "emojiMainId", p("emojiMainId")) == null && StandInServer.find(s.arr("stickers"), "id", p("emojiMainId")) != null)
                mine.add(obj("id", "ue" + s.now(), "emojiMainId", p("emojiMainId"), "emojiId", p("emojiId"), "version", p("version"), "userId", me));
            return body(null);
        }
        if (op.equals("del")) {
            JsonObject e = StandInServer.find(mine, "id", p("id"));
            if (e != null) mine.remove(e);
            return body(null);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : s.withServer(s.arr("stickers"), q).getAsJsonArray()) {
            JsonObject k = e.getAsJsonObject(), added = StandInServer.find(mine, "emojiMainId", Extra.str(k, "id"));
            k.addProperty("userAdd", added != null);
            if (op.equals("listByUserId")) {
                if (added == null) continue;
                k.add("id", added.get("id"));
                k.add("emojiMainId", added.get("emojiMainId"));
            }
            if (op.equals("search") && !Api.contains(k, "name", p("name") == null ? "" : p("name"))) continue;
            out.add(k);
        }
        return body(out);
    }

    // ---------------- moments ----------------

    StandInServer.Res mok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 20000);
        o.addProperty("msg", "success");
        o.add("result", result instanceof JsonElement ? (JsonElement) result : s.gson.toJsonTree(result));
        return s.json(o);
    }

    JsonObject feed(String id) {
        JsonObject f = StandInServer.find(s.arr("feeds"), "feed_id", id);
        if (f == null) throw new Api.Refused(20404, "feed not found");
        return f;
    }

    JsonObject feedView(JsonObject f) {
        JsonObject o = f.deepCopy();
        JsonArray likes = new JsonArray();
        for (JsonElement l : f.getAsJsonArray("likes")) {
            JsonObject st = x.a.staff(l.getAsString());
            likes.add(obj("user_id", l.getAsString(), "user_name", st == null ? "" : Extra.str(st, "name"), "feed_id", Extra.str(f, "feed_id")));
        }
        o.add("likes", likes);
        for (JsonElement c : o.getAsJsonArray("comments")) c.getAsJsonObject().add("feed_id", f.get("feed_id"));
        o.addProperty("comment_count", f.getAsJsonArray("comments").size());
        o.addProperty("like_count", likes.size());
        o.addProperty("is_liked", StandInServer.has(f.getAsJsonArray("likes"), me));
        if (!o.has("status")) o.addProperty("status", 0); // 0: shown (1: deleted)
        return o;
    }

    List<JsonObject> timeline(String user) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.arr("feeds")) if (user == null || user.equals(Extra.str(e.getAsJsonObject(), "user_id"))) l.add(e.getAsJsonObject());
        l.sort((a, b) -> Long.compare(b.get("create_dt").getAsLong(), a.get("create_dt").getAsLong()));
        return l;
    }

    void notifyMoment(JsonObject f, JsonObject what) {
        String owner = Extra.str(f, "user_id");
        if (owner.equals(me)) return;
        what.add("feed_id", f.get("feed_id"));
        what.add("operatorUser", x.user(me));
        map("moment_messages").add(Extra.str(what, "id"), what);
        what.addProperty("to", owner);
        boolean comment = Extra.str(what, "type").equals("comment");
        JsonObject data = obj(comment ? "commentId" : "likeId", Extra.str(what, "id"), "feedId", f.get("feed_id"), "userId", me, "createDt", what.get("create_dt"));
        if (comment) data.add("commentContent", what.get("content"));
        s.relay.system(me, null, "moment_comment", obj("commentType", comment ? 1 : 2, "data", data), List.of(owner));
    }

    /** Moments log-in: the app's session cookie (or token) for the user it names gives the authorization. */
    StandInServer.Res auth() {
        String c = q.s("cookie"), t = c == null ? null : c.contains("RCESESSIONID=") ? c.replaceAll(".*RCESESSIONID=([^;]*).*", "$1") : c;
        String u = t == null ? null : s.sessions.get(t);
        if (u == null || (q.s("user_id") != null && !u.equals(q.s("user_id")))) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 20401);
            o.addProperty("msg", "unauthorized");
            return s.json(o);
        }
        return mok(obj("authorization", t));
    }

    StandInServer.Res moments() {
        String[] g = q.seg;
        try {
            JsonObject set = map("moment_settings");
            if (!set.has(me)) set.add(me, obj("cover", "", "ignore_users", new JsonArray(), "invisiable_to", new JsonArray(), "stranger_visible_count", 10, "version", 0, "reminder", true, "visible", 0));
            if (q.is("GET", "/setting")) return mok(set.get(me));
            if (q.is("GET", "/setting/*/cover")) return mok(obj("cover", set.has(g[2]) ? Extra.str(set.getAsJsonObject(g[2]), "cover") : ""));
            if (q.is("PUT", "/setting/cover") || q.is("POST", "/setting/cover")) {
                set.getAsJsonObject(me).addProperty("cover", q.s("cover"));
                return mok(obj("cover", q.s("cover")));
            }
            if (q.is("GET", "/timeline") || q.is("GET", "/timeline/*")) {
                List<JsonObject> l = timeline(g.length > 2 ? g[2] : null);
                int from = 0;
                String start = q.q("from_feed_id");
                for (int i = 0; start != null && i < l.size(); i++) if (start.equals(Extra.str(l.get(i), "feed_id"))) from = i + 1;
                int size = q.q("size") == null ? 20 : Integer.parseInt(q.q("size"));
                JsonArray out = new JsonArray();
                for (int i = from; i < l.size() && out.size() < size; i++) out.add(feedView(l.get(i)));
                return mok(obj("feeds", out, "has_more", from + out.size() < l.size()));
            }
            if (q.is("GET", "/feed/new")) {
                List<JsonObject> l = timeline(null);
                String latest = q.q("feed_id") != null ? q.q("feed_id") : q.q("latest_feed_id");
                int n = 0;
                for (JsonObject f : l) {
                    if (f.get("feed_id").getAsString().equals(latest)) break;
                    if (!me.equals(Extra.str(f, "user_id"))) n++;
                }
                return mok(obj("count", n, "feed_id", l.isEmpty() ? "" : Extra.str(l.get(0), "feed_id")));
            }
            if (q.is("POST", "/feed")) {
                JsonObject f = q.obj().deepCopy();
                f.addProperty("feed_id", "m" + Long.toHexString(s.now()));
                f.addProperty("user_id", me);
                f.addProperty("create_dt", s.clock);
                f.addProperty("update_dt", s.clock);
                f.add("comments", new JsonArray());
                f.add("likes", new JsonArray());
                s.arr("feeds").add(f);
                return mok(obj("feed_id", Extra.str(f, "feed_id"), "create_dt", s.clock));
            }
            if (q.is("POST", "/feed/batch")) {
                JsonArray out = new JsonArray();
                for (JsonElement id : Api.ids(q)) {
                    JsonObject f = StandInServer.find(s.arr("feeds"), "feed_id", id.getAsString());
                    if (f != null) out.add(feedView(f));
                }
                return mok(out);
            }
            if (q.is("GET", "/feed/*")) return mok(feedView(feed(g[2])));
            if (q.is("DELETE", "/feed/*")) {
                JsonObject f = feed(g[2]);
                if (!me.equals(Extra.str(f, "user_id"))) throw new Api.Refused(20403, "not the author");
                s.arr("feeds").remove(f);
                return mok(null);
            }
            if (q.is("POST", "/comment")) {
                JsonObject f = feed(q.s("feed_id"));
                JsonObject c = q.obj().deepCopy();
                c.addProperty("comment_id", "mc" + Long.toHexString(s.now()));
                c.addProperty("user_id", me);
                c.addProperty("create_dt", s.clock);
                f.getAsJsonArray("comments").add(c);
                notifyMoment(f, obj("id", Extra.str(c, "comment_id"), "type", "comment", "content", Extra.str(c, "content"), "create_dt", s.clock));
                return mok(obj("comment_id", Extra.str(c, "comment_id")));
            }
            if (q.is("GET", "/comments/*")) {
                JsonArray out = feedView(feed(g[2])).getAsJsonArray("comments");
                return mok(out);
            }
            if (q.is("DELETE", "/comment/*/*")) {
                JsonObject f = feed(g[2]);
                JsonObject c = StandInServer.find(f.getAsJsonArray("comments"), "comment_id", g[3]);
                if (c != null && (me.equals(Extra.str(c, "user_id")) || me.equals(Extra.str(f, "user_id")))) f.getAsJsonArray("comments").remove(c);
                return mok(null);
            }
            if (q.is("POST", "/like")) {
                JsonObject f = feed(q.s("feed_id"));
                if (!StandInServer.has(f.getAsJsonArray("likes"), me)) {
                    f.getAsJsonArray("likes").add(me);
                    notifyMoment(f, obj("id", "ml" + s.now(), "type", "like", "create_dt", s.clock));
                }
                return mok(obj("feed_id", Extra.str(f, "feed_id"), "like_count", f.getAsJsonArray("likes").size()));
            }
            if (q.is("DELETE", "/like/*")) {
                feed(g[2]).getAsJsonArray("likes").remove(new JsonPrimitive(me));
                return mok(null);
            }
            if (g.length >= 3 && g[1].equals("message")) {
                JsonObject mm = map("moment_messages");
                JsonArray mine = new JsonArray();
                for (String k : mm.keySet()) if (me.equals(Extra.str(mm.getAsJsonObject(k), "to"))) mine.add(mm.get(k));
                boolean unreadOnly = g[2].equals("unread") || g[2].equals("unread_count");
                JsonArray sel = new JsonArray();
                for (JsonElement e : mine) if (!unreadOnly || !e.getAsJsonObject().has("read")) sel.add(e);
                if (g[2].equals("unread_count")) return mok(obj("count", sel.size()));
                if (q.method.equals("DELETE")) {
                    for (JsonElement e : q.method.equals("DELETE") && g[2].equals("all") ? mine : Api.ids(q)) mm.remove(e.isJsonObject() ? Extra.str(e.getAsJsonObject(), "id") : e.getAsString());
                    return mok(null);
                }
                for (JsonElement e : sel) e.getAsJsonObject().addProperty("read", true);
                return mok(sel);
            }
            return null;
        } catch (Api.Refused e) {
            JsonObject o = new JsonObject();
            o.addProperty("code", e.code);
            o.addProperty("msg", e.getMessage());
            return s.json(o);
        }
    }
}
