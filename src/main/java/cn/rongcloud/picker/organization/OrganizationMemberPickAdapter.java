/*
 * Builds and binds the rows of an organization member picker list. Each department, staff member
 * or ordinary sub-company in a loaded member list becomes a row keyed by its layout resource, and
 * that layout id also serves as the view type when holders are created. Holders receive the check
 * listeners stored here, so row taps flow back to the owning fragment. At bind time, staff check
 * states come from the shared pick manager and organization check states come from the fragment.
 * Listeners must be set before rows are created, because each holder only gets the listener
 * present at its creation.
 */
package cn.rongcloud.picker.organization;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.CategoryLabelItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.viewHolder.CheckableDepartmentItemViewHolder;
import cn.rongcloud.picker.organization.viewHolder.CheckableSubCompanyItemViewHolder;
import cn.rongcloud.picker.organization.viewHolder.SearchCheckStaffItemViewHolder;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;
import cn.rongcloud.util.Utils;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.HashMap;
import java.util.List;

public class OrganizationMemberPickAdapter extends BaseOrganizationMemberAdapter {
    private OnCheckDepartItemListener onCheckDepartItemListener;
    protected OnCheckStaffItemListener onCheckStaffItemListener;
    private OnCheckSubCompanyItemListener onCheckSubCompanyItemListener;
    /**
     * Both caches are looked up by member id in onBindViewHolder; when an entry is absent, a fresh
     * info object is built from the row's list model instead.
     */
    private HashMap<String, OrganizationMemberInfo> organizationMemberInfoCache = new HashMap<>();
    private HashMap<String, StaffInfo> staffInfoCache = new HashMap<>();
    /**
     * Null when built with the one-argument constructor, and in that case updateAdapterItems skips
     * the offline tip row.
     */
    private Context mContext;

    private OrganizationMemberPickFragment fragment;
    /**
     * Read once at construction from the feature config; when true, every created non-divider row
     * gets the transparent hover selector background.
     */
    private boolean isShowWaterMark;

