// Stand-in for the IM SDK's copy of PhotoView: an ImageView that reports taps on the photo (fractions of its
// drawn bounds) or outside it.
package io.rong.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher.OnPhotoTapListener tapListener;
    private final GestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tap(e.getX(), e.getY());
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        tapListener = listener;
    }

    private boolean tap(float x, float y) {
        if (tapListener == null) return false;
        RectF r = displayRect();
        if (r != null && r.contains(x, y)) tapListener.onPhotoTap(this, (x - r.left) / r.width(), (y - r.top) / r.height());
        else tapListener.onOutsidePhotoTap();
        return true;
    }

    private RectF displayRect() {
        if (getDrawable() == null) return null;
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(r);
        return r.width() > 0 && r.height() > 0 ? r : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single taps are handled here. PhotoView also zooms and pans on pinch, drag and
        // double tap; this stub does none of that, so the image always stays fit-centred.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
