package io.rongcloud.moment.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rongcloud.moment.lib.message.MomentsCommentMessage;
import io.rongcloud.moment.lib.message.MomentsUpdateMessage;
import io.rongcloud.moment.lib.model.FeedBeansSection;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;
import io.rongcloud.moment.lib.model.rcmsg.CommentMessageData;
import io.rongcloud.moment.lib.model.rcmsg.PraiseMessageData;
import io.rongcloud.moment.lib.model.rcmsg.RcMessageData;
import io.rongcloud.moment.lib.model.repo.CommentIdRepo;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedIdRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;
import io.rongcloud.moment.lib.model.repo.TimeLineRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.model.req.AuthReq;
import io.rongcloud.moment.lib.model.req.PraiseReq;
import io.rongcloud.moment.lib.net.MomentApi;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks;
import io.rongcloud.moment.lib.net.callback.ProgressListener;
import io.rongcloud.moment.lib.net.callback.ResultCallback;
import io.rongcloud.moment.lib.net.callback.ResultCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Entry point of the moments library: keeps the signed-in user, the moments authorization, the
 * feeds already loaded (public timeline and per-user timelines) and the observers, and runs the
 * moments API calls, handing their results to the callbacks on the main thread.
 */
public class MomentsManager {
    private static final String TAG = "MomentsManager";
    private static final String PREFS = "rc_moments";
    private static final String KEY_AUTH = "authorization_";
    private static final MomentsManager INSTANCE = new MomentsManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MomentListener> observers = new CopyOnWriteArrayList<>();
    /** Feeds of the public timeline, newest first. */
    private final List<FeedRepo> publicFeeds = new ArrayList<>();
    /** Feeds of each user's own timeline, newest first. */
    private final Map<String, List<FeedRepo>> userFeeds = new HashMap<>();
    /** Cover of each user, by user id. */
    private final Map<String, String> covers = new HashMap<>();

    private Context appContext;
    private MomentApi api;
    private String appKey;
    private String currentUserId;
    private String sessionCookie;
    private int unreadCount;

    private MomentsManager() {
    }

    public static MomentsManager getInstance() {
        return INSTANCE;
    }

    /** Uploads a file of a new feed and returns its address (null when the upload failed). */
    public interface FileUploader {
        String upload(File file);
    }

    private FileUploader fileUploader;

