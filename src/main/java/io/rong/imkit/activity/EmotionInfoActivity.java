/*
 * Builds its vertical layout in code, then asks the server for all sticker packages and shows the
 * one whose id matches the intent extra. show stores that package in emotionInfo, fills the views
 * and enables the add button unless the package is already added. A click then sends an add
 * request for it. Errors from either request are shown as a toast.
 */
package io.rong.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.List;

import io.rong.imkit.emoticon.task.StickerPackageApiTask;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;

/**
 * Detail of one sticker package (intent extra "emotionId"): cover, name and description, and a
 * button that adds the package to the user's stickers.
 */
public class EmotionInfoActivity extends Activity {
    private ImageView cover;
    private TextView name;
    private TextView description;
    private Button add;
    private EmotionInfo emotionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // pad is 16dp in pixels, for example 32 at density 2; the cover is a square of six pads,
        // which is 192 pixels there.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        cover = new ImageView(this);
        layout.addView(cover, new LinearLayout.LayoutParams(pad * 6, pad * 6));
        name = new TextView(this);
        name.setTextSize(18);
        layout.addView(name);
        description = new TextView(this);
        layout.addView(description);
        add = new Button(this);
        add.setText("+");
        // Stays disabled until show finds the package, and is then enabled only when the package
        // is not yet added.
        add.setEnabled(false);
        layout.addView(add);
        setContentView(layout);

        // May be null; in that case no package id matches and nothing is shown.
        final String emotionId = getIntent().getStringExtra("emotionId");
        StickerPackageApiTask.getAllEmotion(this, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                // An empty response leaves the views empty and the button disabled.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                List<EmotionInfo> list = JSON.parseArray(data, EmotionInfo.class);
                for (EmotionInfo info : list) {
                    // The first package whose id equals the extra is shown. Entries with a null id
                    // are skipped, and with no match the screen stays blank.
                    if (info.getId() != null && info.getId().equals(emotionId)) {
                        show(info);
                        return;
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtils.s(EmotionInfoActivity.this, error);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmotion();
            }
        });
    }

    private void show(EmotionInfo info) {
        emotionInfo = info;
        name.setText(info.getName());
        description.setText(info.getDescription());
        // A package that is already added keeps the button disabled.
        add.setEnabled(!info.isUserAdd());
        if (!TextUtils.isEmpty(info.getCover())) {
            Glide.with(this).load(info.getCover()).into(cover);
        }
    }

    private void addEmotion() {
        // Ignores clicks that come before show has stored a package.
        if (emotionInfo == null) {
            return;
        }
        // Disabled while the request runs to stop repeated adds; on success it stays disabled and
        // the package is marked added.
        add.setEnabled(false);
        StickerPackageApiTask.addEmotion(this, emotionInfo, new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                emotionInfo.setUserAdd(true);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // Re-enabled after a failure so the user can retry.
                add.setEnabled(true);
                ToastUtils.s(EmotionInfoActivity.this, error);
            }
        });
    }
}
