/*
 * Binds one department row in an organization picker: avatar, name, a member-count text and two
 * tap targets. A tap on the container reports a check toggle through OnCheckDepartItemListener. A
 * tap on the next-level text reports a drill-down through OnOrganizationItemClickListener. Both
 * handlers do nothing until update has bound an OrganizationMemberInfo. update also decides, from
 * the inherited check status, whether drill-down is offered.
 */
package cn.rongcloud.picker.organization.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.picker.OnCheckDepartItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;

import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableDepartmentItemViewHolder extends CheckableItemViewHolder<OrganizationMemberInfo>
    implements View.OnClickListener {
  private OnCheckDepartItemListener onCheckDepartItemListener;
  private OrganizationMemberInfo organizationMemberInfo;
  private AsyncImageView portrait;
  private TextView name, desc, nextLevel;
  private OnOrganizationItemClickListener onOrganizationItemClickListener;

  public CheckableDepartmentItemViewHolder(View itemView) {
    super(itemView);
    portrait = itemView.findViewById(R.id.depart_portrait);
    name = itemView.findViewById(R.id.depart_name);
    desc = itemView.findViewById(R.id.depart_desc);
    itemView.findViewById(R.id.container).setOnClickListener(this);
    nextLevel = itemView.findViewById(R.id.nextLevelTextView);
  }

  @Override
  public String getBindItemId() {
    // A holder with nothing bound reports an empty ID, not null.
    return organizationMemberInfo != null ? organizationMemberInfo.getId() : "";
  }

  @Override
  protected boolean isToCheck() {
    // Returns true when a tap should check the department. A CHECKED row asks to be unchecked;
    // every other status asks to be checked.
    return checkStatus != CheckStatus.CHECKED;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.nextLevelTextView) {
      if (onOrganizationItemClickListener != null && organizationMemberInfo != null) {
        onOrganizationItemClickListener.onDepartItemClick(
            organizationMemberInfo.getId(), organizationMemberInfo.getName());
      }
    } else if (v.getId() == R.id.container) {
      if (this.onCheckDepartItemListener != null && this.organizationMemberInfo != null) {
        // The request carries the opposite of the current state, taken from isToCheck, together
        // with this row's current adapter position.
        this.onCheckDepartItemListener.onCheckDepart(
            this.organizationMemberInfo.getId(), this.isToCheck(), this.getAdapterPosition());
      }
    }
  }

  public void setOnCheckDepartItemListener(OnCheckDepartItemListener onCheckDepartItemListener) {
    this.onCheckDepartItemListener = onCheckDepartItemListener;
  }

  public void setOnOrganizationItemClickListener(
      OnOrganizationItemClickListener onOrganizationItemClickListener) {
    this.onOrganizationItemClickListener = onOrganizationItemClickListener;
  }

  @Override
  public void update(OrganizationMemberInfo info, CheckStatus checkStatus) {
    super.update(info, checkStatus);
    this.organizationMemberInfo = info;

    portrait.setAvatar(info.getPortraitUrl(), R.drawable.rce_ic_tab_team);
    name.setText(info.getName());
    // A count of 0 or 1 uses the singular format and larger counts use the plural one. The number
    // shown leaves out executives, so 5 members with 2 executives formats 3 with the plural
    // string.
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
    // The text is filled in, but the view stays hidden.
    desc.setVisibility(View.GONE);
    // The next-level listener is attached here and not in the constructor. A checked department
    // therefore offers no drill-down and its text turns gray, and rebinding a recycled holder
    // resets both.
    if (this.isToCheck()) {
      nextLevel.setOnClickListener(this);
      nextLevel.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.color_primary));
    } else {
      nextLevel.setOnClickListener(null);
      nextLevel.setTextColor(ContextCompat.getColor(this.itemView.getContext(), R.color.color_gray_text));
    }
  }
}
