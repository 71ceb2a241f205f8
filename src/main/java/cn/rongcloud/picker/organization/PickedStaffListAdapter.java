/*
 * Shows the staff already picked as rows in a RecyclerView, with one PickedStaffItemViewHolder per
 * StaffInfo, and passes each row's remove-button tap out through OnRemoveStaffButtonClickListener.
 * setStaffInfos supplies the list, and removePickedStaff deletes entries from that same list
 * object in place. The listener must be set before any rows are created, because
 * onCreateViewHolder gives each new holder the listener current at that moment.
 */
package cn.rongcloud.picker.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.picker.viewHolder.PickedStaffItemViewHolder;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

public class PickedStaffListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    private List<StaffInfo> staffInfos;
    private OnRemoveStaffButtonClickListener onRemoveStaffButtonClickListener;

    @Override
    public int getItemCount() {
        // If no list was ever set, the RecyclerView shows nothing instead of failing.
        return this.staffInfos == null ? 0 : this.staffInfos.size();
    }

    /**
     * Deletes only the first entry whose user ID matches and animates just that row away. If
     * nothing matches, nothing changes and no notification is sent. For example, with IDs a, b, c,
     * removing b drops index 1 and calls notifyItemRemoved(1).
     */
    public void removePickedStaff(String userId) {
        int removedIndex = -1;
        for (int i = 0; i < this.staffInfos.size(); i++) {
            if (this.staffInfos.get(i).getUserId().equals(userId)) {
                this.staffInfos.remove(i);
                removedIndex = i;
                break;
            }
        }
        if (removedIndex != -1) {
            this.notifyItemRemoved(removedIndex);
        }
    }

    public void setOnRemoveStaffButtonClickListener(OnRemoveStaffButtonClickListener onRemoveStaffButtonClickListener) {
        this.onRemoveStaffButtonClickListener = onRemoveStaffButtonClickListener;
    }

    /**
     * Stores the caller's list by reference and does not notify, so the caller must trigger the
     * refresh.
     */
    public void setStaffInfos(List<StaffInfo> staffInfos) {
        this.staffInfos = staffInfos;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        holder.update(this.staffInfos.get(position));
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_contactx_check_list_item, parent, false);
        return new PickedStaffItemViewHolder(itemView, this.onRemoveStaffButtonClickListener);
    }

    public interface OnRemoveStaffButtonClickListener {
        void onRemoveStaffButtonClick(String userId);
    }
}
