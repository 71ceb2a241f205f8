/*
 * Wires the moments feature into the app when the task starts and keeps it in step with later
 * session, staff, notify and config events. initialize sets up MomentManager with the IM app key,
 * the parsed session cookie and the current user. It then installs providers the library calls
 * back into: a context wrapper, a staff-based user info provider, a blocking file uploader, a root
 * company id fetcher and click handlers. Those handlers open screens or broadcast messages, and
 * library events flow back to the app as EventBus posts. The lifecycle overrides drop stored user
 * info, re-sync cookies, fetch unread messages and swap the server URL.
 */
package com.mivinia.shougangtong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskDispatcher;
import com.mivinia.shougangtong.lib.ThemeTask;
import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.enumconfig.UploadFileBusinessType;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.message.MomentsCommentMessage;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MomentsInitTask extends ITask {
    /**
     * Intent extra keys and the broadcast action used for moment intents below.
     */
    static final String fromMomentExtra = "is_from_moment";
    static final String singleTransmitExtra = "single_transmit";
    static final String multiSelectExtra = "isMultiSelect";
    static final String forwardExtra = "isForward";
    static final String messageExtra = "message";
    static final String momentBroadcastAction = "cn.rongcloud.rce.favorites.MomentBroadcastReceiver";
    static final String momentMessageExtra = "moment_message";
    static final String conversationTypeExtra = "conversation_type";

    @Override
    public void initialize(Context context, TaskDispatcher taskDispatcher) {
        super.initialize(context, taskDispatcher);
        context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
        // The stored session cookie is parsed only when present; an empty one reaches init
        // unchanged.
        String cookie = io.rongcloud.moment.lib.file.CookieUtils.getSessionCookie(context);
        String currentUserId = RongIMClient.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(cookie)) {
            cookie = io.rongcloud.moment.lib.file.CookieUtils.parseCookieValue(cookie);
        }
        // The current user id is read from the IM client at this point and handed to init with the
        // app key from feature config.
        MomentManager.getInstance().init(context, FeatureConfigManager.getInstance().getRongIMInfo().getAppKey(), cookie, currentUserId);
        MomentManager.getInstance().setContextProvider(new MomentManager.ContextProvider() {
            @Override
            public Context wrap(Context context) {
                // Every context the moments library asks for is wrapped with the kit's
                // configuration context.
                return RongConfigurationManager.getInstance().getConfigurationContext(context);
            }
        });
        // The base URL comes from feature config here; onConfigUpdate replaces it later.
        MomentsManager.getInstance().setBaseUrl(FeatureConfigManager.getInstance().getMomentUrl());
        MomentManager.getInstance().setUserInfoProvider(new MomentManager.UserInfoProvider() {
            @Override
            public void fetchUserInfo(String userId, MomentManager.UserInfoProvider.Callback callback) {
                // An empty user id throws instead of answering the callback.
                if (TextUtils.isEmpty(userId)) {
                    throw new RuntimeException("userId can't be null");
                }
                StaffManager.getInstance().getStaffWithDepartment(userId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        // Only NOT_PERMITTED falls back to fetching by id list. Other errors, and
                        // an empty fetch result, answer the callback with null.
                        if (errorCode == RceErrorCode.NOT_PERMITTED) {
                            StaffManager.getInstance().fetchStaffsByIds(Collections.singletonList(userId), new SimpleResultCallback<List<StaffInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<StaffInfo> result) {
                                    if (result != null && result.size() > 0) {
                                        StaffInfo staffInfo = result.get(0);
                                        Uri uri = Uri.parse(PortraitGenerator.getStaffPortraitUri(staffInfo));
                                        String name = staffInfo.getName();
                                        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                                            name = staffInfo.getAlias();
                                        }
                                        UserInfo userInfo = new UserInfo(userId, name, uri);
                                        callback.onResult(userInfo);
                                    } else {
                                        callback.onResult(null);
                                    }
                                }

                                @Override
                                public void onFailOnUiThread(RceErrorCode errorCode) {
                                    callback.onResult(null);
                                }
                            });
                        } else {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        // On success a non-empty alias replaces the name, and the UserInfo keeps
                        // the requested id rather than the staff record's.
                        Uri uri = Uri.parse(PortraitGenerator.getStaffPortraitUri(result));
                        String name = result.getName();
                        if (!TextUtils.isEmpty(result.getAlias())) {
                            name = result.getAlias();
                        }
                        UserInfo userInfo = new UserInfo(userId, name, uri);
                        callback.onResult(userInfo);
                    }
                });
            }
        });
        // Each time the library invokes this session handler, a ClearMomentUpdateEvent is posted.
        MomentManager.getInstance().setSessionHandler(new io.rongcloud.moment.touch.ActionCallback() {
            @Override
            public void invoke() {
                EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
            }
        });
        // Relays library changes as EventBus events; praise and comment updates both post the same
        // PraiseCommentUpdateEvent and do not pass the repo along.
        MomentsManager.getInstance().addObserver(new io.rongcloud.moment.lib.MomentListener() {

            @Override
            public void onMomentUpdate(String userId) {
                EventBus.getDefault().post(new Event.MomentUpdateEvent(userId));
            }

            @Override
            public void onPraisesUpdate(PraiseRepo repo) {
                EventBus.getDefault().post(new io.rongcloud.moment.common.event.PraiseCommentUpdateEvent());
            }

            @Override
            public void onCommendsUpdate(CommentRepo repo) {
                EventBus.getDefault().post(new io.rongcloud.moment.common.event.PraiseCommentUpdateEvent());
            }

            @Override
            public void onUnReadMsgCountChanged(String imageUrl, int count) {
                EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent(imageUrl, count));
            }
        });
        //设置接收消息监听，微友评论消息返回 true
        RongCloudManager.getInstance().addMessageListener(new RongCloudManager.MessageReceiveListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                if (message.getContent() instanceof MomentsCommentMessage) {
                    return true;
                }
                return false;
            }
        });
        //上传微友中的媒体文件，等待上传结束后返回结果
        MomentsManager.getInstance().setFileUploader(new MomentsManager.FileUploader() {

            @Override
            public String upload(File f) {
                // upload blocks the calling thread until the upload callback counts the latch down
                // once, then returns the URL from a success. A failure leaves the holder empty, so
                // null is returned; an interrupt restores the interrupt flag and returns whatever
                // is held, which may be null.
                CountDownLatch latch = new CountDownLatch(1);
                // A local holder object lets the anonymous callback store the result, since a
                // captured local variable cannot be reassigned.
                class ResultHolder {
                    Object result;
                }
                ResultHolder result2 = new ResultHolder();
                ThemeTask.getInstance().uploadFile(f, UploadFileBusinessType.BUSINESS_MOMENT, new SimpleResultCallback<String>() {

                    @Override
                    public void onSuccessOnUiThread(String result) {
                        result2.result = result;
                        latch.countDown();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The cast holds because only the success callback writes the holder, and it
                // writes a String.
                return (String) result2.result;
            }
        });
        //提供公司 id 列表
        MomentManager.getInstance().setDataFetcher(new io.rongcloud.moment.touch.ListCallback() {

            @Override
            public void load(io.rongcloud.moment.lib.net.callback.ResultCallback<List<String>> callback) {
                CompanyManager.getInstance().getAllRootCompaniesAsync(new SimpleResultCallback<List<CompanyInfo>>() {

                    @Override
                    public void onSuccessOnUiThread(List<CompanyInfo> result) {
                        // 只取第一个没有上级的公司
                        List<String> resultIds = new ArrayList<>();
                        // Stops at the first company with an empty parent id; if none has one, an
                        // empty list is passed to onSuccess.
                        for (CompanyInfo companyInfo : result) {
                            if (TextUtils.isEmpty(companyInfo.getParentId())) {
                                resultIds.add(companyInfo.getId());
                                break;
                            }
                        }
                        callback.onSuccess(resultIds);
                    }
                });
            }
        });

        //设置点击事件的监听
        MomentManager.getInstance().setEventListener(new io.rongcloud.moment.touch.MediaClickListener() {
            //跳转到用户详情
            @Override
            public void onClickItem(View v, String id) {
                // Opens user detail through an implicit action limited to this app's package, with
                // the id under USER_ID.
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("cn.rongcloud.action.UserDetail");
                intent.putExtra("USER_ID", id);
                intent.setPackage(context.getPackageName());
                v.getContext().startActivity(intent);
            }

            //转发图片消息
            @Override
            public void onClickItem(View v, Uri thumb) {
                // Wraps the tapped thumbnail in a private image message with no target and opens
                // the forward screen for a single forward, marked as coming from moments.
                ImageMessage imageMessage = ImageMessage.obtain();
                imageMessage.setLocalUri(thumb);
                Message message1 = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
                Intent intent = new Intent();
                intent.setAction("cn.rongcloud.action.Forward");
                // The literal key has the same value as singleTransmitExtra.
                intent.putExtra("single_transmit", true);
                intent.putExtra(messageExtra, message1);
                intent.putExtra(fromMomentExtra, true);
                intent.setPackage(v.getContext().getPackageName());
                v.getContext().startActivity(intent);
            }

            //发送微友图片消息广播
            @Override
            public void onClickItem(View v, Uri thumb, Uri url, String feedId) {
                // The feed is loaded first so the message can carry the feed id as UId and the
                // feed author as sender and target.
                List<String> list = new ArrayList<>();
                list.add(feedId);
                MomentsManager.getInstance().loadFeedsByIds(list, new io.rongcloud.moment.lib.net.callback.ResultCallback2<List<FeedRepo>>() {
                    @Override
                    public void onSuccess(List<FeedRepo> feedRepos) {
                        // The full image goes in the remote URI, while the thumbnail fills both
                        // the local and thumb URI; the object name is read from the MessageTag
                        // annotation on ImageMessage.
                        ImageMessage imageMessage = ImageMessage.obtain();
                        imageMessage.setRemoteUri(url);
                        imageMessage.setLocalUri(thumb);
                        imageMessage.setThumUri(thumb);
                        Message message1 = Message.obtain(null, Conversation.ConversationType.PRIVATE, imageMessage);
                        message1.setUId(String.valueOf(feedRepos.get(0).getFeedId()));
                        message1.setObjectName(ImageMessage.class.getAnnotation(MessageTag.class).value());
                        message1.setSenderUserId(feedRepos.get(0).getUserId());
                        message1.setTargetId(feedRepos.get(0).getUserId());
                        // Sent time is the device clock at tap time, not the feed's time.
                        message1.setSentTime(System.currentTimeMillis());
                        Intent intent = new Intent();
                        intent.putExtra(momentMessageExtra, message1);
                        intent.setAction(momentBroadcastAction);
                        intent.setPackage(v.getContext().getPackageName());
                        // The broadcast is limited to this app's package.
                        v.getContext().sendBroadcast(intent);
                    }
                });

            }

            // Same flow as the image case, but with a text message built from the tapped content
            // and no sent time set.
            @Override
            public void onClickItem(View v, String content, String feedId) {
                List<String> list = new ArrayList<>();
                list.add(feedId);
                MomentsManager.getInstance().loadFeedsByIds(list, new io.rongcloud.moment.lib.net.callback.ResultCallback2<List<FeedRepo>>() {
                    @Override
                    public void onSuccess(List<FeedRepo> feedRepos) {
                        TextMessage textMessage = TextMessage.obtain(content);

                        Message message1 = Message.obtain(null, Conversation.ConversationType.PRIVATE, textMessage);
                        // Here the feed id is passed as-is, while the image case converts it with
                        // String.valueOf.
                        message1.setUId(feedRepos.get(0).getFeedId());
                        message1.setObjectName(TextMessage.class.getAnnotation(MessageTag.class).value());
                        message1.setSenderUserId(feedRepos.get(0).getUserId());
                        message1.setTargetId(feedRepos.get(0).getUserId());
                        Intent intent = new Intent();
                        intent.putExtra(momentMessageExtra, message1);
                        intent.setAction(momentBroadcastAction);
                        intent.setPackage(v.getContext().getPackageName());
                        v.getContext().sendBroadcast(intent);
                    }
                });
            }

        });
    }

    @Override
    public void onStaffUpdate(String eventType, final StaffInfo staffInfo) {
        super.onStaffUpdate(eventType, staffInfo);
        // Removes the updated staff member's stored user info from MomentManager by user id.
        MomentManager.getInstance().removeUserInfo(staffInfo.getUserId());
    }

    @Override
    public void onLoginError(RceErrorCode errorCode, final LoginInfo loginInfo) {
        // Adds nothing beyond the base class handling.
        super.onLoginError(errorCode, loginInfo);
    }

    @Override
    protected void onSessionStart(String userId) {
        super.onSessionStart(userId);
        // The moments log-in with the session cookie this log-in stored.
        MomentManager.getInstance().syncCookies(null);
    }

    @Override
    public void onNotify(String data) {
        // Any notification triggers an unread message fetch; the data string is not read.
        MomentsManager.getInstance().fetchUnreadMessages();
    }

    @Override
    public void onConnectionError(RongIMClient.ConnectionErrorCode code) {
        super.onConnectionError(code);
    }

    @Override
    protected void onConfigUpdate(ConfigInfo config) {
        // The moment server address from the updated config replaces the base URL set in
        // initialize.
        MomentsManager.getInstance().setBaseUrl(config.getFeatures().getMoment().getServerAddress());
    }
}
