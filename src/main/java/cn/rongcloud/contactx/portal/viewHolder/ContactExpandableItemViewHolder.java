/*
 * Adds an expand indicator arrow to contact rows and tracks whether the row is expanded.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.contact.R;

/**
 * 可展开列表的viewHolder的基类
 */
public abstract class ContactExpandableItemViewHolder<T> extends ContactBaseItemViewHolder<T> {
    protected ImageView indicator;

    protected boolean isExpanded;

    public ContactExpandableItemViewHolder(View view, boolean isEnableExpand) {
        super(view);
        indicator = view.findViewById(R.id.img_right_arrow);
        // When expansion is disabled at creation, the arrow is hidden and the row stops being
        // clickable.
        if (!isEnableExpand) {
            indicator.setVisibility(View.GONE);
            // 不可展开时禁用点击效果
            view.setClickable(false);
        }
    }

    /**
     * The single-argument update does nothing, so expandable rows are bound through an overload
     * that takes the expanded state.
     */
    @Override
    public void update(T itemValue) {
        // empty impl
    }

    public void update(T itemValue, boolean isExpand) {
        this.isExpanded = isExpand;
        // Expanded turns the arrow to -90 degrees and collapsed to 90, animated over 300 ms;
        // rotation is absolute, so repeating the same state does not turn it further.
        if (isExpand) {
            indicator.animate().setDuration(300).rotation(-90).start();
        } else {
            indicator.animate().setDuration(300).rotation(90).start();
        }
    }

    public void update(T itemValue,boolean isExpand,boolean isUpdateExpand) {
        this.isExpanded = isExpand;
        if (isExpand) {
            indicator.animate().setDuration(300).rotation(-90).start();
        } else {
            indicator.animate().setDuration(300).rotation(90).start();
        }
        // Unlike the constructor, this overload can also re-enable the arrow and clicking, letting
        // a recycled holder switch between expandable and fixed rows.
        if (!isUpdateExpand) {
            indicator.setVisibility(View.GONE);
            itemView.setClickable(false);
        }else{
            indicator.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        }

    }
}
