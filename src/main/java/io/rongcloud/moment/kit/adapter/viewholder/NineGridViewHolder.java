/*
 * Extends the shared feed row with a picture grid. bind lets the parent bind the row first, then
 * rebuilds the URL list from the feed's media, hides the grid when there are no pictures and hands
 * the grid its own copy. The grid adapter creates an AsyncImageView for each cell and loads that
 * cell's URL into it. On a tap it starts ScanPicturesActivity with every URL of the row plus the
 * tapped one.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.MainFeedAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.NineGridImageView;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.MediaData;

import java.util.ArrayList;

/**
 * Feed row of the public timeline: the feed row plus its pictures in a nine-cell grid; tapping a
 * picture opens the picture viewer on all of them.
 */
public class NineGridViewHolder extends FeedViewHolder {
    private final NineGridImageView imageGrid;
    /**
     * Reused across binds of this recycled holder and cleared at each bind, so URLs of an earlier
     * row never leak into a later one. The click handler reads it at tap time, so it holds the
     * URLs of the most recent bind.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();

    public NineGridViewHolder(View itemView) {
        super(itemView);
        imageGrid = itemView.findViewById(R.id.niv_pictures);
        if (imageGrid != null) {
            imageGrid.setAdapter(new NineGridImageView.Adapter() {
                @Override
                protected ImageView createImageView() {
                    // context is a field inherited from FeedViewHolder.
                    return new AsyncImageView(context);
                }

                @Override
                protected void onImageLoad(ImageView imageView, int position, String url) {
                    ((AsyncImageView) imageView).loadUrl(url);
                }

                @Override
                protected void onImageClick(ImageView imageView, int position, String url) {
                    Intent intent = new Intent(context, ScanPicturesActivity.class);
                    // The intent gets a copy, so later rebinds of this holder do not change what
                    // the viewer receives.
                    intent.putStringArrayListExtra("image_uri_all", new ArrayList<>(imageUrls));
                    intent.putExtra("image_uri_current", url);
                    context.startActivity(intent);
                }
            });
        }
    }

    public void setListener(MainFeedAdapter.MainFeedListener listener) {
        // Stores the listener in the inherited actionListener field.
        this.actionListener = listener;
    }

    @Override
    public void bind(FeedRowState feedRowState) {
        super.bind(feedRowState);
        imageUrls.clear();
        FeedContent content = feedRowState.getFeedRepo().getContentBean();
        // Missing content or missing media leaves the list empty, which hides the grid below.
        if (content != null && content.getMediaData() != null) {
            for (MediaData media : content.getMediaData()) {
                imageUrls.add(media.getUrl());
            }
        }
        if (imageGrid != null) {
            imageGrid.setVisibility(imageUrls.isEmpty() ? View.GONE : View.VISIBLE);
            // The grid also gets a separate copy, so the next bind's clear leaves the grid's list
            // untouched.
            imageGrid.setImageUrls(new ArrayList<>(imageUrls));
        }
    }
}
