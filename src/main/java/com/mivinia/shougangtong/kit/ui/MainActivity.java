package com.mivinia.shougangtong.kit.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.contactx.portal.ContactFragment;
import cn.rongcloud.group.CreateGroupActivity;
import cn.rongcloud.group.GroupJoinApprovalListActivity;
import cn.rongcloud.picker.BasePickActivity;
import cn.rongcloud.search.SearchFriendActivity;
import cn.rongcloud.searchx.SearchCenterActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.IMainAidlInterface;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RcePushReceiver;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.module.MomentModule;
import com.mivinia.shougangtong.kit.module.NotificationModule;
import com.mivinia.shougangtong.kit.qrcode.QrCodeConstants;
import com.mivinia.shougangtong.kit.qrcode.barcodescanner.CaptureActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatConversationListFragment;
import com.mivinia.shougangtong.kit.ui.incomingcall.IncomingCallListener;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.login.RCEMultiClientActivity;
import com.mivinia.shougangtong.kit.ui.me.MeFragment;
import com.mivinia.shougangtong.kit.ui.me.NewsFragment;
import com.mivinia.shougangtong.kit.ui.messagecenter.MessageCenterApi;
import com.mivinia.shougangtong.kit.ui.messagecenter.MessageCenterListActivity;
import com.mivinia.shougangtong.kit.ui.oa.NewOAFragment;
import com.mivinia.shougangtong.kit.ui.pin.PinActivity;
import com.mivinia.shougangtong.kit.ui.pin.PinCreateActivity;
import com.mivinia.shougangtong.kit.ui.skin.SkinApi;
import com.mivinia.shougangtong.kit.ui.skin.SkinFileUtils;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.kit.ui.update.AppUpgradeDialog;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.StartupChecker;
import com.mivinia.shougangtong.kit.ui.widget.MenuPopupWindow;
import com.mivinia.shougangtong.kit.ui.widget.TabIndicatorItemView;
import com.mivinia.shougangtong.kit.update.UpdateCheckListener;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.PinTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.event.pin.PinCommentEvent;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.PinCommentMessage;
import com.mivinia.shougangtong.lib.message.PinCommentReadMessage;
import com.mivinia.shougangtong.lib.message.PinConfirmMessage;
import com.mivinia.shougangtong.lib.message.PinDeletedMessage;
import com.mivinia.shougangtong.lib.message.PinMessage;
import com.mivinia.shougangtong.lib.message.PinNewReceiverMessage;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.message.RCEDeviceMonitorMessage;
import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;
import com.mivinia.shougangtong.lib.message.UserTypeChangedMessage;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.PinMessageInfo;
import com.mivinia.shougangtong.lib.model.StaffAliasInfo;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramParams;
import com.mivinia.shougangtong.lib.utils.AppUpdater;
import com.mivinia.shougangtong.lib.utils.DateUtils;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import io.rong.callkit.util.CallKitUtils;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.HomePageSetInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.plugin.image.HackyViewPagerMain;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utilities.PromptDialog;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.push.RongPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.utils.SkinPreference;

/**
 * 应用主入口 Activity。
 *
 * <p>承载底部 Tab 导航（消息/通讯录/工作台/新闻/我的），负责协调
 * IM、OA、皮肤、小程序、角标等子模块。
 *
 * @see BaseActivity
 */
public class MainActivity extends BaseActivity implements RongCloudManager.ConnectionChangeListener, UpdateCheckListener, RongCloudManager.ConversationClickListener {

    public static final String INITIAL_TAB_INDEX = "initialTabIndex";
    public static final int TAB_CHATS_INDEX = 0;
    public static final int TAB_CONTACTS_INDEX = 1;
    public static final int TAB_ME_INDEX = 4;
    public static final int TAB_NEWS_INDEX = 3;
    public static final int TAB_OA_INDEX = 2;

    private static final String SUPPORT_FRAGMENTS_KEY = "android:support:fragments";

    /**
     * ViewPager
     */
    private HackyViewPagerMain viewPager;
    /**
     * Fragment集合
     */
    private List<Fragment> fragments;
    /**
     * Tab容器
     */
    private ViewGroup bottomTabContainer;
    /**
     * 消息
     */
    private TabIndicatorItemView chatTab;
    /**
     * 联系人
     */
    private TabIndicatorItemView contactTab;
    /**
     * 工作台
     */
    private TabIndicatorItemView oaTab;

    /**
     * 消息Fragment
     */
    private ChatConversationListFragment chatFragment;
    /**
     * 联系人Fragment
     */
    private ContactFragment contactFragment;
    /**
     * oa工作台Fragment
     */
    private NewOAFragment oaFragment;
    /**
     * 新闻tab
     */
    private TabIndicatorItemView newsTab;
    /**
     * “我”
     */
    private TabIndicatorItemView meTab;
    /**
     * 当前索引
     */
    public int tabIndex;

    /**
     * bottom分割线
     */
    private View mainLineView;
    /**
     * 标题栏视图
     */
    private View actionBarView;
    /**
     * 左侧标题
     */
    private TextView leftTitleText;
    /**
     * 左侧带图标的标题
     */
    private TextView leftDrawableText;
    /**
     * 中心标题
     */
    private TextView centerTitleText;
    /**
     * 右侧标题
     */
    private TextView rightTitleText;
    /**
     * pin按钮
     */
    private ImageButton pinButton;
    /**
     * pin未读数字
     */
    private TextView pinUnreadText;
    /**
     * 添加按钮
     */
    private ImageButton addButton;
    /**
     * 标题栏中间布局
     */
    private LinearLayout centerLayout;
    /**
     * 中间的按钮
     */
    private ImageButton centerButton;
    /**
     * 标题栏带有图标的左侧布局
     */
    private LinearLayout leftTitleLayout;
    /**
     * 默认显示的tab ，index ：0 消息 ，1：联系人，2：工作台
     */
    private int defaultTabIndex = 2;
    /**
     * 右上角添加菜单
     */
    private MenuPopupWindow addPopupMenu;
    /**
     * 搜索入口
     */
    private RelativeLayout searchLayout;
    /**
     * 搜索栏
     */
    private TextView searchText;
    /**
     * “我”tab红点是否显示
     */
    private boolean meTabRemindActive = false;
    /**
     * 为true时不允许隐藏底部tab
     */
    boolean bottomTabVisible = true;
    /**
     * 重新登录对话框
     */
    cn.rongcloud.widget.PromptDialog logoutDialog;
    private boolean tabTapPending;
    private Runnable resetTapRunnable = new Runnable() {
        @Override
        public void run() {
            tabTapPending = false;
        }
    };

    private TelephonyManager telephonyManager;

    private IncomingCallListener incomingCallListener;


    private HashMap<String, Integer> oaUnreadCounts = new HashMap<>();
    private static final int REQUEST_CODE_CALL_PERMISSIONS = 10001;
    private static final int REQUEST_CODE_RESERVED = 10002;
    private static final int REQUEST_CODE_PIN = 10003;
    private static final int REQUEST_CODE_PERMISSION_CHECK = 10004;
    public static boolean isCreate = false;