    public OrganizationMemberPickAdapter(OrganizationMemberPickFragment fragment) {
        this.fragment = fragment;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    public OrganizationMemberPickAdapter(Context context, OrganizationMemberPickFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }


    /**
     * These factory hooks for each row kind can be overridden to wrap a member differently;
     * updateAdapterItems passes the layout id that onCreateViewHolder later receives as the view
     * type.
     */
    protected ItemWrapper getCompanyItemWrapper(int layoutId, BaseOrgMemberInfo info) {
        return new ItemWrapper(layoutId, info);
    }

    protected ItemWrapper getDepartmentItemWrapper(int layoutId, BaseOrgMemberInfo info) {
        return new ItemWrapper(layoutId, info);
    }

    protected ItemWrapper getStaffItemWrapper(int layoutId, BaseOrgMemberInfo info) {
        return new ItemWrapper(layoutId, info);
    }


    /**
     * 依据 itemId 的值来更新对应的 Adapter item<br>
     * 如果 itemId 值为 null 或者空，则刷新全部
     *
     * @param itemId
     */
    public void notifyItemChangedByItemId(String itemId) {
        // There is nothing to refresh before the list has rows.
        if (items == null || items.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(itemId)) {
            notifyDataSetChanged();
            return;
        }
        // Only the first row whose member id matches is refreshed; divider and tip rows carry no
        // member value and are skipped by the instanceof check. Example: with rows [deptA,
        // staffB], passing staffB's id refreshes position 1 only.
        for (int i = 0, size = items.size(); i < size; i++) {
            final ItemWrapper itemWrapper = items.get(i);
            if (itemWrapper.getItemValue() instanceof BaseOrgMemberInfo) {
                if (((BaseOrgMemberInfo) itemWrapper.getItemValue()).getId().equals(itemId)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
        // 未在当前列表中找到目标条目时，执行全量刷新。
        notifyDataSetChanged();
    }

    /**
     * 设置选择部门的监听
     *
     * @param onCheckDepartItemListener
     */
    public void setOnCheckDepartItemListener(OnCheckDepartItemListener onCheckDepartItemListener) {
        this.onCheckDepartItemListener = onCheckDepartItemListener;
    }

    /**
     * 设置选择职员的监听
     *
     * @param onCheckStaffItemListener
     */
    public void setOnCheckStaffItemListener(OnCheckStaffItemListener onCheckStaffItemListener) {
        this.onCheckStaffItemListener = onCheckStaffItemListener;
    }

    /**
     * 设置选择下级公司的监听
     *
     * @param onCheckSubCompanyItemListener
     */
    public void setOnCheckSubCompanyItemListener(OnCheckSubCompanyItemListener onCheckSubCompanyItemListener) {
        this.onCheckSubCompanyItemListener = onCheckSubCompanyItemListener;
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> organizationMembers) {
        // A null list keeps the current rows, while an empty list clears them.
        if (organizationMembers == null) {
            return;
        }
        items.clear();
        for (BaseOrgMemberInfo member : organizationMembers) {
            // This is checked for each member. If the pick manager has no zero-member
            // organization, building stops here, leaving only the rows added so far and no offline
            // tip row.
            if (PickManager.getInstance().getZeroMemberInOrg() == null) {
                return;
            }
            // Types other than these three, such as an independent company, get no row.
            switch (member.getType()) {
                case DEPARTMENT:
                    ItemWrapper departmentItem = getDepartmentItemWrapper(R.layout.rce_contactx_check_organization_department_item, member);
                    items.add(departmentItem);
                    break;
                case STAFF:
                    ItemWrapper staffItem = getStaffItemWrapper(R.layout.rce_contactx_check_staff_item, member);
                    items.add(staffItem);
                    break;
                case NORMAL_COMPANY:
                    ItemWrapper companyItem = getCompanyItemWrapper(R.layout.rce_contactx_check_sub_company_item, member);
                    items.add(companyItem);
                    break;
            }
        }
        // Adds the offline tip as the last row; its null value makes it bind through the plain
        // update path.
        if (mContext != null && !Utils.isNetWorkAvailable(mContext)) {
            ItemWrapper networkTipsItem = new ItemWrapper(R.layout.rce_item_network_unavailable, null);
            items.add(networkTipsItem);
        }
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Only checkable holders need a check state; every other holder just receives the row
        // value.
        if (holder instanceof CheckableItemViewHolder) {
            BaseOrgMemberInfo model = (BaseOrgMemberInfo) items.get(position).getItemValue();
            switch (model.getType()) {
                case STAFF:
                    // Staff check state is looked up in the pick manager by user id.
                    StaffInfo staffInfo = staffInfoCache.get(model.getId());
                    if (staffInfo != null) {
                        ((CheckableItemViewHolder) holder).update(staffInfo, PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));
                    } else {
                        // Rebuilds a staff object from the list model's fields so the holder shows
                        // the same name, portrait, duty and department as the row.
                        StaffInfo staffInfo1 = new StaffInfo();
                        staffInfo1.setId(model.getId());
                        staffInfo1.setPortraitUrl(model.getPortraitUrl());
                        staffInfo1.setDuty(model.getDuty());
                        staffInfo1.setDepartmentName(model.getDept());
                        staffInfo1.setName(model.getName());
                        ((CheckableItemViewHolder) holder).update(staffInfo1, PickManager.getInstance().getStaffCheckStatus(staffInfo1.getUserId()));
                    }
                    break;
                case DEPARTMENT:
                case NORMAL_COMPANY:
                case INDEPENDENT_COMPANY:
                    // Departments and both company kinds share one path; their check state comes
                    // from the fragment, which delegates to the pick manager.
                    OrganizationMemberInfo organizationMemberInfo = organizationMemberInfoCache.get(model.getId());
                    if (organizationMemberInfo != null) {
                        ((CheckableItemViewHolder) holder).update(organizationMemberInfo, fragment.getOrganizationMemberCheckStatus(organizationMemberInfo));
                    } else {
                        // Copies id, name, member count, parent and type so the check-state
                        // calculation sees the same organization as the row.
                        OrganizationMemberInfo organizationMemberInfo1 = new OrganizationMemberInfo();
                        organizationMemberInfo1.setId(model.getId());
                        organizationMemberInfo1.setName(model.getName());
                        organizationMemberInfo1.setMemberCount(model.getTotal());
                        organizationMemberInfo1.setParentId(model.getParentId());
                        organizationMemberInfo1.setMemberCount(model.getTotal());
                        organizationMemberInfo1.setType(model.getType());
                        ((CheckableItemViewHolder) holder).update(organizationMemberInfo1, fragment.getOrganizationMemberCheckStatus(organizationMemberInfo1));
                    }
                    break;
            }
        } else {
            holder.update(items.get(position).getItemValue());
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the row's layout resource id, so it is inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseItemViewHolder viewHolder = null;
        // The offline tip reuses the plain divider holder, since it has no data to show.
        if (viewType == R.layout.rce_item_divider_20 || viewType == R.layout.rce_item_network_unavailable) {
            viewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_check_staff_item) {
            // Each checkable holder gets the listener held at this moment; setting a listener
            // later does not reach holders already created.
            viewHolder = new SearchCheckStaffItemViewHolder(view);
            ((SearchCheckStaffItemViewHolder) viewHolder).setOnCheckStaffItemListener(onCheckStaffItemListener);
        } else if (viewType == R.layout.rce_item_contact_category) {
            viewHolder = new CategoryLabelItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_check_organization_department_item) {
            viewHolder = new CheckableDepartmentItemViewHolder(view);
            ((CheckableDepartmentItemViewHolder) viewHolder).setOnCheckDepartItemListener(onCheckDepartItemListener);
            ((CheckableDepartmentItemViewHolder) viewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_check_sub_company_item) {
            viewHolder = new CheckableSubCompanyItemViewHolder(view);
            ((CheckableSubCompanyItemViewHolder) viewHolder).setOnSubCompanyItemClickListener(onSubCompanyItemClickListener);
            ((CheckableSubCompanyItemViewHolder) viewHolder).setOnCheckOrganizationMemberListener(onCheckSubCompanyItemListener);
        }
        // Dividers and the offline tip keep their own background.
        if (isShowWaterMark && !(viewHolder instanceof DividerItemViewHolder)) {
            viewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }
}
