/*
 * Exposes an IMainAidlInterface binder that lets a bound client clear this process's WebView
 * cookies and web storage, or report that a uni-app page was closed. onBind hands out one shared
 * binder, and the lifecycle overrides only call through to Service. Cache clearing is posted to
 * the main looper. The close report is forwarded to the default EventBus as an event.
 */
package com.mivinia.shougangtong.kit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.mivinia.shougangtong.kit.IMainAidlInterface;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

public class RemoteMainService extends Service {

    private static final String TAG = RemoteMainService.class.getSimpleName();


    /**
     * Created once per service instance and returned from every onBind, so all clients share it;
     * its methods run on binder threads, not the main thread.
     */
    private final IMainAidlInterface.Stub binder = new IMainAidlInterface.Stub() {
        @Override
        public void clearWebViewCache() throws RemoteException {
            // The call returns as soon as the work is queued, and the clearing runs later on the
            // main thread, so callers cannot tell when it has finished.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 清理WebView缓存数据和cookie
                    CookieSyncManager.createInstance(RemoteMainService.this.getApplicationContext());
                    CookieManager cookieManager = CookieManager.getInstance();
                    // On API 21 and up, cookies are removed and flushed directly; older devices
                    // rely on CookieSyncManager.sync to persist the removal.
                    if (Build.VERSION.SDK_INT >= 21) {
                        cookieManager.removeSessionCookies(null);
                        cookieManager.removeAllCookie();
                        cookieManager.flush();
                    } else {
                        // 在5.0以前，如果你save了cookie，
                        // 则等到startSync或sync被调用的时候，它就会从RAM中写入flash中。
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.removeSessionCookies(null);
                        }
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                    WebStorage webStorage = WebStorage.getInstance();
                    webStorage.deleteAllData();
                }
            });


        }


        // Wraps the closed page URL in an UniappCloseWebEvent and posts it from the caller's
        // binder thread.
        @Override
        public void onUniAppClosed(String url) throws RemoteException {
            EventBus.getDefault().post(new Event.UniappCloseWebEvent(url));
        }

    };

    public RemoteMainService() {

    }


    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
