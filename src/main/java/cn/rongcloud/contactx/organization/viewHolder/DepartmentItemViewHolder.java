/*
 * Binds one department entry of an organization list to a row showing a fixed team icon and the
 * entry's name, and reports taps on that row. The bound entry is kept so the click handler can
 * pass its id and name to the listener set from outside.
 */
package cn.rongcloud.contactx.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.DepartmentInfo;

import io.rong.imkit.widget.AsyncImageView;

public class DepartmentItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView desc;
    private DepartmentInfo department;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private BaseOrgMemberInfo baseOrgMemberInfo;

    public DepartmentItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.depart_portrait);
        name = (TextView) itemView.findViewById(R.id.depart_name);
        desc = (TextView) itemView.findViewById(R.id.depart_desc);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap before the first update, or with no listener set, does nothing.
        if (onOrganizationItemClickListener != null && baseOrgMemberInfo != null) {
            onOrganizationItemClickListener.onDepartItemClick(baseOrgMemberInfo.getId(), baseOrgMemberInfo.getName());
        }
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public void update(BaseOrgMemberInfo baseOrgMemberInfo) {
        // Stored for onClick; each rebind replaces it, so a tap reports the entry shown last.
        this.baseOrgMemberInfo = baseOrgMemberInfo;
        portrait.setAvatar("", R.drawable.rce_ic_tab_team);
        name.setText(baseOrgMemberInfo.getName());
        desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), baseOrgMemberInfo.getTotal()));
        desc.setVisibility(View.GONE);
    }
}
