/*
 * Reuses the organization member picking adapter for search results and changes only how view
 * holders are built. For the search result layout it builds a SearchCheckStaffItemViewHolder wired
 * to the inherited onCheckStaffItemListener. Every other view type falls back to the parent
 * adapter.
 */
package cn.rongcloud.picker.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.picker.organization.viewHolder.CheckableStaffItemViewHolder;
import cn.rongcloud.picker.organization.viewHolder.SearchCheckStaffItemViewHolder;

import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;

import java.util.List;

public class SearchOrganizationMemberPickAdapter extends OrganizationMemberPickAdapter {
    public SearchOrganizationMemberPickAdapter(OrganizationMemberPickFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> items) {
        super.updateAdapterItems(items);
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed straight to inflate, so this branch depends on the type value being
        // this layout's resource ID.
        if (viewType == R.layout.rce_searchx_fragment_base_checkable_orgainzation_staff_result_item) {
            // 加载搜索结果专用 布局 并获取多选业务逻辑 添加赋值多选监听事件对象
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            CheckableStaffItemViewHolder viewHolder = new SearchCheckStaffItemViewHolder(view);
            viewHolder.setOnCheckStaffItemListener(onCheckStaffItemListener);
            return viewHolder;
        }
        return super.onCreateViewHolder(parent, viewType);
    }

}
