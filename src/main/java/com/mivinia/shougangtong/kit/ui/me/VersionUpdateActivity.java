/*
 * Shows an available app version passed in the intent extra "app_download_version_info" and lets
 * the user start downloading it. When that extra is missing or has an empty download URL, the
 * layout keeps its default texts and the button gets no click handler. Otherwise the version name
 * fills two formatted strings and the release note is shown. A tap disables the button, shows a
 * toast and hands the download URL to UpdateService.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.update.UpdateService;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;

/**
 * 版本升级页面
 */

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {
    private Button updateButton;
    private AppVersionInfo versionInfo;

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitleRes(R.string.rce_version_update);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_version_update);

        TextView hasNewVersionText = (TextView) findViewById(R.id.has_new_version);
        updateButton = (Button) findViewById(R.id.rce_update_button);
        TextView introText = (TextView) findViewById(R.id.rce_update_introduction);
        TextView releaseNoteText = (TextView) findViewById(R.id.rce_release_note);

        Intent intent = getIntent();
        versionInfo = (AppVersionInfo) intent.getSerializableExtra("app_download_version_info");
        // Returning here leaves the button without a listener, so onClick can only run when
        // versionInfo and its download URL are present.
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getDownloadUrl())) {
            return;
        }


        hasNewVersionText.setText(String.format(getString(R.string.has_new_version), versionInfo.getVersionName()));
        introText.setText(String.format(getString(R.string.rce_update_introduction), versionInfo.getVersionName()));
        releaseNoteText.setText(versionInfo.getReleaseNote());
        updateButton.setOnClickListener(this);
        // The initial enabled state follows the static UpdateService.canDownload flag, so the
        // button starts disabled whenever that flag is false.
        updateButton.setEnabled(UpdateService.canDownload);
    }

    @Override
    public void onClick(View v) {
        // Disabling first keeps a second tap from starting another download.
        updateButton.setEnabled(false);
        Toast.makeText(this, R.string.downloading_apk, Toast.LENGTH_SHORT).show();
        UpdateService.Builder.create(versionInfo.getDownloadUrl()).start(this);
    }
}
