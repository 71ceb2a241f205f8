/*
 * Footer row of a search result list that shows either a loading tip or an end-of-results tip
 * below the results. Each update call bumps a counter. The end-of-results state schedules a hide
 * on the main handler 500 ms later, and the counter lets that hide run only if no newer update
 * came in between; after it runs, isFadeTips reports true.
 */
package cn.rongcloud.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;

import com.mivinia.shougangtong.lib.TaskManager;

import java.util.List;

public class FootViewHolder extends RecyclerView.ViewHolder {

    private static final int VISIBLE_EACH_PAGE_COUNT = 9;

    private TextView tips;
    /**
     * Holds the caller's list reference, so each update reads the list's current size.
     */
    private List results;
    private boolean fadeTips = false;
    private int updateCount = 0;

    public FootViewHolder(View v, List results) {
        super(v);
        this.results = results;
        tips = v.findViewById(R.id.tips);
    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    public void update(boolean isWaiting) {
        final int current = ++updateCount;
        // The tip shows only past one page: with 9 or fewer results, or a null list, it stays
        // hidden; with 10 it appears.
        if (results == null || results.size() == 0 || results.size() <= VISIBLE_EACH_PAGE_COUNT) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
        }
        if (isWaiting) {
            fadeTips = false;
            tips.setText("正在加载更多...");
        } else {
            tips.setText("没有更多数据了");
            TaskManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (current != updateCount) {
                        return;
                    }
                    tips.setVisibility(View.GONE);
                    fadeTips = true;
                }
            }, 500);
        }
    }

}
