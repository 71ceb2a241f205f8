/*
 * Turns a GridView into a long-press drag-and-reorder grid. A press on an item takes a bitmap
 * snapshot and schedules longPressRunnable. If the finger stays on the item for dragResponseMs,
 * the item is hidden and the snapshot is shown in a floating WindowManager view, which
 * onTouchEvent moves with the finger. During the move, updateDragPosition reports each slot change
 * to OnItemChangeListener, and autoScrollRunnable scrolls the grid while the finger is in the top
 * or bottom quarter. ScrollLockListener receives false when a drag starts and true on each down,
 * up and cancel.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * The touch callbacks write state into fields, and the runnables posted to handler read it later
 * on the thread that created this view.
 */
public class DragGridView extends GridView {

    // 项子视图拖动响应时间
    private long dragResponseMs = 1700;
    // 是否正在拖动
    private boolean isDragging = false;

    // 当前拖动元素
    private View dragView = null;
    // 拖动图片
    private ImageView dragImage;
    // 拖动图片参数
    private WindowManager.LayoutParams dragParams;
    // 拖动图片位图
    private Bitmap dragBitmap;
    // 拖动坐标和拖动元素坐标的偏移量
    private int touchOffsetY;
    /**
     * Finger position minus the item's top-left corner inside the grid. For example, a press at x
     * 130 on an item whose left edge is 100 gives 30, so the floating image keeps the same grip
     * point under the finger.
     */
    private int touchOffsetX;
    // 拖动元素的坐标偏移量
    private int rawOffsetY;
    /**
     * Screen coordinate minus grid-local coordinate of the press, i.e. where the grid sits on
     * screen. It is added back so grid-local finger positions can place a screen-level window; raw
     * x 150 with local x 130 gives 20.
     */
    private int rawOffsetX;
    // 拖动图片坐标
    private int lastY;
    /**
     * Last finger position in grid coordinates during a drag. The auto-scroll loop keeps reading
     * these between move events.
     */
    private int lastX;
    // 当前拖动位置
    private int dragPosition;

    // 窗口管理器
    private WindowManager windowManager;
    // 手机振动器
    private Vibrator vibrator;
    /**
     * Created with the constructing thread's looper; both runnables are posted here and cancelled
     * through removeCallbacks.
     */
    private Handler handler = new Handler();
    // 状态栏高度
    private int statusBarHeight;

    // 自动滚动的像素值
    private static final int SCROLL_STEP = 20;
    /**
     * Auto-scroll bands, reset on each ACTION_DOWN to a quarter and three quarters of the grid
     * height. For an 800-pixel grid they are 200 and 600.
     */
    private int upperBound;
    private int lowerBound;

    /**
     * Press position in grid coordinates, kept so longPressRunnable can place the first drag image
     * there.
     */
    private int downX;
    private int downY;
    // 外部item交换监听器
    private OnItemChangeListener onItemChangeListener;
    /**
     * Public and also set by setExternalTouchEvent; while it is null, setTouchEvent does nothing.
     */
    public ScrollLockListener externalTouchEvent;

