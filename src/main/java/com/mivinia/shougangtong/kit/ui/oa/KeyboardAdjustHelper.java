/*
 * Resizes an activity's first content child when the soft keyboard appears or disappears.
 * assistActivity builds one instance, and its constructor registers a global layout listener on
 * that child. On each layout pass, possiblyResizeContent compares the window's visible frame
 * height with the last value seen. When the height changes, it sets the child's layout height and
 * requests a new layout. The activity's content must already be set, because the constructor reads
 * child 0 of android.R.id.content and casts its layout params to FrameLayout.LayoutParams.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class KeyboardAdjustHelper {
    private View contentView;

    /**
     * The height captured on the first layout pass is treated as the height without a keyboard.
     */
    private boolean firstLayout = true;

    private int usableHeightWithoutKeyboard;
    private int previousVisibleHeight;
    private int statusBarHeight;

    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardAdjustHelper(Activity activity) {
        // Looks up the system status bar height dimension by name in the platform's resources.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    usableHeightWithoutKeyboard = contentView.getHeight();
                    firstLayout = false;
                }
                possiblyResizeContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void possiblyResizeContent() {
        int currentVisibleHeight = computeVisibleHeight();
        if (currentVisibleHeight != previousVisibleHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - currentVisibleHeight;
            // The keyboard counts as shown when the hidden part exceeds a quarter of the root
            // height. With a root of 2000, a visible height of 1200 gives a difference of 800,
            // which is over 500, so the keyboard counts as shown. A visible height of 1900 gives
            // 100, so it counts as hidden.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {

                //keyboard probably just became visible
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and later the status bar height is added back. For example, 2000 -
                    // 800 + 60 gives 1260.
                    contentLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
                } else {
                    contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }
            } else {
                //keyboard probably just became hidden
                contentLayoutParams.height = usableHeightWithoutKeyboard;
            }
            contentView.requestLayout();
            // Storing the height means later layout passes with the same visible height skip the
            // resize, so requestLayout does not loop.
            previousVisibleHeight = currentVisibleHeight;
        }
    }

    public static void assistActivity(Activity activity) {
        // No reference is kept here; the instance stays alive through the layout listener its
        // constructor registered on the view tree.
        new KeyboardAdjustHelper(activity);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }
}
