/*
 * Binds one staff row in a picker. It shows the alias or name and an avatar, and dims the row when
 * the check status is DISABLED. Taps on the whole row and on the inherited check image both reach
 * onClick. onClick reports a check request with the user ID, the target state from isToCheck and
 * the adapter position.
 */
package cn.rongcloud.picker.organization.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.AsyncImageView;

public class CheckableStaffItemViewHolder extends CheckableItemViewHolder<StaffInfo>
    implements View.OnClickListener {
  private StaffInfo staffInfo;
  protected AsyncImageView portrait;
  protected TextView name;
  private OnCheckStaffItemListener onCheckStaffItemListener;

  public CheckableStaffItemViewHolder(View itemView) {
    super(itemView);
    portrait = itemView.findViewById(R.id.staff_portrait);
    name = itemView.findViewById(R.id.staff_name);
    itemView.setOnClickListener(this);
    checkStatusImageView.setOnClickListener(this);
  }

  @Override
  public String getBindItemId() {
    // Returns an empty string, not null, until update binds a staff member.
    return staffInfo != null ? staffInfo.getUserId() : "";
  }

  @Override
  public void onClick(View v) {
    if (this.onCheckStaffItemListener != null) {
      // update must have bound a staff member first, because staffInfo is read here without a null
      // check.
      this.onCheckStaffItemListener.onCheckStaff(
          this.staffInfo.getUserId(), this.isToCheck(), this.getAdapterPosition());
    }
  }

  public void setOnCheckStaffItemListener(
      OnCheckStaffItemListener onCheckStaffItemListener) {
    this.onCheckStaffItemListener = onCheckStaffItemListener;
  }

  @Override
  public void update(StaffInfo info, CheckStatus checkStatus) {
    super.update(info, checkStatus);
    this.staffInfo = info;
    String portraitUrl = info.getPortraitUrl();
    // A non-empty alias is shown instead of the real name.
    if (TextUtils.isEmpty(info.getAlias())) {
      this.name.setText(info.getName());
    } else {
      this.name.setText(info.getAlias());
    }
    if (TextUtils.isEmpty(portraitUrl)) {
      if (TextUtils.isEmpty(info.getName())) {
        String finalPortraitUri =
            "drawable://" + R.drawable.rce_default_portrait;
        ImageLoader.getInstance().displayImage(finalPortraitUri, portrait);
      } else {
        portrait.setAvatar(info.getUserId(), info.getName(), R.drawable.rce_default_portrait);
      }
    } else {
      portrait.setAvatar(portraitUrl,info.getName(),info.getUserId(), R.drawable.rce_default_portrait);
    }

    // Disabled rows are drawn at half opacity (image alpha 128 of 255, text alpha 0.5). Every
    // other status restores full opacity, so a recycled holder does not stay dimmed.
    if (checkStatus == CheckStatus.DISABLED) {
      this.portrait.setImageAlpha(128);
      this.name.setAlpha(0.5f);
    } else {
      this.portrait.setImageAlpha(255);
      this.name.setAlpha(1.0f);
    }
  }
}
