/*
 * Builds the flat row list behind a contacts-home RecyclerView. reset clears every list and seeds
 * the rows from init. setData then appends, in order, the my-groups, starred-contacts and company
 * rows, one department row per organization membership, and an optional other-companies row. Last,
 * setRecentData appends the recent-contacts header and one row per recent staff member. Each row
 * is an ItemWrapper that reports its own view type, so subclasses create and bind view holders
 * from that type. contactDepartItemInfos and recentContacts keep side lists of the department and
 * recent rows, rebuilt on every setData call.
 */
package cn.rongcloud.contactx.portal;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.ContactCardSinglePickActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.group.CreateGroupActivity;
import cn.rongcloud.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.picker.portal.SimpleContactSinglePickActivity;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有通讯录页面的适配器基类
 */
public abstract class BaseContactAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * The context is the fragment's host activity, captured once; its class decides which rows
     * getShowCreateGroupItem and setData add. The watermark flag is read from the feature config
     * only here, so a later config change does not reach an existing adapter.
     */
    public BaseContactAdapter(Fragment fragment, boolean enablePick, boolean showMyGroupItem) {
        this.context = fragment.getActivity();
        this.enablePick = enablePick;
        this.showMyGroupItem = showMyGroupItem;
        isShowWaterMark = FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    private boolean showMyGroupItem;
    /**
     * 上下文
     */
    protected Context context;

    /**
     * The rows the RecyclerView shows, read by position in getItemViewType and getItemCount; code
     * that changes it must notify the adapter afterwards for the change to appear.
     */
    protected List<ItemWrapper> items = new ArrayList<>();
    /**
     * Every department row built by setData, including the ones left out of items while
     * organizationExpanded is false.
     */
    protected List<ItemWrapper> contactDepartItemInfos = new ArrayList<>();

    /**
     * Cleared by reset; nothing in this class adds to it.
     */
    protected List<ItemWrapper> starContacts = new ArrayList<>();
    /**
     * The recent staff rows appended by setRecentData, each also present in items.
     */
    protected List<ItemWrapper> recentContacts = new ArrayList<>();

    /**
     * The list last passed to setRecentData, which may be null; getRecentStaffInfoList returns it
     * as is.
     */
    List<StaffInfo> recentStaffInfoList;

    /**
     * Read only while setData runs: when false, department rows are still built and kept in
     * contactDepartItemInfos but not added to items, so changing the flag takes effect on the next
     * setData.
     */
    public boolean organizationExpanded = true;

    public boolean starContactExpanded = true;


    /**
     * Chooses the checkbox layout for recent staff rows in setRecentData.
     */
    protected boolean enablePick;
    /**
     * The number of rows init() put first, ahead of the my-groups and company rows; set by reset.
     */
    protected int leadingItemCount;
    protected boolean isShowWaterMark;

    @Override
    public int getItemViewType(int position) {
        // The wrapper supplies the view type, and RecyclerView passes that value to
        // onCreateViewHolder to pick the holder.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public List<StaffInfo> getRecentStaffInfoList() {
        return recentStaffInfoList;
    }

    /**
     * The my-groups row is hidden when the host is the group-creation screen or any of the three
     * picker screens; instanceof also matches subclasses of those activities.
     */
    public boolean getShowCreateGroupItem() {
        return !(context instanceof CreateGroupActivity)
                && !(context instanceof ContactCardSinglePickActivity)
                && !(context instanceof ContactMultiPickActivity)
                && !(context instanceof SimpleContactSinglePickActivity);
    }

    /**
     * 清空于适配器相关的数据
     */
    public void reset() {
        // All row lists are cleared before init runs, so rows from an earlier setData never
        // remain; leadingItemCount then becomes 1 when init adds the my-friends row and 0 when the
        // friend feature is off.
        items.clear();
        contactDepartItemInfos.clear();
        starContacts.clear();
        recentContacts.clear();
        List<ItemWrapper> itemList = init();
        if (itemList != null) {
            items.addAll(itemList);
        }
        leadingItemCount = items.size();
    }

    /**
     * 子类扩充该方法，用于动态返回列表项
     *
     * @return 返回列表项列表
     */
    protected List<ItemWrapper> init() {
        // The my-friends row leads when the friend feature is on. A subclass may return null for no
        // leading rows; reset treats it like an empty list.
        List<ItemWrapper> itemList = new ArrayList<>();
        // The feature flag is read again on every reset, so a config change shows up on the next
        // setData.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            itemList.add(new ItemWrapper<>(R.layout.rce_contactx_contact_my_friend, context.getString(R.string.rce_contact_my_friends)));// 我的好友
        }
        return itemList;
    }

    /**
     * 设置通讯录相关的数据，加载完数据后刷新该方法
     *
     * @param companyInfo       集团信息
     * @param staffList         当前用户所在组织的详细信息
     * @param recentStaffList   最近联系人
     * @param otherCompanyCount 其他公司数量
     */
    public void setData(CompanyInfo companyInfo, List<OrganizationMemberInfo> staffList, List<StaffInfo> recentStaffList, int otherCompanyCount) {
        // Starting from reset makes each call rebuild the whole list rather than append to the old
        // one; the order of the adds below is the on-screen order.
        reset();
        if(getShowCreateGroupItem()){
            ItemWrapper itemWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_my_group, context.getString(R.string.rce_contact_my_groups));// 我的群组
            items.add(itemWrapper);
        }
        // The starred-contacts header appears on every host except the multi-pick screen.
        if (!(context instanceof ContactMultiPickActivity)) {
            ItemWrapper<String> itemWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_star_contact_category_item, context.getString(R.string.rce_contact_star_contacts));// 星标联系人
            items.add(itemWrapper);
        }
        // The company header wraps the CompanyInfo object itself rather than a label; companyInfo
        // must be non-null because its id is read on the next line.
        ItemWrapper companyNameItem = new ItemWrapper<>(R.layout.rce_contactx_contact_company_category_item, companyInfo);
        items.add(companyNameItem);
        ContactDepartItemInfo departItem = new ContactDepartItemInfo(companyInfo.getId(), context.getString(R.string.rce_company_organization));
        ItemWrapper departItemWrap = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, departItem);// 通讯录父项
        if (organizationExpanded) {
            items.add(departItemWrap);
        }
        // Kept in the side list whether or not it was shown.
        contactDepartItemInfos.add(departItemWrap);

        // staffList must be non-null; each membership yields exactly one department row, in
        // staffList order.
        for (OrganizationMemberInfo memberInfo : staffList) {
            List<OrganizationPathInfo> pathInfos = memberInfo.getPath();
            // The last path entry is the member's own department; an empty path makes size - 1
            // equal -1, and get throws IndexOutOfBoundsException.
            int size = pathInfos.size();
            OrganizationPathInfo pathInfo = pathInfos.get(size - 1);
            ContactDepartItemInfo itemInfo;
            // With a single membership the row gets the fixed my-department label with that
            // department's id, whatever the path names are.
            if (staffList.size() == 1) {// 我的部门（我只有一个部门）
                itemInfo = new ContactDepartItemInfo(pathInfo.getId(), context.getString(R.string.rce_contact_my_department));
            } else if (companyInfo.getCompanyType() != CompanyType.INDEPENDENT) {// 不是个体经营
                String organizationName;
                // 显示 “父组织 - 子组织”
                if (size > 2) {
                    OrganizationPathInfo parentPathInfo = pathInfos.get(1);
                    if (parentPathInfo.getType() == OrganizationType.NORMAL_COMPANY) {// 是普通公司
                        organizationName = parentPathInfo.getName() + " - " + pathInfo.getName();
                    } else {
                        organizationName = pathInfo.getName();
                    }
                } else {
                    organizationName = pathInfo.getName();
                }
                itemInfo = new ContactDepartItemInfo(pathInfo.getId(), organizationName);
            } else {
                itemInfo = new ContactDepartItemInfo(pathInfo.getId(), pathInfo.getName());
            }

            ItemWrapper subDepartItemWrap = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, itemInfo);
            if (organizationExpanded) {
                items.add(subDepartItemWrap);
            }
            contactDepartItemInfos.add(subDepartItemWrap);
        }
        // The divider and the other-companies row appear only when there is at least one other
        // root company; the count is formatted into the label string.
        if (otherCompanyCount > 0) {
            ItemWrapper<String> itemDivider = new ItemWrapper<>(R.layout.rce_item_divider_20, null);
            ItemWrapper<String> otherCompanyItem = new ItemWrapper<>(R.layout.rce_contactx_contact_other_company, context.getString(R.string.other_companies, otherCompanyCount));
            items.add(itemDivider);
            items.add(otherCompanyItem);
        }
        // The recent rows always come last; setRecentData notifies as well, so this method
        // notifies twice.
        setRecentData(recentStaffList);
        notifyDataSetChanged();
    }

    public void setRecentData(List<StaffInfo> recentStaffList) {
        // Rows are appended without clearing; only the reset inside setData removes earlier recent
        // rows.
        this.recentStaffInfoList = recentStaffList;
        ItemWrapper recentContactCategoryItem = new ItemWrapper<>(R.layout.rce_contactx_contact_recent_contact_category_item, context.getString(R.string.rec_contact_recent_contacts));// 最近联系人
        items.add(recentContactCategoryItem);

        // A null list yields only the header row.
        if (recentStaffList != null) {
            for (StaffInfo recentStaff : recentStaffList) {
                ItemWrapper recentStaffItem;
                if (enablePick) {
                    recentStaffItem = new ItemWrapper<>(R.layout.rce_contactx_contact_check_recent_staff_item, recentStaff);
                } else {
                    recentStaffItem = new ItemWrapper<>(R.layout.rce_contactx_contact_recent_staff_item, recentStaff);
                }
                items.add(recentStaffItem);
                recentContacts.add(recentStaffItem);
            }
        }
        // Any exception thrown while notifying is caught and printed, so it never reaches the
        // caller.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i);

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder itemViewHolder, int i);

    /**
     * Appends without notifying; the caller must call a notify method before the row appears.
     */
    public void addItem(ItemWrapper item) {
        items.add(item);
    }
}
