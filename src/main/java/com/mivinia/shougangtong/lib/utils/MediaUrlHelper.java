/*
 * Decides whether a media URL may be loaded and which URL to load in its place, using two feature
 * flags and the media server address from FeatureConfigManager. checkUri turns a Uri into text and
 * defers to checkUrl, which returns an UrlCheckResult pairing a blocked flag with the URL to use.
 * With file isolation on, visible files go through rewriteToMediaServer and hidden files are
 * blocked unless isSameOrigin matches. Both of those compare only scheme and authority.
 */
package com.mivinia.shougangtong.lib.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import java.util.Objects;

public class MediaUrlHelper {

    private static final String logTag = "h";

    /**
     * Immutable pair: whether loading is blocked, and the URL the caller should load instead of
     * the input.
     */
    public static  class UrlCheckResult {

        private boolean blocked;
        private String url;

        public UrlCheckResult(boolean blocked, String url) {
            this.blocked = blocked;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }

    public static UrlCheckResult checkUri(Uri uri) {
        if (uri == null) {
            return new UrlCheckResult(false, "");
        }

        // format url
        String urlString = uri.toString();
        return checkUrl(urlString);
    }

    /**
     * Origin here means scheme plus authority, so user info and port count: the same host with and
     * without an explicit port does not match. Path and query are ignored, and handlerUri must not
     * be null.
     */
    public static boolean isSameOrigin(String baseUrl, Uri handlerUri) {

        String hostname1 = handlerUri.getAuthority();
        String scheme1 = handlerUri.getScheme();

        Uri baseUri = Uri.parse(baseUrl);
        String hostname2 = baseUri.getAuthority();
        String scheme2 = baseUri.getScheme();

        return Objects.equals(scheme1, scheme2) && Objects.equals(hostname1, hostname2);
    }

    public static UrlCheckResult checkUrl(String ourl) {
        boolean isBlockFile = false;

        // null url
        if (ourl == null) {
            // Null and empty are handled differently: null passes unblocked with an empty URL,
            // while an empty string is blocked.
            return new UrlCheckResult(false, "");
        }

        // empty url
        if (TextUtils.isEmpty(ourl)) {
            return new UrlCheckResult(true, ourl);
        }

        // non-http url
        if (!ourl.startsWith("http")) {
            // Any text starting with "http" goes on to the checks, https included; every other
            // scheme passes unchanged and unblocked.
            return new UrlCheckResult(false, ourl);
        }

        // files enabled?
        boolean fileIsolationEnable = FeatureConfigManager.getInstance().getFileIsolationEnable();
        // files are visible?
        boolean fileIsVisible = FeatureConfigManager.getInstance().getFileIsVisible();

        String resultUrl = ourl;

        // With isolation off the URL stays unchanged and unblocked. With it on, visible files are
        // rewritten and never blocked, while hidden files keep their URL but any other origin is
        // blocked.
        if (fileIsolationEnable) {
            Uri url = Uri.parse(ourl);

            // locate media server
            String mediaServer = FeatureConfigManager.getInstance().getMediaServerInfo().getDownloadUrls();

            if (fileIsVisible) {
                // rewrite the url to point to the media server
                resultUrl = rewriteToMediaServer(mediaServer, url);
            } else {
                // block urls not pointing to the media server
                isBlockFile = !isSameOrigin(mediaServer, url);
            }
        }

        return new UrlCheckResult(isBlockFile, resultUrl);
    }

    /**
     * Returns the URL with the media server's scheme and authority and its own path, query and
     * fragment; a URL already on the media server comes back as its own string.
     */
    public static String rewriteToMediaServer(String mediaServer, Uri url) {
        if (isSameOrigin(mediaServer, url)) {
            return url.toString();
        }
        Uri mediaServerUri = Uri.parse(mediaServer);

        final Uri.Builder builder = url.buildUpon();

        // set host name
        builder.scheme(mediaServerUri.getScheme());
        builder.encodedAuthority(mediaServerUri.getEncodedAuthority());

        // The builder keeps the path and query encoded exactly as they were.
        return builder.build().toString();
    }

}
