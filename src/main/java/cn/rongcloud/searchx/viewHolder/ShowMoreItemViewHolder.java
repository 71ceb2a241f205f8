/*
 * Row that offers to show more results for one searchable module. update binds the module and the
 * label text. A tap, when a listener is set, first resets that module's offset and then hands the
 * module to the listener.
 */
package cn.rongcloud.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.OnShowMoreItemClickListener;
import cn.rongcloud.searchx.SearchableModule;

public class ShowMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView showMore;
    private OnShowMoreItemClickListener onShowMoreItemClickListener;
    private SearchableModule module;

    public ShowMoreItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        showMore = itemView.findViewById(R.id.tv_show_more_text);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing, and the offset reset is skipped as well.
        if (onShowMoreItemClickListener != null) {
            module.resetOffset();
            onShowMoreItemClickListener.onShowMoreItemClick(module);
        }
    }

    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener onShowMoreItemClickListener) {
        this.onShowMoreItemClickListener = onShowMoreItemClickListener;
    }

    public void update(SearchableModule module, String showMoreText) {
        this.module = module;
        this.showMore.setText(showMoreText);
    }
}
