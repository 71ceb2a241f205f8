/*
 * Adapts the contact portal list: each row is an ItemWrapper in items, and its view type is a
 * layout resource id that onCreateViewHolder inflates and maps to one holder class. The listener
 * setters only store a listener, and each holder gets the stored listener when it is built, so a
 * listener set after holders exist does not reach them. expandCompany inserts or strips the
 * department rows after the company category row and flips organizationExpanded, which
 * onBindViewHolder then passes to that row. The two remove methods drop the first staff row for a
 * user id and send the matching remove notice.
 */
package cn.rongcloud.contactx.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.MyGroupItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.RecentContactCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.RecentContactItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.StarContactItemViewHolder;

import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.Iterator;

public class ContactAdapter extends BaseContactAdapter {

    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    private OnRecentContactCategoryItemClickListener onRecentContactCategoryItemClickListener;
    private OnRecentContactItemLongClickListener onRecentContactItemLongClickListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;
    private OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;
    private boolean recentContactExpanded = true;

    /**
     * Always passes false as the base constructor's second argument; only showMyGroup comes from
     * the caller, and the adapter keeps no copy of it.
     */
    public ContactAdapter(Fragment fragment, boolean showMyGroup) {
        super(fragment, false, showMyGroup);
    }


    /**
     * Shows or hides the department rows under the company category row; expand is the target
     * state, not a toggle. A call that would not change the state, one made while there are no
     * departments, or one made while enablePick is set does nothing, so the flag and the rows stay
     * in step.
     */
    public void expandCompany(boolean expand) {
        if (enablePick) return;
        if (organizationExpanded == expand || contactDepartItemInfos.isEmpty()) return;
        organizationExpanded = expand;
        if (expand) {
            // 展开
            for (int i = 0; i < contactDepartItemInfos.size(); i++) {
                // The category row is at index 0, or at index 2 when the create-group item is
                // shown, after the leading rows of init(), and organization rows start right
                // after it. For example, with create-group shown, no leading rows and 3
                // departments, rows go to indices 3, 4 and 5, and the insert notice is range (3, 3).
                int fixIndex = 1;
                if (getShowCreateGroupItem()) {
                    fixIndex = 3;
                }
                // Inserting in ascending i keeps the departments in contactDepartItemInfos order,
                // each one placed directly after the previous one.
                items.add(i + fixIndex + leadingItemCount, contactDepartItemInfos.get(i));
            }
            // notifyIndex is the category row itself, and refreshing it lets onBindViewHolder
            // redraw it with the new organizationExpanded. Example: leadingItemCount 1 and no
            // create-group item give notifyIndex 1, so the inserted range starts at 2 with one row
            // per department.
            int notifyIndex = leadingItemCount;
            if (getShowCreateGroupItem()) {
                notifyIndex += 2;
            }
            notifyItemChanged(notifyIndex);
            notifyItemRangeInserted(notifyIndex + 1, contactDepartItemInfos.size());
        } else {
            // 折叠
            Iterator<ItemWrapper> iterator = items.iterator();
            while (iterator.hasNext()) {
                ItemWrapper item = iterator.next();
                // Removes every department row wherever it sits in items, not only the ones after
                // the category row.
                if (item.getItemValue() instanceof ContactDepartItemInfo) {
                    iterator.remove();
                }
            }

            // The removed range is taken as contactDepartItemInfos.size() rows right after the
            // category row, which holds only while that list is the one expand inserted and has
            // not changed since.
            int notifyIndex = leadingItemCount;
            if (getShowCreateGroupItem()) {
                notifyIndex += 2;
            }
            notifyItemChanged(notifyIndex);
            notifyItemRangeRemoved(notifyIndex + 1, contactDepartItemInfos.size());
        }
    }

