/*
 * Shows up to nine thumbnail images in a padded grid of three columns: one large square when there
 * is a single image, a 2×2 block for four, and rows filled in order otherwise. The constructor
 * creates all ten child views once, and they are only shown, hidden or reloaded afterwards.
 * onMeasure computes the cell and single-image sizes and picks a height from the image count.
 * onLayout positions every child and, on the first pass only, calls arrangeImages; after that,
 * setImageUrls calls arrangeImages directly. Clicks are passed to the registered listener with the
 * image's position in the list.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rongcloud.moment.R;
import io.rongcloud.moment.lib.model.MediaData;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageViewItem extends ViewGroup implements View.OnClickListener {

    private static final String TAG = "NineGridImageView";
    private OnImageClickListener listener;
    public static final int COLUMN_COUNT = 3;
    /**
     * Holds between one and nine URLs, or none; setImageUrls enforces this, so onMeasure's
     * branches cover every size the list can have.
     */
    private List<String> imageUrls = new ArrayList<>();

    private int topPadding;
    private int spacing;
    private int singleImageSize;
    private int cellSize;
    private AsyncImageView singleImageView;

    /**
     * Set by the first arrangeImages call. Before that, cellSize and singleImageSize are not yet
     * measured, so loading waits for onLayout.
     */
    private boolean childrenArranged;

    private AsyncImageView[] imageViews = new AsyncImageView[COLUMN_COUNT * COLUMN_COUNT];

    public NineGridImageViewItem(@NonNull Context context) {
        this(context, null);
    }

    public void setMediaData(List<MediaData> mediaList) {
        List<String> mediaThumbList = new ArrayList<>();
        for (MediaData mediaData : mediaList) {
            mediaThumbList.add(mediaData.getThumbnail());
        }
        setImageUrls(mediaThumbList);
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls.clear();
        // A list with ten or more URLs is dropped completely rather than cut down, which leaves
        // the grid empty.
        if (imageUrls.size() != 0 && imageUrls.size() < 10) {
            this.imageUrls.addAll(imageUrls);
        }
        if (childrenArranged) {
            arrangeImages();
        }
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        // indexOf returns the first match, so a URL that appears twice always reports the position
        // of its first copy.
        int index = imageUrls.indexOf(url);
        listener.onImageClick((AsyncImageView) v, index, url);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int column;
        int row;
        int childWidth;
        int childHeight;
        int left;
        int top;

        // 单张图片布局
        column = 0;
        row = 0;
        childWidth = singleImageSize;
        childHeight = singleImageSize;
        left = column * childWidth + getPaddingLeft();
        top = row * childHeight + topPadding;

        singleImageView.layout(left, top, left + childWidth, top + childHeight);

        for (int i = 0; i < imageViews.length; i++) {
            // Each cell steps by cellSize plus spacing. For example, with cellSize 106 and spacing
            // 6, i=4 gives column 1 and row 1, so left = 112 + paddingLeft and top = 112 +
            // topPadding.
            column = i % COLUMN_COUNT;
            row = i / COLUMN_COUNT;
            left = column * (cellSize + spacing) + getPaddingLeft();
            top = row * (cellSize + spacing) + topPadding;
            imageViews[i].layout(left, top, left + cellSize, top + cellSize);
        }
        
        if (!childrenArranged) {
            arrangeImages();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        topPadding = getPaddingTop();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellSize = computeCellSize(width);
        // This equals two cells plus the gap between them. For example, a width of 330 with no
        // side padding and a spacing of 6 gives cellSize (330−12)/3 = 106 and singleImageSize 218.
        singleImageSize = cellSize * 2 + spacing;
        int n = imageUrls.size();
        if (n == 0) {
            setMeasuredDimension(widthMeasureSpec, 0);
        } else if (n == 1) {
            int singleModeHeight = singleImageSize + topPadding;
            setMeasuredDimension(widthMeasureSpec, singleModeHeight);
        } else if (n > 1 && n < 4) {
            int twoModeHeight = cellSize + topPadding;
            setMeasuredDimension(widthMeasureSpec, twoModeHeight);
        } else if (n >= 4 && n <= 6){
            int threeModeHeight = (cellSize * 2 + spacing) + topPadding;
            setMeasuredDimension(widthMeasureSpec, threeModeHeight);
        }
        else if (n > 6 && n < 10) {
            int otherModeHeight = (cellSize * 3 + spacing * 2) + topPadding;
            setMeasuredDimension(widthMeasureSpec, otherModeHeight);
        }
    }

    protected int computeCellSize(int width) {
        // This subtracts the horizontal padding and the two gaps between the three columns, then
        // divides the rest equally. The result is cut to a whole pixel.
        return (int) ((width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMN_COUNT - 1.0f)) / (float) COLUMN_COUNT);
    }

    protected int computeSingleImageSize(int width) {
        return (int) ((width - getPaddingLeft() - getPaddingRight()) * 2.0f / 3.0f);
    }

    public interface OnImageClickListener {
        void onImageClick(AsyncImageView view, int position, String url);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public NineGridImageViewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageViewItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_3);
        singleImageView = new AsyncImageView(getContext());
        singleImageView.setOnClickListener(this);
        singleImageView.setImageResource(R.drawable.rcm_default_image);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The single view is child 0 and the grid views are children 1 to 9. addViewInLayout
        // attaches them without requesting a new layout pass.
        addViewInLayout(singleImageView, 0, params);

        for (int i = 0; i < imageViews.length; i++) {
            LayoutParams ps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageViews[i] = new AsyncImageView(getContext());
            imageViews[i].setOnClickListener(this);
            imageViews[i].setImageResource(R.drawable.rcm_default_image);
            addViewInLayout(imageViews[i], i + 1, ps);
        }
    }

    private void arrangeImages() {
        int length = imageUrls.size();
        if (length == 0) {
            hideImage(singleImageView);
            for (AsyncImageView ImageView : imageViews) {
                hideImage(ImageView);
            }
        } else if (length == 1) {
            singleImageView.setVisibility(View.VISIBLE);
            singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(0, singleImageView, singleImageSize);
            for (AsyncImageView imageView : imageViews) {
                hideImage(imageView);
            }
        } else if (length == 4) {
            hideImage(singleImageView);
            loadImage(0, imageViews[0], cellSize);
            loadImage(1, imageViews[1], cellSize);
            hideImage(imageViews[2]);
            loadImage(2, imageViews[3], cellSize);
            loadImage(3, imageViews[4], cellSize);
            for (int i = 5; i < imageViews.length; i++) {
                hideImage(imageViews[i]);
            }
        } else {
            // For two, three and five to nine images, the slots are filled in order and every slot
            // past the last URL is set to GONE.
            hideImage(singleImageView);
            for (int i = 0; i < imageViews.length; i++) {
                if (i < imageUrls.size()) {
                    loadImage(i, imageViews[i], cellSize);
                } else {
                    imageViews[i].setVisibility(View.GONE);
                }
            }
        }
        childrenArranged = true;
    }

    private void hideImage(AsyncImageView contentImageView) {
        contentImageView.setVisibility(View.GONE);
    }

    /**
     * The cellSize parameter hides the field of the same name. Callers pass singleImageSize for
     * the single view so the image is requested at that square size.
     */
    private void loadImage(int position, AsyncImageView sizeMeasureImageView, int cellSize) {
        sizeMeasureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        sizeMeasureImageView.setVisibility(View.VISIBLE);
        sizeMeasureImageView.loadUrlWithSize(imageUrls.get(position), cellSize, cellSize);
    }
}
