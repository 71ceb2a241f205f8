/*
 * Turns each moments operation (settings and cover, feeds, timelines, likes, comments, auth,
 * uploads and the message inbox) into one MomentHttpClient call. Each call gets its input in one
 * of three ways: an id formatted into a path constant, flags or a cursor placed in a query map or
 * query string, or a request object serialized with JsonUtils or built by hand as a JSONObject. An
 * anonymous MomentHttpClient.ResultCallback then adapts the client's typed result to the public
 * ResultCallback, sometimes narrowing it, for example CoverInfo to its cover string or a
 * GsonBaseResult to true. The only shared state is the one client, which setHeader, refreshAuth
 * and cancel reconfigure in place.
 */
package io.rongcloud.moment.lib.net;

import androidx.annotation.NonNull;

import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.file.JsonUtils;
import io.rongcloud.moment.lib.model.ConfigInfo;
import io.rongcloud.moment.lib.model.CoverInfo;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;
import io.rongcloud.moment.lib.model.repo.AuthRepo;
import io.rongcloud.moment.lib.model.repo.CommentIdRepo;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedIdRepo;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;
import io.rongcloud.moment.lib.model.repo.TimeLineRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.model.req.AuthReq;
import io.rongcloud.moment.lib.model.req.FeedIdArrReq;
import io.rongcloud.moment.lib.model.req.PraiseReq;
import io.rongcloud.moment.lib.model.req.PublishFeedReq;
import io.rongcloud.moment.lib.net.callback.ProgressListener;
import io.rongcloud.moment.lib.net.callback.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over MomentHttpClient. Each method builds a path, a query or a JSON body and passes
 * the typed result to the caller's ResultCallback. Most methods skip that step when the callback
 * is null. Only getAuthorization returns a value instead of reporting through a callback.
 */
public class MomentApi {
    private String TAG = "MomentNetHandler";
    /**
     * The single client that every request below goes through; the auth values and base URL set
     * through it belong to this instance, so they matter to every later call on the same
     * MomentApi.
     */
    private MomentHttpClient client;
    private final String appKey;

    /**
     * Paths are passed to the client as given; each constant ending in _FMT holds %s slots that
     * String.format fills with ids, e.g. PATH_COMMENT_ITEM_FMT with "f1" and "c1" gives
     * "/comment/f1/c1".
     */
    private static final String PATH_SETTING = "/setting";
    private static final String PATH_SETTING_COVER_FMT = "/setting/%s/cover";
    private static final String PATH_SETTING_COVER = "/setting/cover";
    private static final String PATH_TIMELINE = "/timeline";
    private static final String PATH_TIMELINE_FMT = "/timeline/%s";
    private static final String PATH_FEED = "/feed";
    private static final String PATH_FEED_ID_FMT = "/feed/%s";
    /**
     * Same text as PATH_FEED_ID_FMT; getFeedDetail formats this one while deleteFeed formats the
     * other, so changing one path leaves the other call untouched.
     */
    private static final String PATH_FEED_ID_ALT_FMT = "/feed/%s";
    private static final String PATH_FEED_BATCH = "/feed/batch";
    private static final String PATH_COMMENT = "/comment";
    private static final String PATH_COMMENT_ITEM_FMT = "/comment/%s/%s";
    private static final String PATH_COMMENTS_FMT = "/comments/%s";
    private static final String PATH_LIKE = "/like";
    private static final String PATH_LIKE_FMT = "/like/%s";
    private static final String PATH_USER_AUTH = "/user/auth";
    private static final String PATH_FEED_NEW = "/feed/new";
    private static final String PATH_UNREAD_COUNT = "/message/unread_count";
    private static final String PATH_HISTORY = "/message/history";
    private static final String PATH_UNREAD = "/message/unread";
    private static final String PATH_MESSAGE_BATCH = "/message/batch";
    private static final String PATH_MESSAGE_ALL = "/message/all";

    /**
     * coreToken goes only to the client; this class keeps no copy of it. appKey is kept for
     * refreshAuth.
     */
    public MomentApi(String appKey, String coreToken) {
        this.appKey = appKey;
        this.client = new MomentHttpClient(appKey, coreToken);
    }

    /**
     * 获取朋友圈配置信息
     *
     * @param callback 结果回调
     */

