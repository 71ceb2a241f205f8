// Stand-in for the IM SDK's connection factory: an HttpURLConnection that uses the TLS settings given to SSLUtils.
package io.rong.imlib.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import io.rong.common.utils.SSLUtils;

public class NetUtils {
    public static HttpURLConnection createURLConnection(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c instanceof HttpsURLConnection) SSLUtils.apply((HttpsURLConnection) c);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        return c;
    }
}
