/*
 * Runs the app's launch sequence. It screens the device (root or emulator, install key or signing
 * hash, tracing) and seeds a default server entry. It then asks once for protocol consent and
 * loads feature configuration before sending the user to the guide, login or main screen. Control
 * flows from onCreate to checkProtocolAgreed, then through the ProtocolActivity result to
 * fetchConfigInfo. The TaskManager callback follows, then an optional overlay-permission prompt,
 * then navigateNext, a cached login, and getAd or direct navigation. When cached ad images exist,
 * timerHandler ticks once a second, swapping images and counting down the skip label until
 * MainActivity opens. Offline, a SplashFragment is shown whose retry button calls back into
 * fetchConfigInfo.
 */
package com.mivinia.shougangtong.kit.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.bumptech.glide.Glide;
import com.lahm.library.EasyProtectorLib;
import com.scottyab.rootbeer.RootBeer;
import com.mivinia.shougangtong.DR_JNI;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.DebugDetector;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.util.StartupChecker;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.lifecycle.ActivityTracker;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.internal.AdvertisingSize;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import cn.rongcloud.util.Utils;

/**
 * Acts both as the retry listener for SplashFragment and as the click listener of the skip label.
 */
public class SplashActivity extends AppCompatActivity implements SplashFragment.OnReSyncListener, View.OnClickListener {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request code for the system overlay settings screen; onActivityResult maps it back to
     * navigateNext whatever the user chose there.
     */
    private static final int OVERLAY_PERMISSION_REQUEST = 100;

    /**
     * Stays true unless checkOverlayPermission runs and finds the permission missing, in which
     * case onReady holds back navigateNext and the dialog or settings result continues instead.
     */
    boolean overlayPermissionGranted = true;
    /**
     * Milliseconds the splash stays up before the no-cache login route, measured from startTime.
     */
    private long minDisplayTime = 2000;
    /**
     * Set in fetchConfigInfo right before the feature config request, so all splash delays count
     * from that moment.
     */
    private long startTime;
    private LoadingDialog loadingDialog;

    /**
     * Seconds left on the skip label; getAd sets it to three per ad image, e.g. two images give 6.
     */
    int skipCountdown = 3;
    /**
     * Seconds each ad image stays before the next one; ad i starts at second i * adTimeStep.
     */
    int adTimeStep = 3;
    /**
     * Seconds since the first ad appeared, advanced once per tick and matched against each
     * AdvertisingSize start time.
     */
    int elapsedCount = 0;

    /**
     * Request code for ProtocolActivity; its result decides between quitting and fetching config.
     */
    private int protocolRequestCode = 101;

