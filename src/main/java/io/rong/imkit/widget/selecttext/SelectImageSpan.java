/*
 * An ImageSpan that fills a background rectangle in a set color behind its drawable, then draws
 * the drawable at a vertical offset chosen by the alignment mode. The color can be read or
 * replaced later through the getter and setter.
 */
package io.rong.imkit.widget.selecttext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class SelectImageSpan extends ImageSpan {

    private int bgColor = 0;

    public SelectImageSpan(@NonNull Drawable drawable, @ColorInt int color,int verticalAlignment) {
        super(drawable,verticalAlignment);
        this.bgColor = color;
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // By default, the drawable's bottom sits at the line bottom. For example, bottom 40 with a
        // drawable 20 high gives transY 20. For center alignment, top 0 and bottom 40 give 20 - 10
        // + 0 = 10.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            transY = (bottom - top) / 2 - (b.getBounds().height()) / 2+top;
        }
        // The fill spans from x to x plus the drawable's right edge across the full line height,
        // and it is drawn first so the drawable appears on top of it.
        paint.setColor(bgColor);
        canvas.drawRect(x,top,x+b.getBounds().right,bottom,paint);
        // The restore below undoes this translate, so later drawing on the canvas keeps its own
        // position.
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
