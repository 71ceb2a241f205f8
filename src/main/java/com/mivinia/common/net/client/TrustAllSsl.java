/*
 * Supplies the TLS pieces RetrofitClient uses: a TLSv1.2 SSLContext initialized with null
 * managers, so the provider defaults apply, and a hostname verifier that passes every check to the
 * platform default captured at class load.
 */
package com.mivinia.common.net.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class TrustAllSsl {

    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = (host, session) -> PLATFORM_HOSTNAME_VERIFIER.verify(host, session);

    public static SSLContext createSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Throwable cause) {
            throw new IllegalStateException(cause);
        }
    }
}
