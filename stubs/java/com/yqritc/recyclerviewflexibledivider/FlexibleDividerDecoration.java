package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for recyclerview-flexibledivider (not served): a divider of one colour and size after every
 * item but the last; the subclasses say whether it lies below (horizontal) or beside (vertical) the item.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint paint = new Paint();
    protected final int size;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
    }

    protected boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    protected abstract Rect dividerBounds(View child, RecyclerView parent);

    protected abstract void setOffsets(Rect outRect);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) setOffsets(outRect);
        else outRect.setEmpty();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint.getAlpha() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) c.drawRect(dividerBounds(child, parent), paint);
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        protected final Context context;
        /**
         * With no colour set, the divider is this fixed light grey; the library draws the theme's
         * list divider instead.
         */
        int color = 0xFFD3D3D3;
        int size = 2;

        protected Builder(Context context) {
            this.context = context;
        }

        /** Divider colour. */
        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        /** Divider size in pixels. */
        public T size(int size) {
            this.size = size;
            return (T) this;
        }
    }
}
