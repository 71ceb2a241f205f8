/*
 * Binds a module and its label text to one summary label row. The label is found whether the row
 * view is itself a TextView or a layout that holds rce_title.
 */
package cn.rongcloud.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.SearchableModule;

/**
 * Label row heading one module's results in the search summary ("Contacts (12)").
 */
public class CategoryItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView label;
    private SearchableModule module;

    public CategoryItemViewHolder(View itemView) {
        super(itemView);
        // If the row view is not a TextView and has no rce_title, label is null and update only
        // stores the module.
        label = itemView instanceof TextView ? (TextView) itemView
                : (TextView) itemView.findViewById(R.id.rce_title);
    }

    public void update(SearchableModule module, String categoryText) {
        this.module = module;
        if (label != null) {
            label.setText(categoryText);
        }
    }
}
