/*
 * A RecyclerView row holder for checkable search results: it looks up the checkbox, portrait,
 * title and detail views once at construction, and a subclass fills them in through update for its
 * own result type.
 */
package cn.rongcloud.picker.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.common.StyledTextView;
import cn.rongcloud.searchx.viewHolder.BaseSearchResultViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class BaseCheckableResultItemViewHolder<ResultItemType> extends BaseSearchResultViewHolder {

    protected ImageView checkBox;
    protected AsyncImageView portrait;
    protected StyledTextView title;
    protected TextView detail;

    public BaseCheckableResultItemViewHolder(@NonNull View itemView, boolean showDetail) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.rce_checkbox);
        portrait = itemView.findViewById(R.id.rce_portrait);
        title = itemView.findViewById(R.id.rce_title);
        detail = itemView.findViewById(R.id.rce_detail);
        // The detail line is hidden with GONE rather than INVISIBLE, so when showDetail is false
        // it takes no space in the row.
        detail.setVisibility(showDetail ? View.VISIBLE : View.GONE);
    }

    public void update(ResultItemType resultItem) {

    }
}
