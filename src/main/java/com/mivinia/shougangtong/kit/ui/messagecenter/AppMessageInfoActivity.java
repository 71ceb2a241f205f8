/*
 * Shows one app message passed in the launching Intent under the key "appMessageBean": its
 * content, sender and send time, plus a link row that is visible only when the message has a
 * mobile URL. Tapping that row hands the URL and message to AppMessageLinkClickListener, which
 * refreshes the login and then opens a web page through AppMessageLinkLoginCallback.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.ui.BaseActivity;

/**
 * 应用消息详情页面
 */
public class AppMessageInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message_info);

        MessageCenterAppMessageBean appMessageBean = (MessageCenterAppMessageBean) getIntent().getSerializableExtra("appMessageBean");
        // Without the message there is nothing to show, so the page closes and the return skips
        // all view setup below.
        if (appMessageBean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_message_content)).setText(appMessageBean.getContent());
        ((TextView) findViewById(R.id.tv_message_sender)).setText(appMessageBean.getSendUserName());
        ((TextView) findViewById(R.id.tv_message_send_time)).setText(appMessageBean.getSendTime());

        String mobileUrl = appMessageBean.getMobileUrl();
        RelativeLayout rlToLink = (RelativeLayout) findViewById(R.id.rl_ap_msg_to_link);
        // TextUtils.isEmpty is true for both null and "", so either value hides the link row.
        if (!TextUtils.isEmpty(mobileUrl)) {
            rlToLink.setVisibility(View.VISIBLE);
        } else {
            rlToLink.setVisibility(View.GONE);
        }
        findViewById(R.id.rl_ap_msg_to_link).setOnClickListener(new AppMessageLinkClickListener(this, mobileUrl, appMessageBean));
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.app_message_info));
    }
}