    /**
     * Removes the first StaffInfo row in list order whose user id matches, then notifies at that
     * adapter position. index counts every row visited, not just staff rows, so it equals the
     * adapter position. When no row matches, nothing is removed and nothing is notified.
     */
    public void removeRecentContact(String userId) {
        Iterator<ItemWrapper> iterator = items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ItemWrapper item = iterator.next();
            if (item.getItemValue() instanceof StaffInfo) {
                if (((StaffInfo) item.getItemValue()).getUserId().equals(userId)) {
                    iterator.remove();
                    // Notifying before ++index keeps index on the removed row.
                    notifyItemRemoved(index);
                    return;
                }
            }
            ++index;
        }
    }

    /**
     * Uses the same search as removeRecentContact: the first StaffInfo row with this user id is
     * removed, whether it sits among the star or the recent contacts, and index tracks the adapter
     * position of every row visited. A userId with no match, including null, leaves the list and
     * the notices untouched.
     */
    public void removeStarContact(String userId) {
        Iterator<ItemWrapper> iterator = items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ItemWrapper item = iterator.next();
            if (item.getItemValue() instanceof StaffInfo) {
                if (((StaffInfo) item.getItemValue()).getUserId().equals(userId)) {
                    iterator.remove();
                    notifyItemRemoved(index);
                    return;
                }
            }
            ++index;
        }
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener listener) {
        this.onCompanyCategoryItemClickListener = listener;
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener listener) {
        this.onMyFriendItemClickListener = listener;
    }

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener listener) {
        this.onMyGroupItemClickListener = listener;
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener listener) {
        this.onOrganizationItemClickListener = listener;
    }

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener listener) {
        this.onOtherCompanyItemClickListener = listener;
    }

    public void setOnRecentContactCategoryItemClickListener(OnRecentContactCategoryItemClickListener listener) {
        this.onRecentContactCategoryItemClickListener = listener;
    }

    public void setOnRecentContactItemLongClickListener(OnRecentContactItemLongClickListener listener) {
        this.onRecentContactItemLongClickListener = listener;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener listener) {
        this.onStaffItemLongClickListener = listener;
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener listener) {
        this.onStarContactCategoryItemClickListener = listener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener listener) {
        this.onStarContactItemLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // position indexes items directly, so items must mirror the adapter's row order; each
        // holder cast relies on the row value matching the holder chosen for its view type.
        ItemWrapper item = items.get(position);
        if (holder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) item.getItemValue(), organizationExpanded);
        } else if (holder instanceof OrganizationItemViewHolder) {
            // The flag is false when the next row has the same view type, and true for the last
            // row of a run or of the list. Example: departments at 3, 4 and 5 followed by another
            // row type bind 3 and 4 with false and 5 with true.
            if (position < getItemCount() && position + 1 < getItemCount() && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) item.getItemValue(), false);
            } else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) item.getItemValue(), true);
            }
        } else {
            // All other holders take the raw row value and handle its type themselves.
            holder.update(item.getItemValue());
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout id, so each matching branch inflates it into the parent
        // without attaching it.
        BaseItemViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder =
                    new CompanyCategoryItemViewHolder(view, true);
            ((CompanyCategoryItemViewHolder) viewHolder)
                    .setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) viewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) viewHolder).setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) viewHolder).setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_group) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new MyGroupItemViewHolder(view);
            ((MyGroupItemViewHolder) viewHolder).setOnMyGroupItemClickListener(onMyGroupItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new StarContactCategoryItemViewHolder(view);
            ((StarContactCategoryItemViewHolder) viewHolder).setOnstarContactCategoryItemClickListener(onStarContactCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_recent_contact_category_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new RecentContactCategoryItemViewHolder(view);
            ((RecentContactCategoryItemViewHolder) viewHolder).setOnRecentContactCategoryItemClickListener(onRecentContactCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_staff_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            // Star and recent staff rows share the staff click listener but each take their own
            // long-click listener, so the host can offer a different removal action for each kind.
            viewHolder = new StarContactItemViewHolder(view);
            ((StarContactItemViewHolder) viewHolder).setClickListener(onStaffItemClickListener);
            ((StarContactItemViewHolder) viewHolder).setOnStarContactItemLongClickListener(onStarContactItemLongClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_recent_staff_item) {
            View view = layoutInflater.inflate(viewType, parent, false);
            viewHolder = new RecentContactItemViewHolder(view);
            ((RecentContactItemViewHolder) viewHolder).setClickListener(onStaffItemClickListener);
            ((RecentContactItemViewHolder) viewHolder).setOnRecentContactItemLongClickListener(onRecentContactItemLongClickListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            View view = layoutInflater.inflate(R.layout.rce_item_divider_8, parent, false);
            viewHolder = new DividerItemViewHolder(view);
        } else {
            // Any view type without a branch fails here, so a new row layout needs its own branch
            // before it can appear in items.
            throw new IllegalStateException("unknown view type");
        }

        // With the watermark on, every row except the dividers has its background replaced by the
        // hover selector.
        if (isShowWaterMark) {
            if (!(viewHolder instanceof DividerItemViewHolder)) {
                viewHolder.itemView.setBackground(context.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
        }
        return viewHolder;
    }
}
