/*
 * Shows a grid of square image previews from a list of paths. An entry equal to ADD_MARKER is
 * drawn as an "add picture" tile instead of an image. Each cell is sized to imageSize on creation.
 * A tap reports the cell's adapter position to the registered listener.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.PreviewViewHolder> {

    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_ADD = 101;
    /**
     * A paths entry that equals this string is treated as the add tile rather than an image path.
     */
    public static final String ADD_MARKER = "ADD";


    private Context context;
    private int imageSize;
    /**
     * The caller's list is kept by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<String> paths;
    private LayoutInflater inflater;
    private OnPreviewClickListener listener;

    public ImageGridAdapter(Context context, int imageSize, List<String> paths) {
        this.context = context;
        this.paths = paths;
        this.imageSize = imageSize;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        String path = paths.get(position);
        // Any null entry in paths would throw here, because equals is called on the entry.
        if (path.equals(ADD_MARKER)) {
            return TYPE_ADD;
        } else {
            return TYPE_IMAGE;
        }
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        String path = paths.get(position);
        if (path.equals(ADD_MARKER)) {
            holder.imageView.setImageResource(R.drawable.rcm_create_feed_add_pic);
        } else {
            // Loads the image at the same size as the square cell to limit decode size.
            holder.imageView.loadUrlWithSize(paths.get(position), imageSize, imageSize);
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout. Only onBindViewHolder tells the add tile apart.
        View view = inflater
                .inflate(R.layout.rcm_moment_create_feed_item_preview, parent, false);
        PreviewViewHolder holder = new PreviewViewHolder(view);
        holder.imageView = view.findViewById(R.id.image);
        // Sets the width and height of the existing layout params to imageSize, so every cell is
        // an imageSize square.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        holder.imageView.setLayoutParams(params);
        return holder;
    }

    public void setOnItemClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    /**
     * ViewHolder
     */
    class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AsyncImageView imageView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so one set after the holders were created still
            // receives clicks. getAdapterPosition can be RecyclerView.NO_POSITION while the item
            // is being removed.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnPreviewClickListener {
        void onItemClick(int position);
    }
}
