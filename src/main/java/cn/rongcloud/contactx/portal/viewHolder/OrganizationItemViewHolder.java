/*
 * Binds a department row. update stores the ContactDepartItemInfo, shows its name and toggles the
 * divider; onClick later passes the stored id and name to the listener. The one-argument update
 * always shows the divider, so callers that know a row ends a run use the two-argument form.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.portal.ContactDepartItemInfo;

/**
 * Department row under the company category; a tap opens the department through the listener.
 * The divider under the row is hidden on the last row of a run.
 */
public class OrganizationItemViewHolder extends ContactBaseItemViewHolder<ContactDepartItemInfo> {

    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private ContactDepartItemInfo departItemInfo;
    private final View divider;

    public OrganizationItemViewHolder(View view) {
        super(view);
        divider = view.findViewById(R.id.rce_divider);
    }

    @Override
    public void update(ContactDepartItemInfo itemValue) {
        // Treats the row as not last, so the divider stays visible.
        update(itemValue, false);
    }

    public void update(ContactDepartItemInfo itemValue, boolean isLast) {
        // Stored so onClick reports the department bound most recently, not one from an earlier
        // use of this recycled holder.
        departItemInfo = itemValue;
        if (titleTextView != null) {
            // itemValue must be non-null here, because getName is called on it directly.
            titleTextView.setText(itemValue.getName());
        }
        if (divider != null) {
            // GONE rather than INVISIBLE also frees the divider's space on the last row.
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap before the first update, or with no listener set, does nothing.
        if (onOrganizationItemClickListener != null && departItemInfo != null) {
            onOrganizationItemClickListener.onDepartItemClick(departItemInfo.getId(), departItemInfo.getName());
        }
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener listener) {
        this.onOrganizationItemClickListener = listener;
    }
}
