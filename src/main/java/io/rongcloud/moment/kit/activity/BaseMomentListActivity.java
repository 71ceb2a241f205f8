/*
 * Base screen for a scrolling feed list: it wires a RecyclerView inside a pull-to-refresh layout
 * and an input-aware frame, and leaves data loading to subclasses through loadMoreFeeds and
 * reloadFeeds. Reaching the end of the list calls loadMoreFeeds, and a result with request code 2
 * and RESULT_OK calls reloadFeeds. When the frame reports the input view's top, the row at
 * holdPosition is scrolled into line with it, at once or through a polling runnable if the row is
 * not laid out yet. Subclasses build the items list from a cached header row, feed rows, a cached
 * footer row and an optional empty row.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.FeedRowWithText;
import io.rongcloud.moment.kit.adapter.ItemType;
import io.rongcloud.moment.kit.views.MomentContentFrameLayout;
import io.rongcloud.moment.kit.views.RefreshLayout;
import io.rongcloud.moment.kit.views.Watermark;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMomentListActivity extends BaseActivity
        implements RefreshLayout.RefreshStateListener,
        MomentContentFrameLayout.OnInputViewTopChangedListener {

    private static final String TAG = BaseMomentListActivity.class.getSimpleName();
    protected ImageButton backButton;
    protected TextView titleView;
    protected ImageButton actionButton;

    public interface ActionClickListener {
        void onClick();
    }

    /**
     * 是否显示键盘
     */
    private boolean keyBoardShow;

    /**
     * 键盘弹起时额外移动的距离
     */
    private int keyboardOffset;

    /**
     * 下拉刷新是否已触发
     */
    private boolean refreshTriggered;

    protected RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private MomentContentFrameLayout contentFrameLayout;
    /**
     * setHeaderText notifies index 0, so the header added through addTextItem must stay the first
     * row.
     */
    protected List<FeedRowState> items = new ArrayList<>();
    protected List<FeedRepo> feedRepos;
    /**
     * Zero after onCreate and clearFeeds; advancing it is left to subclasses.
     */
    protected int currentPage;
    protected int pageSize;
    /**
     * List position of the row to keep at the input view; 0 until setHoldPosition is called.
     */
    private int holdPosition;
    /**
     * Pixels per polling step; it is positive, so the runnable only scrolls toward the end of the
     * list.
     */
    private int scrollStep;
    private int inputViewTop;
    /**
     * Header and footer rows are created once in onCreate and reused, so rebuilding the list adds
     * the same objects back.
     */
    private FeedRowWithText headerItem;
    private FeedRowState footerItem;
    protected boolean flag;
    /**
     * Optional watermark text; only its last four characters are used.
     */
    protected String nameSuffix;
    /**
     * Created on the thread that builds the activity, so the hold runnable runs on the main
     * thread, where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * This polls every 10 ms, scrolling by scrollStep until the row at holdPosition is laid out,
     * then scrolls once so its bottom sits above the input view. It stops when the row is found,
     * when the row is past the list's end or the list cannot scroll further, or when
     * releaseResources removes it.
     */
    private Runnable holdPositionRunnable = new Runnable() {
        @Override
        public void run() {
            // 目标条目未显示时持续滚动，显示后将其移动到输入框上方
            if (recyclerView.getLayoutManager().findViewByPosition(holdPosition) == null) {
                // Polling stops if the target lies past the last item or the list cannot move
                // further, so a list that can never show the row does not loop forever.
                if (holdPosition < recyclerView.getLayoutManager().getItemCount()
                        && recyclerView.canScrollVertically(scrollStep)) {
                    recyclerView.scrollBy(0, scrollStep);
                    handler.postDelayed(this, 10);
                }
            } else {
                int bottom = recyclerView.getLayoutManager().findViewByPosition(holdPosition).getBottom();
                // Subtracting beyondTopDistance removes the pull-to-refresh offset; after
                // scrollBy(0, -distance) the row's adjusted bottom lands at inputViewTop plus the
                // offset dimension plus keyboardOffset, e.g. top 1200, bottom 1500, offset 20,
                // keyboardOffset 0 gives -280 and scrolls the content up 280 px.
                int distance_should_move = inputViewTop - (bottom - refreshLayout.getBeyondTopDistance()) + getResources().getDimensionPixelSize(R.dimen.moment_distance_input_view_offset) + keyboardOffset;
                recyclerView.scrollBy(0, -distance_should_move);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fires when scrolling settles at the end; onScrolled below catches the same point
            // during a scroll, so loadMoreFeeds can be called several times for one bottom
            // position and implementations must tolerate repeats.
            if (!recyclerView.canScrollVertically(1)) {
                RLog.d(TAG, "onScrollStateChanged - bottomRefresh()");
                loadMoreFeeds();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!isNotAtBottom(BaseMomentListActivity.this.recyclerView)) {
                RLog.d(TAG, "onScrolled - bottomRefresh()");
                loadMoreFeeds();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK reloads the whole list; other results are ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            reloadFeeds();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_moment_list);
        contentFrameLayout = findViewById(R.id.content_view);
        contentFrameLayout.setInputViewTopChangedListener(this);

        /** 下拉刷新触发 */
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshStateListener(this);

        recyclerView = findViewById(R.id.moment_list_recycler_view);
        recyclerView.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.title);
        actionButton = findViewById(R.id.image_view_action);
        currentPage = 0;
        scrollStep = getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_20);
        try {
            // The page size is looked up by name; if no such integer exists, getIdentifier returns
            // 0, getInteger throws and the size falls back to 20.
            pageSize = getResources().getInteger(getResources().getIdentifier("rcm_obtain_db_result_count", "integer", getPackageName()));
        } catch (Exception e) {
            Log.e(BaseMomentListActivity.class.getSimpleName(), e.toString());
            pageSize = 20;
        }
        feedRepos = new ArrayList<>();
        // With the default icon and no action, tapping back finishes the activity.
        setBackButton(getResources().getDrawable(R.drawable.rcm_nav_back), null);
        headerItem = new FeedRowWithText();
        headerItem.setPosition(ItemType.TYPE_HEADER_COVER.getType());
        footerItem = new FeedRowState();
        footerItem.setPosition(ItemType.TYPE_FOOTER_COVER.getType());
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed before super.onDestroy, so the polling runnable cannot
        // scroll a list that is being torn down.
        releaseResources();
        super.onDestroy();
    }

    /**
     * 重写加载feeds的方法
     */
    protected abstract void loadMoreFeeds();

    /**
     * 重写重新加载feeds的方法
     */
    protected abstract void reloadFeeds();

    /**
     * 释放资源
     */
    private void releaseResources() {
        // The null checks let this run even if onCreate stopped before these fields were set.
        if (contentFrameLayout != null) {
            contentFrameLayout.cancelScrollBack();
        }
        if (handler != null) {
            handler.removeCallbacks(holdPositionRunnable);
        }
    }

    /**
     * 键盘显示时按新的偏移量调整列表位置
     *
     * @param keyboardOffset 键盘弹起时移动的距离
     */
    public void adjustViewWhenKeyBoardShow(int keyboardOffset) {
        // The offset is stored even while the keyboard is hidden, so the next
        // onInputViewTopChanged uses it.
        this.keyboardOffset = keyboardOffset;
        if (keyBoardShow) {
            View holdView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(holdPosition);
            if (holdView != null) {
                // Same placement as the polling runnable: beyondTopDistance is removed before
                // comparing with the stored inputViewTop.
                int bottom = holdView.getBottom() - refreshLayout.getBeyondTopDistance();
                int distance_should_move = inputViewTop - bottom
                        + getResources().getDimensionPixelSize(R.dimen.moment_distance_input_view_offset)
                        + this.keyboardOffset;
                recyclerView.scrollBy(0, -distance_should_move);
            } else {
                // The row is not laid out yet, so polling scrolls until it appears.
                postHoldPosition();
            }
        }
    }

    public boolean isKeyBoardShow() {
        return keyBoardShow;
    }

    /**
     * 键盘状态切换
     *
     * @param top       底部消息输入框
     * @param isVisible 键盘是否显示
     */
    @Override
    public void onInputViewTopChanged(int top, boolean isVisible) {
        keyBoardShow = isVisible;
        inputViewTop = top;
        // Hiding the keyboard only records the state; the list is not scrolled back.
        if (isVisible) {
            View holdView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(holdPosition);
            if (holdView != null) {
                int bottom = holdView.getBottom();
                int distance_should_move = top - (bottom - refreshLayout.getBeyondTopDistance())
                        + getResources().getDimensionPixelSize(R.dimen.moment_distance_input_view_offset)
                        + keyboardOffset;
                recyclerView.scrollBy(0, -distance_should_move);
            } else {
                postHoldPosition();
            }
        }
    }

    private void postHoldPosition() {
        // Removing first keeps at most one polling chain alive when keyboard events arrive in
        // quick succession.
        handler.removeCallbacks(holdPositionRunnable);
        handler.post(holdPositionRunnable);
    }

    /**
     * 设置底部输入键盘滚动的相关参数
     *
     * @param holdPosition   底部
     * @param keyboardOffset 键盘弹起时移动的距离
     */
    protected void setHoldPosition(int holdPosition, int keyboardOffset) {
        // Only stores the values; they take effect on the next keyboard event or
        // adjustViewWhenKeyBoardShow call.
        this.holdPosition = holdPosition;
        this.keyboardOffset = keyboardOffset;
    }

    @Override
    public void onStartPull(int id, int offset) {
    }

    /**
     * 顶部下拉刷新回调
     */
    @Override
    public void onPulling(int id, int offset) {
    }

    /**
     * 顶部下拉刷新回调判断
     */
    @Override
    public void onHoldPosition(int id, int offset) {
    }

    /**
     * 顶部下拉刷新回调判断
     */
    @Override
    public void onTrigger(int id, int offset) {
        // Only events with id 1 are handled; reaching the trigger point marks the pull so the
        // release can tell a full pull from a short one.
        if (id == 1) {
            refreshTriggered = true;
        }
    }

    /**
     * 顶部下拉刷新回调判断
     */
    @Override
    public void onPullRelease(int id, int offset) {
        if (id == 1) {
            if (refreshTriggered) {
                // refreshTriggered is still true here, so updateRefreshState takes its
                // resetRefreshIcon branch; a release before the trigger point calls startRefresh
                // instead.
                updateRefreshState();
            } else {
                contentFrameLayout.startRefresh();
            }
            // Cleared after every release so the next pull starts untriggered.
            refreshTriggered = false;
        }
    }

    @Override
    public void onScrollingIdleStop(int id, int offset) {
    }

    @Override
    public void onScrollingToHoldPosition(int id, int offset) {
    }

    @Override
    public void onScrollingToIdle(int id, int offset) {
    }

    /**
     * 根据是否触发刷新，重置刷新图标或恢复刷新位置
     */
    protected void updateRefreshState() {
        // When called outside a pull the flag is false, so the refresh position is restored.
        if (refreshTriggered) {
            contentFrameLayout.resetRefreshIcon();
        } else {
            contentFrameLayout.restoreRefreshPosition();
        }
    }

    /**
     * 列表是否未滚动到底部
     */
    private boolean isNotAtBottom(RecyclerView recyclerView) {
        int offset = recyclerView.computeVerticalScrollOffset();
        // extent is how far the content can scroll; 0 means everything fits on screen, which
        // counts as not at the bottom, so onScrolled does not load more.
        int extent = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (extent == 0) {
            return true;
        }
        // One pixel of tolerance: with range 3000 and visible extent 1000, offsets of 1999 or more
        // count as the bottom.
        return (offset >= (extent - 1)) ? false : true;
    }

    /**
     * 设置头部文本内容
     */
    protected void setHeaderText(String text) {
        headerItem.setText(text);
        recyclerView.getAdapter().notifyItemChanged(0);
    }

    /**
     * 返回箭头图标设置
     *
     * @param icon  图标
     * @param action 事件
     */
    protected void setBackButton(Drawable icon, ActionClickListener action) {
        // A null icon hides the button and keeps any earlier click listener; with a null action a
        // tap finishes the activity.
        if (icon == null) {
            backButton.setVisibility(View.GONE);
            return;
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onClick();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 操作按钮图标设置
     *
     * @param icon   图标
     * @param action 事件
     */
    protected void setActionButton(Drawable icon, ActionClickListener action) {
        // With a null action the button is still shown but taps do nothing.
        if (icon == null) {
            actionButton.setVisibility(View.GONE);
            return;
        }
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageDrawable(icon);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onClick();
                }
            }
        });

    }

    /**
     * 设置标题
     */
    protected void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * 设置刷新图标
     */
    protected void setRefreshIcon(int state) {
        contentFrameLayout.setRefreshIconVisibility(state);
    }

    /**
     * 清空消息列表
     */
    protected void clearFeeds() {
        // Resets data and page only; the adapter is not notified, so callers must refresh it after
        // rebuilding items.
        feedRepos.clear();
        items.clear();
        currentPage = 0;
    }

    /**
     * 设置头部文本内容并加入列表
     */
    protected void addTextItem(String text) {
        // The text goes through the user cache lookup before it is shown, and the one header
        // object is reused on each call.
        headerItem.setText(MomentsManager.getInstance().getUserCachedValue(text));
        items.add(headerItem);
    }

    /**
     * 底部item的设置
     */
    protected void addFooterItem() {
        items.add(footerItem);
    }

    /**
     * 设置无朋友圈消息
     */
    protected void addEmptyItemIfNoFeeds(boolean reload) {
        // A size of 1 means only the header is present; reload adds the empty row regardless, and
        // the insertion is announced at the new last index.
        if (items.size() == 1 || reload) {
            FeedRowState row = new FeedRowState();
            row.setPosition(ItemType.TYPE_EMPTY.getType());
            items.add(row);
            recyclerView.getAdapter().notifyItemInserted(items.size() - 1);
            RLog.d(TAG, "Handle the situation of no feed by adding ItemType.TYPE_EMPTY.");
        }
    }

    /**
     * 设置当前用户的水印背景
     */
    protected void setUserBackground() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        // The user info may arrive later through the callback; a null user leaves the background
        // unchanged.
        MomentManager.getInstance().getUserInfo(userId, new MomentManager.UserInfoProvider.Callback() {
            @Override
            public void onResult(UserInfo userInfo) {
                if (userInfo == null) {
                    return;
                }
                if (userInfo != null) {
                    StringBuffer buffer = new StringBuffer(userInfo.getName());
                    // Watermark text is the user name plus the last four characters of nameSuffix,
                    // or of the user id when no suffix is set; suffix abcdef adds cdef, and id u12
                    // adds u12 whole because of Math.max.
                    if (!TextUtils.isEmpty(nameSuffix)) {
                        if (nameSuffix.length() <= 4) {
                            buffer.append(nameSuffix);
                        } else {
                            buffer.append(nameSuffix.substring(nameSuffix.length() - 4, nameSuffix.length()));
                        }
                    } else {
                        buffer.append(userInfo.getUserId().substring(Math.max(0, userInfo.getUserId().length() - 4), userInfo.getUserId().length()));
                    }
                    Watermark watermark = new Watermark.Builder(BaseMomentListActivity.this).setText(buffer.toString()).build();
                    recyclerView.setBackground(watermark.getDrawable());
                }
            }
        });
    }

    /**
     * 刷新
     */
    protected void finishRefresh() {
        // Ending a refresh uses the same frame call as a pull released before the trigger point.
        contentFrameLayout.startRefresh();
    }
}
