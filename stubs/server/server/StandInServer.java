package server;

// Stand-in for the app's backend (the API behind HttpClientHelper, the fixed portal, message-centre,
// skin, eDoc and update hosts, the moments API) and for the IM relay. Data is seeded from
// stubs/server/seed.json and kept in memory; every answer is computed from it.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final int OK = 10000;
    final Gson gson = new GsonBuilder().serializeNulls().create();
    final JsonObject db;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Operation-centre tokens (data-access-token of the fixed hosts), one per user, kept across log-outs. */
    final Map<String, String> opsTokens = new ConcurrentHashMap<>();
    /** Uploaded files by key, answered under /files/. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final HttpServer http;
    final long started = System.currentTimeMillis();
    long clock = started;
    /** The user of the request being answered (requests are answered one at a time). */
    String currentUser;
    final Api api = new Api(this);
    final Relay relay = new Relay(this);

    StandInServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.db = seed;
    }

    public static StandInServer start(int port) {
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer s = new StandInServer(h, JsonParser.parseString(readSeed()).getAsJsonObject());
            s.api.prepare();
            h.createContext("/", s::handle);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            h.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String seedFile() throws IOException {
        for (String c : new String[]{System.getProperty("standin.seed"), "stubs/server/seed.json", "../stubs/server/seed.json", "seed.json"}) {
            if (c != null && new File(c).isFile()) return c;
        }
        throw new IOException("seed.json not found (set -Dstandin.seed=...)");
    }

    static String readSeed() throws IOException {
        return Files.readString(new File(seedFile()).toPath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        for (HttpServer h : tls) h.stop(0);
    }

    final List<HttpServer> tls = new ArrayList<>();

    /**
     * Also answers over TLS on 127.0.0.1:port (0 = free port) with the self-signed certificate in
     * stubs/server/standin.p12, for the fixed https hosts that the hosts file maps here. Returns the port.
     */
    public int tls(int port) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "standin".toCharArray();
            try (InputStream in = Files.newInputStream(new File(seedFile()).toPath().resolveSibling("standin.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer h = null;
            // A fixed port may still be held by a server that is shutting down (or another test run): retry a while.
            for (long end = System.currentTimeMillis() + 30000; h == null; ) {
                try {
                    h = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                } catch (java.net.BindException e) {
                    if (port == 0 || System.currentTimeMillis() > end) throw e;
                    Thread.sleep(200);
                }
            }
            h.setHttpsConfigurator(new HttpsConfigurator(ctx));
            h.createContext("/", this::handle);
            h.setExecutor(http.getExecutor());
            h.start();
            tls.add(h);
            return h.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** java server.StandInServer [port [tlsPort...]]: the plain port (8080), then ports to answer on over TLS. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/rce-api");
        for (int i = 1; i < args.length; i++) System.out.println("  and https://127.0.0.1:" + s.tls(Integer.parseInt(args[i])));
    }

    /** A time stamp later than every earlier one, so diffs by version see each write. */
    synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Moves the server's clock on to the time (tests: a scheduled time has come). */
    public synchronized void setClock(long time) {
        clock = Math.max(clock, time);
    }

    // ---- request plumbing ----

    static class Req {
        String method, path, host, user, token, scheme = "http";
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String raw = "";
        byte[] bytes = new byte[0];
        String[] seg;

        String q(String k) {
            return query.get(k);
        }

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String s(String k) {
            JsonElement e = obj().get(k);
            return e == null || e.isJsonNull() ? query.get(k) : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Matches "METHOD /a/* /b" where * is any one segment. */
        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] p = pattern.split("/");
            if (p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            return true;
        }
    }

    /** An answer: an HTTP status, a body and extra headers. */
    static class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    Res envelope(int code, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return json(o);
    }

    Res json(JsonElement o) {
        Res r = new Res();
        r.bytes = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    Res ok(Object result) {
        return envelope(OK, "success", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
    }

    Res fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    void handle(HttpExchange ex) throws IOException {
        Req q = new Req();
        Res r;
        try {
            q.method = ex.getRequestMethod();
            q.host = ex.getRequestHeaders().getFirst("Host");
            if (ex instanceof com.sun.net.httpserver.HttpsExchange) q.scheme = "https";
            ex.getRequestHeaders().forEach((k, v) -> q.headers.put(k.toLowerCase(), v.get(0)));
            String p = ex.getRequestURI().getRawPath();
            for (String pre : new String[]{"/rce-api", "/moments/api"}) {
                if (p.startsWith(pre + "/")) {
                    q.headers.put("prefix", pre);
                    p = p.substring(pre.length());
                }
            }
            q.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            q.seg = q.path.split("/");
            for (int i = 0; i < q.seg.length; i++) q.seg[i] = URLDecoder.decode(q.seg[i], StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery(), q.query);
            try (InputStream in = ex.getRequestBody()) {
                q.bytes = in.readAllBytes();
                q.raw = new String(q.bytes, StandardCharsets.UTF_8);
            }
            String ct = q.headers.getOrDefault("content-type", "");
            if (ct.contains("x-www-form-urlencoded")) parseForm(q.raw, q.query);
            else if (!q.raw.isBlank()) {
                try {
                    q.body = JsonParser.parseString(q.raw);
                } catch (RuntimeException ignored) {
                    // not JSON: left as raw text
                }
            }
            q.token = tokenOf(q);
            q.user = q.token == null ? null : sessions.getOrDefault(q.token, opsTokens.get(q.token));
            synchronized (this) {
                r = q.path.startsWith("/im/") ? relay.handle(q) : api.handle(q);
            }
            if (r == null) {
                r = new Res();
                r.status = 404;
                r.bytes = ("no such path: " + q.method + " " + q.path).getBytes(StandardCharsets.UTF_8);
                System.err.println("[stand-in] " + new String(r.bytes, StandardCharsets.UTF_8));
                r.type = "text/plain";
            }
        } catch (RuntimeException e) {
            r = fail(1, String.valueOf(e));
        }
        r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.bytes);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The session token: the RCESESSIONID cookie, or a token/authorization header, or a token parameter. */
    static String tokenOf(Req q) {
        String c = q.headers.get("cookie");
        if (c != null) {
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("RCESESSIONID")) return kv[1];
            }
        }
        for (String h : new String[]{"authorization", "data-access-token", "token", "rce-token", "x-auth-token", "usertoken", "auth"}) {
            String v = q.headers.get(h);
            if (v != null && !v.isEmpty()) return v.startsWith("Bearer ") ? v.substring(7) : v;
        }
        return q.q("token") != null ? q.q("token") : q.q("userToken");
    }

    /** The user's operation-centre token, made on first use. */
    String opsToken(String userId) {
        for (Map.Entry<String, String> e : opsTokens.entrySet()) if (e.getValue().equals(userId)) return e.getKey();
        String t = "ops" + UUID.randomUUID().toString().replace("-", "");
        opsTokens.put(t, userId);
        return t;
    }

    String newSession(String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, userId);
        return t;
    }

    /** The base URL the client used to reach this server, so ${server} in data points back here. */
    static String base(Req q) {
        return q.scheme + "://" + (q.host == null ? "127.0.0.1" : q.host);
    }

    JsonElement withServer(JsonElement e, Req q) {
        return JsonParser.parseString(gson.toJson(e).replace("${server}", base(q)));
    }

    // ---- small JSON helpers ----

    JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static boolean has(JsonArray a, String v) {
        return a != null && a.contains(new JsonPrimitive(v));
    }

    /**
     * The client sends passwords AES-encrypted (ECB, PKCS5 padding, Base64) under its AesUtils key:
     * the text "AES/ECB/PKCS5Padding" padded with "0" to 32 bytes. Returns the password as typed,
     * or the text itself when it is not such a cipher text.
     */
    static String plain(String sent) {
        if (sent == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            String key = String.format("%-32s", "AES/ECB/PKCS5Padding").replace(' ', '0');
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return sent;
        }
    }

    static boolean passwordMatches(String stored, String sent) {
        return stored != null && sent != null && stored.equals(plain(sent));
    }
}