    /**
     * Ad schedule built by getAd: one entry per cached image path with its start second.
     */
    List<AdvertisingSize> adSizes = new ArrayList();
    private TextView skipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root and was started as a launcher MAIN intent, other
        // activities already sit below it in the task, so finishing returns the user to that stack
        // instead of restarting the launch sequence.
        if (!isTaskRoot()) {
            Log.e("频繁重启测试", "当前类不是该Task的根部");
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    Log.e("频繁重启测试", "当前类不是该Task的根部，并且是从桌面启动的");
                    finish();
                    return;
                }
            }

        }
        setContentView(R.layout.rce_activity_splash);
        contentLayout = findViewById(R.id.rce_content);
        skipText = findViewById(R.id.text);
        skipText.setOnClickListener(this);

        // If either RootBeer or EasyProtectorLib.c() reports true, the user may still continue
        // after confirming, but this path goes straight to the protocol check without
        // addDefaultServerConfig.
        RootBeer rootBeer = new RootBeer(this);
        if (rootBeer.isRooted() || EasyProtectorLib.c()) {
            PromptDialog promptDialog = PromptDialog.newInstance(SplashActivity.this, "提示", "当前设备已ROOT或为模拟器，请确认运行环境安全后继续使用。", getString(R.string.rce_confirm), getString(R.string.rce_conference_quit));
            promptDialog.disableCancel();
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // The loading dialog is created before the protocol check so fetchConfigInfo
                    // reuses it rather than creating its own.
                    loadingDialog = LoadingDialog.create(SplashActivity.this);
                    loadingDialog.setCancellable(false);
                    checkProtocolAgreed();
                }

                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }
            });
            promptDialog.show();


            // Reports the detection to Bugly as a caught exception; the message records which of
            // the two checks returned true.
            CrashReport.postCatchedException(new Throwable("检测到设备已root或是模拟器"+(rootBeer.isRooted()?"RootBeer-true":"RootBeer-false")+(EasyProtectorLib.c()?"EasyProtectorLib-true":"EasyProtectorLib-false")));
        } else {
            // The install is rejected only when both the native key comparison and verifySignature
            // fail; either one passing lets startup continue. The dialog's only action finishes
            // the activity, and the return stops the rest of onCreate.
            if (!getResources().getString(R.string.splash_success_key).equals(DR_JNI.getSuccessKey(this)) && !verifySignature()) {
                PromptDialog promptDialog = PromptDialog.newInstance(SplashActivity.this, "警告", "请从官方渠道下载正版示例应用 ！", getString(R.string.rce_confirm));
                promptDialog.disableCancel();
                promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                promptDialog.show();
                return;
            }

            // When EasyProtectorLib.b() or DebugDetector.isTraced() is true, no loading dialog or
            // config work starts; the only button finishes the activity.
            if (EasyProtectorLib.b() || DebugDetector.isTraced()) {
                PromptDialog promptDialog = PromptDialog.newInstance(SplashActivity.this, "警告", "禁止非法操作！", getString(R.string.rce_confirm));
                promptDialog.disableCancel();
                promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                promptDialog.show();
            } else {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setCancellable(false);

                // The server list is seeded before the protocol and config steps, so the later
                // config fetch has a server entry to work with.
                addDefaultServerConfig();
                checkProtocolAgreed();
            }
        }
    }

    /**
     * Targets API 23 because Settings.canDrawOverlays exists from that level. Returns true if
     * overlays are already allowed. Otherwise it shows a non-cancellable dialog and returns false.
     * Positive opens this package's overlay settings page, whose result reaches onActivityResult;
     * negative calls navigateNext at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkOverlayPermission() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
                } else {
                    // Exceptions thrown while starting navigation from the dialog are swallowed,
                    // leaving the splash on screen.
                    try {
                        navigateNext();
                    } catch (Exception e) {
                    }
                }
            }
        };
        if (!Settings.canDrawOverlays(this)) {
            new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(getResources().getString(R.string.rce_open_float_window_permission))
                    .setMessage(R.string.rce_float_window_permission_content)
                    .setPositiveButton(R.string.rce_me_setting, listener)
                    .setNegativeButton(R.string.rce_close, listener)
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes one default, selected server entry only when the stored list is null or empty; an
     * existing list is left as it is.
     */
    private void addDefaultServerConfig() {
        List<ServerConfigBean> configBeanList = ServerConfigHelper.getServerConfigs(this);
        List<ServerConfigBean> newConfigList = new ArrayList<>();
        if (configBeanList == null || configBeanList.size() <= 0) {

            addServerConfig(true, newConfigList);
        }

    }

    /**
     * Consent is read from the "protocol_config" preferences and defaults to false, so a first
     * launch opens ProtocolActivity and continues in onActivityResult; once agreed, config is
     * fetched directly.
     */
    private void checkProtocolAgreed() {
        SharedPreferences preferences = getSharedPreferences("protocol_config", Context.MODE_PRIVATE);
        boolean agreed = preferences.getBoolean("protocolAgreed", false);
        if (!agreed) {
            startActivityForResult(new Intent(this, ProtocolActivity.class), protocolRequestCode);
        } else {
            fetchConfigInfo();
        }
    }

    /**
     * Hashes the first signing certificate with AppUtils.md5Hex and compares it to the fixed
     * constant. Any exception, such as a missing package or an empty signature array, yields
     * false. String.equals is case-sensitive, so a match needs md5Hex to produce the constant's
     * letter case.
     */
    private boolean verifySignature() {
        try {
            PackageManager manager = getPackageManager();
            Signature[] sigis = manager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature sig = sigis[0];
            String signature = AppUtils.md5Hex(sig.toByteArray());

            String realSignature = "6C52058CD76370C7B9A7E444FD087035";
            if (signature.equals(realSignature)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LogHelper.logError(TAG, "onDestroy");
        // Clears pending tick messages so the countdown cannot start MainActivity after this
        // activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Picks the route once config is ready. A valid cached session is used unless both the cached
     * and current password security levels are 0, which forces a fresh login.
     */
    private void navigateNext() {
        AppSession.getInstance().validateCache(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean data) {
                boolean validCache = data;

                // Stays -1 if reading the cached level throws, which keeps forceRelogin false.
                int cachedSecurity = -1;
                try {
                    cachedSecurity = AppSession.getInstance().getCachedSecurityLevel();
                } catch (Exception e) {
                }
                int currentSecurity = FeatureConfigManager.getInstance().getPasswordSecurityLevel();
                LogHelper.logError(TAG, "onCreate : validCache = " + validCache);
                boolean forceRelogin = false;
                // Example: cached 0 and current 0 skip the cache login; cached 0 and current 1
                // still attempt it.
                if (cachedSecurity == 0 && currentSecurity == 0) {
                    forceRelogin = true;
                }
                boolean hasGuideShowed = AppUtils.isGuideShowed(SplashActivity.this);
                if (validCache && !forceRelogin) {
                    // On cache-login success the plugin token is refreshed. The user then sees ads
                    // if the guide was already shown, otherwise the guide with needLogin false.
                    LoginManager.getInstance().loginWithCache(new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            LoginManager.getInstance().refreshPluginToken(SplashActivity.this,null);
                            if (hasGuideShowed) {
                                getAd();
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                                intent.putExtra("needLogin", false);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode error) {
                            super.onFalseOnUiThread(error);

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);

                            // USER_NEED_LOGIN adds the otherClientLogin extra so the login screen
                            // can react to it.
                            if (error == RceErrorCode.USER_NEED_LOGIN) {
                                intent.putExtra(ExtraKeys.otherClientLogin, true);
                            }
                            startActivity(intent);
                            // 从闪屏界面进入登录界面时设置切换动画
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                    });
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // without caching login's token, forward to LoginActivity
                    if (hasGuideShowed) {
                        final Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        // The login screen opens after whatever remains of minDisplayTime since
                        // startTime. Example: startTime 10000 and now 10800 give 2000 - 10800 +
                        // 10000 = 1200 ms; 2500 ms or more elapsed gives 0.
                        long systemCurrentTime = System.currentTimeMillis();
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                // 开始执行的操作
                                startActivity(intent);
                                // 从闪屏界面进入登录界面时设置切换动画
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }
                        };
                        //如果要延迟执行某个操作，可以使用下面的一行代码：
                        handler.postDelayed(runnable, systemCurrentTime - startTime > minDisplayTime ? 0 : minDisplayTime - systemCurrentTime + startTime);
                    } else {
                        // The guide opens at once with needLogin true, without waiting out
                        // minDisplayTime.
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        intent.putExtra("needLogin", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Called by SplashFragment's retry button; reruns the whole config fetch.
     */
    @Override
    public void onReSyncAct() {
        fetchConfigInfo();
    }


    /**
     * Removes the fragment only if it was created and is still registered under its class simple
     * name, the tag fetchConfigInfo adds it with. commitAllowingStateLoss avoids an exception when
     * state has already been saved.
     */
    private void removeSplashFragment() {
        if (splashFragment == null) {
            return;
        }
        if (!hasFragmentWithTag(splashFragment.getClass().getSimpleName())) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(splashFragment);
        transaction.commitAllowingStateLoss();
    }

    private boolean hasFragmentWithTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Builds one entry with the current time and the fixed URL, appends it to configList and saves
     * that list through ServerConfigHelper.
     */
    private void addServerConfig(boolean selected, List<ServerConfigBean> configList) {
        String url;
        url = "https://server.example:18443/rce-api";

        ServerConfigBean configBean = new ServerConfigBean(selected, System.currentTimeMillis(), url);
        configList.add(configBean);
        ServerConfigHelper.saveServerConfigs(this, configList);
    }

    /**
     * The skip label cancels pending ticks and opens MainActivity with a new plain intent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text) {
            timerHandler.removeMessages(1);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * With no cached ad paths, the launch intent itself is retargeted to MainActivity so its data
     * URI and extras carry over, handlePushIntent may reroute it, and it starts 2500 ms after
     * startTime. Example: 900 ms elapsed gives a 1600 ms delay. Otherwise one schedule entry per
     * image is built and display starts at second 0. Example: three images get start seconds 0, 3
     * and 6 and a countdown of 9.
     */
    public void getAd() {
        final List<String> adImagePaths = StartupChecker.getAdImagePaths(SplashActivity.this);

        if (adImagePaths == null) {
            try {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    //重写run()方法，这里是你要执行的操作
                    public void run() {
                        // 开始执行的操作
                        Intent intent = getIntent();
                        Uri uri = intent.getData();
                        intent.setClass(getApplicationContext(), MainActivity.class);
                        handlePushIntent(uri, intent);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                };
                //如果要延迟执行某个操作，可以使用下面的一行代码：
                handler.postDelayed(runnable, 2500 - (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                // If scheduling throws, a plain MainActivity intent is started instead.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                e.printStackTrace();
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }

        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            skipCountdown = adImagePaths.size() * 3;
            adSizes.clear();
            for (int i = 0; i < adImagePaths.size(); i++) {
                AdvertisingSize advertisingSize = new AdvertisingSize();
                advertisingSize.setPath(adImagePaths.get(i));
                advertisingSize.setTime(adTimeStep * i);
                adSizes.add(advertisingSize);
            }
            showAdImage(0);
        }

    }

    /**
     * Loads into the image view only the ad whose start second equals elapsedSeconds; on other
     * seconds nothing changes, so the previous image stays. The call for second 0 also starts the
     * countdown, so ticking begins exactly once.
     */
    private void showAdImage(final int elapsedSeconds) {
        final ImageView imageView = findViewById(R.id.image);
        for (int i = 0; i < adSizes.size(); i++) {
            if (elapsedSeconds == adSizes.get(i).getTime()) {
                final int index = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (elapsedSeconds == 0) {
                            startSkipCountdown();
                        }
                        Glide.with(getApplicationContext())
                                .load(adSizes.get(index).getPath())
                                .into(imageView);
                    }
                });
            }
        }

    }

    /**
     * Runs on the main thread, where the field is created. Message 1 is the one-second tick: it
     * decrements skipCountdown and advances elapsedCount. While time is above 0 it shows the ad
     * due at that second and reschedules itself. At 0 it forwards the launch intent to
     * MainActivity or ChatActivity. Example: two images give a countdown of 6; the second image
     * appears on tick three and tick six leaves. Message 2 resets elapsedCount and opens
     * MainActivity.
     */
    @SuppressLint("HandlerLeak")
    final Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final int time = --skipCountdown;
                    final int etime = ++elapsedCount;
                    if (time > 0) {
                        showAdImage(etime);
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                        // The label is updated after the decrement, so it shows the seconds still
                        // remaining.
                        skipText.setText("跳过" + skipCountdown + "s");
                    } else {
                        try {
                            Intent intent = getIntent();
                            Uri uri = intent.getData();
                            intent.setClass(getApplicationContext(), MainActivity.class);
                            handlePushIntent(uri, intent);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        } catch (Exception e) {
                            // If forwarding the launch intent throws, a plain MainActivity intent
                            // is used instead.
                            e.printStackTrace();
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }
                        finish();

                    }
                    break;
                case 2:
                    elapsedCount = 0;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the skip label with the full countdown and schedules the first tick one second later.
     */
    private void startSkipCountdown() {
        skipText.setVisibility(View.VISIBLE);
        skipText.setText("跳过广告 " + skipCountdown + "s");
        timerHandler.sendEmptyMessageDelayed(1, 1000);

    }

    /**
     * After the overlay settings screen, navigation continues whether or not permission was
     * granted. For the protocol screen, a null result Intent means no consent and the activity
     * finishes; any returned Intent leads to the config fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogHelper.logError(TAG, "onActivityResult");
        Log.d(TAG,"onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQUEST) {
            navigateNext();
        } else if (requestCode == protocolRequestCode) {
            if (data == null) {
                finish();
            } else {
                fetchConfigInfo();
            }
        }
    }

    /**
     * Acts only on URIs whose isFromPush query parameter is "true". It splits the path on "/" and
     * takes the segment after the one equal to ExtraKeys.conversation as the conversation type,
     * and the targetId query parameter as the target. Example: path "/x/C/T", with C equal to that
     * key, splits into ["", "x", "C", "T"], giving type "T". When type and target are both
     * non-empty, the intent is retargeted to ChatActivity; otherwise it is left unchanged.
     * Exceptions are only logged.
     */
    private void handlePushIntent(Uri data, Intent intent) {
        if (data == null || intent == null) return;
        Log.e(TAG, "splitIntentData: " + data);
        try {
            String isPush = data.getQueryParameter("isFromPush");
            if (isPush != null && isPush.equals("true")) {
                if (TextUtils.isEmpty(data.getPath()) || !data.getPath().contains("/")) {
                    return;
                }
                String[] strs = data.getPath().split("/");
                if (strs.length > 1) {
                    String conversationType = "";
                    String targetId = data.getQueryParameter(ExtraKeys.targetId);
                    boolean isChat = false;
                    for (int i = 0; i < strs.length; i++) {
                        String s = strs[i];
                        if (s.equals(ExtraKeys.conversation))
                            isChat = true;

                        // A later matching segment overwrites an earlier one. If the key is the
                        // last segment, the type stays empty and no chat is opened.
                        if (s.equals(ExtraKeys.conversation) && i < strs.length - 1)
                            conversationType = strs[i + 1];
                    }
                    if (isChat && !TextUtils.isEmpty(conversationType) && !TextUtils.isEmpty(targetId)) {
                        Log.e(TAG, "splitIntentData: ChatActivity");
                        intent.setClass(getApplicationContext(), ChatActivity.class);
                        intent.putExtra(ExtraKeys.targetId, targetId);
                        intent.putExtra(ExtraKeys.conversationTypeLabel, conversationType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SplashFragment splashFragment;
    private FrameLayout contentLayout;

    /**
     * Any shown fragment is removed first, so re-adding under the same tag never stacks copies.
     * Offline, the retry fragment goes into rce_content and the method returns without a loading
     * dialog. Online, the loading dialog is shown, startTime is recorded and feature configs are
     * requested.
     */
    public void fetchConfigInfo() {
        removeSplashFragment();
        boolean isConnected = Utils.isNetworkConnected(this);
        if (!isConnected) {
            // show splash fragment for network fails
            if (splashFragment == null) {
                splashFragment = SplashFragment.newInstance();
            }
            contentLayout.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.rce_content, splashFragment, splashFragment.getClass().getSimpleName()).commitAllowingStateLoss();
            return;
        } else {
            FragmentManager fm = getFragmentManager();
            // getFragments exists from API 26; below that, the presence of splashFragment decides.
            // Either way, removal still goes through removeSplashFragment's checks.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                List<Fragment> fragments = fm.getFragments();
                int mFragmentCount = fragments.size();
                if (mFragmentCount > 0) {
                    removeSplashFragment();
                }
            } else if (splashFragment != null) {
                removeSplashFragment();
            }
        }

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setCancellable(false);
        }
        loadingDialog.show();
        startTime = System.currentTimeMillis();
        TaskManager.getInstance().fetchFeatureConfigs(new TaskManager.InitCallback() {
            @Override
            public void onReady() {
                // Providers, activity tracking and screen lock are initialised before any
                // navigation, since every route continues from here.
                ProviderConfig.init(SplashActivity.this.getApplicationContext());
                ActivityTracker.getInstance().init(getApplicationContext());
                ScreenLockManager.getInstance().init(getApplicationContext());
                if (needsOverlayCheck()) {
                    overlayPermissionGranted = checkOverlayPermission();
                }
                if (overlayPermissionGranted) {
                    navigateNext();
                }
            }

            @Override
            public void onError(RceErrorCode errorCode) {

                // On failure a non-cancellable retry dialog appears, and its positive button
                // reruns fetchConfigInfo. The negative button's listener is replaced after show(),
                // since getButton returns the button only once shown, so cancel finishes the
                // activity instead of just dismissing.
                loadingDialog.dismiss();
                LogHelper.logVerbose(TAG, "Retrieving feature configurations fails.");
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.server_url_get_error);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.rce_cancel,null);
                builder.setPositiveButton(R.string.server_reload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchConfigInfo();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Reads the stored version code and then stores the current one, so a later launch of the same
     * version returns false. It returns true on first run (-1) or after an upgrade on API 23+.
     * Example: stored 5 and current 6 on API 29 give true; stored 6 and current 6 give false. Any
     * exception returns true.
     */
    private boolean needsOverlayCheck() {
        int versionCode;
        int oldVersionCode = -1;
        try {
            //获取保存的版本号
            oldVersionCode = AppSession.getInstance().getCachedVersionCode();
            //获得当前版本号
            versionCode = Utils.getVersionCode(this);
            //更新当前版本号：开启浮窗判断
            AppSession.getInstance().setCachedVersionCode(versionCode);

            LogHelper.logError(TAG,"cached:"+oldVersionCode+"; current:"+versionCode);
            Log.d(TAG,"cached:"+oldVersionCode+"; current:"+versionCode);
        } catch (Exception e) {
            return true;
        }

        return  (oldVersionCode == -1 || oldVersionCode < versionCode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