    public void getConfig(@NonNull final ResultCallback<ConfigInfo> callback) {
        // Unlike the other methods here, callback is used with no null check, so the @NonNull
        // annotation is a real precondition; both the result and any error go through unchanged.
        client.getNoParams(
                PATH_SETTING,
                new MomentHttpClient.ResultCallback<ConfigInfo>() {
                    @Override
                    public void onSuccess(ConfigInfo result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * 获取封面图
     *
     * @param circleId 朋友圈ID
     * @param callback 结果回调
     */

    public void getCover(
            String circleId, final ResultCallback<String> callback) {
        // For circleId "c1" the path is "/setting/c1/cover"; the response is parsed as CoverInfo.
        final String targetUrl = String.format(PATH_SETTING_COVER_FMT, circleId);
        client.getNoParams(
                targetUrl,
                new MomentHttpClient.ResultCallback<CoverInfo>() {
                    @Override
                    public void onSuccess(CoverInfo result) {
                        // A null CoverInfo is dropped: the caller then gets neither onSuccess nor
                        // onError, so any code waiting on this callback must not rely on it always
                        // firing.
                        if (callback != null && result != null) {
                            callback.onSuccess(result.getCover());
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 设置封面图
     *
     * @param cover    封面图地址
     * @param callback 结果回调
     */
    public void setCover(String cover, final ResultCallback<String> callback) {
        JSONObject obj = new JSONObject();
        // A JSONException is swallowed and the request is still posted with whatever keys were
        // added. With org.json, putting a null value removes the key, so a null cover is sent as
        // an empty object.
        try {
            obj.put("cover", cover);
        } catch (JSONException e) {

        }
        // This post carries no circle id, unlike getCover's path; the reply is narrowed to its
        // cover string in the same way as getCover.
        client.postString(
                PATH_SETTING_COVER,
                obj.toString(),
                new MomentHttpClient.ResultCallback<CoverInfo>() {
                    @Override
                    public void onSuccess(CoverInfo result) {
                        if (callback != null && result != null) {
                            callback.onSuccess(result.getCover());
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取朋友圈的最新内容
     *
     * @param callback 结果回调
     */
    public void getNewFeeds(
            final String latestFeedId, final ResultCallback<FeedNewRepo> callback) {
        Map<String, String> params = new HashMap<>();
        // latest_feed_id is the only query parameter, and it is put even when latestFeedId is
        // null.
        params.put("latest_feed_id", latestFeedId);
        client.getWithParams(
                PATH_FEED_NEW,
                params,
                new MomentHttpClient.ResultCallback<FeedNewRepo>() {
                    @Override
                    public void onSuccess(FeedNewRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取动态详情(包含评论和点赞)
     *
     * @param feedId   动态ID
     * @param callback 结果回调
     */
    public void getFeed(
            final String feedId, final ResultCallback<FeedRepo> callback) {
        // Both flags are true and both limits are 10000, asking for a feed's comments and likes in
        // a single request; call getFeedDetail directly for smaller limits or to leave either part
        // out.
        getFeedDetail(
                feedId,
                true,
                10000,
                true,
                10000,
                callback);
    }

    /**
     * 发表动态
     *
     * @param body     动态内容
     * @param callback 结果回调
     */
    public void publishFeed(FeedRepo body, final ResultCallback<FeedIdRepo> callback) {
        // A null body returns before any request is made and without calling callback, so the
        // caller hears nothing in that case.
        if (body == null) {
            return;
        }
        // Only the feed type, content and org ids are copied from the FeedRepo into the request;
        // any other FeedRepo fields are not sent.
        PublishFeedReq req = new PublishFeedReq();
        req.setType(body.getFeedType());
        req.setContent(body.getContent());
        req.setOrgIds(body.getOrgIds());

        String json = JsonUtils.toJson(req);
        client.postString(
                PATH_FEED,
                json,
                new MomentHttpClient.ResultCallback<FeedIdRepo>() {
                    @Override
                    public void onSuccess(FeedIdRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 删除动态
     *
     * @param feedId   动态ID
     * @param callback 结果回调
     */
    public void deleteFeed(String feedId, final ResultCallback<Boolean> callback) {
        // For feedId "f1" the path is "/feed/f1", sent through requestNoParams. The GsonBaseResult
        // body is discarded and success is reported as true.
        String targetUrl = String.format(PATH_FEED_ID_FMT, feedId);
        client.requestNoParams(
                targetUrl,
                new MomentHttpClient.ResultCallback<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 给动态点赞
     *
     * @param body     点赞实体
     * @param callback 结果回调
     */
    public void praise(PraiseReq body, ResultCallback<PraiseRepo> callback) {
        // Only feed_id is taken from the PraiseReq. body must be non-null, because getFeedId is
        // called on it before any check.
        JSONObject obj = new JSONObject();
        try {
            obj.put("feed_id", body.getFeedId());
        } catch (JSONException e) {

        }
        client.postString(
                PATH_LIKE,
                obj.toString(),
                new MomentHttpClient.ResultCallback<PraiseRepo>() {
                    @Override
                    public void onSuccess(PraiseRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 取消点赞
     *
     * @param feedId   动态ID
     * @param callback 结果回调
     */
    public void unlike(String feedId, final ResultCallback<Boolean> callback) {
        // For feedId "f1" the path is "/like/f1"; as in deleteFeed, the response body is ignored
        // and success becomes true.
        String targetUrl = String.format(PATH_LIKE_FMT, feedId);
        client.requestNoParams(
                targetUrl,
                new MomentHttpClient.ResultCallback<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取动态的评论列表
     *
     * @param feedId   动态ID
     * @param callback 结果回调
     */
    public void getComments(
            long feedId, final ResultCallback<List<CommentRepo>> callback) {
        // The long id is formatted in decimal, so 42 gives "/comments/42"; the reply is parsed
        // straight into a list.
        String targetUrl = String.format(PATH_COMMENTS_FMT, feedId);
        client.getNoParams(
                targetUrl,
                new MomentHttpClient.ResultCallback<List<CommentRepo>>() {
                    @Override
                    public void onSuccess(List<CommentRepo> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 删除评论
     *
     * @param feedId    动态ID
     * @param commentId 评论ID
     * @param callback  结果回调
     */
    public void deleteComment(
            String feedId, String commentId, final ResultCallback<Boolean> callback) {
        // Both ids go in the path, so feedId "f1" with commentId "c1" gives "/comment/f1/c1"; a
        // success is reported as true.
        String targetUrl = String.format(PATH_COMMENT_ITEM_FMT, feedId, commentId);
        client.requestNoParams(
                targetUrl,
                new MomentHttpClient.ResultCallback<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param body     评论内容
     * @param callback 结果回调
     */
    public void publishComment(
            CommentRepo body, final ResultCallback<CommentIdRepo> callback) {
        // body must be non-null. Four fields become the keys feed_id, type, content and reply_to;
        // as in setCover, a JSONException leaves out the remaining keys without stopping the post.
        JSONObject obj = new JSONObject();
        try {
            obj.put("feed_id", body.getFeedId());
            obj.put("type", body.getCommentType());
            obj.put("content", body.getContent());
            obj.put("reply_to", body.getReplyToId());
        } catch (JSONException e) {

        }
        client.postString(
                PATH_COMMENT,
                obj.toString(),
                new MomentHttpClient.ResultCallback<CommentIdRepo>() {
                    @Override
                    public void onSuccess(CommentIdRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 批量获取动态详情(包含评论和点赞)
     *
     * @param id       动态ID
     * @param callback 结果回调
     */
    public void getFeedsByIds(List<String> id, ResultCallback<List<FeedRepo>> callback) {
        // This is the batch form of getFeed, with the same fixed flags and 10000 limits.
        getFeedsBatch(id, true, 10000, true, 10000, callback);
    }

    /**
     * 获取密钥
     * @param authReq
     * @return
     */
    public String getAuthorization(AuthReq authReq) {
        // The auth request is serialized with the same JsonUtils used by refreshAuth and posted to
        // the same /user/auth path.
        String json = JsonUtils.toJson(authReq);
        // The reply is the return value of executeSync rather than a callback, so the token is
        // known when this method returns.
        Object result = this.client.executeSync(PATH_USER_AUTH, json, new AuthRepo());

        // A result that is null or not an AuthRepo yields "", so callers receive the empty string
        // for every failure.
        if (result != null && result instanceof AuthRepo) {
            AuthRepo authRepo = (AuthRepo) result;
            return authRepo.getAuthorization();
        }
        return "";
    }

    /**
     * 获取时间轴内容
     *
     * @param fromFeedId 从哪条朋友圈开始
     * @param size       每次返回朋友圈动态的数量
     * @param callback   结果回调
     */
    public void getTimeLine(
            String fromFeedId, int size, final ResultCallback<TimeLineRepo> callback) {
        // fromFeedId "f9" and size 20 give "/timeline?from_feed_id=f9&size=20"; the query is
        // appended to the path as text instead of going through getWithParams.
        String param = String.format("?from_feed_id=%s&size=%s", fromFeedId, size);
        client.getNoParams(
                PATH_TIMELINE + param,
                new MomentHttpClient.ResultCallback<TimeLineRepo>() {
                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(TimeLineRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * 获取指定用户时间轴
     *
     * @param fromFeedId 从哪条朋友圈开始
     * @param userId     用户ID
     * @param size       返回数量
     * @param callback   结果回调
     */
    public void getTimeLineFrom(
            String userId,
            String fromFeedId,
            int size,
            final ResultCallback<TimeLineRepo> callback) {
        // The arguments come in the order userId, then fromFeedId. userId "u1" with "f9" and 20
        // gives "/timeline/u1?from_feed_id=f9&size=20".
        final String targetUrl = String.format(PATH_TIMELINE_FMT, userId);
        final String param = String.format("?from_feed_id=%s&size=%s", fromFeedId, size);
        client.getNoParams(
                targetUrl + param,
                new MomentHttpClient.ResultCallback<TimeLineRepo>() {
                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(TimeLineRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    /**
     * 获取动态详情
     *
     * @param feedId      动态ID
     * @param comments    是否获取 Comments
     * @param commentSize 获取Comments条数
     * @param likes       是否获取Likes
     * @param likeSize    获取Likes数量
     * @param callback    结果回调
     */
    public void getFeedDetail(
            String feedId,
            boolean comments,
            int commentSize,
            boolean likes,
            int likeSize,
            final ResultCallback<FeedRepo> callback) {
        // Booleans and ints are sent as text through String.valueOf. For feedId "f1", true, 10000,
        // true and 10000, the path is "/feed/f1" and the query map holds with_comments=true,
        // comment_size=10000, with_likes=true and like_size=10000.
        final String targetUrl = String.format(PATH_FEED_ID_ALT_FMT, feedId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("with_comments", String.valueOf(comments));
        params.put("comment_size", String.valueOf(commentSize));
        params.put("with_likes", String.valueOf(likes));
        params.put("like_size", String.valueOf(likeSize));
        client.getWithParams(
                targetUrl,
                params,
                new MomentHttpClient.ResultCallback<FeedRepo>() {
                    @Override
                    public void onSuccess(FeedRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取动态详情(批量)
     *
     * @param feedIds     动态ID集合
     * @param comments    是否获取Comments
     * @param commentSize 获取Comments条数
     * @param likes       是否获取Likes
     * @param likeSize    获取Likes数量
     * @param callback    结果回调
     */
    public void getFeedsBatch(
            List<String> feedIds,
            boolean comments,
            int commentSize,
            boolean likes,
            int likeSize,
            final ResultCallback<List<FeedRepo>> callback) {
        // The ids go in the JSON body, while the flags and limits go in the URL.
        FeedIdArrReq req = new FeedIdArrReq();
        req.setFeedIdArr(feedIds);
        String json = JsonUtils.toJson(req);
        // StringBuffer writes booleans as true and false, so getFeedsByIds builds
        // "/feed/batch?with_comments=true&comment_size=10000&with_likes=true&like_size=10000".
        StringBuffer url = new StringBuffer(PATH_FEED_BATCH);
        url.append("?with_comments=")
                .append(comments)
                .append("&comment_size=")
                .append(commentSize)
                .append("&with_likes=")
                .append(likes)
                .append("&like_size=")
                .append(likeSize);
        client.postString(
                url.toString(),
                json,
                new MomentHttpClient.ResultCallback<List<FeedRepo>>() {
                    @Override
                    public void onSuccess(List<FeedRepo> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 刷新认证信息，成功后更新请求头并保存
     *
     * @param req 认证请求
     */
    public void refreshAuth(AuthReq req) {
        // This is the asynchronous form of getAuthorization: the same body goes to the same path,
        // but the result updates state instead of being returned.
        String json = JsonUtils.toJson(req);
        client.postString(
                PATH_USER_AUTH,
                json,
                new MomentHttpClient.ResultCallback<AuthRepo>() {
                    @Override
                    public void onSuccess(AuthRepo result) {
                        // A null result leaves both the client header and the saved value as they
                        // were.
                        if (result != null) {
                            // The header is updated before the value is saved, with the same
                            // (serverToken, appKey, coreToken) order as setHeader.
                            client.setAuth(result.getAuthorization(), appKey, req.getCookie());
                            // The token is stored through MomentsManager under the request's user
                            // id, and the cookie from the same req became the coreToken in the
                            // setAuth call above.
                            MomentsManager.getInstance().saveAuthorization(req.getUserId(), result.getAuthorization());
                        }
                    }

                    // A failed refresh reports nothing and keeps whatever auth the client already
                    // had.
                    @Override
                    public void onError(MomentErrorCode error) {
                    }
                });
    }

    /**
     * 重设DNPath
     *
     * @param url
     */
    public void cancel(String url) {
        // This only calls setBaseUrl on the shared client, and every method's relative path is
        // then sent through that client.
        this.client.setBaseUrl(url);
    }

    /**
     * 设置认证
     *
     * @param serverToken
     * @param appKey
     * @param coreToken
     */
    public void setHeader(String serverToken, String appKey, String coreToken) {
        // The argument order matches refreshAuth's setAuth call. The appKey given here can differ
        // from the constructor's appKey, which refreshAuth keeps using.
        client.setAuth(serverToken, appKey, coreToken);
    }

    /**
     * 带进度回调的表单请求
     *
     * @param url
     * @param filePath
     * @param params
     * @param callback
     * @param progressListener
     */
    public void uploadForm(String url, String filePath, Map<String, String> params, final ResultCallback callback,
                           final ProgressListener progressListener) {
        // The url, file path and params are passed to client.downloadFile, and the untyped result
        // and the progress are relayed. A null callback or progressListener only silences that one
        // channel.
        client.downloadFile(url, filePath, params, new MomentHttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(MomentErrorCode error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(int position) {
                if (progressListener != null) {
                    progressListener.onProgress(position);
                }
            }
        });
    }

    public void uploadBody(String url, String filePath, Map<String, Object> params, String data, final ResultCallback callback, final ProgressListener progressListener) {
        // This passes the raw data string along with the file and params to client.uploadFile; the
        // result is typed as a String before being relayed.
        client.uploadFile(url, filePath, params, data, new MomentHttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(MomentErrorCode error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(int position) {
                if (progressListener != null) {
                    progressListener.onProgress(position);
                }
            }
        });
    }


    /*                              消息接口                                  */

    /**
     * 拉取历史消息
     */
    public void getHistoryMessages(String fromMessageId, String size, final ResultCallback<List<HistoryMsgRepo>> callback) {
        Map<String, String> params = new HashMap<>();
        // from_message_id is left out when it is null or empty, so the request then carries size
        // alone.
        if (fromMessageId != null && !fromMessageId.isEmpty()) {
            params.put("from_message_id", fromMessageId);
        }
        // size is a string and is put as given, with no check.
        params.put("size", size);
        client.getWithParams(
                PATH_HISTORY,
                params,
                new MomentHttpClient.ResultCallback<List<HistoryMsgRepo>>() {
                    @Override
                    public void onSuccess(List<HistoryMsgRepo> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取未读消息数量
     */
    public void getUnreadCount(final ResultCallback<UnreadCountRepo> callback) {
        client.getNoParams(
                PATH_UNREAD_COUNT,
                new MomentHttpClient.ResultCallback<UnreadCountRepo>() {
                    @Override
                    public void onSuccess(UnreadCountRepo result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 获取未读消息列表
     */
    public void getUnreadMessages(final ResultCallback<List<HistoryMsgRepo>> callback) {
        // This takes no parameters and parses the reply into the same element type as
        // getHistoryMessages.
        client.getNoParams(
                PATH_UNREAD,
                new MomentHttpClient.ResultCallback<List<HistoryMsgRepo>>() {
                    @Override
                    public void onSuccess(List<HistoryMsgRepo> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * 已读消息
     * id 列表
     */
    public void markMessagesRead(List<String> arrids, final ResultCallback<GsonBaseResult> callback) {
        // The whole id list is one map value under "ids". The capacity of 8 is only a sizing hint
        // for this one-entry map.
        Map<String, Object> params = new HashMap(8);
        params.put("ids", arrids);
        client.requestMap(
                PATH_MESSAGE_BATCH,
                params,
                new MomentHttpClient.ResultCallback<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    public void markAllMessagesRead(final ResultCallback<GsonBaseResult> callback) {
        // Unlike deleteFeed and the other requestNoParams callers, this passes the GsonBaseResult
        // itself on rather than true.
        client.requestNoParams(
                PATH_MESSAGE_ALL,
                new MomentHttpClient.ResultCallback<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(MomentErrorCode error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }
}
