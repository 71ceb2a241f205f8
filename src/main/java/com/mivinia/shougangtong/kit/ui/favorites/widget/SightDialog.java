package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Send confirmation for a short video favourite; previews its thumbnail with the duration.
 */
public class SightDialog extends ConfirmDialog {
    private final Uri thumbUri;
    private final int duration;

    protected SightDialog(Context context, Uri thumbUri, int duration) {
        super(context, null);
        this.thumbUri = thumbUri;
        this.duration = duration;
    }

    public static SightDialog newInstance(Context context, Uri thumbUri, int duration) {
        return new SightDialog(context, thumbUri, duration);
    }

    public static SightDialog create(Context context, Uri thumbUri, int duration) {
        return newInstance(context, thumbUri, duration);
    }

    @Override
    protected View createContentView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        FavAsyncImageView thumbView = new FavAsyncImageView(context);
        thumbView.setAdjustViewBounds(true);
        thumbView.setMaxHeight(dp(200));
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setResource(thumbUri);
        frame.addView(thumbView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The duration is in seconds: 75 shows as 01:15.
        TextView durationView = new TextView(context);
        durationView.setText(String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60));
        durationView.setTextColor(Color.WHITE);
        durationView.setShadowLayer(2, 0, 0, Color.BLACK);
        durationView.setPadding(dp(6), dp(4), dp(6), dp(4));
        frame.addView(durationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        return frame;
    }
}
