/*
 * Image downloader for the image loader library that opens HTTP and HTTPS connections itself.
 * Before each HTTPS download it installs a default-initialized TLSv1.2 context's socket factory as
 * the process-wide HttpsURLConnection default. It then connects with a hostname verifier that
 * defers to the platform one. Each stream is buffered and wrapped in FlushedInputStream, and null
 * is returned when the URI cannot be parsed or no connection opens.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.util.Log;

import io.rong.imageloader.core.assist.FlushedInputStream;
import io.rong.imageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustingImageDownloader extends BaseImageDownloader {
    public static final String TAG = "com.mivinia.shougangtong.lib.utils.p";
    /**
     * Millisecond defaults for the one-argument constructor: 5 s to connect and 20 s to read.
     */
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 20000;
    static final HostnameVerifier ALLOW_ALL_HOSTNAMES = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public TrustingImageDownloader(Context context) {
        this(context, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
    }

    public TrustingImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    /**
     * Changes global state: every HttpsURLConnection created afterwards in the process gets this
     * factory. Failures are only logged.
     */
    private static void trustAllCertificates() {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            Log.e(TrustingImageDownloader.class.getSimpleName(), e.toString());
        }

    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = null;
        URL url = null;

        // A malformed URI is logged and leaves url null, which leads to a null return.
        try {
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        Scheme scheme = Scheme.ofUri(imageUri);
        if (scheme == Scheme.HTTPS) {
            HttpsURLConnection httpsUrlConn = null;

            try {
                // Runs before openConnection so the new connection picks up the default factory.
                trustAllCertificates();
                if (url != null) {
                    conn = httpsUrlConn = (HttpsURLConnection)url.openConnection();
                    httpsUrlConn.setHostnameVerifier(ALLOW_ALL_HOSTNAMES);
                    httpsUrlConn.setConnectTimeout(this.connectTimeout);
                    httpsUrlConn.setReadTimeout(this.readTimeout);
                    httpsUrlConn.connect();
                }
            } catch (NullPointerException e) {
                Log.e(TrustingImageDownloader.class.getSimpleName(), e.toString());
            }
        } else {
            if (url != null) {
                try {
                    conn = (HttpURLConnection)url.openConnection();
                } catch (NullPointerException e) {
                    Log.e(TrustingImageDownloader.class.getSimpleName(), e.toString());
                    conn = null;
                }
            }

            if (conn == null) {
                return null;
            }
        }

        // HTTPS connections are already connected here, while an HTTP connection is connected
        // implicitly by getInputStream.
        if (conn != null) {
            conn.setConnectTimeout(this.connectTimeout);
            conn.setReadTimeout(this.readTimeout);
            return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
        } else {
            return null;
        }
    }
}
