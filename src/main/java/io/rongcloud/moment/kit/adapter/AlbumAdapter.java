/*
 * Shows a list of photo albums, each row with a cover thumbnail, a name, an item count and a check
 * box, and reports the tapped album's name to an AlbumClickListener. onCreateViewHolder builds
 * AlbumViewHolder rows and onBindViewHolder fills them, tagging each row view with its position so
 * the shared onClick can find the album. Selection lives in the AlbumItem flags plus
 * selectedIndex, which onClick keeps in step. getContentHeight lets a host size the list to at
 * most six rows.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.display.FadeInBitmapDisplayer;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rongcloud.moment.R;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> implements View.OnClickListener {
    /**
     * Cap on the rows counted by getContentHeight; longer lists are measured as exactly this many
     * rows.
     */
    private static final int MAX_VISIBLE_ITEMS = 6;
    private ArrayList<AlbumItem> albums;
    private LayoutInflater inflater;
    private ImageSize imageSize;
    private DisplayImageOptions displayOptions;
    /**
     * Position of the album whose flag onClick clears on the next tap; it starts at 0, so the
     * first tap clears album 0's flag whatever flags were passed in.
     */
    private int selectedIndex;
    private AlbumClickListener listener;
    private Context context;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, AlbumClickListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.albums = albums;
        this.context = context;
        this.listener = listener;
        this.selectedIndex = 0;
        initImageOptions();
    }

    /**
     * Builds one set of loader options and one target size that every thumbnail shares: images are
     * cached in memory and on disk, decoded as RGB_565, subsampled by powers of two and faded in
     * over 300 ms, with the default image shown while loading or on failure.
     */
    private void initImageOptions() {
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.rcm_default_image)
                .showImageOnFail(R.drawable.rcm_default_image).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // The target is a square whose side is the adapter-scale dimension in pixels, so covers
        // are decoded no larger than needed.
        int scale = context.getResources().getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);
        imageSize = new ImageSize(scale, scale);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int i) {
        // One listener serves all rows; the tag carries the bound position that onClick reads
        // back, and rebinding a recycled row overwrites it.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setTag(i);
        // The album named all_images is shown under the localized all-pictures string instead of
        // its raw name.
        if (albums.get(i).getName().equals("all_images")) {
            viewHolder.nameView.setText(context.getResources().getString(R.string.rc_picture_all));
        } else {
            viewHolder.nameView.setText(albums.get(i).getName());
        }
        // The count is held as a String, so this calls the text overload of setText rather than
        // the resource-id one.
        viewHolder.countView.setText(albums.get(i).getCount());
        // The check box reflects the flag only as of this bind; later flag changes show once the
        // row is rebound.
        viewHolder.checkBox.setChecked(albums.get(i).isSelected());
        loadThumbnail(viewHolder.thumbnail, albums.get(i).getCoverPath());
    }

    /**
     * Height in pixels is the row count times the row-height dimension, capped at six rows; e.g. 3
     * albums give three rows' height and 10 albums give six.
     */
    public int getContentHeight() {
        if (getItemCount() > MAX_VISIBLE_ITEMS) {
            return MAX_VISIBLE_ITEMS * context.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_92);
        } else {
            return getItemCount() * context.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_92);
        }
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public void onClick(View v) {
        // The position stored by onBindViewHolder.
        int index = (int) v.getTag();
        // The previous selection is cleared before the new one is set, so only one album stays
        // flagged; tapping the current album clears and then resets the same flag.
        albums.get(selectedIndex).setSelected(false);
        albums.get(index).setSelected(true);
        selectedIndex = index;
        listener.onItemClick(v, albums.get(index).getName());
    }

    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewItem = (ViewGroup) inflater.inflate(R.layout.rcm_moment_image_album_item, viewGroup, false);
        return new AlbumViewHolder(viewItem);
    }

    /**
     * Starts a load only when the view's tag differs from uri, so rebinding a row with the same
     * cover doesn't restart the fade-in; the tag records the last requested uri.
     */
    public void loadThumbnail(ImageView image, String uri) {
        // First use of this view: no earlier uri recorded.
        if (image.getTag() == null) {
            image.setTag(uri);
            ImageLoader.getInstance().displayImage(uri, new ImageViewAware(image), displayOptions, imageSize, null, null);
        } else if (((String) image.getTag()).equals(uri)) {
        } else {
            // Recycled view that last showed another cover.
            image.setTag(uri);
            ImageLoader.getInstance().displayImage(uri, new ImageViewAware(image), displayOptions, imageSize, null, null);
        }
    }

    /**
     * Caches the four child views of one album row so binding skips findViewById.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView countView;
        CheckBox checkBox;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.number);
            checkBox = (CheckBox) itemView.findViewById(R.id.selected);
        }
    }

    public interface AlbumClickListener {
        void onItemClick(View view, String name);
    }

    /**
     * State of one album row; after construction only the selected flag changes.
     */
    public static class AlbumItem {
        private String name;
        private String count;
        private String coverPath;
        private boolean selected;

        public AlbumItem(String name, String count, String coverPath, boolean selected) {
            this.name = name;
            this.count = count;
            this.coverPath = coverPath;
            this.selected = selected;
        }

        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        public String getName() {
            return this.name;
        }

        public String getCoverPath() {
            return this.coverPath;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public String getCount() {
            return count;
        }
    }
}
