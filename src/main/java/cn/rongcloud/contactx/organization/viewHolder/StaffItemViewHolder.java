/*
 * Binds one staff entry of an organization list to a row. The department and duty line is filled
 * at once from the entry, while the shown name and portrait come from a staff record loaded
 * asynchronously. The holder's staffId is set before the request and checked again in both
 * callbacks, so a reply arriving after the row has been rebound to another staff member leaves the
 * row unchanged. Taps report the bound staffId to the listener set from outside.
 */
package cn.rongcloud.contactx.organization.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.BaseOrgMemberInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

public class StaffItemViewHolder extends BaseItemViewHolder<BaseOrgMemberInfo> implements View.OnClickListener {
    protected AsyncImageView portrait;
    protected TextView name;
    protected TextView tv_org_dept;
    /**
     * Id of the entry bound last; onClick reads it, and both callbacks use it to detect a rebind.
     */
    private String staffId;
    private OnStaffItemClickListener onStaffItemClickListener;

    public StaffItemViewHolder(View itemView) {
        super(itemView);
        portrait = (AsyncImageView) itemView.findViewById(R.id.staff_portrait);
        name = (TextView) itemView.findViewById(R.id.staff_name);
        tv_org_dept = itemView.findViewById(R.id.tv_org_dept);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onStaffItemClickListener != null && !TextUtils.isEmpty(staffId)) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        }
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    public void update(final BaseOrgMemberInfo orgMemberBasicInfo) {
        // Set before the request starts, so a reply for an earlier bind can be told apart from the
        // current one.
        this.staffId = orgMemberBasicInfo.getId();
        StaffManager.getInstance().getStaffWithDepartment(orgMemberBasicInfo.getId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staff) {
                // A result whose user id differs from the requested id, or from the id this
                // holder is now bound to, is dropped.
                if (!staff.getUserId().equals(orgMemberBasicInfo.getId())
                        || !TextUtils.equals(orgMemberBasicInfo.getId(), StaffItemViewHolder.this.staffId)) {
                    return;
                }
                // An alias, when present, is shown instead of the staff name.
                if (TextUtils.isEmpty(staff.getAlias())) {
                    name.setText(staff.getName());
                } else {
                    name.setText(staff.getAlias());
                }
                // Portrait sources are tried in order: the entry's own url, then the staff
                // record's url, then a generated uri, and finally the id and name with the default
                // drawable.
                String portraitUrl = orgMemberBasicInfo.getPortraitUrl();
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitUrl = staff.getPortraitUrl();
                }
                if (TextUtils.isEmpty(portraitUrl)) {
                    String uri = PortraitGenerator.getStaffPortraitUri(staff);
                    if (TextUtils.isEmpty(uri)) {
                        portrait.setAvatar(orgMemberBasicInfo.getId(), staff.getName(), R.drawable.rce_default_portrait);
                    } else {
                        portrait.setAvatar(uri, staff.getName(), staff.getUserId(), R.drawable.rce_default_portrait);
                    }
                } else {
                    portrait.setAvatar(portraitUrl, staff.getName(), orgMemberBasicInfo.getId(), R.drawable.rce_default_portrait);
                }
            }

            // On failure the row falls back to the entry's post name and, when the entry has no
            // portrait url, to an avatar built from its id and post name.
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                if (!TextUtils.equals(orgMemberBasicInfo.getId(), StaffItemViewHolder.this.staffId)) {
                    return;
                }
                name.setText(orgMemberBasicInfo.getPostName());
                if (TextUtils.isEmpty(orgMemberBasicInfo.getPortraitUrl())) {
                    portrait.setAvatar(orgMemberBasicInfo.getId(), orgMemberBasicInfo.getPostName(), R.drawable.rce_default_portrait);
                } else {
                    portrait.setAvatar(orgMemberBasicInfo.getPortraitUrl(), orgMemberBasicInfo.getName(), orgMemberBasicInfo.getId(), R.drawable.rce_default_portrait);
                }
            }
        });
        itemView.setOnClickListener(this);
        // Builds "dept/duty" from the entry: dept Sales with duty Lead gives Sales/Lead, dept
        // Sales with no duty gives Sales, and no dept with duty Lead gives /Lead.
        String deptName = "";
        if (!TextUtils.isEmpty(orgMemberBasicInfo.getDept())) {
            deptName += orgMemberBasicInfo.getDept();
        }
        if (!TextUtils.isEmpty(orgMemberBasicInfo.getDuty())) {
            deptName += "/" + orgMemberBasicInfo.getDuty();
        }
        tv_org_dept.setText(deptName);
    }
}
