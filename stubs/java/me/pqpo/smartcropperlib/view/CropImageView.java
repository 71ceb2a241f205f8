/*
 * Keeps the four corners in bitmap pixels, maps them through the image matrix plus padding to draw
 * and hit-test them, and maps a drag back through the inverse matrix, clamped to the bitmap. Only
 * corners drag here, picked within 60 dp, with no magnifier or edge midpoints as smartcropper
 * offers.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for smartcropper's CropImageView (not served): shows a bitmap with a four-corner crop frame the
 * user can drag; crop() straightens the framed quadrilateral into a rectangle. The stand-in has no edge
 * detector, so with auto scan on or off the frame starts on the whole image.
 */
public class CropImageView extends ImageView {

    private final Point[] points = new Point[4];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean autoScan = true;
    private int dragging = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setAutoScanEnable(boolean enable) {
        this.autoScan = enable;
    }

    /** Shows the bitmap with the crop frame on it. */
    public void setImageToCrop(Bitmap bmp) {
        setImageBitmap(bmp);
        setFullImgCrop();
    }

    /** The bitmap shown. */
    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** Puts the crop frame on the whole image. */
    public void setFullImgCrop() {
        Bitmap bmp = getBitmap();
        if (bmp == null) return;
        int w = bmp.getWidth(), h = bmp.getHeight();
        points[0] = new Point(0, 0);
        points[1] = new Point(w, 0);
        points[2] = new Point(w, h);
        points[3] = new Point(0, h);
        invalidate();
    }

    /** The framed part of the image, straightened into a rectangle. */
    public Bitmap crop() {
        Bitmap src = getBitmap();
        if (src == null || points[0] == null) return src;
        int width = (int) Math.max(dist(points[0], points[1]), dist(points[3], points[2]));
        int height = (int) Math.max(dist(points[0], points[3]), dist(points[1], points[2]));
        if (width <= 0 || height <= 0) return src;
        float[] from = {points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y};
        float[] to = {0, 0, width, 0, width, height, 0, height};
        Matrix m = new Matrix();
        // The straightening uses a platform Matrix polygon map drawn onto a new ARGB_8888 bitmap,
        // not smartcropper's native transform; a 400×300 full frame gives width 400, height 300
        // and an identity map.
        m.setPolyToPoly(from, 0, to, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private float[] toView(Point p) {
        float[] xy = {p.x, p.y};
        getImageMatrix().mapPoints(xy);
        xy[0] += getPaddingLeft();
        xy[1] += getPaddingTop();
        return xy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points[0] == null || getBitmap() == null) return;
        for (int i = 0; i < 4; i++) {
            float[] a = toView(points[i]), b = toView(points[(i + 1) % 4]);
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
            canvas.drawCircle(a[0], a[1], linePaint.getStrokeWidth() * 3, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points[0] == null || getBitmap() == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                float best = 60 * getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    float[] p = toView(points[i]);
                    float d = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                    if (d < best) {
                        best = d;
                        dragging = i;
                    }
                }
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                Matrix inverse = new Matrix();
                if (!getImageMatrix().invert(inverse)) return false;
                float[] xy = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                inverse.mapPoints(xy);
                Bitmap bmp = getBitmap();
                points[dragging].set((int) Math.max(0, Math.min(bmp.getWidth(), xy[0])), (int) Math.max(0, Math.min(bmp.getHeight(), xy[1])));
                invalidate();
                return true;
            default:
                dragging = -1;
                return true;
        }
    }
}