    /**
     * Runs dragResponseMs after a press that landed on an item, unless an up, a cancel or a move
     * off the item removed it first. It uses the dragView and dragBitmap set by that same
     * ACTION_DOWN.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends false so the holder can stop its own scrolling for the rest of the drag.
            setTouchEvent(false);
            // onTouchEvent only takes over once this flag and dragImage are both set.
            isDragging = true;
            // 振动
            vibrator.vibrate(50);
            // 隐藏拖动元素
            dragView.setVisibility(View.INVISIBLE);
            // Placed from the original press point with the same offsets moveDragImage uses, so
            // the image does not jump on the first move.
            createDragImage(dragBitmap, downX, downY);
        }
    };

    /**
     * Re-posts itself every 25 ms while lastY stays in a band, and removes itself once the finger
     * is back in the middle half. Each run also calls updateDragPosition, so items keep changing
     * slots while the grid scrolls under a still finger.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int speed = 0;
            if (lastY > lowerBound) {
                speed = SCROLL_STEP;
                /* 递归调用 */
                handler.postDelayed(autoScrollRunnable, 25);
            } else if (lastY < upperBound) {
                speed = -SCROLL_STEP;
                /* 递归调用 */
                handler.postDelayed(autoScrollRunnable, 25);
            } else {
                // In the middle band the run still updates the position once and scrolls by 0
                // before the loop ends.
                speed = 0;
                // 移除回调
                handler.removeCallbacks(autoScrollRunnable);
            }
            // 更新拖拽位置
            updateDragPosition(lastX, lastY);
            // 滑动指定距离
            smoothScrollBy(speed, 10);
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Services and the status-bar height are read once here. getStatusBarHeight casts the context
     * to Activity, so this view needs an Activity context.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取系统Vibrator服务
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 获取系统WindowManager服务
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取状态高度
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * Forwards the lock state to the listener if one is set: false while a drag is being started,
     * true otherwise.
     */
    private void setTouchEvent(boolean isOpen) {
        if(externalTouchEvent != null){
            externalTouchEvent.isScrollingEnabled(isOpen);
        }
    }

    /**
     * Sees every event, including ones that onTouchEvent or a child later consumes, so it can arm
     * and disarm the long press. Each event is passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获取当前的触摸事件
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 获取按下的坐标
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                setTouchEvent(true);
                // 获取拖动view的位置
                dragPosition = pointToPosition(downX, downY);
                // 如果按下的不是GridView支持的元素
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    // A press outside any item schedules no long press and leaves the earlier drag
                    // fields unchanged.
                    return super.dispatchTouchEvent(ev);
                }
                // Scheduled before the snapshot below is taken. The runnable cannot run before
                // this dispatch returns, because both run on the same thread.
                handler.postDelayed(longPressRunnable, dragResponseMs);
                // 获取可拖动元素
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                // 获取按下时候位置和元素自身位置的偏移量
                touchOffsetY = downY - dragView.getTop();
                touchOffsetX = downX - dragView.getLeft();
                // 获取手指按压位置和创建的视图位置的偏移量
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
                // 获取上下界
                upperBound = getHeight() / 4;
                lowerBound = getHeight() * 3 / 4;
                // 获取可拖动元素的位图
                dragView.setDrawingCacheEnabled(true);
                // The drawing cache is copied into a new bitmap before it is destroyed, so
                // dragBitmap stays usable afterwards. The snapshot is taken on every press so it
                // is ready if the long press fires.
                dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                dragView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling before the delay cancels the pending drag. In every case
                // it also stops auto-scroll and unlocks outer scrolling.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                setTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // GridView移动时获取当前的坐标
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // Moving outside the pressed item's bounds before the delay cancels the long
                // press; a null dragView also counts as outside.
                if (!isInView(dragView, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag image exists, every event is consumed here and never reaches GridView's own
        // handling, so the grid neither scrolls nor clicks by finger during a drag.
        if (isDragging && dragImage != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 获取当前位置
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    moveDragImage(lastX, lastY);
                    break;
                // UP and CANCEL fall through to the default break after the drag is cleared.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 停止拖动
                    stopDrag();
                    isDragging = false;
                default:
                    break;
            }
        } else {
            // 如果拖动状态结束，返回父类的触摸事件处理
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * 设置拖动响应事件
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    /**
     * 设置scrovieview的滑动事件
     */
    public void setExternalTouchEvent(ScrollLockListener scrollLockListener) {
        this.externalTouchEvent = scrollLockListener;
    }

    /**
     * 设置拖动变化监听器
     */
    public void setOnChangeListener(OnItemChangeListener onChangeListener) {
        this.onItemChangeListener = onChangeListener;
    }

    /**
     * 创建移动的视图
     */
    private void createDragImage(Bitmap bitmap, int x, int y) {
        // The floating image is a separate translucent window at 55 percent alpha. NOT_TOUCHABLE
        // lets touches pass through it, so this grid keeps receiving the move events.
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 获取拖动时窗口的坐标
        dragParams.x = x - touchOffsetX + rawOffsetX;
        // Using the field examples, x 130 minus 30 plus 20 gives 120, the item's left edge on
        // screen. The y value is further reduced by statusBarHeight.
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        dragParams.alpha = 0.55f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
    }

    /**
     * Called on each drag move. It repositions the window with the same formula as
     * createDragImage, checks for a slot change, then restarts auto-scroll.
     */
    private void moveDragImage(int x, int y) {
        dragParams.x = x - touchOffsetX + rawOffsetX;
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImage, dragParams);
        // 检查拖动的item是否需要交换
        updateDragPosition(x, y);
        // 检查是否需要滚动
        handler.removeCallbacks(autoScrollRunnable);
        // Removing first keeps a single auto-scroll loop running; otherwise every move would stack
        // another loop, each scrolling by SCROLL_STEP.
        handler.post(autoScrollRunnable);
    }

    /**
     * 移除拖动视图
     */
    private void removeDragImage() {
        // The null check makes a second call harmless. Clearing the field makes onTouchEvent stop
        // consuming events.
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    /**
     * 停止拖动并移除视图
     */
    private void stopDrag() {
        // dragPosition has followed every slot change, so this re-shows the child now at the drop
        // slot; getChildAt returns null when that slot is off screen.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        removeDragImage();
    }

    /**
     * 更新移动位置
     */
    private void updateDragPosition(int x, int y) {
        // Acts only when the point is over a different item. The listener is told first so the
        // data can be reordered; then the new slot is hidden and the old one shown, so the
        // empty-looking slot stays under the finger.
        int tempPosition = pointToPosition(x, y);
        // 拖动的坐标发生了变化，移动item
        if (tempPosition != dragPosition && tempPosition != INVALID_POSITION) {
            if (onItemChangeListener != null) {
                onItemChangeListener.onChange(dragPosition, tempPosition);
            }
            getChildAt(tempPosition - getFirstVisiblePosition())
                    .setVisibility(View.INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition())
                    .setVisibility(View.VISIBLE);
            dragPosition = tempPosition;
        }
    }

    /**
     * 判断当前的点是否在区域内，true则在范围内，false则在范围外
     */
    private boolean isInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int leftOffset = view.getLeft();
        int topOffset = view.getTop();
        // Edges count as inside. Coordinates are in the grid's own space, the same space as a
        // child's getLeft and getTop.
        if (x < leftOffset || x > leftOffset + view.getWidth() || y < topOffset
                || y > topOffset + view.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Uses the top of the decor view's visible frame. Only when that is 0 does it read the
        // framework's internal status_bar_height dimension by reflection; any failure there is
        // printed and 0 is returned.
        int statusBarHeight = 0;
        //获取窗口可见区域
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            //通过反射读取status_bar_height资源的ID
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The static field holds a resource id, read through its string form; the next
                // line turns that id into pixels.
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 拖拽变化监听器
     */
    public interface OnItemChangeListener {
        /**
         * from and to are grid positions from pointToPosition; from is the slot the dragged item
         * occupied before this step.
         */
        void onChange(int from, int to);
    }

    /**
     * scrollview手势锁
     */
    public interface ScrollLockListener {
        /**
         * Receives false when a drag starts, and true on each down, up and cancel.
         */
        void isScrollingEnabled(boolean isEnable);
    }


}
