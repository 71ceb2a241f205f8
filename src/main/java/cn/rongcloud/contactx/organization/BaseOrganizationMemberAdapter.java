/*
 * Base RecyclerView adapter for organization member lists. Subclasses create view holders, bind
 * them, and turn BaseOrgMemberInfo lists into ItemWrapper rows in updateAdapterItems, while this
 * class counts the rows and takes each row's view type from its wrapper. The two click listeners
 * are stored for subclasses to use when binding. setOrganizationMemberInfos does not notify the
 * RecyclerView, so callers call notifyDataSetChanged afterwards, as BaseOrganizationMemberFragment
 * does.
 */
package cn.rongcloud.contactx.organization;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;

import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrganizationMemberAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    protected OnOrganizationItemClickListener onOrganizationItemClickListener;
    protected OnSubCompanyItemClickListener onSubCompanyItemClickListener;
    protected List<ItemWrapper> items = new ArrayList<>();

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapper's view type is what RecyclerView later passes to onCreateViewHolder for this
        // row.
        return items.get(position).getViewType();
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener onSubCompanyItemClickListener) {
        this.onSubCompanyItemClickListener = onSubCompanyItemClickListener;
    }

    public void setOrganizationMemberInfos(List<BaseOrgMemberInfo> infos) {
        updateAdapterItems(infos);
    }

    protected abstract void updateAdapterItems(List<BaseOrgMemberInfo> infos);
}
