/*
 * Binds one sub-company row in an organization picker with avatar, name and a member-count text.
 * The inherited check image reports a check toggle through OnCheckSubCompanyItemListener. The
 * next-level text reports a drill-down with the company's ID and name through
 * OnSubCompanyItemClickListener. Both taps are wired once in the constructor and stay active
 * whatever the check status. Both read the bound OrganizationMemberInfo, so update must run first.
 */
package cn.rongcloud.picker.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;

import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableSubCompanyItemViewHolder extends CheckableItemViewHolder<OrganizationMemberInfo>
    implements View.OnClickListener {
  private OnSubCompanyItemClickListener onSubCompanyItemClickListener;
  private OnCheckSubCompanyItemListener onCheckOrganizationMemberListener;
  private OrganizationMemberInfo organizationMemberInfo;
  protected AsyncImageView portrait;
  protected TextView name, desc;
  private TextView nextLevel;

  public CheckableSubCompanyItemViewHolder(View itemView) {
    super(itemView);
    this.portrait = itemView.findViewById(R.id.company_portrait);
    this.name = itemView.findViewById(R.id.company_name);
    this.desc = itemView.findViewById(R.id.company_desc);
    // 初始化选择按钮监听事件
    checkStatusImageView.setOnClickListener(this);
    // 初始化子公司点击查看下级监听事件
    nextLevel = itemView.findViewById(R.id.nextLevelTextView);
    nextLevel.setOnClickListener(this);
  }

  @Override
  public String getBindItemId() {
    // Returns an empty string until an item is bound.
    return organizationMemberInfo != null ? organizationMemberInfo.getId() : "";
  }

  @Override
  public void onClick(View v) {
    // 判断是否是下级监听事件
    if (v.getId() == R.id.nextLevelTextView) {
      if (onSubCompanyItemClickListener != null) {
        onSubCompanyItemClickListener.onSubCompanyItemClick(
            organizationMemberInfo.getId(), organizationMemberInfo.getName());
      }
      // 判断是否是选择按钮监听事件
    } else if (v.getId() == R.id.rce_checkbox) {
      if (this.onCheckOrganizationMemberListener != null) {
        // isToCheck supplies the requested new state, and getAdapterPosition gives the row's
        // current position.
        this.onCheckOrganizationMemberListener.onCheckSubCompany(
            this.organizationMemberInfo.getId(), this.isToCheck(), this.getAdapterPosition());
      }
    }
  }

  public void setOnCheckOrganizationMemberListener(
      OnCheckSubCompanyItemListener onCheckOrganizationMemberListener) {
    this.onCheckOrganizationMemberListener = onCheckOrganizationMemberListener;
  }

  public void setOnSubCompanyItemClickListener(
      OnSubCompanyItemClickListener onSubCompanyItemClickListener) {
    this.onSubCompanyItemClickListener = onSubCompanyItemClickListener;
  }

  @Override
  public void update(OrganizationMemberInfo info, CheckStatus checkStatus) {
    super.update(info, checkStatus);
    this.organizationMemberInfo = info;

    // The avatar source is whatever PortraitGenerator.passThrough returns for the URL, name and
    // ID.
    String finalPortraitUri =
        PortraitGenerator.passThrough(
            info.getPortraitUrl(), info.getName(), info.getId());
    portrait.setAvatar(finalPortraitUri);
    name.setText(info.getName());
    // Uses the singular format for 0 or 1 members and the plural one above that. The figure shown
    // subtracts executives, so 4 members with 1 executive shows 3.
    if (info.getMemberCount() == 0 || info.getMemberCount() == 1) {
      desc.setText(
          String.format(
              this.itemView.getContext().getString(R.string.rce_member_count),
              info.getMemberCount() - info.getExecutiveCount()));
    } else {
      desc.setText(
          String.format(
              this.itemView.getContext().getString(R.string.rce_member_count_plural),
              info.getMemberCount() - info.getExecutiveCount()));
    }
    // The description is filled in but stays hidden.
    desc.setVisibility(View.GONE);
  }
}
