package com.mivinia.shougangtong.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Test setup: the stand-in server in the app's server setting, its configuration fetched, and a log-in as the app does it. */
public final class StandInSession {
    private StandInSession() {
    }

    /** Starts the server, selects it in the server setting and fetches the feature configuration, as the splash does. */
    public static StandInServer start() throws InterruptedException {
        StandInServer server = StandInServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        List<ServerConfigBean> configs = new ArrayList<>();
        configs.add(new ServerConfigBean(true, System.currentTimeMillis(), "http://127.0.0.1:" + server.port() + "/rce-api"));
        ServerConfigHelper.saveServerConfigs(context, configs);
        RceApp.reInit();
        // The app's singletons outlive each test: drop login listeners that earlier tests' screens left behind.
        LoginManager.getInstance().clearListeners();
        CountDownLatch ready = new CountDownLatch(1);
        TaskManager.getInstance().fetchFeatureConfigs(new TaskManager.InitCallback() {
            @Override
            public void onReady() {
                ready.countDown();
            }

            @Override
            public void onError(RceErrorCode code) {
            }
        });
        await(ready);
        return server;
    }

    /** Waits for the latch while the main looper runs. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** Waits until the app's HTTP calls in flight have answered and their callbacks have run on the main looper. */
    public static void settle() throws Exception {
        java.lang.reflect.Field field = com.mivinia.shougangtong.lib.net.HttpClientHelper.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) field.get(TaskManager.getInstance().getDispatcher().getHttpClient())).dispatcher();
        okhttp3.Dispatcher okGoCalls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0 && okGoCalls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in with the password (sendLogin); returns once the data sync after log-in is done and the IM connection is up. */
    public static void login(String username, String password) throws InterruptedException {
        CountDownLatch synced = new CountDownLatch(1);
        LoginManager.getInstance().addListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                synced.countDown();
            }

            @Override
            public void onInactive() {
            }

            @Override
            public void onReLogin(ITask.ReLoginType type) {
            }

            @Override
            public void onFirstLogin(LoginInfo loginInfo) {
            }

            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onLoginFailure(RceErrorCode error, LoginInfo loginInfo) {
            }
        });
        sendLogin(username, password);
        await(synced);
        waitFor(() -> io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus()
                == io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /**
     * Logs in with the password and, on a first log-in on this device, stores the session as the
     * reset-password screen stores it. Returns once the server has answered the log-in.
     */
    public static void sendLogin(String username, String password) throws InterruptedException {
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        LoginManager.getInstance().loginWithPassword(username, password, "", LoginStatus.LOGIN_STATUS.online, "device-1", new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                info.set(loginInfo);
                answered.countDown();
            }

            @Override
            public void onFirstLogin(LoginInfo loginInfo) {
                info.set(loginInfo);
                answered.countDown();
            }

            @Override
            public void onFail(RceErrorCode code, LoginInfo loginInfo) {
                answered.countDown();
            }
        });
        await(answered);
        if (info.get() == null) throw new AssertionError("log-in refused");
        LoginManager.getInstance().saveLoginInfo(info.get(), username, password);
    }

    /** A request of another client, logged in as the seeded user (password 123456), to the app API; returns the answer's body. */
    public static String asUser(int port, String username, String method, String path, String body) throws Exception {
        String base = "http://127.0.0.1:" + port + "/rce-api";
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/user/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = login.getOutputStream()) {
            o.write(("{\"username\":\"" + username + "\",\"password\":\"123456\"}").getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie"));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
