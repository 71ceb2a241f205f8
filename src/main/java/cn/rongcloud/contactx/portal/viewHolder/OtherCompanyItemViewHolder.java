/*
 * Binds the "Other companies" row. update shows a String item value in the inherited title view,
 * and onClick passes a tap to the listener set with setOnOtherCompanyItemClickListener, if there
 * is one.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;

/**
 * "Other companies" row; its label comes with the item value, a tap goes to the listener.
 */
public class OtherCompanyItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;

    public OtherCompanyItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void update(Object itemValue) {
        // Values that are not Strings are ignored, so the previous label stays on the recycled
        // row.
        if (titleTextView != null && itemValue instanceof String) {
            titleTextView.setText((String) itemValue);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener the tap is dropped.
        if (onOtherCompanyItemClickListener != null) {
            onOtherCompanyItemClickListener.onOtherCompanyItemClick();
        }
    }

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener listener) {
        this.onOtherCompanyItemClickListener = listener;
    }
}
