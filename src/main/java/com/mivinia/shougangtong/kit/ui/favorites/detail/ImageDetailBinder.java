/*
 * Shows a favorited image message on its detail page and opens it in the picture pager. bindDetail
 * casts the item's message content to ImageMessage and loads the remote image with Glide into the
 * rce_image view. When a local thumbnail path exists, it is used as a preview. openItem passes the
 * whole message to FavoritesPicturePagerActivity under the "message" extra. The item's message
 * must already hold an ImageMessage; ImageViewHolder.bind in the search provider stores it on the
 * UIFavoritesInfo.
 */
package com.mivinia.shougangtong.kit.ui.favorites.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesPicturePagerActivity;

import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.message.ImageMessage;

public class ImageDetailBinder extends BaseDetailBinder {

    private static final String LOG_TAG = "ImageMessageFavoritesPr";

    public ImageDetailBinder(Context context) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container and the caller must attach the view.
        View res = LayoutInflater.from(context).inflate(R.layout.rc_favorites_detail_image_message, null);
        return res;
    }

    @Override
    public void bindView(View v, UIFavoritesInfo data) {
    }

    @Override
    public void bindDetail(View v, UIFavoritesInfo data) {
        ImageView imageView = v.findViewById(R.id.rce_image);
        // Throws ClassCastException if the favorite's content is not an ImageMessage.
        ImageMessage message = (ImageMessage) data.getMessage().getContent();
        loadImage(imageView, message.getRemoteUri(), message.getThumUri(), null);
    }

    @Override
    public void openItem(View v, UIFavoritesInfo data) {
        ImageMessage message = (ImageMessage) data.getMessage().getContent();
        if(message!=null){
            Intent intent = new Intent(v.getContext(), FavoritesPicturePagerActivity.class);
            intent.putExtra("message", data.getMessage());
            v.getContext().startActivity(intent);
        }
    }

    /**
     * When a thumbnail path is present it is requested as the thumbnail of the remote image, which
     * is loaded into the view. remoteUri must not be null, because toString is called on it unconditionally.
     */
    private void loadImage(ImageView imageView, Uri remoteUri, Uri thumbUri, ImageLoadingProgressListener listener) {
        RequestBuilder<Drawable> thumbRequest = null;
        // A null or empty thumbnail path leaves thumbRequest null, so Glide loads only the full
        // image with no preview.
        if (thumbUri != null && !TextUtils.isEmpty(thumbUri.getPath())) {
            thumbRequest = Glide.with(imageView.getContext())
                    .load(thumbUri.getPath());
        }

        Glide.with(imageView.getContext())
                .load(remoteUri.toString())
                .thumbnail(thumbRequest)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                })
                .into(imageView);
    }

}
