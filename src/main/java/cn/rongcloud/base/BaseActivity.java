/*
 * Gives activities a shared shell with a custom action bar above a content area. onCreate installs
 * the base layout, colours the bar through the skin resources, routes the back and option buttons
 * to overridable hooks, and passes subclasses an ActionBar helper through onCreateActionBar.
 * setContentView is overridden so that subclass layouts go inside the content area and the shell
 * stays in place, which is why subclasses must call super.onCreate before their own
 * setContentView. The base Context is wrapped by the Rong configuration manager, and permission
 * results are checked before they are passed on.
 */
package cn.rongcloud.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.contact.R;

import com.gyf.immersionbar.ImmersionBar;

import com.mivinia.shougangtong.lib.DebugLog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.PermissionCheckUtil;

import skin.support.content.res.SkinCompatResources;

/**
 * 带 ActionBar 的基类
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than
     * BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 继承于 BaseActivity 的所有界面必须要调用 super.onCreate, 然后使用 setContentView 显示其它界面.
     *
     * @param savedInstanceState 保存的 Instance 信息.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The shell goes through the framework method because this class's own setContentView adds
        // to contentLinearLayout, which is still null at this point.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = (RelativeLayout) findViewById(R.id.rl_actionbar);
        backImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_option);
        optionImgBtn.setImageDrawable(
                SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_option_more));
        titleTextView = (TextView) findViewById(R.id.tv_nav_title);
        subTitleTextView = (TextView) findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = (LinearLayout) findViewById(R.id.ll_nav_title);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        tvMidTitle = (TextView) findViewById(R.id.tv_nav_mid_title);
        // Both buttons call the hook methods, so subclasses override onBackClick or onOptionClick
        // instead of replacing these listeners.
        backImgBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackClick();
                    }
                });
        optionImgBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOptionClick();
                    }
                });
        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            uri.getQueryParameter("isFromPush");
        }
        // 设置skin信息
        actionBarContainer.setBackgroundColor(
                SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        // The back icon and title colours are resolved through SkinCompatResources so they follow
        // the active skin rather than fixed resources.
        backImgBtn.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        tvMidTitle.setTextColor(
                SkinCompatResources.getColor(this, R.color.base_title_text_color));
        titleTextView.setTextColor(
                SkinCompatResources.getColor(this, R.color.base_title_text_color));
        subTitleTextView.setTextColor(
                SkinCompatResources.getColor(this, R.color.base_title_text_color));
        // Runs only after every view has been looked up, so an override can use the ActionBar
        // methods at once; an override that skips super leaves the actionBar field null.
        onCreateActionBar(new ActionBar());

        {
            // 统一设置statusbar dark模式
            ImmersionBar.with(this)
                    .autoStatusBarDarkModeEnable(true).init();
        }
        {
            // 设置跟主题同色的statusbar
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color)).init();
        }
    }

    /**
     * 响应返回事件, 默认为调用 finish() 方法.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * 响应选项按钮事件, 默认无任何操作.
     */
    public void onOptionClick() {
    }

    /**
     * All of these views are assigned in onCreate and stay null until then, so neither ActionBar
     * nor setContentView may be used earlier.
     */
    private RelativeLayout actionBarContainer;
    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private ViewGroup titleLinearLayout;
    private ViewGroup contentLinearLayout;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView tvMidTitle;
    protected ActionBar actionBar;

    public class ActionBar {
        /**
         * Hides the built-in back, option and title views, then inflates the custom layout into
         * the bar. Because a root is passed, inflate attaches the layout and returns
         * actionBarContainer itself, so callers find child views on that container.
         */
        public View setActionBar(int layout) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);
            return LayoutInflater.from(BaseActivity.this).inflate(layout, actionBarContainer);
        }

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        /**
         * Forces the button visible again, which undoes a hide from setActionBar or
         * setOptionVisible.
         */
        public void setBackDrawable(Drawable icon) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(icon);
        }

        /**
         * Null and empty strings both hide the middle title, because TextUtils.isEmpty treats them
         * alike.
         */
        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        public void setOptionVisible(int visibility) {
            optionImgBtn.setVisibility(visibility);
        }

        /**
         * Each non-empty call sets the text colour to a fixed gray, replacing the skin colour
         * applied in onCreate.
         */
        public void setSubTitle(String subTitle) {
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(subTitle);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Only the text view is made visible; the enclosing title layout keeps whatever visibility
         * setActionBar gave it.
         */
        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        /**
         * Resolves the resource through the outer activity and forwards it to the String overload.
         */
        public void setTitle(@StringRes int title) {
            setTitle(BaseActivity.this.getString(title));
        }
    }

    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * 覆盖应用默认的 Context.
     *
     * @param newBase 新的 Context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        /*
         * 覆盖 Activity 的 attachBaseContext 方法, 使用 ConfigurationContext 包装原始的 Context [newBase].
         */
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onDestroy() {
        DebugLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // With contentLinearLayout as root, the layout is attached and appended after any existing
        // children, so two calls stack both layouts.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        contentLinearLayout.addView(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 255 goes straight to the default handling. Any other code does so only when
        // PermissionCheckUtil.checkPermissions reports the permissions held; otherwise an alert
        // lists the permissions that were not granted.
        if (requestCode == 255 || PermissionCheckUtil.checkPermissions(this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(
                    this,
                    PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults));
        }
    }
}
