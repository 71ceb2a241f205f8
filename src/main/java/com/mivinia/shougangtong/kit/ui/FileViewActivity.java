/*
 * Previews a local file whose path arrives in the "filePath" intent extra, using a TbsReaderView
 * placed full-size inside the layout's container. The reader view is built first. A temp folder
 * for the reader is then made under the OA file directory. The file's extension is passed to
 * preOpen, and the file is opened only when preOpen succeeds; otherwise a failure toast is shown.
 * The action bar gets skinned colors and a back button that closes the screen. onDestroy stops the
 * reader view.
 */
package com.mivinia.shougangtong.kit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.oa.OaFileUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * OA文件预览
 */
public class FileViewActivity extends BaseActivity {
    private TbsReaderView readerView;

    /**
     * Returns the text after the last dot, or "" when the path is empty or has no dot. For
     * example, "report.pdf" gives "pdf" and "a.tar.gz" gives "gz".
     */
    private String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int temp = filePath.lastIndexOf('.');
        if (temp > -1) {
            return filePath.substring(temp + 1);
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view);
        RelativeLayout rlFileView = findViewById(R.id.rl_file_view);
        // The reader callback ignores every action, so nothing here reacts to reader events.
        readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });
        readerView.setFocusable(false);
        // -1 is MATCH_PARENT, so the reader fills the container in both directions.
        rlFileView.addView(readerView, new LinearLayout.LayoutParams(-1, -1));

        // The reader receives this folder as "tempPath" for its working files. mkdir makes only
        // the last folder, so the OA file directory must already exist.
        String readerTempPath = OaFileUtils.getOaFileDir(this) + "/TbsReaderTemp";
        File fileex = new File(readerTempPath);
        if (!fileex.exists()) {
            fileex.mkdir();
        }
        Intent intent = getIntent();
        String filepath = intent.getStringExtra("filePath");
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filepath);
        bundle.putString("tempPath", readerTempPath);
        // preOpen gets only the extension, so the result depends on the file type and not on
        // whether the file exists. A missing or extensionless path gives "".
        boolean result = readerView.preOpen(getFileExtension(filepath), false);
        if (result) {
            readerView.openFile(bundle);
        } else {
            ToastUtils2.showToast("文档加载失败！");
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        View customView = actionBar.inflateCustomView(R.layout.rce_actionbar_option_text);
        ImageButton imgButtonBack = (ImageButton) customView.findViewById(R.id.imgbtn_custom_nav_back);
        imgButtonBack.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        View llActionBar = findViewById(R.id.rl_actionbar);
        llActionBar.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        imgButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textTitle = (TextView) customView.findViewById(R.id.tv_custom_nav_title);
        textTitle.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // readerView is set in onCreate, and the null check covers teardown before that assignment
        // ran.
        if (readerView != null){
            readerView.onStop();
        }
    }
}
