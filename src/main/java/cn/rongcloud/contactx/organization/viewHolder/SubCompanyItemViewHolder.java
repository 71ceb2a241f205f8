/*
 * Binds one sub-company entry of an organization list to a row by looking up the company record
 * asynchronously, then filling in its portrait, name and member count when the lookup succeeds.
 * The boundMemberInfo field tracks which entry the row is bound to, so only the reply for the
 * latest bind writes to the row. Taps forward the looked-up company's id and name to the listener
 * set from outside.
 */
package cn.rongcloud.contactx.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import com.mivinia.shougangtong.lib.CompanyManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.CompanyInfo;

import io.rong.imkit.widget.AsyncImageView;

public class SubCompanyItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView desc;
    /**
     * Company record from the latest successful lookup; it supplies the id and name sent on a tap.
     */
    private CompanyInfo company;
    /**
     * Entry the row is currently bound to, compared by reference against the entry each reply was
     * requested for.
     */
    private BaseOrgMemberInfo boundMemberInfo;
    private OnSubCompanyItemClickListener onSubCompanyItemClickListener;

    public SubCompanyItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.company_portrait);
        name = (TextView) itemView.findViewById(R.id.company_name);
        desc = (TextView) itemView.findViewById(R.id.company_desc);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // company is cleared on each bind and set only when that bind's lookup succeeds. Before
        // that, a click on the holder is ignored.
        if (onSubCompanyItemClickListener != null && company != null) {
            onSubCompanyItemClickListener.onSubCompanyItemClick(company.getId(), company.getName());
        }
    }

    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener onOrganizationItemClickListener) {
        this.onSubCompanyItemClickListener = onOrganizationItemClickListener;
    }

    @Override
    public void update(BaseOrgMemberInfo baseOrgMemberInfo) {
        // Only the success callback is overridden here, so the row's fields are cleared on bind and
        // filled only when the lookup for the current binding succeeds.
        final BaseOrgMemberInfo requestedInfo = baseOrgMemberInfo;
        boundMemberInfo = baseOrgMemberInfo;
        company = null;
        name.setText("");
        desc.setText("");
        CompanyManager.getInstance().getCompanyInfoAsync(baseOrgMemberInfo.getId(), new SimpleResultCallback<CompanyInfo>() {
            @Override
            public void onSuccessOnUiThread(CompanyInfo companyInfo) {
                // The check is by object identity: rebinding the row with another entry object
                // drops an older reply, even if both entries carry the same id.
                if (boundMemberInfo != requestedInfo) {
                    return;
                }
                company = companyInfo;
                portrait.setAvatar(companyInfo.getPortraitUrl());
                name.setText(companyInfo.getName());
                // Counts of 0 and 1 use rce_member_count and any other count uses
                // rce_member_count_plural, so a count of 1 picks the first string and a count of 5
                // the second.
                if (companyInfo.getMemberCount() == 0 || companyInfo.getMemberCount() == 1) {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), companyInfo.getMemberCount()));
                } else {
                    desc.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), companyInfo.getMemberCount()));
                }
            }
        });
    }
}
