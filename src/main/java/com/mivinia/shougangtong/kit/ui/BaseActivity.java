/*
 * Base screen that installs a shared frame layout with a skinned title bar, pins the font scale to
 * 1 and tints the status bar. On creation it checks the launch intent for push payloads that open
 * a message-center entry through AppUtils.openAppMessage. onCreate binds every bar view, then
 * hands an ActionBarController to onCreateActionBar. The overridden setContentView methods place
 * subclass layouts into the inner content area, so subclasses must call super.onCreate before
 * setting content. The click hooks and the controller let subclasses adjust the bar without
 * touching its views.
 */
package com.mivinia.shougangtong.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.common.util.ToastUtils;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.Event;

import io.dcloud.common.adapter.util.Logger;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

public class BaseActivity extends FragmentActivity {

    /**
     * Runtime subclass's simple name, so LogHelper lines name the concrete screen rather than this
     * base class.
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * True only when the launch intent's data URI carries isFromPush=true. It is parsed once in
     * onCreate and can be read by subclasses afterwards.
     */
    protected boolean fromPush;
    /**
     * Set by onCreateActionBar at the end of onCreate and null before then.
     */
    public ActionBarController actionBar;

    /**
     * Area inside the base layout that receives subclass content through the setContentView
     * overrides. It stays null until onCreate binds it.
     */
    private ViewGroup contentLayout;
    private ViewGroup actionBarContainer;
    private ViewGroup actionBarLayout;
    private ViewGroup titleLayout;
    private ImageButton backButton, optionButton;
    private TextView titleView, subTitleView;
    private TextView rightTextView;
    private TextView midTitleView;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one RongConfigurationManager returns before anything
        // reads resources from this activity.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    public Resources getResources() {
        // Every call writes fontScale 1 into the shared Resources, so text sizes ignore the system
        // font-size setting on each read.
        final Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public void onBackClick() {
        // Hides the soft keyboard first. Any failure is only printed, so finish() below still
        // runs.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.logInfo(tag, "onCreate, savedInstanceState = " + savedInstanceState);
        ToastUtils.init(this);
        // Calls the superclass version because this class's own setContentView redirects into
        // contentLayout, which doesn't exist until this frame layout is inflated.
        super.setContentView(R.layout.rce_activity_base);
        actionBarLayout = findViewById(R.id.rl_actionbar);
        actionBarLayout.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_bg_color));
        // There are two ImmersionBar passes. The first enables automatic dark status-bar icons,
        // and the second fits system windows and sets the status-bar colour from the active skin.
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, io.rong.imkit.R.color.base_title_bg_color)).init();
        actionBarContainer = findViewById(R.id.rl_actionbar_container_replace);
        backButton = findViewById(R.id.imgbtn_nav_back);
        backButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(BaseActivity.this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        optionButton = findViewById(R.id.imgbtn_nav_option);
        titleView = findViewById(R.id.tv_nav_title);
        titleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_text_color));
        //标题主要信息下面一行的信息
        subTitleView = findViewById(R.id.tv_nav_sub_title);
        subTitleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_text_color));
        titleLayout = findViewById(R.id.ll_nav_title);
        contentLayout = findViewById(R.id.ll_content);
        rightTextView = findViewById(R.id.tv_right_title);
        rightTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_text_color));
        midTitleView = findViewById(R.id.tv_nav_mid_title);
        midTitleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_text_color));
        // Back, option and right-text clicks route to overridable methods, so subclasses change
        // behaviour without rebinding listeners.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick();
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightTextViewClick(v);
            }
        });

        // Reads isFromPush from the intent's data URI. A missing intent, URI or parameter leaves
        // value null, so both flags below stay false.
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        String value = null;
        if (uri != null) {
            value = uri.getQueryParameter("isFromPush");
        }
        fromPush = value != null && value.equals("true");

        // Marks the explicit isFromPush=false case, as distinct from the parameter being absent.
        boolean unconnected = value != null && value.equals("false");
        // Push payload handling runs in three cases: a fresh launch (no saved state) marked as
        // from push; isFromPush=false while the IM connection is UNCONNECTED; or a restore from
        // saved state while the IM client isn't CONNECTED. For example, a URI ending
        // ?isFromPush=true with savedInstanceState null enters on the first test alone.
        if ((fromPush && savedInstanceState == null) || (unconnected && ImManager.instance.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED)) || (savedInstanceState != null && !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(RongIM.getInstance().getCurrentConnectionStatus()))) {
            //华为推送厂商信息，用于消息跳转
            String PUSH_CHANNEL_BRAND_NAME = "options";
            // At most one payload source is used, checked in order: an options JSON string extra,
            // then an appData string in the extras bundle, then an xxzxMessage string extra.
            String options = intent.getStringExtra(PUSH_CHANNEL_BRAND_NAME);
            if (!TextUtils.isEmpty(options)) {
                Log.e(BaseActivity.class.getSimpleName(), "huawei:" + options);
                JSONObject jsonObject = JSON.parseObject(options);
                // The options payload is acted on only when its rc object has objectName RC:xxzx
                // and there is a non-empty appData string. For example,
                // {"rc":{"objectName":"RC:xxzx"},"appData":"{...}"} parses appData into a
                // MessageCenterAppMessageBean and opens it. Other shapes open nothing.
                if (jsonObject.containsKey("rc")) {
                    JSONObject rongCloudObject = jsonObject.getJSONObject("rc");
                    if (rongCloudObject != null && rongCloudObject.containsKey("objectName") && rongCloudObject.getString("objectName").equals("RC:xxzx")) {
                        if (jsonObject.containsKey("appData") && !TextUtils.isEmpty(jsonObject.getString("appData"))) {
                            MessageCenterAppMessageBean messageCenterAppMessageBean = JSON.parseObject(jsonObject.getString("appData"), MessageCenterAppMessageBean.class);
                            if (messageCenterAppMessageBean != null) {
                                Log.e("huawei-push-test", "base onCreate huawei");
                                AppUtils.openAppMessage(this, messageCenterAppMessageBean, false);
                            }
                        }
                    }
                }
            } else if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("appData"))) {
                // Here appData comes straight from the extras bundle as a JSON string and is
                // parsed into the same bean type as the options branch.
                Logger.e(getIntent().getExtras().getString("appData"));
                String appData = getIntent().getExtras().getString("appData");
                Log.e(BaseActivity.class.getSimpleName(), "oppo:" + appData);
                MessageCenterAppMessageBean messageCenterAppMessageBean = JSON.parseObject(appData, MessageCenterAppMessageBean.class);
                if (messageCenterAppMessageBean != null) {
                    AppUtils.openAppMessage(this, messageCenterAppMessageBean, false);
                }
            } else {
                String XXZX_MESSAGE = "xxzxMessage";
                // This is the fallback when neither source above is present. If it is empty or
                // missing, nothing is opened.
                String xxzxMessage = intent.getStringExtra(XXZX_MESSAGE);
                if (!TextUtils.isEmpty(xxzxMessage)) {
                    MessageCenterAppMessageBean messageCenterAppMessageBean = JSON.parseObject(xxzxMessage, MessageCenterAppMessageBean.class);
                    if (messageCenterAppMessageBean != null) {
                        AppUtils.openAppMessage(this, messageCenterAppMessageBean, false);
                    }
                }

            }
        }
        // Runs last so every bar view is bound before subclasses receive the controller. An
        // override that skips super leaves the actionBar field null.
        onCreateActionBar(new ActionBarController());
    }

    /**
     * Stores the controller. Subclasses override this to configure the bar during creation.
     */
    public void onCreateActionBar(ActionBarController actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Called by the option button's listener. It is empty so subclasses can override it.
     */
    public void onOptionClick() {

    }

    public void onOptionTextClick() {

    }

    @Override
    protected void onDestroy() {
        LogHelper.logInfo(tag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Repeats the onCreate skin steps for the bar background and status bar, so an already open
     * screen follows a skin change.
     */
    public void onEventMainThread(Event.SkinUseEvent skinUseEvent) {
        findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_bg_color));
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, io.rong.imkit.R.color.base_title_bg_color)).init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 255 is always forwarded to super without a check. For other codes, super is
        // called only when PermissionCheckUtil.checkPermissions passes. Otherwise the result stops
        // here and an alert built from the denied permissions is shown instead.
        if (requestCode == 255 || PermissionCheckUtil.checkPermissions(this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {
            String toastMsg = PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults);
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, toastMsg);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.logInfo(tag, "onSaveInstanceState, savedInstanceState = " + outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into contentLayout so subclass layouts sit below the shared bar. Calling this
        // before super.onCreate finds contentLayout still null.
        LayoutInflater.from(this).inflate(layoutResID, contentLayout);
    }

    @Override
    public void setContentView(View view) {
        // Follows the same placement rule as the resource-id overload, adding the view as a child
        // of contentLayout.
        contentLayout.addView(view);
    }

    public void onRightTextViewClick(View v) {
    }

    /**
     * Inner class bound to the enclosing activity's bar views. Its methods touch those fields
     * directly, so it works only after onCreate has run.
     */
    public class ActionBarController {

        public void setBackVisible(boolean visible) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setBackEnabled(boolean enabled) {
            backButton.setEnabled(enabled);
        }

        public void setBackVisibility(int visibility) {
            backButton.setVisibility(visibility);
        }

        public void setOptionVisible(int visible) {
            optionButton.setVisibility(visible);
        }

        public void setContainerVisible(int visible) {
            actionBarContainer.setVisibility(visible);
        }

        public void setRightVisible(int visible) {
            // Showing the right text, or reserving its space, forces the option button to GONE.
            // Passing GONE hides only the text and leaves the option button as it was.
            if (visible == View.VISIBLE || visible == View.INVISIBLE) {
                optionButton.setVisibility(View.GONE);
            }
            rightTextView.setVisibility(visible);
        }

        public void setActionBarVisible(int visible) {
            actionBarLayout.setVisibility(visible);
        }

        public void setTitleRes(@StringRes int id) {
            setTitle(getString(id));
        }

        public void setTitle(String title) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        public void setSubTitle(String subTitle) {
            // Null or empty text hides the subtitle line. Non-empty text also reapplies the skin
            // text colour.
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(subTitle);
                subTitleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(BaseActivity.this, R.color.base_title_text_color));
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }

        public void setMidTitle(String midTitle) {
            if (!TextUtils.isEmpty(midTitle)) {
                midTitleView.setVisibility(View.VISIBLE);
                midTitleView.setText(midTitle);
            } else {
                midTitleView.setVisibility(View.GONE);
            }
        }

        public void setRightText(String name) {
            // Non-empty text goes through setRightVisible(View.VISIBLE), which also hides the
            // option button. Null or empty text hides the right text.
            if (name != null && !name.isEmpty()) {
                this.setRightVisible(View.VISIBLE);
                rightTextView.setText(name);
            } else {
                this.setRightVisible(View.GONE);
            }
        }

        public TextView getMidTitleView() {
            return BaseActivity.this.midTitleView;
        }

        public TextView getRightTextView() {
            return rightTextView;
        }

        public void setBackIcon(Drawable icon) {
            // Setting an icon also makes the button visible, even if it was hidden earlier.
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageDrawable(icon);
        }

        public void setOptionIcon(Drawable icon) {
            // Same rule as setBackIcon: the option button is shown whenever an icon is set.
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setImageDrawable(icon);
        }

        public View inflateCustomView(int resId) {
            // Switches to a fully custom bar. Back, option, title and the standard bar layout are
            // hidden, and the replacement container is shown. The return value is the container
            // itself, since inflate with a non-null root returns that root.
            backButton.setVisibility(View.GONE);
            optionButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            actionBarLayout.setVisibility(View.GONE);
            actionBarContainer.setVisibility(View.VISIBLE);
            return LayoutInflater.from(BaseActivity.this).inflate(resId, actionBarContainer);
        }
    }

}
