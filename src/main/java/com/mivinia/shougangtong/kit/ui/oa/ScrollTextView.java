/*
 * Vertical ticker that cycles the strings of list through two stacked TextViews. setList appends a
 * copy of the first entry when there is more than one, so the final slide lands back on the first
 * text. startScroll shows entry 0 and, for more than one entry, posts scrollRunnable on the
 * Handler after 3000 ms. Each run swaps which TextView is current, fills both views, animates them
 * by slideDistance over 300 ms and reposts itself. stopScroll removes the pending run. setList
 * must be called before startScroll, since both the run and startScroll read the list.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

/**
 * @描述 上下滚动切换的两个TextView
 */

public class ScrollTextView extends LinearLayout {

    private boolean showingFirst = false;//显示的textview是否是第一个
    private int translateInY;//第一个textview 进入的距离
    private int translateOutY;//第一个textview 出去的距离
    private int translateInY2;
    private int translateOutY2;

    private Handler handler;
    private Runnable scrollRunnable;
    private TextView firstTextView;
    private TextView secondTextView;
    private int currentIndex = 0;
    /**
     * Distance in pixels used as translationY for the sliding animations.
     */
    private int slideDistance = 100;//滚动距离
    private List<String> list;

    private boolean running = false;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
        // The caller's list is changed in place, so it must accept add. For example, [A,B,C]
        // becomes [A,B,C,A]; a single-entry list is left unchanged.
        if (list.size() > 1) {
            list.add(list.get(0));
        }
    }

    public void setTextColor(int color) {
        firstTextView.setTextColor(color);
        secondTextView.setTextColor(color);
    }

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_scroll_text_layout, this);
        firstTextView = (TextView) view.findViewById(R.id.tv_banner1);
        secondTextView = (TextView) view.findViewById(R.id.tv_banner2);


        handler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                showingFirst = !showingFirst;
                // With [A,B,C,A], the runs show A→B, B→C and C→A, leaving the index at 3. The next
                // run resets it to 0 and shows A→B again, so the duplicate A is never an outgoing
                // text.
                if (currentIndex == list.size() - 1) {
                    currentIndex = 0;
                }
                if (showingFirst) {
                    firstTextView.setText(list.get(currentIndex++));
                    secondTextView.setText(list.get(currentIndex));
                } else {
                    secondTextView.setText(list.get(currentIndex++));
                    firstTextView.setText(list.get(currentIndex));
                }
                // The view holding the current text slides from 0 to -slideDistance, and the view
                // holding the next text slides in from +slideDistance to 0. The two views trade
                // these roles on every run.
                translateInY = showingFirst ? 0 : slideDistance;
                translateOutY = showingFirst ? -slideDistance : 0;
                ObjectAnimator animator = ObjectAnimator.ofFloat(firstTextView, "translationY", translateInY, translateOutY);
                animator.setDuration(300);
                animator.start();

                translateInY2 = showingFirst ? slideDistance : 0;
                translateOutY2 = showingFirst ? 0 : -slideDistance;
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(secondTextView, "translationY", translateInY2, translateOutY2);
                animator1.setDuration(300);
                animator1.start();
                // The runnable reposts itself, so scrolling continues until stopScroll removes the
                // pending post.
                handler.postDelayed(this, 3000);//3秒后继续下一次轮询
            }
        };

    }

    public void stopScroll() {
        // Only the pending post is removed; an animation that has already started runs to its end.
        handler.removeCallbacks(scrollRunnable);
        running = false;
    }

    public void startScroll() {
        firstTextView.setText(list.get(0));
        if (list.size() > 1) {
            secondTextView.setVisibility(VISIBLE);
            // The running flag stops repeated startScroll calls from posting a second chain of
            // runs, which would double the switching rate.
            if (!running) {
                running = true;
                handler.postDelayed(scrollRunnable, 3000);
            }
        } else {
            running = false;
            secondTextView.setVisibility(GONE);
        }


    }


}
