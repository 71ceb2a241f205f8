// Stand-in for the IM SDK's copy of PhotoView's attacher: only the tap listener type is used.
package io.rong.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** x, y: where the photo was tapped, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
