/*
 * Shows a loading screen while post-login data syncs, then opens MainActivity. Successful sync
 * events from EventBus move the progress bar up in steps of 33, and an animator cycles dots in the
 * prompt text. The LoginManager listener, added in onResume, drives the end: connect success sets
 * progress to 100 and navigates, while failure, inactivity or a re-login request just finish the
 * activity. If connect succeeds while paused, navigation is left to the next onResume, and the
 * back key is always swallowed.
 */
package com.mivinia.shougangtong.kit.ui.login;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.widget.LoadingProgressView;
import com.mivinia.shougangtong.lib.ITask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import skin.support.content.res.SkinCompatResources;

/**
 * 加载数据页面，提供同步状态提醒和加载
 */

public class LoadingDataActivity extends BaseNoActionbarActivity implements LoginManager.LoginListener {

    private static final String TAG = LoadingProgressView.class.getSimpleName();
    LoadingProgressView progressView;
    TextView promptView;
    /**
     * Set in onPause and cleared in onResume; onConnectSuccess skips navigation while it is true
     * and lets onResume do it.
     */
    private boolean paused;
    private ValueAnimator dotAnimator;
    /**
     * Four frames, indexed 0 to 3 by the animator value modulo the array length.
     */
    private String[] loadingDots = {"     ", ".    ", ". .  ", ". . ."};
    /**
     * Ranges 0 to 100; 99 is the most sync events can reach, and only connect success sets 100,
     * which onResume treats as the signal to leave.
     */
    private int progress;
    private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_loading_data);
        RLog.d("diff","time--loading page onCreate: "+ DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
        progressView = findViewById(R.id.rce_loading_progress_view);
        promptView = findViewById(R.id.rce_loading_prompt_view);
        progress = 0;
        startTime = System.currentTimeMillis();

        // Registration here pairs with unregister in onDestroy; EventBus delivers to
        // onEventMainThread by its method name, on the main thread.
        EventBus.getDefault().register(this);

        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true)
                .init();

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(SkinCompatResources.getColor(this, R.color.white))
                .init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Event.SyncCompleteEvent event) {
        // Only successful events count: 0 to 33 to 66 to 99, after which the guard stops further
        // steps.
        if (event.getSuccessStatus() && progress < 99) {
            progress += 33;
            progressView.setProgress(progress);
            LogHelper.logInfo(TAG, "Load testing - onEventMainThread");
        }
    }

    @Override
    public void onInactive() {
        finish();
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        LogHelper.logError(TAG, "onLoginFailure : " + errorCode);
        finish();
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onConnectSuccess() {
        promptView.setText(R.string.rce_loaded_data);
        progress = 100;
        progressView.setProgress(progress);
        // dotAnimator is safe to cancel here because the listener that triggers this callback is
        // added in onResume only after the animator is created.
        dotAnimator.cancel();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        progressView.startAnimation(animation);
        if (!paused) {// 当进度条页面暂停，不跳转到main
            // 计算开始本页面到进度条加载完成所用的时间
            long dur = System.currentTimeMillis() - startTime;
            // The delay is a fixed 2000 ms, not the remainder: connecting at 800 ms waits 2000 ms
            // more, and at 2500 ms it navigates at once.
            if (dur < 2000) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may already have been finished meanwhile by a failure or
                        // re-login callback, and then the delayed jump is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(LoadingDataActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 2000);
            } else {
                Intent intent = new Intent(LoadingDataActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {
        finish();
    }

    /**
     * Every back key event is consumed; other keys return false without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽back键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // The listener is removed only when finishing; a plain pause keeps it so a connect success
        // can still set progress to 100 for onResume.
        if (isFinishing()) {
            dotAnimator.cancel();
            LoginManager.getInstance().removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        LoginManager.getInstance().addListener(this);
        if (dotAnimator == null) {
            // Values run 0 to 4 over one second; 4 % 4 is 0, so the last value shows the blank
            // frame again before the repeat.
            dotAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000);
            dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int iVal = (Integer) valueAnimator.getAnimatedValue();
                    promptView.setText(String.format(getResources().getString(R.string.rce_loading_data), loadingDots[iVal % loadingDots.length]));
                }
            });
        }
        dotAnimator.start();
        // 如果播放完成还没有跳转回来，跳转
        if (progress == 100) {
            // Reached when connect succeeded while paused; the dot animator just started is not
            // cancelled before finish.
            startActivity(new Intent(LoadingDataActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onFirstLogin(LoginInfo loginInfo) {
    }

}
