/*
 * Holds the moment module's process-wide state in one eagerly created singleton: the Context given
 * to init, pluggable providers and listeners, and a least-recently-used cache of UserInfo keyed by
 * user id. init must run first, since syncCookies reads the stored context, and it registers the
 * instance on the EventBus so posted UserInfo objects land in the cache. getUserInfo answers from
 * the cache when the entry has a non-empty portrait URI and otherwise asks the UserInfoProvider,
 * caching what it returns. Several other methods store a collaborator or forward to
 * MomentsManager.
 */
package io.rongcloud.moment.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.touch.ActionCallback;
import io.rongcloud.moment.touch.ListCallback;
import io.rongcloud.moment.touch.MediaClickListener;
import io.rongcloud.moment.common.util.EmojiManager;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.compress.TaskScheduler;
import io.rongcloud.moment.lib.file.CookieUtils;
import io.rongcloud.moment.lib.net.NetCallbacks.ResultCallback;

import java.util.List;

/**
 * 朋友圈管理器。为朋友圈提供上下文 Context、用户信息提供者 UserInfoProvider 、消息会话处理者 SessionHandler 等
 */
public class MomentManager {
    private static final String TAG = "b";
    /**
     * Maximum number of entries; LruCache counts each entry as one by default, so 150 users are
     * kept before the least recently used is dropped.
     */
    private static int cacheSize = 150;// 缓存size
    public static final MomentManager INSTANCE = new MomentManager();
    private MediaClickListener eventListener;
    private ListCallback dataFetcher;
    private ActionCallback sessionHandler;
    private ContextProvider contextProvider;
    private UserInfoProvider userInfoProvider;
    private LruCache<String, UserInfo> userInfoCache = new LruCache<String, UserInfo>(cacheSize);
    private Context context;

    private MomentManager() {

    }

    public static MomentManager getInstance() {
        return INSTANCE;
    }

    /**
     * 切换当前用户
     */
    public void logoutUser(String userId) {
        // Passes userId to MomentsManager as its current user; the local cache is left as is.
        MomentsManager.getInstance().setCurrentUser(userId);
    }

    /**
     * Called by the EventBus for UserInfo events once init has registered this instance.
     */
    public void onEventMainThread(UserInfo userInfo) {
        cacheUserInfo(userInfo);
    }

    /**
     * 初始化朋友圈模块并注册事件监听。
     */
    public void init(Context context, String appId, String postRoot, String baseHost) {
        this.context = context;
        MomentsManager.getInstance().init(context, appId, postRoot, baseHost);
        EmojiManager.init(context);
        // Skips registering when already registered, so calling init again does not register
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public UserInfo getCachedUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return userInfoCache.get(userId);
    }

    public void reset() {
        MomentsManager.getInstance().releaseDatabase();
    }

    public MediaClickListener getEventListener() {
        return eventListener;
    }

    /**
     * 同步 cookies
     */
    public void syncCookies(String url) {
        // Runs on a new thread each call; context must already be set by init. Any exception is
        // printed and swallowed, so callers get neither a result nor an error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    context.getSharedPreferences("cookieStore", 0);
                    String sessionCookie = CookieUtils.getSessionCookie(context);
                    String userId = RongIMClient.getInstance().getCurrentUserId();
                    MomentsManager.getInstance().authorize(CookieUtils.parseCookieValue(sessionCookie), userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (sessionHandler != null) {
            // Does nothing unless a session handler was set.
            sessionHandler.invoke();
        }
    }

    public Context wrapContext(Context base) {
        // Returns base unchanged when no ContextProvider is set.
        return contextProvider != null ? contextProvider.wrap(base) : base;
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void setUserInfoProvider(UserInfoProvider userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    public static void setCacheSize(int size) {
        cacheSize = size;
        // Resizes the existing cache; lowering the size evicts least recently used entries at
        // once.
        INSTANCE.userInfoCache.resize(size);
    }

    /** Forgets the cached user info, so the next getUserInfo asks the provider again. */
    public void removeUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            userInfoCache.remove(userId);
        }
    }

    public void cacheUserInfo(UserInfo userInfo) {
        // userInfo must be non-null; its own user id is the key, replacing any earlier entry.
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void getUserInfo(final String userId, final UserInfoProvider.Callback callback) {
        if (TextUtils.isEmpty(userId)) {
            RLog.e(TAG, "The first parameter of getUserInfo() is illegal. ");
            callback.onResult(null);
            return;
        }

        UserInfo userInfo = getCachedUserInfo(userId);
        // A cached entry with a null or empty portrait URI counts as a miss, so the provider is
        // asked again, e.g. for a user cached without an avatar.
        if (userInfo != null && userInfo.getPortraitUri() != null
                && !TextUtils.isEmpty(userInfo.getPortraitUri().toString())) {
            callback.onResult(userInfo);
            return;
        }
        if (userInfoProvider == null) {
            RLog.d(TAG, "mUserInfoProvider == null");
            // Without a provider the callback is never called.
            return;
        }

        userInfoProvider.fetchUserInfo(userId, new UserInfoProvider.Callback() {
            @Override
            public void onResult(final UserInfo userInfo) {
                if (userInfo != null) {
                    // A null result is neither cached nor reported, so the callback is not called;
                    // a non-null one is cached before TaskScheduler.post delivers it.
                    userInfoCache.put(userId, userInfo);
                    TaskScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(userInfo);
                        }
                    });
                }

            }
        });

    }

    /**
     * 消息事件监听器
     */
    public void setEventListener(MediaClickListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 设置 ID 列表加载器
     */
    public void setDataFetcher(ListCallback dataFetcher) {
        this.dataFetcher = dataFetcher;
    }

    public void fetchIdList(ResultCallback<List<String>> callback) {
        if (dataFetcher != null) {
            // With no fetcher set, nothing happens and callback is never invoked.
            dataFetcher.load(callback);
        }

    }

    public void setSessionHandler(ActionCallback sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * 用户信息提供者
     */
    public interface UserInfoProvider {
        /**
         * 返回单个用户信息。
         */
        void fetchUserInfo(String userId, Callback callback);

        /**
         * 返回单个用户信息回调
         */
        interface Callback {
            void onResult(io.rong.imlib.model.UserInfo userInfo);
        }
    }

    /**
     * 上下文提供者
     */
    public interface ContextProvider {
        /**
         * 返回一个封装后的 Context 对象。
         */
        Context wrap(Context context);
    }
}
