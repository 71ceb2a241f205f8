package cn.rongcloud.contactx.common.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;

/**
 * Label row that heads a category of a contact list; the item value is the label text.
 */
public class CategoryLabelItemViewHolder extends BaseItemViewHolder<Object> {

    private final TextView labelView;

    public CategoryLabelItemViewHolder(View itemView) {
        super(itemView);
        labelView = itemView instanceof TextView ? (TextView) itemView
                : (TextView) itemView.findViewById(R.id.rce_title);
    }

    @Override
    public void update(Object itemValue) {
        if (labelView != null) {
            labelView.setText(itemValue == null ? "" : itemValue.toString());
        }
    }
}
