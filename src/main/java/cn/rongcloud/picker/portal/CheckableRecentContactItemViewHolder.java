/*
 * Row for a recent contact in a pick list. update fills the title, a department and duty line and
 * the avatar from a StaffInfo, and dims rows the current user may not access. A click on the row
 * or on its check icon reports the user id, the base class's isToCheck() result and the adapter
 * position to the listener. The StaffInfo from the last update is kept so the click handler knows
 * which user the row shows.
 */
package cn.rongcloud.picker.portal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.OnCheckStaffItemListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.viewHolder.CheckableItemViewHolder;

import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.imkit.widget.AsyncImageView;

public class CheckableRecentContactItemViewHolder extends CheckableItemViewHolder<StaffInfo> implements
        View.OnClickListener {

    /**
     * Set in update; onClick reads its user id, so a row is expected to be bound before it is
     * clicked.
     */
    private StaffInfo staffInfo;
    private OnCheckStaffItemListener checkStaffListener;

    protected AsyncImageView portraitImageView;
    protected TextView titleTextView;

    private final TextView rce_recent_contact_dept;

    public CheckableRecentContactItemViewHolder(View itemView) {
        super(itemView);
        portraitImageView = itemView.findViewById(R.id.rce_portrait);
        titleTextView = itemView.findViewById(R.id.rce_title);

        // 选中状态的点击事件
        checkStatusImageView.setOnClickListener(this);

        rce_recent_contact_dept = itemView.findViewById(R.id.rce_recent_contact_dept);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing.
        if (checkStaffListener != null) {
            checkStaffListener.onCheckStaff(
                    staffInfo.getUserId(),
                    isToCheck(),
                    getAdapterPosition()
            );
        }
    }

    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;
    }

    @Override
    public void update(StaffInfo staffInfo, CheckStatus checkStatus) {
        super.update(staffInfo, checkStatus);
        this.staffInfo = staffInfo;
        String portraitUrl = staffInfo.getPortraitUrl();
        if (TextUtils.isEmpty(staffInfo.getAlias())) {
            titleTextView.setText(staffInfo.getName());
        } else {
            titleTextView.setText(staffInfo.getAlias());
        }
        // Department and duty are joined with no separator: department "Sales" and duty "Lead"
        // show as "SalesLead". When both are empty the line is set to an empty string, which also
        // clears text left by a previous binding.
        String deptAndPosition = "";
        if (!TextUtils.isEmpty(staffInfo.getDepartmentName())) {
            deptAndPosition += staffInfo.getDepartmentName();
        }
        if (!TextUtils.isEmpty(staffInfo.getDuty())) {
            deptAndPosition += staffInfo.getDuty();
        }
        rce_recent_contact_dept.setText(deptAndPosition);

        // With no portrait URL the avatar is built from user id and name; otherwise the URL is
        // used. R.drawable.rce_default_portrait is passed in both cases.
        if (TextUtils.isEmpty(portraitUrl)) {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(),
                    R.drawable.rce_default_portrait);
        } else {
            portraitImageView.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(),
                    R.drawable.rce_default_portrait);
        }
        // 灰化数据项
        if (AccessChecker.canAccess(staffInfo.getUserId(), staffInfo.isExecutive())) {
            // Both branches set all three properties because holders are recycled: a row dimmed
            // for one user must be restored to full image alpha, title alpha 1.0 and clickable
            // when it is rebound to an accessible one.
            portraitImageView.setImageAlpha(0XFF);
            titleTextView.setAlpha(1f);
            itemView.setClickable(true);
        } else {
            // Inaccessible rows get image alpha 0x80 out of 0xFF and a half-opaque title, and the
            // row itself stops taking clicks.
            portraitImageView.setImageAlpha(0X80);
            titleTextView.setAlpha(0.5f);
            itemView.setClickable(false);
        }
    }

}
