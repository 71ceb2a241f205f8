/*
 * Turns a list of organization members into RecyclerView rows for staff, departments and
 * sub-companies, using each row's layout resource id as its view type. updateAdapterItems rebuilds
 * the shared items list. onCreateViewHolder inflates the view type directly, picks the matching
 * holder and hands it the click listener for its kind. onBindViewHolder passes the wrapped member
 * to the holder. updateStaffAlias and updateStaffPortrait find a staff row by id and ask
 * RecyclerView to rebind it.
 */
package cn.rongcloud.contactx.organization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.CategoryLabelItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.organization.viewHolder.DepartmentItemViewHolder;
import cn.rongcloud.contactx.organization.viewHolder.StaffItemViewHolder;
import cn.rongcloud.contactx.organization.viewHolder.SubCompanyItemViewHolder;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;

import java.util.List;

public class OrganizationMemberAdapter extends BaseOrganizationMemberAdapter {

    private OnStaffItemClickListener onStaffItemClickListener;
    private Context mContext;
    /**
     * Read once when the adapter is built, so a later change to the feature flag does not reach
     * this instance.
     */
    private boolean isShowWaterMark;

    public OrganizationMemberAdapter(Context context) {
        this.mContext = context;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> organizationMembers) {
        // A null list returns early and keeps the current rows; otherwise items is cleared and
        // rebuilt in input order.
        if (organizationMembers == null) {
            return;
        }
        this.items.clear();
        for (BaseOrgMemberInfo member : organizationMembers) {
            // Only staff, department and normal company members get a row; members of any other
            // type are dropped.
            switch (member.getType()) {
                case STAFF:
                    ItemWrapper staff = new ItemWrapper<>(R.layout.rce_contactx_staff_item, member);
                    this.items.add(staff);
                    break;
                case DEPARTMENT:
                    ItemWrapper department = new ItemWrapper<>(R.layout.rce_contactx_organization_department_item, member);
                    this.items.add(department);
                    break;
                case NORMAL_COMPANY:
                    ItemWrapper subCompany = new ItemWrapper<>(R.layout.rce_contactx_sub_company_item, member);
                    this.items.add(subCompany);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新Staff昵称
     *
     * @param userId 成员id
     * @param newStaffAlias 新昵称
     */
    public void updateStaffAlias(String userId, String newStaffAlias) {
        updateStaffDisplayInfo(userId, newStaffAlias, null);
    }

    /**
     * 更新Staff头像
     *
     * @param userId 成员id
     * @param newPortraitUrl 新头像
     */
    public void updateStaffPortrait(String userId, String newPortraitUrl) {
        updateStaffDisplayInfo(userId, null, newPortraitUrl);
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // The holder receives the wrapped member value and updates its views from it.
        Object itemValue = items.get(position).getItemValue();
        holder.update(itemValue);
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder viewHolder = null;
        // The view type is a layout resource id, so it is inflated as is before the holder class
        // is chosen. Divider and category label layouts are handled here, although this class's
        // updateAdapterItems adds neither.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.rce_item_divider_8) {
            viewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_staff_item) {
            viewHolder = new StaffItemViewHolder(view);
            ((StaffItemViewHolder) viewHolder).setOnStaffItemClickListener(onStaffItemClickListener);
        } else if (viewType == R.layout.rce_item_contact_category) {
            viewHolder = new CategoryLabelItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_organization_department_item) {
            viewHolder = new DepartmentItemViewHolder(view);
            ((DepartmentItemViewHolder) viewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_sub_company_item) {
            viewHolder = new SubCompanyItemViewHolder(view);
            ((SubCompanyItemViewHolder) viewHolder).setOnSubCompanyItemClickListener(onSubCompanyItemClickListener);
        }


        // When the watermark feature is on, every row except dividers gets the hover selector
        // background.
        if (isShowWaterMark && !(viewHolder instanceof DividerItemViewHolder)) {
            viewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        return viewHolder;
    }

    /**
     * 更新成员信息
     */
    private void updateStaffDisplayInfo(String userId, String alias, String portraitUrl) {
        // A null or empty list returns at once.
        if (items == null || items.size() < 1) {
            return;
        }

        //更新 ui
        for (int position = 0; position < items.size(); position++) {
            ItemWrapper item = items.get(position);
            if (item.getViewType() == R.layout.rce_contactx_staff_item) {
                if (((BaseOrgMemberInfo) item.getItemValue()).getId().equals(userId)) {
                    notifyItemChanged(position);
                    return;
                }
            }
        }
    }
}
