/*
 * Holds an app server address, two strings named blinkCmp and blinkSniffer, and an
 * ImageDownloader. EABConfig has no setters, and its private fields are written only by the nested
 * Builder. The Builder collects values through chained calls, and each build copies them into a
 * fresh EABConfig. One builder can therefore produce several configs, and later builder calls
 * leave configs already built untouched.
 */
package com.mivinia.shougangtong.lib.config;

import android.text.TextUtils;

import io.rong.imageloader.core.download.ImageDownloader;

public class EABConfig {

    private String appServer;
    private String blinkCmp;
    private String blinkSniffer;
    private ImageDownloader imageDownloader;

    public String getAppServer() {
        return appServer;
    }

    public String getBlinkCmp() {
        return blinkCmp;
    }

    public String getBlinkSniffer() {
        return blinkSniffer;
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    public static class Builder {

        private String appServer;

        private String appServerTwo;

        private String blinkCmp;
        private String blinkSniffer;

        private ImageDownloader imageDownloader;


        /**
         * Makes a new instance on every call from the values currently in the builder; any value
         * never set is passed on as null.
         */
        public EABConfig build() {
            EABConfig config = new EABConfig();

            config.appServer = appServer;
            config.blinkCmp = blinkCmp;
            config.blinkSniffer = blinkSniffer;
            config.imageDownloader = imageDownloader;

            return config;
        }

        public Builder imageDownloader(ImageDownloader downloader) {
            this.imageDownloader = downloader;
            return this;
        }

        // Strips a single trailing slash from the server address.
        public Builder setAppServer(String url) {
            // A null or empty url is stored unchanged. For example, "a/b/" becomes "a/b", while
            // "a//" becomes "a/" because only the last character is checked.
            this.appServer = (!TextUtils.isEmpty(url) && url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
            return this;
        }

        public Builder setBlinkCmp(String cmp) {
            this.blinkCmp = cmp;
            return this;
        }

        public Builder setBlinkSniffer(String sniffer) {
            this.blinkSniffer = sniffer;
            return this;
        }
    }
}
