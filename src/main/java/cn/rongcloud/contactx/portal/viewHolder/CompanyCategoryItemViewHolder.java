/*
 * Shows a company row in an expandable contact list: title, optional portrait, and a divider
 * visible only while expanded. update records the company and its expanded state. A click flips
 * that state, reports the company id with the new state to the listener, and shows or hides the
 * divider to match.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnCompanyCategoryItemClickListener;

import com.mivinia.shougangtong.lib.model.CompanyInfo;

public class CompanyCategoryItemViewHolder
        extends ContactExpandableItemViewHolder<CompanyInfo>  {
    private View rce_divider;

    private View itemView;

    private CompanyInfo companyInfo;

    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    public CompanyCategoryItemViewHolder(View view, boolean isEnableExpand) {
        super(view, isEnableExpand);
        this.itemView=view;
        rce_divider = view.findViewById(R.id.rce_divider);
    }
    @Override
    public void onClick(View view) {
        // Without a listener the click does nothing, so the expanded state and divider stay
        // unchanged.
        if (null!= onCompanyCategoryItemClickListener){
            isExpanded=!isExpanded;
            // Requires update to have run first, since companyInfo is set only there.
            onCompanyCategoryItemClickListener.onCompanyCategoryItemClick(companyInfo.getId(),isExpanded);
            if (isExpanded){
                rce_divider.setVisibility(View.VISIBLE);
            }else {
                rce_divider.setVisibility(View.GONE);
            }
        }
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener listener){
        this.onCompanyCategoryItemClickListener=listener;
    }

    @Override
    public void update(CompanyInfo companyInfo, boolean isExpand) {
        super.update(companyInfo, isExpand);
        this.companyInfo=companyInfo;
        // The divider follows the passed state on each rebind, so a recycled holder does not keep
        // the divider of its previous company.
        rce_divider.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        titleTextView.setText(companyInfo.getName());
        String portraitUrl = companyInfo.getPortraitUrl();
        // A null portrait url leaves the image view as it was.
        if (portraitUrl!=null){
            portraitImageView.setAvatar(portraitUrl);
        }

    }
}
