/*
 * Base for search result rows that each bind one item of type ResultItemType. The constructor
 * looks up the portrait, the styled title and the detail views from the row layout, and subclasses
 * fill them in update.
 */
package cn.rongcloud.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.StyledTextView;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 区分群组，用户，消息的item viewholder的共有属性 <br>
 * AsyncImageView 头像/图像 <br>
 * TextView       标题 <br>
 * TextView       内容 <br>
 */

public abstract class BaseResultItemViewHolder<ResultItemType> extends BaseSearchResultViewHolder {

    protected AsyncImageView portrait;
    protected StyledTextView title;
    protected TextView detail;

    public BaseResultItemViewHolder(View v, boolean showDetail) {
        super(v);
        portrait = v.findViewById(R.id.rce_portrait);
        title = v.findViewById(R.id.rce_title);
        detail = v.findViewById(R.id.rce_detail);
        // Layouts without the detail view give null here, so the visibility flag is applied only
        // when that view exists.
        if (detail != null) {
            detail.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        }
    }

    public abstract void update(ResultItemType item);

}
