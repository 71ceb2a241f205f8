/*
 * Adapter for staff lists whose rows can be checked. It builds one of two checkable row holders,
 * chosen by a layout resource id used as the view type. On each bind it reads the row's check
 * state from the shared PickManager singleton by user id. The check listener is handed to each
 * holder when the holder is created, so it has to be set before rows are created.
 */
package cn.rongcloud.picker.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.portal.BaseStaffListAdapter;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;

import com.mivinia.shougangtong.lib.model.StaffInfo;

public class BaseCheckableStaffListAdapter extends BaseStaffListAdapter {


    /**
     * Passed to holders only in onCreateViewHolder, so changing it later does not reach rows that
     * already exist.
     */
    private OnCheckStaffItemListener onCheckStaffItemListener;

    public BaseCheckableStaffListAdapter(Fragment fragment, boolean showWaterMark) {
        super(fragment, showWaterMark);
    }

    public void setOnCheckStaffItemListener(OnCheckStaffItemListener onCheckStaffItemListener) {
        this.onCheckStaffItemListener = onCheckStaffItemListener;
    }


    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Every item is expected to wrap a StaffInfo and every holder to be a
        // CheckableItemViewHolder; a different item or holder fails these casts with
        // ClassCastException.
        StaffInfo staffInfo = (StaffInfo) items.get(position).getItemValue();
        // update check status
        ((CheckableItemViewHolder) holder).update(items.get(position).getItemValue(),
                PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final BaseItemViewHolder holder;
        // The view type is itself a layout resource id, so it is inflated directly; any id other
        // than these two ends in the IllegalStateException below.
        if (viewType == R.layout.rce_contactx_contact_check_star_staff_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new CheckableStarContactItemViewHolder(view);
            ((CheckableStarContactItemViewHolder) holder).setCheckStaffListener(onCheckStaffItemListener);
        } else if (viewType == R.layout.rce_contactx_contact_check_recent_staff_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new CheckableRecentContactItemViewHolder(view);
            ((CheckableRecentContactItemViewHolder) holder).setCheckStaffListener(onCheckStaffItemListener);
        } else {
            throw new IllegalStateException("unknown view type");
        }

        // 当显示裂纹的时候，item的背景分割线变为点击事件背景色
        if (isShowWaterMark) {
            holder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

}
