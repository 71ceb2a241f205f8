/*
 * Shows the detail screen of a public-service conversation, with its name, portrait, description
 * and a way to open its home page. onCreate hides the clear-messages entry, reads the info through
 * getInfo to fill the views and the action-bar title, and also calls fetchInfo, which only
 * replaces the stored publicServiceInfo without redrawing. openPublicService uses whichever info
 * was stored last.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;

import io.rong.imkit.widget.AsyncImageView;

public class PublicServiceChatDetailActivity extends ChatDetailActivity {
    private TextView nameView;
    private AsyncImageView portraitView;
    private TextView descriptionView;

    private PublicServiceInfo publicServiceInfo;

    /**
     * Set in onCreateActionBar; the getInfo callback sets the title through it.
     */
    private BaseActivity.ActionBarController actionBarHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_public_service_chat_detail);

        nameView = (TextView) findViewById(R.id.tv_user_name);
        portraitView = (AsyncImageView) findViewById(R.id.userPortrait);
        descriptionView = (TextView) findViewById(R.id.tv_detail);
        findViewById(R.id.clearChatMessage).setVisibility(View.GONE);
        // A null result leaves the views and title as the layout defines them.
        PublicServiceManager.getInstance().getInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
            @Override
            public void onSuccessOnUiThread(PublicServiceInfo pInfo) {
                if (pInfo != null) {
                    publicServiceInfo = pInfo;
                    actionBarHolder.setTitle(publicServiceInfo.getName());
                    nameView.setText(publicServiceInfo.getName());
                    // A missing or empty portrait URL gives a generated avatar from the id and
                    // name; otherwise the image is loaded from the parsed URI.
                    if (publicServiceInfo.getPortraitUrl() == null || TextUtils.isEmpty(publicServiceInfo.getPortraitUrl())) {
                        portraitView.setAvatar(publicServiceInfo.getId(), publicServiceInfo.getName(), R.drawable.rce_default_portrait);
                    } else {
                        portraitView.setAvatar(Uri.parse(publicServiceInfo.getPortraitUrl()));
                    }
                    descriptionView.setText(publicServiceInfo.getDescription());
                }
            }
        });
        // Only the stored info is updated, so a newer home-page URL takes effect for
        // openPublicService while the shown text stays; failures are ignored.
        PublicServiceManager.getInstance().fetchInfo(targetId, new ResultCallback<PublicServiceInfo>() {
            @Override
            public void onSuccess(PublicServiceInfo info) {
                if (info != null) {
                    publicServiceInfo = info;
                }
            }

            @Override
            public void onFail(RceErrorCode error) {
            }
        });
        initCommonView();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBarHolder = actionBar;
    }

    /**
     * Without info or a home-page URL the screen just closes; otherwise the webview action is
     * limited to this app's package and receives the URL as the "url" extra.
     */
    public void openPublicService(View v) {
        if (publicServiceInfo == null || TextUtils.isEmpty(publicServiceInfo.getHomePageUrl())) {
            finish();
        } else {
            Intent intent = new Intent("io.rong.imkit.intent.action.webview");
            intent.setPackage(v.getContext().getPackageName());
            intent.putExtra("url", publicServiceInfo.getHomePageUrl());
            v.getContext().startActivity(intent);
        }
    }
}
