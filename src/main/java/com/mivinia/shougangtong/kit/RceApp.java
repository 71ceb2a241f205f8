package com.mivinia.shougangtong.kit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.ContactCardTask;
import com.mivinia.shougangtong.MomentsInitTask;
import com.mivinia.shougangtong.SightInitTask;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.ui.file.FilePreviewHelper;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.config.EABConfig;
import com.mivinia.shougangtong.lib.db.DatabaseCallback;
import com.mivinia.shougangtong.lib.db.migration.MigrationRunner;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.lifecycle.ActivityTracker;
import com.mivinia.shougangtong.lib.utils.ImageDownloader2;
import com.mivinia.uniappplugin.UniappStore;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imlib.RongIMClient;
import io.rong.push.RongPushClient;

import java.lang.ref.WeakReference;
import java.util.List;

import skin.support.SkinCompatManager;

/**
 * The Application: sets up the shared parts at start (skin, pinyin search, activity tracker,
 * document preview, badge counts) and the task manager for the selected app server, with the extra
 * tasks registered before it.
 */
public class RceApp extends MultiDexApp {

    private static RceApp instance;
    private static WeakReference<View> floatWindow;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SkinCompatManager.withoutActivity(this);
        PinyinUtils.init(this);
        ActivityTracker.getInstance().init(this);
        // The document preview's X5 set-up, and the unread counts kept for the launcher badge.
        FilePreviewHelper.init(this);
        NotificationModule.initBadger(this);

        // Must come before TaskManager.init (registerTask throws afterwards). A process that
        // already holds a task manager (a second Application in one JVM) keeps its registered tasks.
        if (TaskManager.getInstance() == null) {
            TaskManager.registerTask(new MomentsInitTask());
            TaskManager.registerTask(new SightInitTask());
            TaskManager.registerTask(new ContactCardTask());
        }
        initTaskManager(this);
        // The mini-program engine, before any mini program is released or opened.
        UniappStore.getInstance().initSdk(this, initialized -> { });
        // Re-login prompts (expired, password changed, account disabled) over whichever screen is on top.
        new ReLoginHelper().registerLoginListeners(this);
        // Notification taps and pushes shown by the app itself are routed by the app.
        RongPushClient.setPushEventListener(new PushEventHandler());
    }

    /**
     * Builds the task manager again for the app server now selected (after the protocol is agreed
     * or the server is switched). The registered tasks are kept.
     */
    public static void reInit() {
        if (instance != null) {
            initTaskManager(instance);
        }
    }

    private static void initTaskManager(Context context) {
        String appServer = selectedAppServer(context);
        EABConfig config = new EABConfig.Builder()
                .setAppServer(appServer)
                .imageDownloader(new ImageDownloader2(context))
                .build();
        // The IM relay is served at the root of the app server's host.
        if (appServer != null) {
            Uri uri = Uri.parse(appServer);
            RongIMClient.setServerUrl(uri.getScheme() + "://" + uri.getEncodedAuthority());
        }
        TaskManager.init(context, config, new DatabaseCallback() {
            @Override
            public void onCreate(DatabaseWrapper db) {
            }

            @Override
            public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
                MigrationRunner.migrate(db, oldVersion, newVersion);
            }

            @Override
            public String getDatabaseName() {
                return AppSession.getInstance().getDbName();
            }
        });
    }

    /** The checked address of the server settings, else the first stored one, else none. */
    private static String selectedAppServer(Context context) {
        List<ServerConfigBean> configs = ServerConfigHelper.getServerConfigs(context);
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        for (ServerConfigBean bean : configs) {
            if (bean.isCheck()) {
                return bean.getAddress();
            }
        }
        return configs.get(0).getAddress();
    }

    /** Shows the floating button over the given activity, replacing one already shown. */
    public static void showXToastFloatWindow(Activity activity) {
        dismissFloatWindow();
        ImageView button = new ImageView(activity);
        button.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button, params);
        floatWindow = new WeakReference<View>(button);
    }

    public static void dismissFloatWindow() {
        View view = floatWindow == null ? null : floatWindow.get();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        floatWindow = null;
    }
}