    private IMainAidlInterface remoteAidl;
    public BroadcastReceiver mUniappSelectInstallReceiver = new UniappInstallReceiver(this);
    private static class UniappInstallReceiver extends BroadcastReceiver {
        private final MainActivity activity;
        UniappInstallReceiver(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取广播中的 appId 和 data
            String appId = intent.getStringExtra("appId");
            String subAppId = intent.getStringExtra("subAppId");
            String appName = intent.getStringExtra("appName");
            String data = intent.getStringExtra("data");
            try {
                org.json.JSONObject dataJson = new org.json.JSONObject(data);
                String wgtPath = MiniProgramUtils.getWgtPath(activity, appName);
                Gson gson = new GsonBuilder().serializeNulls().create();
                UpdateProgramParams params = new UpdateProgramParams();
                params.setResourceVersionCode(0);
                params.setResourceVersionName("0.0.0");
                params.setPlatformType("00");
                params.setAppId("YOUR_APP_ID");
                params.setSubappId(subAppId);
                List<UpdateProgramParams> updateProgramParamsList = new ArrayList<>();
                updateProgramParamsList.add(params);
                String param = gson.toJson(updateProgramParamsList);
                StaffManager.getInstance().fetchSubAppUpdateList(param, new UpdateCheckCallback(UniappInstallReceiver.this, appName, wgtPath, appId, dataJson));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        static class UpdateCheckCallback extends SimpleResultCallback<List<UpdateProgramBean>> {
            private final UniappInstallReceiver receiver;
            private final String appName;
            private final String wgtPath;
            private final String appId;
            private final org.json.JSONObject data;
            UpdateCheckCallback(UniappInstallReceiver receiver, String appName, String wgtPath, String appId, org.json.JSONObject data) {
                this.receiver = receiver;
                this.appName = appName;
                this.wgtPath = wgtPath;
                this.appId = appId;
                this.data = data;
            }
            @Override
            public void onFailOnUiThread(RceErrorCode error) {
                super.onFailOnUiThread(error);
            }
            @Override
            public void onSuccessOnUiThread(List<UpdateProgramBean> updateData) {
                for (UpdateProgramBean datum : updateData) {
                    if (datum.getNeedUpdateResource()) {
                        datum.setAppName(appName);
                        AppUpdater appUpdater = new AppUpdater(receiver.activity);
                        // 先下载到小程序临时目录
                        String tmpDir = MiniProgramUtils.getUniAppDir(receiver.activity) + "/" + MiniProgramUtils.miniProgramFolder;
                        String appFolderName = wgtPath.substring(wgtPath.lastIndexOf("/") + 1, wgtPath.lastIndexOf("."));
                        String cachedFolder = MiniProgramUtils.getUniAppDir(receiver.activity) + "/" + MiniProgramUtils.miniProgramFolder + "/" + appFolderName;
                        String fileName = appFolderName + datum.getResourceVersionInfo().getFileName().substring(datum.getResourceVersionInfo().getFileName().lastIndexOf("."));
                        appUpdater.downloadProgram(datum, tmpDir, cachedFolder, fileName, new ResourceDownloadCallback(this));
                    } else {
                        MiniProgramUtils.releaseAndOpenUniApp(receiver.activity, wgtPath, appId, appName, data);
                    }
                }
            }

            static class ResourceDownloadCallback extends com.lzy.okgo.callback.FileCallback {
                private final UpdateCheckCallback callback;
                ResourceDownloadCallback(UpdateCheckCallback callback) {
                    this.callback = callback;
                }
                @Override
                public void onError(com.lzy.okgo.model.Response<File> response) {
                    super.onError(response);
                    Toast.makeText(callback.receiver.activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    MiniProgramUtils.releaseAndOpenUniApp(callback.receiver.activity, callback.wgtPath, callback.appId, callback.appName, callback.data);
                }
            }
        }
    }

    private static PromptDialog sharedPromptDialog;
    private SkinInfo currentSkinInfo;
    private SkinInfo selectedSkinInfo = null;


    private cn.rongcloud.widget.PromptDialog createReloginDialog() {


        cn.rongcloud.widget.PromptDialog CreateDialog = cn.rongcloud.widget.PromptDialog.newInstance(this, "",
                getString(R.string.rce_time_relogin),
                getString(R.string.rce_confirm));
        CreateDialog.disableCancel();
        CreateDialog.setPromptButtonClickedListener(new cn.rongcloud.widget.PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                logoutAndRelogin();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
        return CreateDialog;


    }


    private void showNewsTitleBar() {
        actionBarView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        leftTitleLayout.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        pinButton.setVisibility(View.GONE);
        pinUnreadText.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        rightTitleText.setVisibility(View.GONE);
        centerTitleText.setText(getResources().getString(R.string.bar_text_news));
    }

    private void showOaTitleBar() {
        actionBarView.setVisibility(View.VISIBLE);
        centerTitleText.setText(getResources().getString(R.string.bar_text_oa));
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_message_add_scan));
        searchText.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        leftTitleLayout.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        rightTitleText.setVisibility(View.GONE);
        pinButton.setVisibility(View.GONE);
        pinUnreadText.setVisibility(View.GONE);
    }

    /**
     * 更新pin未读角标
     */
    private void refreshPinBadge() {
        PinTask.getInstance().getUnreadCount(new SimpleResultCallback<Integer>() {
            @Override
            public void onSuccessOnUiThread(Integer result) {
                NotificationModule.putCount("pin", result == null ? 0 : result);
                persistUnreadBadges();
                if (pinUnreadText != null) {
                    pinUnreadText.setVisibility(tabIndex == TAB_CHATS_INDEX && result != null && result > 0 ? View.VISIBLE : View.GONE);
                    pinUnreadText.setText(String.valueOf(result));
                }
            }
        });
    }


    private void fetchSkinList() {
        String userId = RongIM.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {//用户已登录
            SkinApi.fetchHolidayMaxVersionList(this, new MineOkGoStringCallBack() {

                @Override
                public void onError(String error) {
                    super.onError(error);
                }

                @Override
                public void onSuccess(String success, String response) {
                    if (!TextUtils.isEmpty(response)) {
                        List<SkinInfo> skinInfos = JSON.parseArray(response, SkinInfo.class);
                        if (skinInfos != null) {

                            for (int i = 0; i < skinInfos.size(); i++) {
                                SkinInfo info = skinInfos.get(i);
                                if (!TextUtils.isEmpty(info.getShowDate())) {
                                    String dateString = info.getShowDate();
                                    Calendar c = Calendar.getInstance();
                                    Calendar today = Calendar.getInstance();
                                    c.setTimeInMillis(DateUtils.parseToMillis(dateString, "yyyy-MM-dd"));
                                    if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                                            && c.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                                            && c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                                        currentSkinInfo = info;
                                        if (!SkinFileUtils.isSkinDownloaded(info.getName())) {

                                            SkinApi.downloadSkin(MainActivity.this, info, new MineOkGoStringCallBack() {
                                                @Override
                                                public void onError(String error) {
                                                    super.onError(error);
                                                    ToastUtils2.show(error);
                                                }

                                                @Override
                                                public void onProgress(float progress) {
                                                    super.onProgress(progress);
                                                }

                                                @Override
                                                public void onSuccess(String success, String response) {
                                                    skin.support.SkinCompatManager.getInstance().loadSkin(info.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                                        @Override
                                                        public void onStart() {

                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            EventBus.getDefault().post(new Event.SkinUseEvent(info.getSkinId()));
                                                        }

                                                        @Override
                                                        public void onFailed(String error) {

                                                        }
                                                    }, Integer.MAX_VALUE);
                                                    List<SkinInfo> skinInfoList = SkinDao.getSkinList(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                                            RongIM.getInstance().getCurrentUserId());
                                                    for (int i = 0; i < skinInfoList.size(); i++) {
                                                        skinInfoList.get(i).setUsing(false);
                                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                                .getCurrentUserId(), skinInfoList.get(i));

                                                    }
                                                    if (SkinDao.hasSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                            .getCurrentUserId(), info.getSkinId())) {
                                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                                .getCurrentUserId(), info);
                                                    } else {
                                                        SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                                .getCurrentUserId(), info);
                                                    }

                                                }
                                            });

                                        } else {
                                            skin.support.SkinCompatManager.getInstance().loadSkin(info.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onSuccess() {
                                                    EventBus.getDefault().post(new Event.SkinUseEvent(info.getSkinId()));
                                                }

                                                @Override
                                                public void onFailed(String error) {

                                                }
                                            }, Integer.MAX_VALUE);
                                        }


                                        break;
                                    } else {
                                        currentSkinInfo = null;
                                    }
                                }
                            }

                            if (currentSkinInfo == null) {
                                applyUserSkin();
                            }
                        } else {
                            applyUserSkin();
                        }
                    } else {
                        applyUserSkin();
                    }
                }
            });

        }
    }

    private void fetchStartPage() {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = this;

        requestOption.url = "https://app.portal.example/api/openapi/startpage/getconf";

        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String success, String response) {
                Logger.t("HomePageSet").d("onSuccess: " + success + ": " + response);
                JSONObject obj = JSON.parseObject(response);
                if (obj != null && obj.containsKey("startPage")) {
                    String currentStartPage = obj.getString("startPage");

                    if (!Objects.equals(currentStartPage, AppSession.getInstance().getStartPage())) {
                        AppSession.getInstance().setStartPage(obj.getString("startPage"));
                        int index = tabIndexFor(currentStartPage);
                        viewPager.setCurrentItem(index, false);
                        tabIndex = index;
                    }
                }
            }
        };
        OkGoUtils.get(requestOption);
    }


    private void applyUserSkin() {
        String userId = RongIM.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {//用户已登录
            SkinApi.fetchCurrentUserSkins(this, new MineOkGoStringCallBack() {
                @Override
                public void onError(String error) {
                    super.onError(error);
                }

                @Override
                public void onSuccess(String success, String response) {
                    String currentSkinName = SkinPreference.getInstance().getSkinName();
                    SkinInfo savedSkin = SkinDao.getUsingSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance().getCurrentUserId());
                    if (!TextUtils.isEmpty(response)) {
                        selectedSkinInfo = JSON.parseObject(response, SkinInfo.class);
                    }
                    Log.e(tag, "onSuccess: loaded:" + currentSkinName +
                            " local:" + (savedSkin != null ? savedSkin.getName() + ".skin" : ""));
                    if (TextUtils.isEmpty(savedSkin != null ? savedSkin.getName() + ".skin" : "") && TextUtils.isEmpty(currentSkinName)
                            && selectedSkinInfo != null && TextUtils.isEmpty(selectedSkinInfo.getName())

                            || !TextUtils.isEmpty(savedSkin != null ? savedSkin.getName() + ".skin" : "") && !TextUtils.isEmpty(currentSkinName) &&
                            (savedSkin.getName() + ".skin").equals(currentSkinName)) {

                        Log.e(tag, "onSuccess: skin not need reload 1");
                        return;
                    }

                    if (TextUtils.isEmpty(response)) {
                        skin.support.SkinCompatManager.getInstance().restoreDefaultTheme();
                        EventBus.getDefault().post(new Event.SkinUseEvent(""));
                    } else {

                        selectedSkinInfo.setUsing(true);
                        if (!SkinFileUtils.isSkinDownloaded(selectedSkinInfo.getName())) {

                            SkinApi.downloadSkin(MainActivity.this, selectedSkinInfo, new MineOkGoStringCallBack() {
                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    ToastUtils2.show(error);

                                }

                                @Override
                                public void onProgress(float progress) {
                                    super.onProgress(progress);
                                }

                                @Override
                                public void onSuccess(String success, String response) {
                                    skin.support.SkinCompatManager.getInstance().loadSkin(selectedSkinInfo.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess() {
                                            EventBus.getDefault().post(new Event.SkinUseEvent(selectedSkinInfo.getSkinId()));
                                        }

                                        @Override
                                        public void onFailed(String error) {

                                        }
                                    }, Integer.MAX_VALUE);
                                    List<SkinInfo> skinInfoList = SkinDao.getSkinList(SkinDatabaseHelper.getInstance().getWritableDatabase(),
                                            RongIM.getInstance().getCurrentUserId());
                                    for (int i = 0; i < skinInfoList.size(); i++) {
                                        skinInfoList.get(i).setUsing(false);
                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                .getCurrentUserId(), skinInfoList.get(i));

                                    }
                                    if (SkinDao.hasSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                            .getCurrentUserId(), selectedSkinInfo.getSkinId())) {
                                        SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                .getCurrentUserId(), selectedSkinInfo);
                                    } else {
                                        SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), RongIM.getInstance()
                                                .getCurrentUserId(), selectedSkinInfo);
                                    }

                                }
                            });
                        } else {

                            if (TextUtils.isEmpty(savedSkin != null ? savedSkin.getName() + ".skin" : "") && TextUtils.isEmpty(currentSkinName)
                                    && selectedSkinInfo != null && TextUtils.isEmpty(selectedSkinInfo.getName())

                                    || !TextUtils.isEmpty(savedSkin != null ? savedSkin.getName() + ".skin" : "") && !TextUtils.isEmpty(currentSkinName) &&
                                    (savedSkin.getName() + ".skin").equals(currentSkinName)) {

                                Log.e(tag, "onSuccess: skin not need reload 2");
                                return;
                            }
                            skin.support.SkinCompatManager.getInstance().loadSkin(selectedSkinInfo.getName() + ".skin", new skin.support.SkinCompatManager.SkinLoaderListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess() {
                                    EventBus.getDefault().post(new Event.SkinUseEvent(selectedSkinInfo.getSkinId()));
                                }

                                @Override
                                public void onFailed(String error) {

                                }
                            }, Integer.MAX_VALUE);
                        }
                    }


                }
            });

        }
    }


    private void handleXXZXPushIntent() {
        if (getIntent().getBooleanExtra("isXXZXPushMessage", false)) {
            MessageCenterAppMessageBean messageBean = (MessageCenterAppMessageBean) getIntent().getSerializableExtra("xxzxMessage");
            if (messageBean != null) {
                AppUtils.openAppMessage(this, messageBean, false);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.rce_activity_main);
        viewPager = (HackyViewPagerMain) findViewById(R.id.view_pager_main);
        viewPager.setScroll(false);

        bottomTabContainer = (LinearLayout) findViewById(R.id.ll_tab_indicator);
        mainLineView = findViewById(R.id.view_main_line);
        chatTab = (TabIndicatorItemView) findViewById(R.id.tiiv_chat);
        chatTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_chat));
        fragments = new ArrayList<>();
        initChatTab();
        initContactTab();
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WORK)) {
            initOaTab();
        }
        initNewsTab();
        initMeTab();
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setOffscreenPageLimit(fragments.size()); // 保存所有Fragment的状态
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(tag, "onPageSelected: " + position);
                int count = bottomTabContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    bottomTabContainer.getChildAt(i).setSelected(false);
                }
                View selectView = bottomTabContainer.findViewWithTag(position);
                selectView.setSelected(true);
                onTabViewClicked(selectView.getId());
                tabIndex = position;
                bottomTabVisible = true;
                if (position == 0) {
                    LoginManager.getInstance().reportEvent("xiaoxi", "消息");
                    StaffManager.getInstance().syncStaffAliases(new SimpleResultCallback<List<StaffAliasInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffAliasInfo> result) {

                        }
                    });
                }
                if (position == 1) {
                    LoginManager.getInstance().reportEvent("tongxunlu", "通讯录");
                    EventBus.getDefault().post(new Event.OnContactNeedUpdateEvent());
                }
                if (position == 2) {
                    LoginManager.getInstance().reportEvent("gongzuotai", "工作台");
                }
                if (position == 3) {//新闻tab页允许隐藏底部tab
                    LoginManager.getInstance().reportEvent("xinwen", "新闻");
                    bottomTabVisible = false;
                }
                if (position == 4) {
                    LoginManager.getInstance().reportEvent("wode", "我的");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        RongCloudManager.getInstance().addConnectionListener(this);
        selectInitialTab();

    }

    private void bindRemoteService() {
        Intent service = new Intent();
        service.setComponent(new ComponentName(getPackageName(), "com.mivinia.shougangtong.kit.service.RemoteMainService"));
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void logoutAndRelogin() {
        AppUtils.clearWebCookies(this);
        {
            AppSession appSession = AppSession.getInstance();
            appSession.syncSession();
        }

        LoginManager.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());
        NotificationModule.clearCount(getApplicationContext());
        Intent CreateIntent = new Intent();
        CreateIntent.putExtra(ExtraKeys.reLogin, true);
        CreateIntent.setClass(MainActivity.this, LoginActivity.class);
        CreateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(CreateIntent);
        finish();
        ScreenLockManager.getInstance().setLockState(1);
    }

    private void persistUnreadBadges() {
        NotificationModule.applyCount(this, NotificationModule.getBadgeNum());
    }

    private void showChatTitleBar() {
        actionBarView.setVisibility(View.VISIBLE);
        leftTitleLayout.setVisibility(View.GONE);
        pinButton.setVisibility(View.VISIBLE);
        pinButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_chat_bar_pin));
        searchLayout.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_plus_right));
        centerLayout.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        rightTitleText.setVisibility(View.GONE);
        centerTitleText.setText(getResources().getString(R.string.bar_text_message));

        refreshPinBadge();
    }

    private void showContactTitleBar() {
        actionBarView.setVisibility(View.VISIBLE);
        leftTitleLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        pinButton.setVisibility(View.GONE);
        pinUnreadText.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        rightTitleText.setVisibility(View.GONE);
        centerTitleText.setText(getResources().getString(R.string.bar_text_contact));
    }

    private void selectInitialTab() {
        try {
            int tabIndex = getIntent().getIntExtra(INITIAL_TAB_INDEX, defaultTabIndex);
            Object tag = null;
            if (tabIndex == TAB_CHATS_INDEX) {
                tag = chatTab.getTag();
                showChatTitleBar();
            } else if (tabIndex == TAB_CONTACTS_INDEX) {
                tag = contactTab.getTag();
                showContactTitleBar();
            } else if (tabIndex == TAB_NEWS_INDEX) {
                tag = newsTab.getTag();
                showNewsTitleBar();
            } else if (tabIndex == TAB_OA_INDEX) {
                tag = oaTab.getTag();
                showOaTitleBar();
            } else if (tabIndex == TAB_ME_INDEX) {
                tag = meTab.getTag();
                showMeTitleBar();
            }
            if (tag != null) {
                viewPager.setCurrentItem((Integer) tag);
                bottomTabContainer.getChildAt((Integer) tag).setSelected(true);
            } else {
                viewPager.setCurrentItem(2);
                bottomTabContainer.getChildAt(2).setSelected(true);
            }

        } catch (Exception e) {
            viewPager.setCurrentItem(2);
            bottomTabContainer.getChildAt(2).setSelected(true);
            e.printStackTrace();
        }

    }

    private void showMeTitleBar() {
        actionBarView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        pinButton.setVisibility(View.GONE);
        pinUnreadText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        leftTitleLayout.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        searchText.post(new Runnable() {
            @Override
            public void run() {
                searchText.setVisibility(View.GONE);
            }
        });

        centerLayout.setVisibility(View.VISIBLE);
        centerButton.setVisibility(View.GONE);
        rightTitleText.setVisibility(View.GONE);
        centerTitleText.setText(getResources().getString(R.string.bar_text_me));
    }

    public void checkCallShow() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != 0 ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != 0 ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != 0 ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != 0 ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0 ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CALL_PERMISSIONS);
        }
    }

    /**
     * 新的信息中心未读消息数
     */
    public void getXXZXUnreadTotal() {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = this;
        requestOption.url = "https://app.portal.example/api/message/messageCenter/getUnreadTotal";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        requestOption.params = params;
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String success, String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = JSON.parseObject(response);
                    int unreadCount = json.getIntValue("unreadTotal");
                    EventBus.getDefault().post(new io.rong.imkit.model.Event.setXXZXUnreadCount(unreadCount));

                }
            }
        };
        OkGoUtils.getWithParams(requestOption);
    }

    public void initLoginState(List<LoginInfo.LoginStatusEntity> list) {
        if (list != null) {
            for (LoginInfo.LoginStatusEntity loginStatusEntity : list) {
                if (!loginStatusEntity.getTitle().equals("Login_Status_PC") && !loginStatusEntity.getTitle().equals("Login_Status_Web")
                        || "offline".equals(loginStatusEntity.getValue())) {
                    leftDrawableText.setVisibility(View.GONE);
                    MultiClientManager.isMobileOnline = false;
                    continue;
                }
                leftDrawableText.setVisibility(View.VISIBLE);
                leftDrawableText.setText("PC端已登录");
                MultiClientManager.isMobileOnline = true;
                if (AppSession.getInstance().needsFileTransferNotice()) {
                    {
                        AppSession appSession = AppSession.getInstance();
                        appSession.clearFileTransferNotice();
                    }

                    List<Message> historyMessages = RongCloudManager.rongIm.getHistoryMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                    if (historyMessages == null || historyMessages.size() == 0) {
                        String description = getResources().getString(R.string.rce_file_transfer_description);
                        InformationNotificationMessage informationNotificationMessage = new InformationNotificationMessage(description);
                        Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                        String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                        RongCloudManager.rongIm.insertIncomingMessage(Conversation.ConversationType.PRIVATE, fileTransferRobotId, fileTransferRobotId, receivedStatus, informationNotificationMessage, null);
                    }
                }
                return;
            }
        } else {
            leftDrawableText.setVisibility(View.GONE);
            MultiClientManager.isMobileOnline = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PIN && data != null) {
            boolean visible = data.getBooleanExtra("pinUnreadViewVisible", false);
            String unreadPinText = data.getStringExtra("unreadPinText");
            NotificationModule.putCount("pin", data.getIntExtra("unreadPinCount", 0));
            persistUnreadBadges();
            pinUnreadText.setVisibility(visible ? View.VISIBLE : View.GONE);
            pinUnreadText.setText(unreadPinText);
            refreshPinBadge();
        }
    }


    @Override
    public void onChanged(boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
                    meTab.setRemindVisible(true);
                    meTab.setRemindText("");
                    meTabRemindActive = true;
                } else {
                    meTab.setRemindVisible(false);
                    meTabRemindActive = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            {
                SessionStore s = SessionStore.getInstance();
                s.setKickedOffline(true);
            }

            Intent loginActivityIntent = new Intent(MainActivity.this, LoginActivity.class);
            loginActivityIntent.putExtra(ExtraKeys.otherClientLogin, true);
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MainActivity.this.startActivity(loginActivityIntent);
        }
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        if (uiConversation.getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            Intent intent = new Intent(this, MessageCenterListActivity.class);
            startActivity(intent);
            return true;
        } else if (uiConversation.getConversationType() == Conversation.ConversationType.PRIVATE
                && uiConversation.getConversationTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            // 点击群与验证会话
            Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String s) {
        if (type == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            Intent intent = new Intent(this, MessageCenterListActivity.class);
            intent.putExtra("targetId", s);
            startActivity(intent);
            return true;
        } else if (type == Conversation.ConversationType.PRIVATE
                && s.equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
            // 点击群与验证会话
            Intent intent = new Intent(context, GroupJoinApprovalListActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_KEY, null);
        }
        super.onCreate(savedInstanceState);
        fetchStartPage();
        defaultTabIndex = tabIndexFor(AppSession.getInstance().getStartPage());
        bindRemoteService();
        LoginManager.getInstance().checkYunPanPermission(this, null);
        LoginManager.getInstance().fetchYiDaoApiToken(this, null);
        LoginManager.getInstance().fetchAppConfig(this, null);
        fetchSkinList();
        refreshPinBadge();
        PinTask.getInstance().addPinMessageListener(pinListener);
        EventBus.getDefault().register(this);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            RLog.d("MainActivity", "onCreate intent flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }
        ProviderConfig.init(getApplicationContext());
        isCreate = true;
        AppSession.getInstance().setMainPageCreated(true);
        RongCloudManager.getInstance().setConversationClickListener(this);
        if (!isFinishing()) {
            initViews();
            if (getIntent() != null) {
                handlePushIntent(getIntent());
            }
        }
        checkCallShow();
        {
            AppSession appSession = AppSession.getInstance();
            appSession.syncSession();
        }
        io.rongcloud.moment.lib.MomentsManager.getInstance().setBaseUrl("https://work.portal.example:18443/rce-api");
        new StartupChecker(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".uniapp.selectInstall");
        filter.addAction(getPackageName() + ".uniapp.needInstall");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUniappSelectInstallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUniappSelectInstallReceiver, filter);
        }
        try {
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            incomingCallListener = new IncomingCallListener(this);
            this.telephonyManager.listen(this.incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        this.actionBar = actionBar;
        actionBarView = actionBar.inflateCustomView(R.layout.rce_actionbar_main_replace);
        actionBarView.findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        leftTitleText = actionBarView.findViewById(R.id.base_title_left_text);
        leftTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        searchLayout = actionBarView.findViewById(R.id.rl_main_search);
        leftDrawableText = actionBarView.findViewById(R.id.base_title_left_text_drawable);
        leftDrawableText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        centerLayout = actionBarView.findViewById(R.id.base_title_center);
        centerTitleText = actionBarView.findViewById(R.id.base_title_center_text);
        centerTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        centerButton = actionBarView.findViewById(R.id.base_title_center_button);
        rightTitleText = actionBarView.findViewById(R.id.base_title_right_text);
        rightTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        pinButton = actionBarView.findViewById(R.id.base_title_right_button_1);
        pinUnreadText = actionBarView.findViewById(R.id.tv_bar_unread_message_num);
        addButton = actionBarView.findViewById(R.id.base_title_right_button_2);
        searchText = actionBarView.findViewById(R.id.et_title_search);
        searchText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.search_text_color));
        searchText.setHintTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.search_hint_color));
        searchText.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.bg_corners_work_search));
        Drawable drawable = skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_base);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        searchText.setCompoundDrawables(drawable, null, null, null);
        leftTitleLayout = actionBarView.findViewById(R.id.ll_left_title);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CallKitUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(MainActivity.this, SearchCenterActivity.class);
                    startActivity(intent);
                }

            }
        });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (oaTab.getTag() != null && (int) oaTab.getTag() == tabIndex) {
                    if (!CallKitUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(MainActivity.this, SearchCenterActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatTab.getTag() != null && (int) chatTab.getTag() == tabIndex) {
                    Intent intent = new Intent(MainActivity.this, PinActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PIN);
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatTab.getTag() != null && (int) chatTab.getTag() == tabIndex) {
                    addPopupMenu = new MenuPopupWindow(view.getContext());
                    addPopupMenu.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == R.id.menuItemCreateGroup) {//创建群组
                                if (AppSession.getInstance().canCreateGroup()) {
                                    BasePickActivity.startPickActivity(MainActivity.this,
                                            CreateGroupActivity.class,
                                            null,
                                            null,
                                            AppSession.getInstance().getMaxGroupMemberCount(),
                                            1,
                                            From.CREATE_GROUP.getFrom());
                                } else {
                                    ToastUtils2.show("当前不允许创建群聊~");
                                    return;
                                }
                            } else if (view.getId() == R.id.menuItemAddFriend) {//添加好友
                                Intent intent = new Intent(MainActivity.this, SearchFriendActivity.class);
                                startActivity(intent);
                            } else if (view.getId() == R.id.menuItemStartScanning) {//扫一扫
                                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, QrCodeConstants.REQUEST_SCAN);
                            } else if (view.getId() == R.id.menuItemCreatePIN) {//创建PIN
                                Intent intent = new Intent(MainActivity.this, PinCreateActivity.class);
                                startActivity(intent);
                            }

                            chatFragment.pauseItemClickListener();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatFragment.resumeItemClickListener();
                                }
                            }, 300);

                            addPopupMenu.dismiss();
                        }
                    });
                    addPopupMenu.showAsDropDown(addButton, -SizeUtils.dp2px(120.0F), 0);
                } else if (oaTab.getTag() != null && (int) oaTab.getTag() == tabIndex) {//扫一扫
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, QrCodeConstants.REQUEST_SCAN);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            isCreate = false;
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            PinTask.getInstance().removePinMessageListener(pinListener);
            EventBus.getDefault().unregister(this);
            RongCloudManager.getInstance().removeConnectionListener(this);
            if (mUniappSelectInstallReceiver != null) {
                unregisterReceiver(mUniappSelectInstallReceiver);
            }
            telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public void onEventMainThread(io.rong.imkit.model.Event.XXZXUnreadCountUpdate pluginEvent) {
        getXXZXUnreadTotal();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (viewPager.getCurrentItem() == TAB_NEWS_INDEX) {
                NewsFragment curfragment = (NewsFragment) fragments.get(viewPager.getCurrentItem());
                if (curfragment != null) {
                    if (!curfragment.goBackInWebView()) {
                        moveTaskToBack(false);
                    }
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                moveTaskToBack(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(Event.UnReadMsgCountChangedEvent event) {
        onMomentUnReadMessage(event.getCount() > 0, event.getCount());
    }

    public void onMomentUnReadMessage(boolean hasUnReadMessage, int count) {
        if (hasUnReadMessage && MomentModule.isEnabled()) {
            meTab.setRemindVisible(true);
            if (count <= 0) {
                meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
                meTab.setRemindText("");
            } else if (count > 0 && count < 100) {
                meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                meTab.setUseCircleUnReadView(true);
                meTab.setRemindText(String.valueOf(count));
            } else if (count >= 100 && count <= 999) {
                meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                meTab.setUseCircleUnReadView(false);
                meTab.setRemindText(getString(R.string.rce_message_unread_count_99));
            } else if (count > 999) {
                meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
                meTab.setUseCircleUnReadView(true);
                meTab.setRemindText(getString(R.string.rce_no_read_message));
            }

        } else {
            if (meTabRemindActive) {
                meTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_NORMAL);
                meTab.setRemindVisible(true);
                meTab.setRemindText("");
            } else if (count <= 0 || !MomentModule.isEnabled()) {
                meTab.setRemindVisible(false);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectInitialTab();
        handleXXZXPushIntent();
    }

    @Override
    protected void onPause() {
        if (isFinishing()) {//界面移除时
            RongCloudManager.getInstance().removeConversationClickListener(this);
        }
        super.onPause();
    }


    public void onEventMainThread(PresenceNotificationMessage message) {
        if ("Login_Status_Mobile".equals(message.getTitle())) {
            return;
        }
        String myID = AppSession.getInstance().getUserId();
        if (myID.equals(message.getTargetId())) {
            if ("offline".equals(message.getValue())) {
                leftDrawableText.setVisibility(View.GONE);
            } else {
                leftDrawableText.setVisibility(View.VISIBLE);
                leftDrawableText.setText("PC端已登录");
                leftDrawableText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_message_list_login_pc), null, null, null);
                if (AppSession.getInstance().needsFileTransferNotice()) {
                    {
                        AppSession appSession = AppSession.getInstance();
                        appSession.clearFileTransferNotice();
                    }

                    List<Message> historyMessages = RongCloudManager.rongIm.getHistoryMessages(Conversation.ConversationType.PRIVATE,
                            FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                    if (historyMessages != null && historyMessages.size() != 0) {
                        return;
                    }
                    String description = getResources().getString(R.string.rce_file_transfer_description);
                    InformationNotificationMessage informationNotificationMessage =
                            new InformationNotificationMessage(description);
                    Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                    String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                    RongCloudManager.rongIm.insertIncomingMessage(Conversation.ConversationType.PRIVATE,
                            fileTransferRobotId, fileTransferRobotId, receivedStatus,
                            informationNotificationMessage, null);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CALL_PERMISSIONS) {
            if (grantResults.length == 0) return;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.ban_rce_call_show, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if (requestCode == REQUEST_CODE_RESERVED) {

            return;
        } else if (requestCode == REQUEST_CODE_PERMISSION_CHECK) {
            if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                PermissionCheckUtil.showRequestPermissionFailedAlter(this, PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults));
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        getXXZXUnreadTotal();
    }


    public void onTabIndicatorItemClick(View view) {
        int index = (int) view.getTag();
        if (index == TAB_CHATS_INDEX) {
            if (tabTapPending) {
                tabTapPending = false;
                chatFragment.focusUnreadItem();
            } else {
                tabTapPending = true;
                view.removeCallbacks(resetTapRunnable);
                view.postDelayed(resetTapRunnable, 800);
            }
        }
        viewPager.setCurrentItem(index, false);
        tabIndex = index;
    }


    public void showBottomTab(boolean show) {
        if (bottomTabVisible) {
            return;
        }
        if (bottomTabContainer != null) {
            bottomTabContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            mainLineView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示工作台tab未读数
     */
    public void showOAUnreadCount(int unreadCount) {
        if (unreadCount != 0) {
            oaTab.setRemindVisible(true);
            if (unreadCount > 0 && unreadCount < 100) {
                oaTab.setUseCircleUnReadView(true);
                oaTab.setRemindText(String.format("%s", unreadCount));
            } else if (unreadCount > 999) {
                oaTab.setUseCircleUnReadView(true);
                oaTab.setRemindText(getString(R.string.rce_no_read_message));
            } else {
                oaTab.setUseCircleUnReadView(false);
                oaTab.setRemindText(getString(R.string.rce_message_unread_count_99));
            }
        } else {
            oaTab.setRemindVisible(false);
        }
        oaTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(io.rong.imkit.model.Event.ChangeTokenPwdNotMatch changeTokenPwdNotMatch) {
        if (changeTokenPwdNotMatch == null || TextUtils.isEmpty(changeTokenPwdNotMatch.type)) {
            return;
        }
        String notice = "";
        if ("1".equals(changeTokenPwdNotMatch.type)) {
            notice = "账号验证失败，请退出后重新登录！";
        } else if ("2".equals(changeTokenPwdNotMatch.type)) {
            notice = "请求失败，请稍后重试~";
        } else if ("3".equals(changeTokenPwdNotMatch.type)) {
            notice = "账号认证失败，请稍后重试~";
        }
        if ("1".equals(changeTokenPwdNotMatch.type)) {
            if (changeTokenPwdNotMatch.activity != null && changeTokenPwdNotMatch.activity instanceof Activity && !((Activity) changeTokenPwdNotMatch.activity).isFinishing()) {
                sharedPromptDialog = PromptDialog.newInstance(changeTokenPwdNotMatch.activity, notice);
            } else {
                sharedPromptDialog = PromptDialog.newInstance(this, notice);
            }
            sharedPromptDialog.setCanceledOnTouchOutside(false);
            sharedPromptDialog.disableCancel();
            sharedPromptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    sharedPromptDialog.dismiss();
                    //清除系统webview的cookie
                    logoutAndRelogin();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            sharedPromptDialog.show();

        } else if ("3".equals(changeTokenPwdNotMatch.type)) {
            PromptDialog promptDialog;
            if (changeTokenPwdNotMatch.activity != null && changeTokenPwdNotMatch.activity instanceof Activity) {
                promptDialog = PromptDialog.newInstance(changeTokenPwdNotMatch.activity, notice);
            } else {
                promptDialog = PromptDialog.newInstance(this, notice);
            }
            promptDialog.disableCancel();
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    promptDialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });

            promptDialog.show();

        } else if ("2".equals(changeTokenPwdNotMatch.type)) {
            Toast.makeText(this, notice, Toast.LENGTH_LONG).show();
        }
    }


    public void onEventMainThread(Event.TokenGoOut tokenGoOut) {
        if (logoutDialog == null) {
            logoutDialog = createReloginDialog();

        }
        if (!logoutDialog.isShowing()) {
            logoutDialog.show();
        }

    }


    private void initChatTab() {

        chatFragment = new ChatConversationListFragment();
        chatFragment.initConversationList(this);
        chatFragment.setUnreadCountListener(new ChatConversationListFragment.UnreadCountListener() {
            @Override
            public void onCountChanged(int totalCount) {
                Log.e(tag, "onCountChanged:" + totalCount);
                updateChatUnreadBadge(totalCount);
            }
        });
        chatTab.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onRemindDragged() {
                chatTab.setRemindVisible(false);
                MessageCenterApi.markAllRead(MainActivity.this, null);//消息中心清除未读

                // 群与验证会话调用服务端接口清除未读，其他会话清除融云本地未读
                RongCloudManager.rongIm.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversationList) {

                        for (Conversation conversation : conversationList) {
                            if (conversation.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                                GroupTask.getInstance().clearReceiverUnread(new BooleanCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        RongContext.getInstance()
                                                .getEventBus()
                                                .post(new io.rong.imkit.model.Event.ConversationUnreadEvent(Conversation.ConversationType.PRIVATE, conversation.getTargetId()));

                                    }
                                });

                            } else {
                                RongCloudManager.rongIm.clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        LogHelper.logInfo(tag, "消息清除成功");
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        LogHelper.logVerbose(tag, "消息清除失败:" + errorCode);
                                    }
                                });

                                if (conversation.getUnreadMessageCount() > 0) {
                                    if ((conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                                            && (RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.PRIVATE)))
                                            ||
                                            (conversation.getConversationType() == Conversation.ConversationType.GROUP
                                                    && (RongContext.getInstance().isReadReceiptConversationType(Conversation.ConversationType.GROUP)))
                                    ) {//当前是阅读回执
                                        RongIMClient.getInstance().sendReadReceiptMessage(conversation.getConversationType(), conversation.getTargetId(), conversation.getSentTime());
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, chatFragment.getConversationTypes());
            }
        });
        chatTab.setTag(fragments.size());
        fragments.add(chatFragment);
    }

    /**
     * 统一维护消息小红点和桌面角标
     */
    private void updateChatUnreadBadge(int totalCount) {
        NotificationModule.putCount("message", totalCount);
        persistUnreadBadges();
        if (totalCount != 0) {

            chatTab.setRemindVisible(true);
            if (totalCount > 0 && totalCount < 100) {
                chatTab.setUseCircleUnReadView(true);
                chatTab.setRemindText(String.format("%s", totalCount));
            } else if (totalCount > 999) {
                chatTab.setUseCircleUnReadView(true);
                chatTab.setRemindText(getString(R.string.rce_no_read_message));
            } else {
                chatTab.setUseCircleUnReadView(false);
                chatTab.setRemindText(getString(R.string.rce_message_unread_count_99));
            }
        } else {
            chatTab.setRemindVisible(false);
        }

        chatTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT_DISDRAGGABLE);


    }


    private void initContactTab() {
        contactTab = (TabIndicatorItemView) findViewById(R.id.tiiv_contact);
        contactTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_contact));
        contactTab.setRemindType(TabIndicatorItemView.RemindType.REMIND_TEXT);
        contactTab.setDraggable(false);
        contactTab.setTag(fragments.size());
        contactTab.setRemindDragListener(new TabIndicatorItemView.RemindDragListener() {
            @Override
            public void onRemindDragged() {
                FriendSyncTask.getInstance().clearUnreadRequests((BooleanCallback) null);
            }
        });
        contactTab.setRemindVisible(false);
        contactFragment = ContactFragment.newInstance(true);
        fragments.add(contactFragment);
    }


    private void initMeTab() {
        meTab = (TabIndicatorItemView) findViewById(R.id.tiiv_me);
        meTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_me));
        meTab.setTag(fragments.size());
        MeFragment fragment = new MeFragment();
        fragment.setUpdateChecked(getIntent().getBooleanExtra("isLoginActivityShowedUpdateDialog", false));//登录页是否已弹出更新对话框
        fragment.setVersionInfo((AppVersionInfo) getIntent().getSerializableExtra("appVersionInfo"));//传入最新版本信息
        fragment.setUpdateListener(this);
        fragments.add(fragment);
    }

    private void initNewsTab() {
        newsTab = (TabIndicatorItemView) findViewById(R.id.tiiv_news);
        newsTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_news));
        newsTab.setTag(fragments.size());
        NewsFragment fragment = new NewsFragment();
        fragments.add(fragment);
    }

    private void initOaTab() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_oa);
        oaTab = (TabIndicatorItemView) viewStub.inflate();
        oaTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this,R.drawable.rce_selector_tab_oa));
        oaTab.setTag(fragments.size());
        oaFragment = new NewOAFragment();
        fragments.add(oaFragment);
    }

    public final void onEventMainThread(Event.RefreshConorRemark data) {
        oaUnreadCounts.put(data.subAppId, data.recordcount);
        NotificationModule.putCount("OA-subApp-" + data.subAppId, data.recordcount);
        persistUnreadBadges();
        int totalCount = 0;
        for (Map.Entry<String, Integer> entry : oaUnreadCounts.entrySet()) {
            totalCount += entry.getValue();
        }
        showOAUnreadCount(totalCount);
    }

    private String extractPinUid(Message message) {
        MessageContent content = message.getContent();
        String pinUid;
        if (content instanceof PinMessage) {
            pinUid = ((PinMessage) content).getPinUid();
        } else if (content instanceof PinCommentMessage) {
            PinCommentMessage pinCommentMessage = (PinCommentMessage) content;
            EventBus.getDefault().post(new PinCommentEvent(pinCommentMessage.getPinUid()));
            pinUid = pinCommentMessage.getPinUid();
        } else if (content instanceof PinConfirmMessage) {
            pinUid = ((PinConfirmMessage) content).getPinUid();
        } else if (content instanceof PinNewReceiverMessage) {
            pinUid = ((PinNewReceiverMessage) content).getPinUid();
        } else if (content instanceof PinDeletedMessage) {
            PinDeletedMessage deletedMessage = (PinDeletedMessage) content;
            PinTask.getInstance().removePin(deletedMessage.getPinUid());
            pinUid = "";
        } else if (content instanceof PinCommentReadMessage) {

            return ((PinCommentReadMessage) content).getPinUid();

        } else {
            pinUid = "";
        }
        return pinUid;
    }


    public void onEventMainThread(Event.BackToConversationListEvent event) {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    private void onTabViewClicked(int viewId) {
        FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND);
        if (viewId == R.id.tiiv_chat) {//消息
            showChatTitleBar();
        } else if (viewId == R.id.tiiv_news) {//新闻
            showNewsTitleBar();
        } else if (viewId == R.id.tiiv_contact) {//联系人Fragment
            showContactTitleBar();
        } else if (viewId == R.id.tiiv_oa) {//OA工作台Fragment
            showOaTitleBar();
        } else if (viewId == R.id.tiiv_me) {//我的
            showMeTitleBar();
        }

    }

    public void onEventMainThread(io.rong.imkit.model.Event.HomePageSetEvent event) {
        HomePageSetInfo homePageSetInfo = event.getHomePageSetInfo();
        if (homePageSetInfo != null) {
            int index = tabIndexFor(homePageSetInfo.getId());
            viewPager.setCurrentItem(index, false);
            tabIndex = index;
        }

    }


    public void onEventMainThread(Event.ShowBottomTabEvent event) {
        showBottomTab(event.showTab == 1);
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(tag, "onServiceConnected");
            remoteAidl = IMainAidlInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(tag, "onServiceDisconnected");
            remoteAidl = null;
        }
    };

    public void onEventMainThread(Event.UniappCloseEvent pluginEvent) {
        if (remoteAidl != null) {
            try {
                remoteAidl.onUniAppClosed(pluginEvent.uniappId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onEventMainThread(Event.showOAAppUpdateDialogEvent showOAAppUpdateDiaog) {
        if (showOAAppUpdateDiaog.showDialog) {
            AppUpgradeDialog appUpgradeDialog = new AppUpgradeDialog(this);
            appUpgradeDialog.checkUpdate(true, new SimpleResultCallback<List<UpdateProgramBean>>() {
                @Override
                public void onFailOnUiThread(RceErrorCode error) {
                    super.onFailOnUiThread(error);
                }

                @Override
                public void onSuccessOnUiThread(List<UpdateProgramBean> earliestVersion) {
                }
            });
        }
    }

    public void onEventMainThread(Event.FriendRequestEvent requestEvent) {
        contactTab.setRemindText(String.valueOf(requestEvent.getRequestUnreadCount()));
        contactTab.setRemindVisible(requestEvent.getRequestUnreadCount() > 0);
    }


    public void onEventMainThread(Event.ResolveHWPushEvent event) {
        if (RcePushReceiver.needUpdate) {
            RcePushReceiver.needUpdate = false;
            RongPushClient.resolveHMSCoreUpdate(this);
        }
    }


    private void handlePushIntent(Intent intent) {
        if (intent.getData() != null) {
            if (null != intent.getData().getScheme() && intent.getData().getScheme().equals("rong")
                    && null != intent.getData().getQueryParameter("isFromPush") && intent.getData().getQueryParameter("isFromPush").equals("true")) {
                RongPushClient.recordHWNotificationEvent(intent);
            }
        }
    }


    public void onEventMainThread(RCEMultiClientMessage rceMultiClientMessage) {
        if (rceMultiClientMessage.getPlatformType().getValue() == RCEMultiClientMessage.PlatformType.PC.getValue()) {
            startActivity(new Intent(this, RCEMultiClientActivity.class));
        }
    }


    /**
     * 设备被清除或者被锁定
     */
    public void onEventMainThread(RCEDeviceMonitorMessage rceDeviceMonitorMessage) {
        if (rceDeviceMonitorMessage.getActionType().getValue() == RCEDeviceMonitorMessage.ActionType.CLEAR.getValue()) {
            Toast.makeText(this, R.string.rce_equipment_has_been_cleared, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.rce_equipment_has_been_locked, Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logout(null);
        }
        Intent intent = new Intent();
        intent.putExtra(ExtraKeys.reLogin, true);
        intent.setClass(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    public void onEventMainThread(UserTypeChangedMessage userTypeChangedMessage) {
        String companyName = userTypeChangedMessage.getCompanyName();
        if (!TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, String.format(getResources().getString(R.string.rce_welcome_to_new_company), companyName),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra(ExtraKeys.reLogin, true);
            intent.setClass(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    public void onEventMainThread(Event.OnWordSuccess event) {
        if (oaFragment != null) {
            oaFragment.refreshData();
        }
    }

    @Override
    public void onEventMainThread(Event.SkinUseEvent event) {
        chatTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_chat));
        contactTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_contact));
        oaTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_oa));
        newsTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_news));
        meTab.setIndicatorImage(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_selector_tab_me));
        actionBarView.findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        leftTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        leftDrawableText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        centerTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        rightTitleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        searchText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.search_text_color));
        searchText.setHintTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.search_hint_color));
        searchText.setBackgroundDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.bg_corners_work_search));
        Drawable searchDrawable = skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_search_base);
        searchDrawable.setBounds(0, 0, searchDrawable.getMinimumWidth(), searchDrawable.getMinimumHeight());
        searchText.setCompoundDrawables(searchDrawable, null, null, null);
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            pinButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_chat_bar_pin));
            addButton.setVisibility(View.VISIBLE);
            addButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_plus_right));
        } else if (currentItem == 2) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.icon_message_add_scan));
        } else {
            addButton.setVisibility(View.GONE);
        }
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();
    }


    private int tabIndexFor(String tabId) {
        int index = 2;
        if (Objects.equals(tabId, "chat")) {// 消息
            index = TAB_CHATS_INDEX;
        } else if (Objects.equals(tabId, "contacts")) {
            index = TAB_CONTACTS_INDEX;
        } else if (Objects.equals(tabId, "workbench")) {
            // 工作台，保持默认索引
        } else if (Objects.equals(tabId, "news")) {
            index = TAB_NEWS_INDEX;
        } else if (Objects.equals(tabId, "user")) {
            index = TAB_ME_INDEX;
        }
        return index;
    }

    private final PinTask.PinMessageListener pinListener = new PinTask.PinMessageListener() {
        @Override
        public void onPinMessage(Message message) {
            String pinUid = extractPinUid(message);
            if (TextUtils.isEmpty(pinUid)) {
                return;
            }
            PinTask.getInstance().getPinInfo(pinUid, new SimpleResultCallback<PinMessageInfo>() {
                @Override
                public void onSuccessOnUiThread(PinMessageInfo pinMessageInfo) {
                    PinTask.getInstance().addPinToBox(PinTask.PinBoxType.ALL.getValue(), pinMessageInfo);
                    PinTask.getInstance().updatePinInBox(PinTask.PinBoxType.ALL.getValue(), pinMessageInfo);
                    refreshPinBadge();
                }
            });
        }
    };

}
