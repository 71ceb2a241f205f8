/*
 * Draws a solid strip of fixed height under RecyclerView items. getItemOffsets reserves that
 * height below every child, and onDraw paints a rectangle into each reserved gap. The constructor
 * reads the paint color and the strip height from resources, and both methods share them.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    int dividerHeight;
    Paint dividerPaint;

    public DividerItemDecoration(Context context) {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.rcm_color_bg_decoration));
        dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.moment_height_item_decoration);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom edge is set, so each item gets the strip height as extra space below it.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int start = parent.getPaddingLeft();
        int end = start + parent.getWidth();
        // Stops one short of the last attached child, so nothing is painted under the final
        // visible item even though its offset is still reserved.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            int top = view.getBottom();
            int bottom = top + dividerHeight;
            Rect rect = new Rect(start, top, end, bottom);
            c.drawRect(rect, dividerPaint);
        }
    }
}
