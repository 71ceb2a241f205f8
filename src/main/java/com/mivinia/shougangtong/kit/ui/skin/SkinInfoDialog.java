/*
 * Shows one SkinInfo as a bottom dialog with a preview image and buttons to apply or dismiss it,
 * plus a download progress bar. onStart builds the layout each time the dialog starts: it picks
 * the "use" or "in use" label by isUsing, loads the preview, routes clicks to OnSkinDialogListener
 * and sizes the window. show then overrides the size to full screen at the bottom. The listener
 * must be set before a button is tapped, and the progress methods need the bar that onStart
 * assigns.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

import java.util.List;

/**
 * The type Skin info dialog.
 */
public class SkinInfoDialog extends AlertDialog {

    /**
     * The context is kept for resources, system services and Glide.
     */
    private Context context;
    /**
     * The Listener.
     */
    public OnSkinDialogListener listener;
    /**
     * The bar is assigned in onStart and stays null until the dialog has started.
     */
    private ProgressBar progressBar;
    private SkinInfo skinInfo;

    /**
     * Instantiates a new Skin info dialog.
     *
     * @param context  the context
     * @param skinInfo the skin info
     */
    public SkinInfoDialog(Context context, SkinInfo skinInfo) {
        super(context);
        this.context = context;
        this.skinInfo = skinInfo;
    }

    private int getDialogWidth() {
        // getDimension gives pixels and the cast truncates; a 1080 px screen with a 120 px dimen
        // yields 1080 - 240 = 840.
        int padding = (int) context.getResources().getDimension(cn.rongcloud.contact.R.dimen.rce_dimen_size_40);
        return getScreenWidth() - padding * 2;
    }

    private int getScreenWidth() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(OnSkinDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_skin_info, null);
        final ImageView ivPreview = dialogView.findViewById(R.id.iv_skin_preview);
        TextView cancle = dialogView.findViewById(R.id.tv_skin_info_dialog_cancel);
        TextView usingTv = dialogView.findViewById(R.id.tv_skin_info_dialog_using);
        TextView useSkinTv = dialogView.findViewById(R.id.tv_skin_info_dialog_use_skin);
        progressBar = dialogView.findViewById(R.id.pb_skin_download);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Exactly one of the two labels is visible at a time.
        if (!skinInfo.isUsing()) {
            useSkinTv.setVisibility(View.VISIBLE);
            usingTv.setVisibility(View.GONE);
        } else {
            useSkinTv.setVisibility(View.GONE);
            usingTv.setVisibility(View.VISIBLE);
        }

        // The default preview is set first; Glide replaces it once the remote image loads.
        ivPreview.setImageDrawable(context.getResources().getDrawable(R.drawable.img_skin_default_preview));

        if (skinInfo.isLocalSkin()) {
            ivPreview.setImageDrawable(context.getResources().getDrawable(R.drawable.img_skin_default_preview));
        } else {
            // The effect field holds a JSON array of image URLs, and only the first is shown; a
            // null or empty list falls back to the error image.
            List<String> showImgs = JSON.parseArray(skinInfo.getEffectShowImg(), String.class);
            if (showImgs != null && showImgs.size() > 0) {
                Glide.with(context).load(showImgs.get(0)).into(ivPreview);
            } else {
                ivPreview.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.rc_image_error));
            }
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself; closing it is left to the listener.
                listener.onCancel();
            }
        });

        usingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        useSkinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUseSkin();
            }
        });

        setContentView(dialogView);
        // With Back disabled, the listener callbacks are the only way out of the dialog.
        setCancelable(false); // 设置是否可以通过点击Back键取消
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getDialogWidth();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(null);
        // The background is cleared and then made transparent so the layout's own background
        // shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置背景透明
    }

    @Override
    public void show() {
        // super.show triggers onStart, so the full-screen bottom parameters set afterwards replace
        // the width that onStart computed.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    /**
     * Sets progress.
     *
     * @param progress the progress
     */
    public void setProgress(int progress) {
        // The value is read against the max of 100 set in onStart.
        progressBar.setProgress(progress);
    }

    /**
     * Gets progress.
     */
    public void getProgress() {
        progressBar.getProgress();
    }

    /**
     * Sets progress visibility.
     *
     * @param visibility the visibility
     */
    public void setProgressVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        progressBar.setVisibility(visibility);
    }

    /**
     * The interface On skin dialog listener.
     */
    public interface OnSkinDialogListener {
        /**
         * 使用皮肤按钮
         */
        void onUseSkin();

        /**
         * 取消弹出
         */
        void onCancel();
    }
}
