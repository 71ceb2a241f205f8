/*
 * Banner image loader that creates unpadded ImageViews and fills them with Glide. displayImage
 * expects each banner entry to be a BannerDetail, loads its picture and applies 20-pixel rounded
 * corners.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivinia.shougangtong.lib.model.internal.BannerDetail;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader  extends ImageLoader{
    @Override
    public ImageView createImageView(Context context){
        //自己定义图片布局
        ImageView imageView = new ImageView(context);
        // MATRIX draws the image through its own matrix instead of fitting it to the view bounds.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setPadding(0, 0, 0, 0);
        return imageView;
    }
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Any other type passed as path throws ClassCastException here.
        BannerDetail detail = (BannerDetail) path;
        final RequestOptions options = RequestOptions
                .bitmapTransform(new RoundedCorners(20))
                .override(0, 0);

        Glide.with(context)
                .load(detail.getPicture())
                .apply(options)
                .into(imageView);
    }
}
