/*
 * Lays children out left to right in rows. A child moves to a new row when it would cross the
 * right inset, and layout stops at the first child that would cross the bottom inset. Spacing,
 * insets and a fixed child size come from styled attributes, and addChildView gives each new child
 * that fixed size. onMeasure needs an exact width. When the height is not exact, onMeasure derives
 * it from the row count that computeRowCount works out from the fixed child width, while onLayout
 * places children by their measured sizes.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.rongcloud.moment.R;

public class TagGroup extends ViewGroup {
    private int horizontalSpace;
    private int verticalSpace;
    private int horizontalPadding;
    private int verticalPadding;
    private int childWidth;
    private int childHeight;

    public TagGroup(Context context) {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, every dimension falls back to 0.
        TypedArray tta = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        horizontalSpace = (int) tta.getDimension(R.styleable.TagGroup_horizontalSpace, 0);
        verticalSpace = (int) tta.getDimension(R.styleable.TagGroup_verticalSpace, 0);
        horizontalPadding = (int) tta.getDimension(R.styleable.TagGroup_horizontalPadding, 0);
        verticalPadding = (int) tta.getDimension(R.styleable.TagGroup_verticalPadding, 0);
        childWidth = (int) tta.getDimension(R.styleable.TagGroup_childWidth, 0);
        childHeight = (int) tta.getDimension(R.styleable.TagGroup_childHeight, 0);
        tta.recycle();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margins are parsed into these params, but onLayout does not read them.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widthUsed = 0;
        int heightUsed = 0;
        int count = getChildCount();

        widthUsed += horizontalPadding;
        // The top inset uses horizontalPadding, which onMeasure adds to the height with verticalPadding.
        heightUsed += horizontalPadding;

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();

            // Wrap example: width 300, horizontalPadding 10, widthUsed 210 and a child 90 wide
            // give 310 > 300, so the child starts the next row at x 10. The row advance uses this
            // child's height.
            if (widthUsed + w + horizontalPadding > getWidth()) {
                widthUsed = horizontalPadding;
                heightUsed += h + verticalSpace;
            }

            // Neither the first child that would pass the bottom inset nor any child after it gets
            // laid out.
            if (heightUsed + h + verticalPadding > getHeight())
                break;


            v.layout(widthUsed, heightUsed, widthUsed + w, heightUsed + h);

            widthUsed += w + horizontalSpace;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no children, the spec sizes are used as they are, whatever the modes.
        if (getChildCount() == 0) {
            setMeasuredDimension(widthSize, heightSize);
            return;
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Any width mode other than EXACTLY throws.
        if (widthMode == MeasureSpec.EXACTLY) {
            if (heightMode != MeasureSpec.EXACTLY) {
                if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                    int lineCount = computeRowCount(widthSize);
                    // Example: 3 rows, childHeight 40, verticalSpace 8 and both paddings 10 give
                    // 3*48 - 8 + 20 = 156; an AT_MOST limit does not cap this value.
                    heightSize = lineCount * (childHeight + verticalSpace) - verticalSpace + horizontalPadding + verticalPadding;
                }

            }

            setMeasuredDimension(widthSize, heightSize);
        } else {
            throw new IllegalArgumentException("\"layout_width\" must be an exactly value or match_parent");
        }
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private int computeRowCount(int availableWidth) {
        int count = getChildCount();

        // Example: width 300, space 10, childWidth 90 gives 310/100 = 3 per row, so 7 children
        // need 6/3+1 = 3 rows. A row counts at least one child; with no childWidth and no
        // horizontalSpace set (both default to 0), a child takes one pixel of the row.
        int maxChildCountPerRow = Math.max(1, (availableWidth - horizontalPadding * 2 + horizontalSpace) / Math.max(1, childWidth + horizontalSpace));
        return (count - 1) / maxChildCountPerRow + 1;
    }

    public void addChildView(View view) {
        // Every child gets the fixed childWidth and childHeight; if those are unset they are 0,
        // and the child is measured at 0 by 0.
        MarginLayoutParams layoutParams = new MarginLayoutParams(childWidth, childHeight);
        // Unlike addView, this does not call requestLayout on the group itself.
        addViewInLayout(view, getChildCount(), layoutParams);
    }

    public void addTag(String title, int backgroundRes, OnClickListener l) {

    }

}
