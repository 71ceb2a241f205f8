// Stand-in for the IM UI kit's AutoRefreshListView: a ListView that asks for more rows when scrolled to its
// start or end, showing a progress header while loading.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class AutoRefreshListView extends ListView {
    public enum Mode { START, END, BOTH }

    public interface OnRefreshListener {
        void onRefreshFromStart();
        void onRefreshFromEnd();
    }

    private Mode mode = Mode.START;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean noMoreAtStart;
    private Mode refreshingFrom;
    private final ProgressBar header;

    public AutoRefreshListView(Context context) { this(context, null); }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new ProgressBar(context);
        header.setVisibility(View.GONE);
        addHeaderView(header, null, false);
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) { }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (refreshing || listener == null || total <= getHeaderViewsCount() + getFooterViewsCount() || visible == 0) return;
                if (first == 0 && !noMoreAtStart && (mode == Mode.START || mode == Mode.BOTH) && getChildAt(0) != null && getChildAt(0).getTop() >= 0) {
                    onRefreshStart(Mode.START);
                    listener.onRefreshFromStart();
                } else if (first + visible >= total && (mode == Mode.END || mode == Mode.BOTH)) {
                    onRefreshStart(Mode.END);
                    listener.onRefreshFromEnd();
                }
            }
        });
    }

    public void setMode(Mode mode) { this.mode = mode; }

    public Mode getMode() { return mode; }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    public boolean isRefreshing() { return refreshing; }

    public void onRefreshStart(Mode mode) {
        refreshing = true;
        refreshingFrom = mode;
        if (mode == Mode.START) header.setVisibility(View.VISIBLE);
    }

    /** count rows were loaded of requestCount asked; fewer means there is nothing more at that end. */
    public void onRefreshComplete(int count, int requestCount, boolean needOffset) {
        refreshing = false;
        header.setVisibility(View.GONE);
        if (refreshingFrom == Mode.START && count < requestCount) noMoreAtStart = true;
    }
}
