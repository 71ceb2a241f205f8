/*
 * Shows the client download code image, reached from the About screen's client code row, by having
 * Glide fetch it into the layout's image view. The action bar gets a title and no option button.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;

public class AppCodeActivity extends BaseActivity {

    private ImageView qrCodeView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_web_site);
        qrCodeView = (ImageView) findViewById(R.id.iv_app_code);
        // Glide loads the remote image asynchronously and ties the request to this activity's
        // lifecycle, so the load stops when the screen is destroyed.
        Glide.with(this).load("https://app.vendor.example/version_introduction/download-prod.jpg").into(qrCodeView);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitleRes(R.string.rce_me_about_web_site);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
