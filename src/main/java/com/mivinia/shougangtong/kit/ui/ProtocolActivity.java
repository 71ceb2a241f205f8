/*
 * Shows the privacy-policy consent screen. The notice text has a tappable policy title that opens
 * the policy page in RceWebViewActivity. Below it, a list of six permission cards is drawn by
 * PermissionAdapter. "Refuse" only closes the screen. "Agree" saves protocolAgreed in the
 * protocol_config preferences, returns RESULT_OK with permissionAgreed, re-initialises the app
 * through RceApp.reInit, and then closes. The status bar is set to white with automatic dark
 * icons.
 */
package com.mivinia.shougangtong.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.bean.PermissionBean;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;

import java.util.ArrayList;
import java.util.List;

public class ProtocolActivity extends Activity {

    private TextView policyText;
    private RecyclerView permissionList;
    private ArrayList<PermissionBean> permissionBeans;
    private PermissionAdapter permissionAdapter;
    private Context context;

    /**
     * Converts dp to pixels using system density, rounding to nearest. At density 3.0, 10 dp gives
     * 30.5 and becomes 30. At density 2.75, 10 dp gives 28.0 and becomes 28.
     */
    public int dp2px(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColorInt(getResources().getColor(R.color.white))
                .init();
        this.context = this;
        policyText = findViewById(R.id.tv_content_policy);
        permissionList = findViewById(R.id.rv_permission_list);
        String str = "在使用示例宝各项产品和服务前,为更好地保障用户权益,我们将依据最新的监管要求对示例宝的隐私政策进行更新。请您务必仔细阅读并理解《示例宝用户隐私协议》,特别是粗体标识的条款，您应重点阅读，再充分理解并同意后开始使用。如您同意，可点击“同意”开始接受我们的服务。";
        // This plain text is replaced further down by the spanned version built from str.
        policyText.setText("在使用示例宝各项产品和服务前,为更好地保障用户权益,我们将依据最新的监管要求对示例宝的隐私政策进行更新。请您务必仔细阅读并理解《示例宝用户隐私协议》,特别是粗体标识的条款，您应重点阅读，再充分理解并同意后开始使用。如您同意，可点击“同意”开始接受我们的服务。");
        SpannableString spanString = new SpannableString(str);
        // The policy title must appear in str exactly as written here. If it does not, indexOf
        // returns -1 and setSpan throws. end is start plus the title's length, book-title marks
        // included.
        int start = str.indexOf("《示例宝用户隐私协议》");
        int end = str.indexOf("《示例宝用户隐私协议》") + "《示例宝用户隐私协议》".length();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_title_bg_color));
        spanString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the title opens the policy page inside this app's own package. updateDrawState
        // overrides the default link look, so the text keeps the title color.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(ProtocolActivity.this.context, RceWebViewActivity.class);
                intent.setPackage(getPackageName());

                intent.putExtra(ExtraKeys.url, "https://app.example/workbench-notice/secrecy/secrecy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(ProtocolActivity.this.context, R.color.base_title_bg_color));    //设置文字颜色
                ds.setUnderlineText(false);      //设置下划线
            }
        };

        spanString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(spanString);
        permissionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        permissionBeans = new ArrayList<>();
        // Every card is created with checked set to true, so all six draw the highlighted border.
        permissionBeans.add(new PermissionBean("手机状态", "包括手机号码、IMEI、IMSI等，仅用于判别用户身份、预防恶意程序、安全运行等，我们将使用该权限", R.drawable.icon_permission_device, true));
        permissionBeans.add(new PermissionBean("存储权限", "为保证APP正常运行、缓存图文信息，带来更流畅的使用体验，我们将使用该权限，但我们不会主动读取您的SD卡数据", R.drawable.icon_permission_calendar, true));
        permissionBeans.add(new PermissionBean("位置信息", "如使用基于位置信息的服务、打卡等功能，我们将使用该权限", R.drawable.icon_permission_position, true));
        permissionBeans.add(new PermissionBean("拨打电话", "如在APP中使用拨打电话功能，我们将使用该权限", R.drawable.icon_permission_call, true));
        permissionBeans.add(new PermissionBean("录音功能", "如在APP中使用语音消息、音视频通话等功能，我们将使用该权限", R.drawable.icon_permission_record_audio, true));
        permissionBeans.add(new PermissionBean("访问相机", "如在APP中使用拍照、上传照片、修改头像、扫一扫、视频通话等功能，我们将使用该权限", R.drawable.icon_permission_camera, true));
        permissionAdapter = new PermissionAdapter(R.layout.item_protocol_permission, permissionBeans);
        // A color of 0 is fully transparent, so the divider only adds 10 dp of space between
        // cards.
        permissionList.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this).color(0).size(dp2px(10)).build());
        permissionList.setAdapter(permissionAdapter);

        findViewById(R.id.tv_refuse_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing sets no result and saves nothing, so the caller gets the default
                // RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.tv_agree_and_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before RceApp.reInit runs and
                // the activity finishes.
                SharedPreferences.Editor edit = getSharedPreferences("protocol_config", MODE_PRIVATE).edit();
                edit.putBoolean("protocolAgreed", true);
                edit.commit();

                Intent intent = new Intent();
                intent.putExtra("permissionAgreed", true);
                setResult(Activity.RESULT_OK, intent);
                RceApp.reInit();
                finish();
            }
        });
    }

    /**
     * Binds each PermissionBean to its icon, name and description. It then colors the card border
     * by the bean's checked flag.
     */
    class PermissionAdapter extends BaseQuickAdapter<PermissionBean, BaseViewHolder> {

        public PermissionAdapter(int layoutResId, @Nullable List<PermissionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PermissionBean item) {
            helper.setImageResource(R.id.iv_permission_icon, item.getPermissionIcon());
            helper.setText(R.id.tv_permission_name, item.getPermissionName());
            helper.setText(R.id.tv_permission_desc, item.getPermissionDesc());

            View viewById = helper.getView(R.id.rl_item_permission_bg);
            // The item layout's background must be a GradientDrawable, or this cast fails.
            GradientDrawable background = (GradientDrawable) viewById.getBackground();
            // Either way the stroke is 1 dp. Checked cards use the title color and unchecked cards
            // use gray.
            if (item.isChecked()) {
                background.setStroke(SizeUtils.dp2px(1.0F), getResources().getColor(R.color.base_title_bg_color));
            } else {
                background.setStroke(SizeUtils.dp2px(1.0F), getResources().getColor(R.color.color_gray_text_view));
            }
        }
    }
}
