/*
 * Shows the release note of one app version, passed in by HistoryVersionInfoActivity as a
 * Serializable "updateInfo" extra. It fills the version title, the date and the note text, and
 * formats the date with the history screen's two patterns.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.model.internal.HistoryVersionInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils;

import java.text.SimpleDateFormat;

public class ReleaseNoteActivity extends BaseActivity {

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activiy_update_introducton);

        TextView versionTitle = findViewById(R.id.introduction_version_title);
        TextView versionTime = findViewById(R.id.introduction_version_time);
        TextView releaseNote = findViewById(R.id.introduction_release_note);

        HistoryVersionInfo.AndroidBean updateInfo = (HistoryVersionInfo.AndroidBean) getIntent().getSerializableExtra("updateInfo");
        // Without the extra the three text views keep whatever the layout defines.
        if (updateInfo != null) {
            versionTitle.setText(String.format(getString(R.string.rce_update_introduction), updateInfo.getVersionName()));
            // The year is shown only when the release date is not in the current year, matching
            // the history list rows.
            SimpleDateFormat dateFormat = DateUtils.isSameYear(updateInfo.getCreateDt()) ? new SimpleDateFormat(HistoryVersionInfoActivity.RELEASE_NOTE_DATE_MONTHS_FORMAT) : new SimpleDateFormat(HistoryVersionInfoActivity.RELEASE_NOTE_DATE_FORMAT);
            versionTime.setText(dateFormat.format(updateInfo.getCreateDt()));
            releaseNote.setText(updateInfo.getReleaseNote());
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBarController) {
        // Hides the action bar's option item and sets only the title.
        actionBarController.setOptionVisible(View.GONE);
        actionBarController.setTitleRes(R.string.rce_update_introduction_txt);
    }
}
