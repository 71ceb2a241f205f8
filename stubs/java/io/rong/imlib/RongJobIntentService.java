// Stand-in for the IM SDK's JobIntentService base: enqueued work runs on a worker thread, one at a time.
package io.rong.imlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RongJobIntentService extends Service {
    private static final Map<Class<?>, RongJobIntentService> running = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * This stub ignores jobId and starts the service directly, unlike AndroidX JobIntentService,
     * which schedules a job under that id on Android 8.0 and later.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        RongJobIntentService s = running.get(cls);
        if (s != null) {
            s.post(work);
            return;
        }
        Intent i = new Intent(work);
        i.setClass(context, cls);
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running.put(getClass(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) post(intent);
        return START_NOT_STICKY;
    }

    private void post(Intent work) {
        worker.execute(() -> onHandleWork(work));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running.remove(getClass());
        worker.shutdown();
        super.onDestroy();
    }

    protected abstract void onHandleWork(Intent intent);
}
