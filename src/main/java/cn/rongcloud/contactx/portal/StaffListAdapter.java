/*
 * Adapts the staff list for a fragment, building one of two contact row holders per view type and
 * binding each row to its item's value. The view type is itself a layout resource id: the star
 * layout yields a StarContactItemViewHolder and the recent layout a RecentContactItemViewHolder.
 * Both holders get the staff click listener held here. That listener is handed over only when a
 * holder is created, so setOnStaffItemClickListener must be called before rows are created for
 * those holders to see it.
 */
package cn.rongcloud.contactx.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffInfoUpdateListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.ContactBaseItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.RecentContactItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactItemViewHolder;

public class StaffListAdapter extends BaseStaffListAdapter
        implements OnStaffInfoUpdateListener {

    private OnStaffItemClickListener onStaffItemClickListener;

    public StaffListAdapter(Fragment fragment) {
        super(fragment, false);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    @Override
    public void onStaffPortraitUpdate(String userId, String url) {

    }

    @Override
    public void onStaffAliasUpdate(String userId, String alias) {

    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Binding only forwards the item value; how it is drawn depends on which holder the view
        // type created.
        holder.update(items.get(position).getItemValue());
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        ContactBaseItemViewHolder viewHolder;
        // The view type doubles as the layout to inflate, so it is passed straight to inflate.
        if (viewType == R.layout.rce_contactx_contact_star_staff_item) {

            view = inflater.inflate(viewType, parent, false);
            viewHolder = new StarContactItemViewHolder(view);
            ((StarContactItemViewHolder) viewHolder).setClickListener(
                    onStaffItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_recent_staff_item) {

            view = inflater.inflate(viewType, parent, false);
            viewHolder = new RecentContactItemViewHolder(view);
            ((RecentContactItemViewHolder) viewHolder).setClickListener(
                    onStaffItemClickListener);
        } else {
            // Any view type other than the two contact layouts fails here instead of producing a
            // holder.
            throw new IllegalStateException("unknown view type");
        }
        // With the watermark on, each row gets a transparent hover selector as background; this
        // reads the fragment's activity, so the fragment must be attached.
        if (isShowWaterMark) {
            viewHolder.itemView
                    .setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }
}
