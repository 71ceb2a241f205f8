// Stand-in for the IM SDK's TLS settings: the SSLContext and host name verifier its HTTP connections use.
package io.rong.common.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SSLUtils {
    private static SSLContext sslContext;
    private static HostnameVerifier hostnameVerifier;

    public static void setSSLContext(SSLContext context) { sslContext = context; }
    public static void setHostnameVerifier(HostnameVerifier verifier) { hostnameVerifier = verifier; }
    public static SSLContext getSSLContext() { return sslContext; }
    public static HostnameVerifier getHostnameVerifier() { return hostnameVerifier; }

    /** Applies the settings to an HTTPS connection. */
    public static void apply(HttpsURLConnection c) {
        if (sslContext != null) c.setSSLSocketFactory(sslContext.getSocketFactory());
        if (hostnameVerifier != null) c.setHostnameVerifier(hostnameVerifier);
    }
}
