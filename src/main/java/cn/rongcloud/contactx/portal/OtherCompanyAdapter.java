/*
 * Builds a flat list of RecyclerView rows from the given companies. Each company gets a header, a
 * company-organization row, one row for each of the current user's departments in that company,
 * and a divider. setData builds these rows from the user's organization memberships, matching each
 * membership to a company by the first element of its path. For each company it also records the
 * collapsible rows and an expanded flag. expandCompany inserts or removes those recorded rows
 * right after the header, and the bind and create methods map each row's layout id, used as its
 * view type, to a holder.
 */
package cn.rongcloud.contactx.portal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.contactx.portal.viewHolder.OrganizationItemViewHolder;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.CompanyInfo;
import com.mivinia.shougangtong.lib.model.CompanyType;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类描述：其它企业成员列表adapter
 */
public class OtherCompanyAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * Flat rows in display order; each wrapper's view type is its layout id.
     */
    protected List<ItemWrapper> items = new ArrayList<>();
    protected Fragment fragment;
    /**
     * When true, expandCompany does nothing and header holders get false as their second
     * constructor argument.
     */
    protected boolean enablePick;
    protected boolean isShowWaterMark; //是否配置了页面水印
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    /**
     * Maps a company id to its collapsible rows in display order: the organization row plus the
     * department rows, without the header or divider. expandCompany uses the size of this list as
     * the number of rows to insert or remove.
     */
    private Map<String, List<ItemWrapper>> companyDepartMap = new HashMap<>();
    /**
     * Maps a company id to whether its rows are currently shown; setData starts every company as
     * expanded.
     */
    private Map<String, Boolean> companyExpandStatusMap = new HashMap<>();

    public OtherCompanyAdapter(Fragment fragment, boolean enablePick) {
        this.fragment = fragment;
        this.enablePick = enablePick;
        this.isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    /**
     * True only for a non-empty path whose first element has the company's id, so a null or empty
     * path never matches.
     */
    private boolean isInCompany(List<OrganizationPathInfo> pathInfoList, CompanyInfo company) {
        return pathInfoList != null && pathInfoList.size() > 0 && pathInfoList.get(0).getId().equals(company.getId());
    }

    void expandCompany(String companyId, boolean expand) {
        if (enablePick) {
            return;
        }
        int startPos = -1;

        List<ItemWrapper> data;
        if (expand) {
            // Finds the company's header row by scanning for the CompanyInfo with the same id.
            for (int i = 0; i < items.size(); i++) {
                Object itemValue = items.get(i).getItemValue();
                if (itemValue instanceof CompanyInfo) {
                    String id = ((CompanyInfo) itemValue).getId();
                    if (companyId.equals(id)) {
                        startPos = i;
                        break;
                    }
                }
            }

            data = companyDepartMap.get(companyId);
            // Inserting at the same position in reverse order keeps the original order: [org, dA,
            // dB] inserted after a header at 0 ends up at positions 1, 2 and 3 in that order.
            for (int i = data.size() - 1; i >= 0; i--) {
                items.add(startPos + 1, data.get(i));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                Object itemValue = items.get(i).getItemValue();
                if (itemValue instanceof CompanyInfo) {
                    String id = ((CompanyInfo) itemValue).getId();
                    if (companyId.equals(id)) {
                        startPos = i;
                        break;
                    }
                }
            }

            data = companyDepartMap.get(companyId);
            // The recorded rows sit right after the header, so removing that many rows from
            // startPos + 1 undoes an expand; for example, [C1, org, dA, divider] with two recorded
            // rows becomes [C1, divider].
            items.subList(startPos + 1, startPos + 1 + data.size()).clear();
        }

        companyExpandStatusMap.put(companyId, expand);

        // The header is rebound so its holder picks up the new flag from companyExpandStatusMap.
        notifyItemChanged(startPos);
        if (expand) {
            notifyItemRangeInserted(startPos + 1, data.size());
        } else {
            notifyItemRangeRemoved(startPos + 1, data.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public void setData(List<CompanyInfo> companyInfos) {
        // These are the current user's memberships, each with a path running from the root
        // organization down to the department.
        List<OrganizationMemberInfo> organizationMemberInfos = OrganizationTask.getInstance().getOrganizationMembers(AppSession.getInstance().getCurrentUserId(), false);

        for (CompanyInfo company : companyInfos) {
            List<ItemWrapper> depart = new ArrayList<>();
            ItemWrapper companyItem = new ItemWrapper<>(R.layout.rce_contactx_contact_company_category_item, company);
            items.add(companyItem);

            ContactDepartItemInfo departInfo = new ContactDepartItemInfo(company.getId(), fragment.getString(R.string.rce_company_organization));
            ItemWrapper companyOrg = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, departInfo);
            depart.add(companyOrg);
            // The organization row is added for every company, even one where the user has no
            // department.
            items.add(companyOrg);

            ArrayList<OrganizationMemberInfo> departUser = new ArrayList<>();
            for (OrganizationMemberInfo organizationMemberInfo : organizationMemberInfos) {
                List<OrganizationPathInfo> pathInfoList = organizationMemberInfo.getPath();
                if (isInCompany(pathInfoList, company)) {
                    departUser.add(organizationMemberInfo);
                }
            }


            for (OrganizationMemberInfo organizationMemberInfo : departUser) {
                List<OrganizationPathInfo> list = organizationMemberInfo.getPath();
                int listCount = list.size();
                // The last element of the path is the department that holds the membership.
                OrganizationPathInfo parentOrg = list.get(listCount - 1);

                ContactDepartItemInfo orgInfo;
                // With a single membership in this company, the row is labeled as the user's own
                // department rather than by its name.
                if (departUser.size() == 1) {
                    orgInfo = new ContactDepartItemInfo(parentOrg.getId(), fragment.getString(R.string.rce_contact_my_department));
                } else if (company.getCompanyType() != CompanyType.INDEPENDENT) {
                    String name;
                    // In a company that is not independent, a path longer than two whose second
                    // element is a normal company gets that company's name as a prefix, as in "Sub
                    // - Sales"; otherwise the row shows just the department name.
                    if (listCount > 2 && list.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                        name = new StringBuilder(list.get(1).getName()).append(" - ").append(parentOrg.getName()).toString();
                    } else {
                        name = parentOrg.getName();
                    }
                    orgInfo = new ContactDepartItemInfo(parentOrg.getId(), name);
                } else {
                    orgInfo = new ContactDepartItemInfo(parentOrg.getId(), parentOrg.getName());
                }
                ItemWrapper departItem = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, orgInfo);
                items.add(departItem);
                depart.add(departItem);
            }

            companyDepartMap.put(company.getId(), depart);
            companyExpandStatusMap.put(company.getId(), true);
            // The divider goes into items but not into the recorded rows, so it stays visible when
            // the company is collapsed.
            ItemWrapper divider = new ItemWrapper<>(R.layout.rce_item_divider_20, null);
            items.add(divider);
        }
        notifyDataSetChanged();
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        ItemWrapper itemWrapper = items.get(position);
        if (holder instanceof OrganizationItemViewHolder) {
            // Passes true only for the last row of a run of department rows, meaning the final row
            // or one followed by a row of another type; for org, dA, divider, org gets false and
            // dA gets true.
            if (position < getItemCount() - 1 && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(), false);
            } else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(), true);
            }
        } else if (holder instanceof CompanyCategoryItemViewHolder) {
            // Header holders also receive the company's current expanded flag.
            CompanyInfo companyInfo = (CompanyInfo) itemWrapper.getItemValue();
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) itemWrapper.getItemValue(), companyExpandStatusMap.get(companyInfo.getId()));
        } else {
            holder.update(itemWrapper.getItemValue());
        }
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v;
        BaseItemViewHolder holder;
        // View types are layout ids, so each branch inflates the layout it tests for, and any
        // other type throws.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            v = layoutInflater.inflate(R.layout.rce_contactx_contact_company_category_item, parent, false);
            holder = new CompanyCategoryItemViewHolder(v, !enablePick);
            ((CompanyCategoryItemViewHolder) holder).setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            v = layoutInflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
            holder = new OrganizationItemViewHolder(v);
            ((OrganizationItemViewHolder) holder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            v = layoutInflater.inflate(R.layout.rce_item_divider_20, parent, false);
            holder = new DividerItemViewHolder(v);
        } else {
            throw new IllegalStateException("unknown view type");
        }
        // With the watermark on, every row except dividers gets the transparent hover selector as
        // its background.
        if (isShowWaterMark && !(holder instanceof DividerItemViewHolder)) {
            holder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }
}
