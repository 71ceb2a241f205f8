/*
 * Grid adapter that shows image thumbnails with optional check boxes and passes taps and check
 * changes to two listeners. Each row's position is stored as a view tag, so the shared click and
 * check handlers find the module without per-row listeners. The check limit is counted across the
 * whole selection through SelectPicturesActivity's static map, not the shown list. Thumbnails load
 * through the image loader with fixed options and a fixed target size, skipped when a view already
 * holds the same URI. ImageModule carries a path and checked flag, compares by path alone, and can
 * travel in a Parcel.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;

import java.util.ArrayList;
import java.util.List;

/** 图片选择列表Adapter */
public class ShowImageAdapter
        extends RecyclerView.Adapter<ShowImageAdapter.ImageViewHolder>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ShowImageAdapter";
    private final Context context;
    private final RecyclerView recyclerView;
    private final LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private DisplayImageOptions displayOptions;
    /** 是否显示可选择按钮：TRUE显示，FALSE不显示 */
    private boolean showCheckBox = false;

    /**
     * Public and replaceable; the adapter holds the caller's list object, so edits to it show
     * after a notify.
     */
    public List<ImageModule> imageModules;

    public ShowImageAdapter(
            List<ImageModule> imageModules, Context context, RecyclerView recyclerView) {
        this.imageModules = imageModules;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        initImageOptions();
    }

    /** 图片缓存策略 */
    private void initImageOptions() {
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and power-of-two sampling decodes
        // near the target size; memory and disk caching let scrolling back reuse thumbnails.
        displayOptions =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.rcm_default_image)
                        .showImageOnFail(R.drawable.rcm_default_image)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        int imageWidthAndHeight =
                context.getResources()
                        .getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);

        // Square target built from one dimension resource, so thumbnails decode to cell size
        // rather than full size.
        imageSize = new ImageSize(imageWidthAndHeight, imageWidthAndHeight);
    }

    private ImageSize imageSize;
    /** 图片可选个数 */
    private static int maxCheckedSize = 9;

    public void setMaxCheckedSize(int maxCheckedSize) {
        ShowImageAdapter.maxCheckedSize = maxCheckedSize;
    }

    /**
     * 获取所有已选择的图片
     *
     * @return 已选择图片的位置
     */
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> checkedPositions = new ArrayList<>();
        for (int position = 0; position < imageModules.size(); position++) {
            if (imageModules.get(position).checked) {
                checkedPositions.add(position);
            }
        }
        return checkedPositions;
    }

    /**
     * 当前是否是选择模式
     *
     * @return 是否显示可选择按钮
     */
    public boolean isCheckMode() {
        return showCheckBox;
    }

    @Override
    public int getItemCount() {
        return imageModules.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the adapter position set in onBindViewHolder.
        int indexPosition = (int) buttonView.getTag();
        int checkedCount = SelectPicturesActivity.getCheckedCount();
        if (checkedCount == maxCheckedSize && isChecked) {
            // 附件选中状态 不需要改变，并且超过最大选择数量 提示吐司
            if (!imageModules.get(indexPosition).checked) {
                buttonView.setChecked(imageModules.get(indexPosition).checked);
                DeviceUtils.showToast(
                        context.getApplicationContext(),
                        String.format(
                                context.getResources()
                                        .getString(R.string.rc_moment_picture_max_selected),
                                maxCheckedSize));
                return;
            }
        }

        ImageModule imageModule = imageModules.get(indexPosition);
        // The flag is written before the count is taken, so the reported count includes this
        // change.
        imageModule.checked = isChecked;
        checkChangeListener.OnItemCheckChanged(
                buttonView,
                indexPosition,
                imageModules.get(indexPosition).checked,
                SelectPicturesActivity.getCheckedCount(),
                imageModule);
    }

    private CheckChangeListener checkChangeListener;

    /**
     * Item tap; the row's tag gives the position, and the listener must be set before any tap.
     */
    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        ImageModule imageModule = imageModules.get(index);
        itemClickListener.onItemClick(view, index, imageModule);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setImageModules(List<ImageModule> imageModules) {
        this.imageModules = imageModules;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                inflater.inflate(R.layout.rcm_moment_select_pictures_item_layout, viewGroup, false);
        ImageViewHolder holder = new ShowImageAdapter.ImageViewHolder(view);
        holder.imageView = view.findViewById(R.id.imageView);
        holder.checkBox = view.findViewById(R.id.checkbox);
        // One listener object for every box, told apart by the position tag.
        holder.checkBox.setOnCheckedChangeListener(this);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder viewHolder, int position) {
        // 把图片地址设置到Holder中
        ImageModule imageModule = imageModules.get(position);
        loadImageIfChanged(viewHolder.imageView, imageModule.path);
        viewHolder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.INVISIBLE);
        // Tag is set before setChecked because setChecked on a recycled box fires
        // onCheckedChanged, which reads this tag.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setChecked(imageModule.checked);
        viewHolder.itemView.setTag(position);
    }

    /**
     * Every row is marked changed, also the off-screen rows the list keeps cached, so each is
     * bound again with the flag before it shows.
     */
    public void setCheckMode(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        if (layoutManager == null) {
            return;
        }

        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Views are looked up once in onCreateViewHolder and kept here.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The image view's tag holds the last requested URI, so rebinding the same image does not
     * restart loading or flash the placeholder; a recycled view with a different URI loads again.
     */
    private void loadImageIfChanged(ImageView imageView, String imageUri) {
        if (imageView.getTag() == null) {
            imageView.setTag(imageUri);
            loadImage(imageUri, imageView, displayOptions, imageSize);
        } else if (!((String) imageView.getTag()).equals(imageUri)) {
            imageView.setTag(imageUri);
            loadImage(imageUri, imageView, displayOptions, imageSize);
        }
    }

    /**
     * Failures are only logged; the fail drawable from the options stays in the view.
     */
    private void loadImage(
            String imageUri,
            ImageView imageView,
            DisplayImageOptions options,
            ImageSize imageSize) {
        ImageLoader.getInstance()
                .displayImage(
                        imageUri,
                        new ImageViewAware(imageView),
                        options,
                        imageSize,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {}

                            @Override
                            public void onLoadingFailed(
                                    String imageUri, View view, FailReason failReason) {
                                RLog.e(
                                        TAG,
                                        "onLoadingFailed() failReason type: "
                                                + failReason.getType()
                                                + " caused by: "
                                                + failReason.getCause());
                            }

                            @Override
                            public void onLoadingComplete(
                                    String imageUri, View view, Bitmap loadedImage) {}

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}
                        },
                        null);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position, ImageModule imageModule);
    }

    public interface CheckChangeListener {
        void OnItemCheckChanged(
                View v,
                int position,
                boolean checked,
                int selectedItemCount,
                ImageModule imageModule);
    }

    /**
     * Grid item: a content URI string and whether it is checked.
     */
    public static class ImageModule implements Parcelable {
        public String path;
        public boolean checked;

        public ImageModule() {
        }

        /**
         * Equal by path only, so the checked flag does not affect equality or hashing.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || ImageModule.class != obj.getClass()) return false;
            ImageModule that = (ImageModule) obj;
            return path.equals(that.path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor: path first, then checked as one byte.
            dest.writeString(this.path);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        }

        public ImageModule(String path) {
            this.path = path;
        }

        protected ImageModule(Parcel in) {
            this.path = in.readString();
            this.checked = in.readByte() != 0;
        }

        public static final Parcelable.Creator<ImageModule> CREATOR =
                new Parcelable.Creator<ImageModule>() {
                    @Override
                    public ImageModule createFromParcel(Parcel source) {
                        return new ImageModule(source);
                    }

                    @Override
                    public ImageModule[] newArray(int size) {
                        return new ImageModule[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
