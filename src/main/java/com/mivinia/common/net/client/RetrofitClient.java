/*
 * Builds one Retrofit instance per base URL on an OkHttp client with cookie and auth interceptors,
 * 5-second timeouts and TLS settings from TrustAllSsl. create then hands out service proxies from
 * it. Bodies are converted with Gson, and call return types are adapted by
 * NetStateCallAdapterFactory.
 */
package com.mivinia.common.net.client;

import android.content.Context;

import com.mivinia.common.net.factory.NetStateCallAdapterFactory;
import com.mivinia.common.net.interceptor.AuthHeaderInterceptor;
import com.mivinia.common.net.interceptor.SessionCookieInterceptor;
import com.mivinia.common.net.interceptor.SetCookieInterceptor;

import io.rong.common.utils.SSLUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 根据网络接口基础地址得到Retrofit
 */
public class RetrofitClient {
    private static final String PATH_SEPARATOR = "/";
    private Retrofit retrofit;

    public RetrofitClient(Context context, String url) {

        // Application interceptors run in the order added: the session-cookie one sees each
        // request first and its response last.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new SessionCookieInterceptor(context))
                .addInterceptor(new AuthHeaderInterceptor())
                .addInterceptor(new SetCookieInterceptor(context))
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

        builder.sslSocketFactory(TrustAllSsl.createSslContext().getSocketFactory());
        builder.hostnameVerifier(TrustAllSsl.ALLOW_ALL_HOSTNAME_VERIFIER);
        // These calls set static state in SSLUtils, so each new client overwrites what earlier
        // ones set; they get a separate SSLContext from the one OkHttp uses.
        SSLUtils.setHostnameVerifier(TrustAllSsl.ALLOW_ALL_HOSTNAME_VERIFIER);
        SSLUtils.setSSLContext(TrustAllSsl.createSslContext());
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(url + PATH_SEPARATOR)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new NetStateCallAdapterFactory())
                .build();
    }

    /**
     * 得到Service接口对象
     */
    public <T> T create(final Class<T> cls) {
        return retrofit.create(cls);
    }
}
