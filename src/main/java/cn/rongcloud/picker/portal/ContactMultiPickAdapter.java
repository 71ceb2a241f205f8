/*
 * Adapter for the contact portal's pick mode. It maps each layout resource id used as a view type
 * to a row holder, gives that row its matching click listener when the holder is created, and on
 * bind routes each holder to its own update call. Checkable starred and recent staff rows take
 * their check state from the PickManager singleton by user id. Department rows are told whether
 * the next row is also a department, and the remaining rows use the generic update. All listeners
 * must be set before holders are created, because later setter calls do not reach existing rows.
 */
package cn.rongcloud.picker.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.BaseContactAdapter;
import cn.rongcloud.contactx.portal.ContactDepartItemInfo;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;
import cn.rongcloud.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactCategoryItemClickListener;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyGroupItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.RecentContactCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.PickManager;

import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

public class ContactMultiPickAdapter extends BaseContactAdapter {
    /**
     * Each listener field is read only in onCreateViewHolder and is copied into the holder there.
     */
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener;
    private OnCheckStaffItemListener checkStaffListener;

    /**
     * Defaults the watermark flag to false.
     */
    public ContactMultiPickAdapter(Fragment fragment) {
        this(fragment, false);
    }

    /**
     * Shared by both checkable staff holder types created below.
     */
    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener) {
        this.onStarContactCategoryItemClickListener = onStarContactCategoryItemClickListener;
    }

    public ContactMultiPickAdapter(Fragment fragment, boolean showWaterMark) {
        // Passes true as the middle argument whichever constructor is used.
        super(fragment, true, showWaterMark);
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        ItemWrapper itemWrapper = items.get(position);
        // The instanceof chain is tried in order and the first match wins, so the specific holder
        // types must stay ahead of the generic update at the end.
        if (holder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) itemWrapper.getItemValue(),
                    true);
        } else if (holder instanceof CheckableStarContactItemViewHolder) {
            // The item is expected to wrap a StaffInfo. Its user id selects the current check
            // status from PickManager, so rebinding after a check change shows the new state.
            StaffInfo staffInfo = (StaffInfo) itemWrapper.getItemValue();
            // update check status
            ((CheckableStarContactItemViewHolder) holder).update((StaffInfo) itemWrapper.getItemValue(),
                    PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));

        } else if (holder instanceof CheckableRecentContactItemViewHolder) {
            StaffInfo staffInfo = (StaffInfo) itemWrapper.getItemValue();
            // update check status
            ((CheckableRecentContactItemViewHolder) holder).update((StaffInfo) itemWrapper.getItemValue(),
                    PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));

        } else if (holder instanceof OrganizationItemViewHolder) {
            // A department row passes false when the next row has the same view type, meaning
            // another department follows. It passes true when it is the last row or is followed by
            // a different row. Example: for [dept A, dept B, divider], A gets false and B gets
            // true. A department at the last position gets true because position + 1 equals
            // getItemCount().
            if (position + 1 < getItemCount()
                    && getItemViewType(position) == getItemViewType(position + 1)) {
                // 当前条目下面是部门时
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(),
                        false);
            } else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(),
                        true);
            }
        } else {
            // Holders not matched above, such as friend, group, other-company, category and
            // divider rows, receive the raw item value.
            holder.update(itemWrapper.getItemValue());
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final BaseItemViewHolder holder;
        // Ten layout ids are accepted. Each is inflated as given, and any other view type throws
        // IllegalStateException below.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new CompanyCategoryItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) holder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) holder).setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) holder).setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_group) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new MyGroupItemViewHolder(view);
            ((MyGroupItemViewHolder) holder).setOnMyGroupItemClickListener(onMyGroupItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new StarContactCategoryItemViewHolder(view);
            ((StarContactCategoryItemViewHolder) holder).setOnstarContactCategoryItemClickListener(onStarContactCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_recent_contact_category_item) {
            View view = inflater.inflate(viewType, parent, false);
            // Recent contact category rows get no click listener.
            holder = new RecentContactCategoryItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_contact_check_star_staff_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new CheckableStarContactItemViewHolder(view);
            ((CheckableStarContactItemViewHolder) holder).setCheckStaffListener(checkStaffListener);
        } else if (viewType == R.layout.rce_contactx_contact_check_recent_staff_item) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new CheckableRecentContactItemViewHolder(view);
            ((CheckableRecentContactItemViewHolder) holder).setCheckStaffListener(checkStaffListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            View view = inflater.inflate(viewType, parent, false);
            holder = new DividerItemViewHolder(view);
        } else {
            throw new IllegalStateException("unknown view type");
        }

        // 当显示裂纹的时候，item的背景分割线变为点击事件背景色
        if (isShowWaterMark && !(holder instanceof DividerItemViewHolder)) {
            // When the watermark is shown, every row except dividers swaps its background for the
            // hover-transparent selector; divider rows keep their own background.
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }
}
