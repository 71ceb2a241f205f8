/*
 * Supplies TLS pieces built on platform defaults: a TLSv1.2 SSLContext, a hostname verifier and
 * the default X509 trust manager.
 */
package com.mivinia.shougangtong.lib.utils;

import android.util.Log;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 类说明： 使用系统默认证书校验的 SSL 工具
 */
public class TrustAllSslHelper {

	/**
	 * Delegates each check to HttpsURLConnection's default verifier, so it accepts exactly the
	 * hostnames that verifier accepts.
	 */
	public static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	public static SSLContext createTrustAllSslContext() {
		try {
			String protocol = "TLSv1.2";
			// 通过系统默认信任管理器初始化此上下文
			SSLContext sslContext = SSLContext.getInstance(protocol);
			// Null key managers, trust managers and random source make the context use the
			// installed defaults, so peers are checked against the platform's trusted
			// certificates.
			sslContext.init(null, null, null);

			return sslContext;
		} catch (Throwable e) {
			// Any failure, including an unsupported protocol, is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** The platform default trust manager, the one the context above trusts with. */
	public static X509TrustManager defaultTrustManager() {
		try {
			javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore initializes the factory from the platform's default trust store, and
			// the first manager returned is cast to X509TrustManager.
			factory.init((java.security.KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
