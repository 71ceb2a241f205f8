/*
 * Lays out a list of image URLs as a grid of ImageViews. One URL fills the content width as a
 * square, four form a 2 × 2 grid, and any other count uses three columns with as many rows as
 * needed. setImageUrls matches the children to the list, reusing ImageViews cached in imageViews.
 * onMeasure sizes the group from the count and width, and onLayout places each child, asks the
 * Adapter to load its image and wires its click. The adapter must be set before setImageUrls needs
 * a new view and before any layout.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rongcloud.moment.R;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView extends ViewGroup {
    /**
     * Width from the last measure spec; every cell size is derived from it.
     */
    private int viewWidth;
    private int viewHeight;

    private int maxRows;
    private int maxColumns;
    private int imageMargin = 0;
    /**
     * Replaced by the XML attributes in the constructor (0 when absent), then recomputed from
     * viewWidth on every measure and layout.
     */
    private int styleSingleWidth = 100;
    private int styleMultiWidth = 100;

    private Adapter adapter;
    /**
     * The list given to setImageUrls itself; click handlers read URLs from it when clicked.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Every ImageView created so far, in order; entry i is reused for position i after the list
     * shrinks and grows again.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_COMPACT = 1;
    private int style;

    public NineGridImageView(@NonNull Context context) {
        this(context, null);
    }

    public NineGridImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NineGridImageView);
        imageMargin = (int) ta.getDimension(R.styleable.NineGridImageView_margin, 0f);
        styleSingleWidth = (int) ta.getDimension(R.styleable.NineGridImageView_singleImageSize, 0);
        styleMultiWidth = (int) ta.getDimension(R.styleable.NineGridImageView_multiImageSize, 0);
        style = ta.getInt(R.styleable.NineGridImageView_style, STYLE_DEFAULT);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = imageUrls.size();
        int measureWidth = 0; //自定义的宽度
        int measureHeight = 0; //自定义的高度
        if (childCount == 0) {
            measureWidth = viewWidth;
            measureHeight = 0;
        } else if (childCount == 1) { //显示单张图
            // A single image is a square whose side is the width minus the horizontal padding; at
            // 900 px with no padding it is 900 × 900.
            styleSingleWidth = calcSingleImageSize();
            measureWidth = styleSingleWidth + getPaddingLeft() + getPaddingRight();
            measureHeight = styleSingleWidth + getPaddingTop() + getPaddingBottom();
        } else if (childCount == 4) { //四张图
            // Two columns: (width − padding − one margin) / 2, so 900 px with a 12 px margin gives
            // 444 px cells.
            styleMultiWidth = calcMultiImageSize(2);
            measureWidth = viewWidth;
            // Four images take two rows, so the height is two cells plus one margin and the padding.
            measureHeight = styleMultiWidth * 2 + imageMargin + getPaddingTop() + getPaddingBottom();
        } else { //动态计算行列数
            // Seven images at 900 px with a 12 px margin: cell (900 − 24) / 3 = 292, rows = 6 / 3
            // + 1 = 3 (the count over 3, rounded up), height = 876 + 24 = 900.
            styleMultiWidth = calcMultiImageSize(3);
            int rows = (childCount - 1) / 3 + 1;
            measureWidth = viewWidth;
            measureHeight = styleMultiWidth * rows + imageMargin * (rows - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored; positions come from the padding and the computed cell
        // sizes.
        updateLayout();
    }

    /**
     * Cell sizes are recomputed from viewWidth; a count of 0 takes the last branch, whose loop
     * places nothing.
     */
    private void updateLayout() {
        int childCount = imageUrls.size();
        if (childCount == 1) { //显示单张图
            styleSingleWidth = calcSingleImageSize();
            layoutSingleImage();
        } else if (childCount == 4) { //四张图
            styleMultiWidth = calcMultiImageSize(2);
            layoutMultiImages(childCount, 2);
        } else {
            styleMultiWidth = calcMultiImageSize(3);
            layoutMultiImages(childCount, 3);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setImageMargin(int margin) {
        this.imageMargin = margin;
    }

    /**
     * ImageViews are kept in imageViews and reused when the list grows again. Views past the list
     * are removed from the layout but stay cached. The adapter must be set before a call needs a
     * new view. addViewInLayout requests no layout pass, so one is requested here: it places the
     * views and loads the new images.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        for (int i = 0; i < imageUrls.size(); i++) {
            // Only positions without a child get one and existing children stay: going from 9 to 4
            // URLs removes children 4 to 8, and going back to 6 re-adds cached views 4 and 5.
            if ( i >= getChildCount()) {
                if (i < imageViews.size()) {
                    addViewInLayout(imageViews.get(i), i, imageViews.get(i).getLayoutParams());
                } else {
                    ImageView imageView = adapter.createImageView();
                    addViewInLayout(imageView, i, generateDefaultLayoutParams());
                    imageViews.add(imageView);
                }
            }
        }

        if (imageUrls.size() < getChildCount()) {
            removeViews(imageUrls.size(), getChildCount() - imageUrls.size());
        }
        requestLayout();
    }

    protected int calcSingleImageSize() {
        return viewWidth - getPaddingLeft() - getPaddingRight();
    }

    protected int calcMultiImageSize(int vSize) {
        // Integer division drops the remainder, which is left unused at the right edge.
        return (viewWidth - getPaddingLeft() - getPaddingRight() - (vSize - 1) * imageMargin) / vSize;
    }

    protected void layoutMultiImages(int length, int vSize) {
        for (int i = 0; i < length; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Column and row within vSize columns; i = 5 with 3 columns is column 2, row 1, offset
            // 2 × (margin + cell) across and 1 × (margin + cell) down.
            int c = i % vSize;
            int r = i / vSize;
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(styleMultiWidth, styleMultiWidth);
            layoutParams.leftMargin = (c == 0) ? 0 : c * (imageMargin + styleMultiWidth);
            layoutParams.topMargin = (r == 0) ? 0 : r * (imageMargin + styleMultiWidth);
            final int j = i;
            layoutImage(imageView, layoutParams, j, ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Sets the scale type and click handler, places the view inside the padding, then asks the
     * adapter to load its URL, so loading is requested on every layout pass.
     */
    protected void layoutImage(final ImageView imageView, MarginLayoutParams layoutParams, int position, ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onImageClick(imageView, position, imageUrls.get(position));
            }
        });
        int left = layoutParams.leftMargin + getPaddingLeft();
        int top = layoutParams.topMargin + getPaddingTop();
        imageView.layout(left, top, layoutParams.width + left, layoutParams.height + top);
        adapter.onImageLoad(imageView, position, imageUrls.get(position));
    }

    protected void layoutSingleImage() {
        final MarginLayoutParams layoutParams = new MarginLayoutParams(styleSingleWidth, styleSingleWidth);
        ImageView imageView = (ImageView) getChildAt(0);
        imageView.setMaxHeight(300);
        imageView.setMaxWidth(300);
        imageView.setAdjustViewBounds(true);
        layoutImage(imageView, layoutParams, 0, ImageView.ScaleType.CENTER_CROP);
        adapter.onImageLoad(imageView, 0, imageUrls.get(0));
    }

    /**
     * createImageView supplies each new cell view; onImageLoad and onImageClick do nothing unless
     * overridden.
     */
    public static abstract class Adapter {
        protected abstract ImageView createImageView();

        protected void onImageLoad(ImageView imageView, int position, String imageUrl) {
        }

        protected void onImageClick(ImageView imageView, int position, String imageUrl) {
        }
    }
}
