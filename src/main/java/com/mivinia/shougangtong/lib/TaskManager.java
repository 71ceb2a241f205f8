/*
 * Builds the library's single runtime: a background handler thread, a main-thread handler, a
 * single-thread executor, the HTTP client and the TaskDispatcher that the tasks share. Tasks are
 * registered with the dispatcher only in initTasks, which syncConfigIfNeed runs when a
 * feature-config cache exists or when the server sync succeeds. Callbacks added before then wait
 * in initCallbacks and run once registration ends. Extra tasks must be added with registerTask
 * before any instance exists. The init overloads all lead to the five-argument one.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.EABConfig;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.db.DatabaseCallback;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    private static final String TAG = "v";
    private static TaskManager instance;

    public static List<ITask> getRegisteredTasks() {
        return registeredTasks;
    }

    /**
     * Extra tasks added through registerTask; initTasks registers them after the built-in ones.
     */
    private static List<ITask> registeredTasks = new ArrayList<>();

    /**
     * callbackHandler runs on the background thread started in the constructor, and mainHandler
     * posts to the app's main looper.
     */
    private Handler callbackHandler, mainHandler;
    private TaskDispatcher dispatcher;

    private EABConfig config;

    private ExecutorService executor;


    public static TaskManager getInstance() {
        return instance;
    }

    private TaskManager(Context context, EABConfig config, DatabaseCallback callback) {


        HandlerThread task = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that isn't alive.
        task.start();


        this.config = config;
        callbackHandler = new Handler(task.getLooper());
        mainHandler = new Handler(context.getMainLooper());

        executor = Executors.newSingleThreadExecutor();

        // The interceptor is created before the HTTP client that needs it and is linked to the
        // dispatcher afterwards, because the dispatcher itself needs the client.
        ErrorInterceptor interceptor = new ErrorInterceptor();
        HttpClientHelper httpClient = new HttpClientHelper(context, config.getAppServer(),
            interceptor);
        dispatcher = new TaskDispatcher(context, httpClient, callbackHandler, mainHandler,
            callback);
        interceptor.setTaskDispatcher(dispatcher);

        ConferenceCallManager.init(httpClient);
        FeatureConfigManager.init(context, httpClient, dispatcher);
        PortraitGenerator.initCacheDir(context);

        // Installed only when the config supplies a downloader.
        if (config.getImageDownloader() != null) {
            RongContext.setImageLoaderDownloader(config.getImageDownloader());
        }
    }

    private void initTasks(){
        // Checked under the lock so that a second call, such as the server callback after a cache
        // start, returns without registering the tasks again.
        synchronized (initCallbacks) {
            if (tasksReady) {
                return;
            }
        }
        Log.e(TAG, "init task start" );
        // Built-in tasks are registered first, in this fixed order, followed by those added
        // through registerTask.
        dispatcher.register(RongCloudManager.getInstance());
        dispatcher.register(LoginManager.getInstance());
        dispatcher.register(StaffManager.getInstance());
        dispatcher.register(GroupTask.getInstance());
        dispatcher.register(OrganizationTask.getInstance());
        dispatcher.register(CompanyManager.getInstance());
        dispatcher.register(AppSession.getInstance());
        dispatcher.register(ThemeTask.getInstance());
        dispatcher.register(ConversationInfoManager.getInstance());
        dispatcher.register(PresenceManager.getInstance());
        dispatcher.register(FriendSyncTask.getInstance());
        dispatcher.register(QrCodeLoginTask.getInstance());
        dispatcher.register(PinTask.getInstance());
        dispatcher.register(CallLogManager.getInstance());
        dispatcher.register(NotificationSettingTask.getInstance());
        dispatcher.register(MultiClientManager.getInstance());
        dispatcher.register(PublicServiceManager.getInstance());
        dispatcher.register(FavoritesTask.getInstance());

        List<ITask> registeredTasks = getRegisteredTasks();
        if (registeredTasks.size() > 0) {
            for (ITask task : registeredTasks) {
                dispatcher.register(task);
            }
        }
        Log.e(TAG, "init task end" );
        // The flag is set and the list drained under the same lock, and the callbacks run outside
        // it. Any addInitCallback call after this point takes the posting branch, so no callback
        // is lost or run twice.
        List<InitCallback> waiting;
        synchronized (initCallbacks) {
            tasksReady = true;
            waiting = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        // These run on the thread that called initTasks: the main thread on the server path, the
        // caller's thread on the cache path.
        for (InitCallback callback : waiting) {
            callback.onReady();
        }
    }

    // Callers that wait for the tasks to be registered (addInitCallback).
    private final List<InitCallback> initCallbacks = new ArrayList<>();
    private boolean tasksReady;

    /**
     * onReady runs on the main thread once the tasks are registered (at once if they already are).
     */
    public void addInitCallback(final InitCallback callback) {
        synchronized (initCallbacks) {
            if (!tasksReady) {
                initCallbacks.add(callback);
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }

    /**
     * The config sync under the name the splash screen uses.
     */
    public void fetchFeatureConfigs(InitCallback callback) {
        syncConfigIfNeed(callback);
    }

    /**
     * Identical to the five-argument init.
     */
    public static void initialize(Context context, EABConfig config, DatabaseCallback callback,
                                  boolean syncConfig, InitCallback initCallback) {
        init(context, config, callback, syncConfig, initCallback);
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    public TaskDispatcher getDispatcher() {
        return dispatcher;
    }

    public EABConfig getConfig() {
        return config;
    }

    /**
     * No database callback and no config sync, so tasks stay unregistered until syncConfigIfNeed
     * is called.
     */
    public static void init(Context context, EABConfig config) {
        init(context, config, null);
    }

    public static void init(Context context, EABConfig config, DatabaseCallback callback) {
        init(context, config, callback, false, null);
    }

    /**
     * Builds the instance without a database callback and starts no sync; task registration waits
     * for syncConfigIfNeed.
     */
    public static void createInstance(Context context, EABConfig config) {
        instance = new TaskManager(context, config, null);
    }

    /**
     * 创建实例；syncConfig 为 true 时同步配置，完成后回调 initCallback
     */
    public static void init(Context context, EABConfig config, DatabaseCallback callback,
                            boolean syncConfig, final InitCallback initCallback) {
        // Each call builds a new TaskManager, with its own handler thread and executor, and
        // replaces the static instance.
        instance = new TaskManager(context, config, callback);
        // When syncConfig is true, initCallback must be non-null, because the wrapper calls it
        // without a check.
        if (syncConfig) {
            instance.syncConfigIfNeed(new InitCallback() {
                @Override
                public void onError(RceErrorCode code) {
                    initCallback.onError(code);
                }

                @Override
                public void onReady() {
                    initCallback.onReady();
                }
            });
        }
    }

    /**
     * Throws ExceptionInInitializerError once any init or createInstance has run; tasks added
     * before that are registered by initTasks.
     */
    public static void registerTask(ITask task) {
        if (instance != null) {
            throw new ExceptionInInitializerError(
                "registerTask should be called before " + "TaskManager.init()");
        }
        registeredTasks.add(task);

    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * With a cached config, the tasks are registered at once on the calling thread, and the server
     * sync still runs. On server success, initTasks and onReady are posted to the main thread only
     * if callback is non-null. On failure only onError is posted, so without a cache the tasks
     * stay unregistered. Example: with a cache present and a failing server, the tasks are
     * registered and onError fires.
     */
    public void syncConfigIfNeed(final InitCallback callback) {
        // 从本地缓存拿的话
        if (FeatureConfigManager.getInstance().isExistCache()) {
            Log.e(TAG, "syncConfigIfNeed: init task from cache");
            initTasks();
        }
        FeatureConfigManager.getInstance().syncConfigFromServer(new ResultCallback<ConfigInfo>() {
            @Override
            public void onSuccess(ConfigInfo configInfo) {
                if (callback != null) {
                    TaskManager.instance.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "syncConfigIfNeed: init task from server callback");
                            // Does nothing when the cache path has already registered the tasks.
                            initTasks();
                            callback.onReady();
                        }
                    });

                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode) {
                LogHelper.logVerbose(TAG, "syncConfigFromServer error:" + errorCode);
                Log.e(TAG, "syncConfigFromServer error:" + errorCode);
                if (callback != null) {
                    TaskManager.instance.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorCode);
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns the same background handler as getCallbackHandler.
     */
    public Handler getHandler() {
        return callbackHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * onReady follows task registration, and onError reports a failed config sync.
     */
    public interface InitCallback {
        void onReady();

        void onError(RceErrorCode errorCode);
    }
}
