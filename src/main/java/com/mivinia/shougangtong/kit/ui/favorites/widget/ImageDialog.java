package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * Send confirmation for an image favourite; previews the image.
 */
public class ImageDialog extends ConfirmDialog {
    private final Uri imageUri;

    protected ImageDialog(Context context, Uri imageUri) {
        super(context, null);
        this.imageUri = imageUri;
    }

    public static ImageDialog newInstance(Context context, Uri imageUri) {
        return new ImageDialog(context, imageUri);
    }

    public static ImageDialog create(Context context, Uri imageUri) {
        return newInstance(context, imageUri);
    }

    @Override
    protected View createContentView(Context context) {
        FavAsyncImageView imageView = new FavAsyncImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(dp(200));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setResource(imageUri);
        return imageView;
    }
}
