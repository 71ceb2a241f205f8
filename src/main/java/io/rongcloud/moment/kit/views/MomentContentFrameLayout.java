/*
 * Does two jobs for its children. On each layout it adds the status bar height to its measured
 * height and compares the sum with the screen height to decide whether the soft keyboard is up,
 * giving a listener the CommentInputView child's top when that state changes. As a refresh-state
 * listener of the refreshLayout child, it places the refresh_icon child by hand during a type 1
 * pull. After startRefresh, scrollBackRunnable steps the icon back up. onStartPull must come
 * before onPulling, since it sets restTop and the icon size they both use.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rongcloud.moment.R;

public class MomentContentFrameLayout extends FrameLayout implements RefreshLayout.RefreshStateListener {
    private static final String TAG = "MomentContentFrameLayout";
    private int screenHeight;
    private int statusBarHeight;
    private RefreshLayout refreshLayout;
    private RefreshIconView refreshIcon;

    private int lastLayoutBottom;
    private OnInputViewTopChangedListener inputViewTopChangedListener;
    private boolean keyboardShown;

    /**
     * Header trigger position in pixels, and also the extra distance, past the icon height, over
     * which the icon follows a pull.
     */
    private int holdPosition;

    private int currentTop;
    /**
     * Set in onStartPull to the action bar height minus the icon height, so at rest the icon's
     * bottom edge lies at the action bar height.
     */
    private int restTop;
    /**
     * Icon size captured in onStartPull and used by layoutRefreshIcon; both are 0 until the first
     * pull starts.
     */
    private int iconHeight;
    private int iconWidth;
    private int iconMarginLeft;

    public interface OnInputViewTopChangedListener {
        /**
         * 当输入框布局位置变化的时候回调此方法.
         */
        void onInputViewTopChanged(int top, boolean showKeyboard);
    }

    public MomentContentFrameLayout(@NonNull Context context) {
        super(context);
        initDimensions(context);
    }

    public MomentContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context); }

    public MomentContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshLayout = findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.addRefreshStateListener(this);
            holdPosition = (int) getResources().getDimension(R.dimen.moment_refresh_icon_hold_position);
            refreshLayout.setHeaderTriggerPosition(holdPosition);
        }
        refreshIcon = findViewById(R.id.refresh_icon);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CommentInputView) {
                CommentInputView inputView = (CommentInputView) child;
                int currentLayoutBottom = getMeasuredHeight() + statusBarHeight;
                // lastLayoutBottom starts at screenHeight, so a first layout whose height plus
                // status bar equals the screen reports nothing.
                if (lastLayoutBottom != currentLayoutBottom && inputViewTopChangedListener != null) {
                    lastLayoutBottom = currentLayoutBottom;
                    // 布局高度小于屏幕高度时视为软键盘已显示
                    if (getMeasuredHeight() + statusBarHeight < screenHeight) {
                        // Shown is reported once. For example, screen 2340, status bar 80 and a
                        // 1500 px layout give 1580 < 2340; a further shrink updates
                        // lastLayoutBottom but reports nothing while keyboardShown stays true.
                        if (inputViewTopChangedListener != null && !keyboardShown) {
                            keyboardShown = true;
                            // A NullPointerException thrown inside the listener is logged and
                            // swallowed, so the layout pass carries on.
                            try {
                                inputViewTopChangedListener.onInputViewTopChanged(inputView.getTop(), keyboardShown);
                            } catch (NullPointerException e) {
                                Log.v("listener", "listener NullPointerException");
                            }
                        }
                        continue;
                    }
                    // Hidden, unlike shown, is reported on every change of the sum while the sum
                    // is at least the screen height.
                    keyboardShown = false;
                    try {
                        if (inputViewTopChangedListener != null) {
                            inputViewTopChangedListener.onInputViewTopChanged(inputView.getTop(), keyboardShown);
                        }
                    } catch (NullPointerException e) {
                        Log.v("listener2", "listener NullPointerException");
                    }
                }
            }
        }
    }

    @Override
    public void onPulling(int type, int distance) {
        if (type == 1) {
            // The icon follows the pull only below icon height + holdPosition. With a 60 px icon,
            // holdPosition 120 and restTop 40, distance 100 gives top 140, while 200 leaves the
            // icon where it was.
            if (distance < refreshIcon.getMeasuredHeight() + holdPosition) {
                currentTop = restTop + distance;
                layoutRefreshIcon(currentTop);
            }
        }
        refreshIcon.setCurrentY(distance);
    }

    @Override
    public void onStartPull(int type, int distance) {
        if (type == 1) {
            // Stops any scroll-back in progress so it cannot move the icon during the new pull.
            removeCallbacks(scrollBackRunnable);
            iconHeight = refreshIcon.getMeasuredHeight();
            iconWidth = refreshIcon.getMeasuredWidth();
            restTop = (int) getResources().getDimension(R.dimen.moment_list_action_bar_height) - refreshIcon.getMeasuredHeight();
            layoutRefreshIcon(restTop);
        }
    }

    @Override
    public void onHoldPosition(int type, int distance) {
    }

    @Override
    public void onTrigger(int type, int distance) {
    }

    @Override
    public void onPullRelease(int type, int distance) {
    }

    @Override
    public void onScrollingToHoldPosition(int type, int distance) {
    }

    @Override
    public void onScrollingToIdle(int type, int distance) {
    }

    @Override
    public void onScrollingIdleStop(int type, int distance) {
    }

    public void setInputViewTopChangedListener(OnInputViewTopChangedListener inputViewTopChangedListener) {
        this.inputViewTopChangedListener = inputViewTopChangedListener;
    }

    public void setRefreshIconVisibility(int visibility) {
        refreshIcon.setVisibility(visibility);
    }

    public void resetRefreshIcon() {
        refreshIcon.startRotation();
    }

    public void restoreRefreshPosition() {
        // Just past the lowest top a pull can give the icon; it needs restTop from an earlier
        // onStartPull.
        currentTop = restTop + refreshIcon.getMeasuredHeight() + holdPosition;
        layoutRefreshIcon(currentTop);
        refreshIcon.startRotation();
    }

    private void initDimensions(Context context) {
        Resources resources = context.getResources();
        iconMarginLeft = resources.getDimensionPixelSize(R.dimen.moment_refresh_icon_margin_left);
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        statusBarHeight = resources.getDimensionPixelSize(resourceId);
        lastLayoutBottom = screenHeight;
    }

    private Runnable scrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves up one moment_dimens_size_1 step every 10 ms. From 220 to restTop 40 with a 3
            // px step this takes 60 steps, about 600 ms, and then the icon snaps to restTop and
            // stops spinning.
            currentTop = currentTop - getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_1);
            if (currentTop > restTop) {
                layoutRefreshIcon(currentTop);
                postDelayed(this, 10);
            } else {
                layoutRefreshIcon(restTop);
                refreshIcon.stopRotation();
            }
        }
    };

    public void cancelScrollBack() {
        removeCallbacks(scrollBackRunnable);
    }

    public void startRefresh() {
        refreshIcon.stopRotation();
        post(scrollBackRunnable);
    }

    /**
     * Sets bounds directly; the next FrameLayout layout pass places the icon from its layout
     * params again.
     */
    private void layoutRefreshIcon(int top) {
        refreshIcon.layout(iconMarginLeft, top, iconMarginLeft + iconWidth, top + iconHeight);
    }
}
