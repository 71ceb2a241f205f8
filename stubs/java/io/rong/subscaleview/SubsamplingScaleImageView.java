// Stand-in for the IM SDK's copy of the subsampling scale image view: shows one bitmap, fitted inside the view
// (or to its width), decoded sampled to the view size; pinch zooms when zoom is enabled.
package io.rong.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

public class SubsamplingScaleImageView extends View {
    private Bitmap bitmap;
    private Uri uri;
    private boolean fitX;
    private boolean zoomEnabled = true;
    private float zoom = 1f;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom = Math.max(1f, Math.min(zoom * d.getScaleFactor(), 8f));
                invalidate();
                return true;
            }
        });
    }

    public void setImage(ImageSource source) {
        uri = source.getUri();
        fitX = false;
        // Decodes on the calling thread and shows one bitmap, where the subsampling library loads
        // in a background task and shows tiles; a failed decode just leaves no image.
        setBitmap(decode(uri));
    }

    public void setBitmapAndFileUri(Bitmap bitmap, Uri uri) {
        this.uri = uri;
        fitX = false;
        setBitmap(bitmap);
    }

    /** Shows the bitmap scaled to the view's width. */
    public void setBitmapFitX(Bitmap bitmap) {
        fitX = true;
        setBitmap(bitmap);
    }

    public Uri getUri() {
        return uri;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) zoom = 1f;
    }

    public boolean hasImage() {
        return bitmap != null;
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        zoom = 1f;
        invalidate();
    }

    private Bitmap decode(Uri u) {
        if (u == null) return null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = open(u)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            int target = Math.max(getWidth(), getHeight());
            if (target <= 0) target = 2048;
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= target) sample *= 2;
            BitmapFactory.Options d = new BitmapFactory.Options();
            d.inSampleSize = sample;
            try (InputStream in = open(u)) {
                return BitmapFactory.decodeStream(in, null, d);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private InputStream open(Uri u) throws java.io.IOException {
        if (u.getScheme() == null || "file".equals(u.getScheme())) return new java.io.FileInputStream(u.getPath());
        return getContext().getContentResolver().openInputStream(u);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float sx = (float) getWidth() / bitmap.getWidth(), sy = (float) getHeight() / bitmap.getHeight();
        float s = (fitX ? sx : Math.min(sx, sy)) * zoom;
        matrix.reset();
        matrix.postScale(s, s);
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = fitX && zoom == 1f ? 0 : (getHeight() - bitmap.getHeight() * s) / 2;
        matrix.postTranslate(dx, Math.max(dy, fitX ? 0 : dy));
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinch zoom is handled, always about the view centre, with no panning or double-tap
        // zoom as in the subsampling library.
        if (zoomEnabled) scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || zoomEnabled;
    }
}
