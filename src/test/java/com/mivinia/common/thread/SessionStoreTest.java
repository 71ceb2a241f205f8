package com.mivinia.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.common.net.ResultLiveData;
import com.mivinia.common.net.factory.NetStateCallAdapterFactory;
import com.mivinia.common.net.interceptor.LoggingInterceptor;
import com.mivinia.common.net.interceptor.SessionCookieInterceptor;
import com.mivinia.common.net.interceptor.SetCookieInterceptor;
import com.mivinia.common.net.response.ApiResponse;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** The session survives in storage: a token written there (as the web process does) is what a refresh restores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MultiDexApp.class)
public class SessionStoreTest {
    @Test
    public void savedSessionIsRestoredAndCleared() {
        SessionStore store = SessionStore.getInstance();
        store.setToken("t1");
        store.setLoggedIn(true);
        assertFalse(store.isSessionValid());
        // taken over by another client: the next log-in here is verified by SMS code first
        store.setKickedOffline(true);
        assertTrue(store.isSessionValid());

        ParamsBuilder.setToken(RuntimeEnvironment.getApplication(), "t2");
        store.refreshSession();
        assertEquals("t2", store.getToken());
        assertTrue(store.getLastRefreshTime() > 0);

        store.clear();
        assertFalse(store.isSessionValid());
    }

    /** A response that sets some other cookie, alone or beside the session cookie, keeps the session cookie later requests send. */
    @Test
    public void otherCookiesLeaveTheSessionCookieInPlace() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        call(context, "RCESESSIONID=s1; Path=/; HttpOnly");
        call(context, "lang=en; Path=/");
        assertEquals("RCESESSIONID=s1", call(context, "RCESESSIONID=s2; Path=/", "lang=en; Path=/"));
        assertEquals("RCESESSIONID=s2", call(context));
    }

    /** The request log keeps the method, address and body, but not the auth token, the session cookie or the password. */
    @Test
    public void requestLogLeavesOutTokenCookieAndPassword() throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).addInterceptor(answer()).build();
        client.newCall(new Request.Builder().url("https://api.example:18443/rce-api/user/login")
                .header("Authorization", "secret-token").header("Cookie", "RCESESSIONID=secret-session")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"username\":\"zhangsan\",\"password\":\"secret-password\"}"))
                .build()).execute().close();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTTP")) log.append(item.msg);
        assertTrue(log.toString(), log.toString().contains("POST") && log.toString().contains("/rce-api/user/login") && log.toString().contains("zhangsan"));
        assertFalse(log.toString(), log.toString().contains("secret"));
    }

    /** A request that cannot reach its server is toasted with the localized failure text. */
    @Test
    public void unreachableServerIsToastedWithTheFailureText() {
        new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new NetStateCallAdapterFactory()).build().create(Api.class).get();
        StandInSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast != null && toast.startsWith(RuntimeEnvironment.getApplication().getString(com.mivinia.common.R.string.request_failed)));
    }

    /** A request the server refuses with an error status reports the server's code from the error body. */
    @Test
    public void refusedRequestReportsTheServersCode() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":10108,\"message\":\"no login\"}")).build()).build();
        ResultLiveData<ApiResponse<Object>> result = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(new NetStateCallAdapterFactory()).build().create(Api.class).get();
        StandInSession.waitFor(() -> result.getCodeLiveData().getValue() != null);
        assertEquals(10108, (int) result.getCodeLiveData().getValue());
    }

    interface Api {
        @GET("user/info")
        ResultLiveData<ApiResponse<Object>> get();
    }

    /** Sends one request through the app's cookie interceptors to a server that sets the given cookies; returns the Cookie header it carried. */
    private static String call(Context context, String... setCookies) throws IOException {
        AtomicReference<String> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SessionCookieInterceptor(context))
                .addInterceptor(new SetCookieInterceptor(context))
                .addInterceptor(chain -> {
                    sent.set(chain.request().header("Cookie"));
                    return answer(setCookies).intercept(chain);
                }).build();
        client.newCall(new Request.Builder().url("https://api.example:18443/rce-api/user/info").build()).execute().close();
        return sent.get();
    }

    /** A stand-in server that answers every request with 200 and the given Set-Cookie headers. */
    private static Interceptor answer(String... setCookies) {
        return chain -> {
            Response.Builder response = new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), "{}"));
            for (String cookie : setCookies) response.addHeader("Set-Cookie", cookie);
            return response.build();
        };
    }
}
