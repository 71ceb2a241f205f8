/*
 * Implements CookieStore with an in-memory map from URI to cookie set, mirrored into a private
 * SharedPreferences file. Each saved key is the URI string, a '|' and the cookie name, and the
 * constructor rebuilds the map from these keys. add derives its URI from the cookie's domain and
 * path, and lookups gather cookies from every stored URI whose host and path match the request,
 * dropping expired ones. Public methods synchronize on the store, so map and preference edits are
 * serialized.
 */
package com.mivinia.common.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivinia.common.util.InputTypeChecker;
import com.mivinia.common.util.log.Logger;
import com.mivinia.shougangtong.lib.net.SerializableHttpCookie;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将Cookie信息持久化存储的CookieStore实现类
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = PersistentCookieStore.class
            .getSimpleName();
    private static final String PREFS_NAME = "cookieStore"; // cookie缓存名称
    private static final String SEPARATOR = "|";
    private static final String SEPARATOR_REGEX = "\\|"; // 特殊字符需要转义
    private Map<URI, Set<HttpCookie>> cookieMap; // <地址，Cookie集合>
    private SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        loadCookies();
    }

    // load all saved cookies
    private void loadCookies() {
        cookieMap = new HashMap<URI, Set<HttpCookie>>();

        Map<String, ?> allPairs = prefs.getAll();

        for (Map.Entry<String, ?> entry : allPairs.entrySet()) {
            // uri这里存的时候还存储了name，需要分离到这
            String[] uriAndName = entry.getKey().split(SEPARATOR_REGEX, 2);
            try {
                // The limit of 2 cuts at the first '|' and only the URI part is used; an
                // unparsable URI is logged and skips that entry alone.
                URI uri = new URI(uriAndName[0]);
                String encodedCookie = (String) entry.getValue();
                SerializableHttpCookie serializableHttpCookie = new SerializableHttpCookie();
                HttpCookie decodedCookie = serializableHttpCookie.decode(encodedCookie);

                Set<HttpCookie> targetCookies = cookieMap.get(uri);
                if (targetCookies == null) {
                    targetCookies = new HashSet<HttpCookie>();
                    cookieMap.put(uri, targetCookies);
                }
                targetCookies.add(decodedCookie);
            } catch (URISyntaxException e) {
                Log.w(TAG, e);
            }
        }
    }

    // it's a simple version of pathMatch.
    // 判断路径匹配，具体规则：匹配者均为小写，前面参数是被判断者路径，请求者路径是后面那个参数。
    // 1.两者相等；
    // 2.当请求者路径以被判断者路径为前缀，且被判断者路径以“/”结尾；
    // 3.当请求者路径以被判断者路径为前缀，且去除被判断者路径，余下字符串第一个字符等于“/”。
    private boolean pathMatches(String pathToJudge, String pathToJudgeAgaints) {
        // Both paths are lowercased first. E.g. stored /api matches /api and /api/v1 but not
        // /apiv1, and stored /api/ matches /api/x.
        String pathToJudgeLower = pathToJudge.toLowerCase();
        String pathToJudgeAgaintsLower = pathToJudgeAgaints.toLowerCase();
        return (pathToJudgeAgaintsLower.equals(pathToJudgeLower))
                || ((pathToJudgeAgaintsLower.startsWith(pathToJudgeLower)) && pathToJudgeLower
                .charAt(pathToJudgeLower.length() - 1) == '/')
                || ((pathToJudgeAgaintsLower.startsWith(pathToJudgeLower)) && pathToJudgeAgaintsLower
                .substring(pathToJudgeLower.length()).charAt(0) == '/');
    }

    // 实际存储Cookie。将cookie按照一定格式encode存入到Prefs中去，而Map集合是丢在内存中的。
    private void saveCookiePref(URI url, HttpCookie cookie) {
        // Keyed by the stored URI plus the name, so a later cookie with the same name under the
        // same URI overwrites the saved one; apply writes asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        SerializableHttpCookie serializableHttpCookie = new SerializableHttpCookie();
        // 序列化并添加到prefs缓存
        editor.putString((url.toString() + SEPARATOR + cookie.getName()),
                serializableHttpCookie.encode(cookie));
        editor.apply();
    }

    /**
     * 添加一个Cookie关联到指定的URI中去；若该uri已经存在，则替换为相同Cookie域的新cookie
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // 格式化参数URI
        uri = normalizeUri(uri, cookie);

        Set<HttpCookie> targetCookies = cookieMap.get(uri);
        if (targetCookies == null) {
            targetCookies = new HashSet<HttpCookie>();
            cookieMap.put(uri, targetCookies);
        }
        // Remove the existing cookie with same value
        // so that new cookie can take its place.
        targetCookies.remove(cookie);
        // HttpCookie equality compares name, domain and path, and HashSet.add keeps an equal
        // element already present, so the remove is what lets the new value and expiry take over.
        targetCookies.add(cookie);

        saveCookiePref(uri, cookie);
    }

    // 返回指定地址对应的Cookie集合。
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getCookiesFor(uri);
    }

    /**
     * 得到全部的Cookie集合
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> rt = new ArrayList<HttpCookie>();
        // An identity set lists once a cookie object reached through several stored URIs that
        // match each other, while equal but distinct objects are both kept.
        Set<HttpCookie> seen = Collections.newSetFromMap(new IdentityHashMap<HttpCookie, Boolean>());
        for (URI uri : cookieMap.keySet()) {
            for (HttpCookie cookie : getCookiesFor(uri)) {
                if (seen.add(cookie)) {
                    rt.add(cookie);
                }
            }
        }
        return rt;
    }

    /**
     * 返回cookieMap的键位列表
     */
    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<URI>(cookieMap.keySet());
    }

    /**
     * 删除对应地址的一个cookie。若删除成功，则同时移除Prefs中对应的数据，并返回true
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The URI is used as given, not normalized as in add, so it must equal a stored key, such
        // as one from getURIs; otherwise false is returned.
        Set<HttpCookie> targetCookies = cookieMap.get(uri);
        boolean isRemoved = (targetCookies != null && targetCookies.remove(cookie));
        if (isRemoved) {
            removeCookiePref(uri, cookie);
        }
        return isRemoved;
    }

    /**
     * 清空全部数据；
     */
    @Override
    public synchronized boolean removeAll() {
        Logger.debug(TAG, "removeAll");
        cookieMap.clear();
        prefs.edit().clear().apply();
        return true;
    }

    /**
     * 移除Prefs中对应的数据
     */
    private void removeCookiePref(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove((uri.toString() + SEPARATOR + cookie.getName()));
        editor.apply();
    }

    /**
     * 处理Uri：cookie的域不为空时，以cookie的域和路径重新生成URI
     */
    private static URI normalizeUri(URI uri, HttpCookie cookie) {
        String dom = cookie.getDomain();
        if (dom != null) {
            Logger.info(TAG + " 处理前的domain: ", dom);
            if (dom.charAt(0) == '.') {
                dom = dom.substring(1);
            }
            Logger.info(TAG, " HOST为:" + uri.getHost());
            String host = uri.getHost().replace("[", "")
                    .replace("]", "");
            Logger.info(TAG, " 过滤后的HOST为:" + host);
            if (InputTypeChecker.isIpv6(host)) {
                Logger.info(TAG, "uri地址为IPv6");
                // For an IPv6 host, every .local in the domain is removed before the key URI is
                // built.
                if (dom.contains(".local")) {
                    dom = dom.replace(".local", "");
                }
            } else {
                Logger.info(TAG, "uri地址不为IPv6");
            }
            try {
                Logger.info(TAG + " Scheme: ", uri.getScheme());
                Logger.info(TAG + " 处理后的domain: ", dom);
                uri = new URI((uri.getScheme() == null) ? "http" : uri
                        .getScheme(), dom, (cookie.getPath() == null) ? "/"
                        : cookie.getPath(), null);
            } catch (URISyntaxException e) {
                // On a URISyntaxException the request URI is kept as the key.
                Logger.info(TAG, e.toString());
            }

        }
        return uri;
    }

    private List<HttpCookie> getCookiesFor(URI uri) {
        List<HttpCookie> rt = new ArrayList<HttpCookie>();
        // Whole sets are collected from every stored URI whose host passes domainMatches and whose
        // path passes pathMatches, so overlapping URIs can add the same cookie twice.
        for (URI storedUri : cookieMap.keySet()) {
            // check the rules
            if (domainMatches(storedUri.getHost(), uri.getHost())
                    && pathMatches(storedUri.getPath(), uri.getPath())) {
                rt.addAll(cookieMap.get(storedUri));
            }
        }

        if (!rt.isEmpty()) {
            List<HttpCookie> expired = new ArrayList<HttpCookie>();

            // Null entries stay in the result. Expired cookies leave it and lose their saved
            // entries, but the in-memory sets still hold them, so later lookups filter them again.
            Iterator<HttpCookie> iterator = rt.iterator();
            while (iterator.hasNext()) {
                HttpCookie cookie = iterator.next();
                if (cookie == null) {
                    continue;
                }
                if (cookie.hasExpired()) {
                    expired.add(cookie);
                    iterator.remove();
                }
            }

            if (!expired.isEmpty()) {
                removeExpiredCookies(uri, expired);
            }
        }
        return rt;
    }

    private boolean domainMatches(String domain, String host) {
        String domainLower = domain.toLowerCase();
        String hostLower = host.toLowerCase();
        // domain match?
        return hostLower.equals(domainLower)
                || hostLower.endsWith("." + domainLower);
    }

    private void removeExpiredCookies(URI uri, List<HttpCookie> expiredCookies) {
        SharedPreferences.Editor edit = prefs.edit();
        for (HttpCookie cookie : expiredCookies) {
            // Keys are built from the stored uri that holds each cookie.
            for (Map.Entry<URI, Set<HttpCookie>> entry : cookieMap.entrySet()) {
                for (HttpCookie stored : entry.getValue()) {
                    // Compared by identity across every stored set, so each URI holding this exact
                    // object has its key removed.
                    if (stored == cookie) {
                        edit.remove(entry.getKey().toString() + SEPARATOR + cookie.getName());
                    }
                }
            }
        }
        // commit writes synchronously on the calling thread, unlike apply used elsewhere.
        edit.commit();
    }
}
