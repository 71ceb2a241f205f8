// Stand-in for the IM SDK's copy of Universal Image Loader's progress listener (adapted to the served UIL 1.9.5).
package io.rong.imageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
