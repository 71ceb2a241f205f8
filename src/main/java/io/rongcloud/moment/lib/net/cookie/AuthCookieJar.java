package io.rongcloud.moment.lib.net.cookie;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Sends the session cookies of the moments log-in with every request. A name holding "=" is a
 * whole cookie string ("k=v; k2=v2") and is split into its cookies.
 */
public class AuthCookieJar implements CookieJar {
    private final Map<String, String> cookies = new LinkedHashMap<>();

    public AuthCookieJar(String name, String value) {
        setCookie(name, value);
    }

    public synchronized void setCookie(String name, String value) {
        if (name == null || name.isEmpty()) {
            return;
        }
        if (name.contains("=")) {
            for (String part : name.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        } else if (value != null) {
            cookies.put(name, value);
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        synchronized (this) {
            for (Cookie c : list) {
                cookies.put(c.name(), c.value());
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            try {
                out.add(new Cookie.Builder().name(e.getKey()).value(e.getValue()).domain(url.host()).build());
            } catch (IllegalArgumentException ignored) {
                // a name or value that is no valid cookie is not sent
            }
        }
        return out;
    }
}
