/*
 * Builds OkHttp clients and a TLSv1.2 socket factory from one lazily created instance. buildClient
 * pairs createSocketFactory's factory with the trust manager that call stores in the trustManager
 * field. That manager forwards certificate checks to the platform's default X509 trust manager,
 * and host names go to HttpsURLConnection's default verifier. buildClientFromStream instead trusts
 * only certificates read from a stream into an empty in-memory key store, and leaves OkHttp's own
 * hostname check in place. The field is shared state: each createSocketFactory call replaces it,
 * and getTrustManager returns whatever the latest call stored.
 */
package io.rongcloud.moment.lib.file;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslConfig {
    /**
     * Null until createSocketFactory first runs; buildClient reads it right after that call to
     * pair this manager with its factory.
     */
    private TrustAllManager trustManager;

    /**
     * The holder class is initialized on first access, so the instance is created on the first
     * call and reused after that.
     */
    public static SslConfig getInstance() {
        return SingletonHolder.instance;
    }

    public SSLSocketFactory createSocketFactory() {
        // Stays null if any step below throws, and callers then receive null. This includes the
        // IllegalStateException that TrustAllManager's field initializer throws when no default
        // trust manager exists.
        SSLSocketFactory factory = null;
        try {
            // A new manager is stored on every call, replacing the one that a previously built
            // client was given.
            trustManager = new TrustAllManager();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // No key managers are passed, so no client certificate is offered; the only trust
            // manager is the delegating one above.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return factory;
    }

    public OkHttpClient buildClient() {
        // Java evaluates arguments left to right, so in the sslSocketFactory call below
        // createSocketFactory runs and sets the trustManager field before the field is read as the
        // second argument; with the order reversed, the previous or a null manager would be
        // passed.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置https访问工厂，使用系统默认的证书校验
        builder.sslSocketFactory(createSocketFactory(), trustManager);
        // 设置https服务器主机名验证，true表示通过，false验证不通过
        builder.hostnameVerifier(new AcceptAllHostnameVerifier());
        return builder.build();
    }

    public TrustAllManager getTrustManager() {
        return trustManager;
    }

    private SslConfig() {

    }

    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trust
     * store, and the first X509TrustManager it offers is returned. Security errors and the case
     * where there is no X509 manager both surface as IllegalStateException.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    /**
     * Holder idiom: instance is built when this class is first initialized, which the first
     * getInstance call triggers.
     */
    public static class SingletonHolder {
        private static SslConfig instance = new SslConfig();

    }

    /**
     * Returns a trust manager that accepts only chains anchored in the certificates parsed from
     * is. Each certificate is stored under a numeric alias in read order (0, 1, 2, ...). An empty
     * stream throws IllegalArgumentException, which buildClientFromStream does not catch.
     */
    private X509TrustManager createTrustManager(InputStream is)
            throws GeneralSecurityException {
        // Load certificates from the input stream.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates
                = certificateFactory.generateCertificates(is);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Create a new in-memory keystore and put the loaded certificates there.
        char[] password = "password".toCharArray();
        // The same password array is used both to load the empty key store and to initialize the
        // key manager factory.
        KeyStore keyStore = loadKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            String certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }

        // Use it to build a key manager factory
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);

        // Use it to build an X509 trust manager.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // Because the factory is built from this key store rather than from null, trust is limited
        // to the stored entries instead of the platform store.
        trustManagerFactory.init(keyStore);

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Exactly one manager of X509 type is required; anything else throws IllegalStateException
        // rather than picking one.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * The local trustManager shadows the field, so this path never changes what getTrustManager
     * returns. Security errors are rethrown unchecked as RuntimeException.
     */
    public OkHttpClient buildClientFromStream(InputStream is) {
        SSLSocketFactory sslSocketFactory;
        X509TrustManager trustManager;
        try {
            trustManager = createTrustManager(is);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // A null SecureRandom lets the context pick its default source of randomness.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        // No hostname verifier is set here, so OkHttp's default verification applies.
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .build();
    }

    private KeyStore loadKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            // An IOException is not expected when loading from a null stream, so one is turned
            // into an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Inner (non-static) class, so it needs an SslConfig instance. Every check is forwarded
     * unchanged to the platform default manager, so a chain passes or fails exactly as under
     * default validation.
     */
    public class TrustAllManager implements X509TrustManager {
        /**
         * Looked up once per instance; if no default exists, construction fails with
         * IllegalStateException.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            delegate.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            delegate.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    public static class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // The default verifier is fetched on each call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier change also takes effect here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }


}