    /**
     * The client starts with the app key and the session cookie (see MomentHttpClient); the user
     * becomes the signed-in user.
     */
    public void init(Context context, String appKey, String cookie, String userId) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        api = new MomentApi(appKey, cookie);
        this.appKey = appKey;
        sessionCookie = cookie;
        setCurrentUser(userId);
    }

    /** Sets the address of the moments service. */
    public void setBaseUrl(String url) {
        if (api != null) {
            api.cancel(url);
        }
    }

    public void setFileUploader(FileUploader uploader) {
        this.fileUploader = uploader;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setCurrentUser(String userId) {
        if (!TextUtils.equals(currentUserId, userId)) {
            releaseDatabase();
        }
        currentUserId = userId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentUserId3() {
        return currentUserId;
    }

    /**
     * Logs in to the moments service with the app's session cookie; the authorization it gives is
     * set on the client and saved (see MomentApi.refreshAuth).
     */
    public void authorize(String cookie, String userId) {
        sessionCookie = cookie;
        setCurrentUser(userId);
        String saved = getSavedAuthorization(userId);
        if (!TextUtils.isEmpty(saved)) {
            api.setHeader(saved, appKey, cookie);
        }
        api.refreshAuth(new AuthReq(cookie, userId));
    }

    public void saveAuthorization(String userId, String authorization) {
        if (appContext == null) {
            return;
        }
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_AUTH + userId, authorization).apply();
    }

    private String getSavedAuthorization(String userId) {
        if (appContext == null) {
            return null;
        }
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString(KEY_AUTH + userId, null);
    }

    /**
     * Asks the moments service again for an authorization, with the session cookie of the last
     * log-in, off the main thread; the callback (may be null) gets it, or null when that failed.
     */
    public void fetchVendorToken(final NetCallbacks.TokenCallback callback) {
        final String cookie = sessionCookie;
        final String userId = currentUserId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String auth = null;
                if (api != null && cookie != null) {
                    auth = api.getAuthorization(new AuthReq(cookie, userId));
                    if (!TextUtils.isEmpty(auth)) {
                        api.setHeader(auth, appKey, cookie);
                        saveAuthorization(userId, auth);
                    } else {
                        auth = null;
                    }
                }
                final String result = auth;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onToken(result);
                        }
                    });
                }
            }
        }).start();
    }

    public void addObserver(MomentListener listener) {
        if (listener != null && !observers.contains(listener)) {
            observers.add(listener);
        }
    }

    /** Stops telling the listener of moment changes. */
    public void fetchVendorToken(MomentListener listener) {
        observers.remove(listener);
    }

    /** Drops every cached feed and cover, e.g. when the user changes or logs out. */
    public void releaseDatabase() {
        synchronized (this) {
            publicFeeds.clear();
            userFeeds.clear();
            covers.clear();
        }
        unreadCount = 0;
    }

    // ---------------- covers ----------------

    /** The cover last seen for the user, or "" when none is known yet. */
    public String getUserCachedValue(String userId) {
        synchronized (this) {
            String cover = covers.get(userId);
            return cover == null ? "" : cover;
        }
    }

    /** Fetches the user's cover, caches it and hands it on. */
    public void fetchAndCacheToken(final String userId, final ResultCallback2<String> callback) {
        api.getCover(userId, new Relay<String>(callback) {
            @Override
            public void onSuccess(String cover) {
                synchronized (MomentsManager.this) {
                    covers.put(userId, cover);
                }
                super.onSuccess(cover);
            }
        });
    }

    /** Sets the signed-in user's cover. */
    public void refreshAuthorization(String cover, final ResultCallback2<String> callback) {
        api.setCover(cover, new Relay<String>(callback) {
            @Override
            public void onSuccess(String result) {
                synchronized (MomentsManager.this) {
                    covers.put(currentUserId, result);
                }
                super.onSuccess(result);
            }
        });
    }

    // ---------------- feeds ----------------

    /** Public timeline feeds already loaded, from offset on, at most count of them. */
    public void loadPublicFeeds(int offset, int count, ResultCallback2<List<FeedRepo>> callback) {
        List<FeedRepo> out;
        synchronized (this) {
            out = slice(publicFeeds, offset, count);
        }
        deliver(callback, out);
    }

    /** Feeds of the user's timeline already loaded, from offset on, at most count of them. */
    public void loadLocalFeeds(String userId, int offset, int count, ResultCallback2<List<FeedRepo>> callback) {
        List<FeedRepo> out;
        synchronized (this) {
            List<FeedRepo> list = userFeeds.get(userId);
            out = list == null ? new ArrayList<FeedRepo>() : slice(list, offset, count);
        }
        deliver(callback, out);
    }

    /**
     * Loads a page of the public timeline after fromFeedId ("" for the newest). With refresh the
     * cache starts over with this page, else the page is added to it.
     */
    public void loadFeedSection(String fromFeedId, int size, final boolean refresh,
                                final ResultCallback2<FeedBeansSection> callback) {
        api.getTimeLine(fromFeedId, size, new Relay<TimeLineRepo>(null) {
            @Override
            public void onSuccess(TimeLineRepo result) {
                synchronized (MomentsManager.this) {
                    store(publicFeeds, result.getFeeds(), refresh);
                }
                deliver(callback, section(result));
            }

            @Override
            public void onError(MomentErrorCode errorCode) {
                fail(callback, errorCode);
            }
        });
    }

    /** As loadFeedSection, for the timeline of one user. */
    public void loadFeedSectionWithCache(final String userId, String fromFeedId, int size, final boolean refresh,
                                         final ResultCallback2<FeedBeansSection> callback) {
        api.getTimeLineFrom(userId, fromFeedId, size, new Relay<TimeLineRepo>(null) {
            @Override
            public void onSuccess(TimeLineRepo result) {
                synchronized (MomentsManager.this) {
                    List<FeedRepo> list = userFeeds.get(userId);
                    if (list == null) {
                        list = new ArrayList<>();
                        userFeeds.put(userId, list);
                    }
                    store(list, result.getFeeds(), refresh);
                }
                deliver(callback, section(result));
            }

            @Override
            public void onError(MomentErrorCode errorCode) {
                fail(callback, errorCode);
            }
        });
    }

    public void fetchFeed(String feedId, long since, ResultCallback2<FeedRepo> callback) {
        api.getFeed(feedId, new Relay<FeedRepo>(callback));
    }

    public void loadFeedsByIds(List<String> feedIds, ResultCallback2<List<FeedRepo>> callback) {
        api.getFeedsByIds(feedIds, new Relay<List<FeedRepo>>(callback));
    }

    public void publishFeed(FeedRepo feed, ResultCallback2<FeedIdRepo> callback) {
        api.publishFeed(feed, new Relay<FeedIdRepo>(callback));
    }

    public void deleteFeed(final String feedId, ResultCallback2<Boolean> callback) {
        api.deleteFeed(feedId, new Relay<Boolean>(callback) {
            @Override
            public void onSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    synchronized (MomentsManager.this) {
                        removeFeed(publicFeeds, feedId);
                        for (List<FeedRepo> list : userFeeds.values()) {
                            removeFeed(list, feedId);
                        }
                    }
                }
                super.onSuccess(result);
            }
        });
    }

    /** Likes the feed; the like handed on names the feed and the signed-in user. */
    public void likeFeed(final PraiseReq req, ResultCallback2<PraiseRepo> callback) {
        api.praise(req, new Relay<PraiseRepo>(callback) {
            @Override
            public void onSuccess(PraiseRepo result) {
                PraiseRepo praise = result != null ? result : new PraiseRepo();
                if (praise.getFeedId() == null) {
                    praise.setFeedId(req.getFeedId());
                }
                if (praise.getUserId() == null) {
                    praise.setUserId(currentUserId);
                }
                super.onSuccess(praise);
            }
        });
    }

    public void deletePraise(String feedId, String likeId, ResultCallback2<Boolean> callback) {
        api.unlike(feedId, new Relay<Boolean>(callback));
    }

    public void addComment(CommentRepo comment, ResultCallback2<CommentIdRepo> callback) {
        api.publishComment(comment, new Relay<CommentIdRepo>(callback));
    }

    public void deleteComment(String feedId, String commentId, ResultCallback2<Boolean> callback) {
        api.deleteComment(feedId, commentId, new Relay<Boolean>(callback));
    }

    // ---------------- files ----------------

    /** Downloads url into the image cache under cacheName; the callback gets true when done. */
    public void uploadMedia(String url, String cacheName, Map<String, String> params,
                            final ResultCallback2<Boolean> callback, ProgressListener progressListener) {
        api.uploadForm(url, cacheName, params, new Relay<Object>(null) {
            @Override
            public void onSuccess(Object result) {
                deliver(callback, Boolean.TRUE);
            }

            @Override
            public void onError(MomentErrorCode errorCode) {
                fail(callback, errorCode);
            }
        }, progressListener);
    }

    /**
     * Uploads the file through the uploader the app has set and returns its address, or null.
     * Blocks: call it off the main thread.
     */
    public String uploadFile(File file) {
        if (fileUploader == null) {
            RLog.e(TAG, "uploadFile: no uploader set");
            return null;
        }
        return fileUploader.upload(file);
    }

    // ---------------- messages ----------------

    public void fetchUnreadCount(ResultCallback2<UnreadCountRepo> callback) {
        api.getUnreadCount(new Relay<UnreadCountRepo>(callback) {
            @Override
            public void onSuccess(UnreadCountRepo result) {
                if (result != null) {
                    unreadCount = result.getCount();
                }
                super.onSuccess(result);
            }
        });
    }

    /** Refreshes the unread count and tells the observers of it. */
    public void fetchUnreadMessages() {
        api.getUnreadCount(new ResultCallback<UnreadCountRepo>() {
            @Override
            public void onSuccess(UnreadCountRepo result) {
                if (result == null) {
                    return;
                }
                setUnreadCount(result.getCount());
            }

            @Override
            public void onError(MomentErrorCode errorCode) {
                RLog.e(TAG, "fetchUnreadMessages " + errorCode);
            }
        });
    }

    /** Zeroes the unread count and tells the observers of it. */
    public void clearUnreadCount() {
        setUnreadCount(0);
    }

    private void setUnreadCount(final int count) {
        unreadCount = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MomentListener l : observers) {
                    l.onUnReadMsgCountChanged(currentUserId, count);
                }
            }
        });
    }

    /** The unread messages (they count as read once fetched). */
    public void fetchHistory(ResultCallback2<List<HistoryMsgRepo>> callback) {
        api.getUnreadMessages(new Relay<List<HistoryMsgRepo>>(callback));
    }

    /** A page of all messages, older than lastMessageId ("" for the newest). */
    public void fetchHistoryPage(int size, String lastMessageId, ResultCallback2<List<HistoryMsgRepo>> callback) {
        api.getHistoryMessages(lastMessageId, String.valueOf(size), new Relay<List<HistoryMsgRepo>>(callback));
    }

    /** Removes the named messages. */
    public void submitFeedIds(List<String> messageIds, ResultCallback2<GsonBaseResult> callback) {
        api.markMessagesRead(messageIds, new Relay<GsonBaseResult>(callback));
    }

    public void submitSingleId(String messageId, ResultCallback2<GsonBaseResult> callback) {
        submitFeedIds(Collections.singletonList(messageId), callback);
    }

    /** Removes all messages. */
    public void fetchBaseResult(ResultCallback2<GsonBaseResult> callback) {
        api.markAllMessagesRead(new Relay<GsonBaseResult>(callback));
    }

    /** Tells the observers of moments messages: a new comment or like (and the unread count it raised), or a changed feed. */
    public void onMessageReceived(Message message, int left, boolean hasPackage, int offline) {
        MessageContent content = message == null ? null : message.getContent();
        if (content instanceof MomentsCommentMessage) {
            fetchUnreadMessages();
            RcMessageData data = ((MomentsCommentMessage) content).getMsgData();
            if (data instanceof CommentMessageData) {
                CommentMessageData d = (CommentMessageData) data;
                final CommentRepo comment = new CommentRepo();
                comment.setCommentId(d.getCommentId());
                comment.setFeedId(d.getFeedId());
                comment.setUserId(d.getUserId());
                comment.setContent(d.getCommentContent());
                comment.setReplyToId(d.getReplyTo());
                comment.setCreateDt(d.getCreateDt());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MomentListener l : observers) {
                            l.onCommendsUpdate(comment);
                        }
                    }
                });
            } else if (data instanceof PraiseMessageData) {
                PraiseMessageData d = (PraiseMessageData) data;
                final PraiseRepo praise = new PraiseRepo();
                praise.setLikeId(d.getLikeId());
                praise.setFeedId(d.getFeedId());
                praise.setUserId(d.getUserId());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MomentListener l : observers) {
                            l.onPraisesUpdate(praise);
                        }
                    }
                });
            }
        } else if (content instanceof MomentsUpdateMessage) {
            final String feedId = ((MomentsUpdateMessage) content).getFeedId();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MomentListener l : observers) {
                        l.onMomentUpdate(feedId);
                    }
                }
            });
        }
    }

    // ---------------- helpers ----------------

    private static List<FeedRepo> slice(List<FeedRepo> list, int offset, int count) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = Math.min(list.size(), from + Math.max(0, count));
        return new ArrayList<>(list.subList(from, to));
    }

    private static void store(List<FeedRepo> cache, List<FeedRepo> page, boolean refresh) {
        if (refresh) {
            cache.clear();
        }
        for (FeedRepo f : page) {
            removeFeed(cache, f.getFeedId());
            cache.add(f);
        }
    }

    private static void removeFeed(List<FeedRepo> list, String feedId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).getFeedId(), feedId)) {
                list.remove(i);
            }
        }
    }

    private static FeedBeansSection section(TimeLineRepo result) {
        FeedBeansSection section = new FeedBeansSection();
        section.setFeedBeans(result == null ? new ArrayList<FeedRepo>() : result.getFeeds());
        section.setEnd(result == null || !result.isHasMore());
        return section;
    }

    private <T> void deliver(final ResultCallback2<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void fail(final ResultCallback2<?> callback, final MomentErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    /** Hands an API result on to a manager callback (may be null) on the main thread. */
    private class Relay<T> implements ResultCallback<T> {
        private final ResultCallback2<T> target;

        Relay(ResultCallback2<T> target) {
            this.target = target;
        }

        @Override
        public void onSuccess(T result) {
            deliver(target, result);
        }

        @Override
        public void onError(MomentErrorCode errorCode) {
            fail(target, errorCode);
        }
    }
}
