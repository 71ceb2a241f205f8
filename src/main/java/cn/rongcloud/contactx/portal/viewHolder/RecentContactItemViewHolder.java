/*
 * Shows one recent contact with display name, department and duty line, and portrait, and forwards
 * click and long click to listeners as the user id. update stores the StaffInfo that both click
 * handlers read, so a row must be bound before it is clicked. The file transfer robot id is read
 * once at construction. A contact with that id shows the robot icon instead of an avatar.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.OnRecentContactItemLongClickListener;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

/**
 * 最近联系人item的viewHolder
 */
public class RecentContactItemViewHolder extends ContactBaseItemViewHolder<StaffInfo>
        implements View.OnLongClickListener {

    private final TextView rce_recent_contact_dept;
    private OnStaffItemClickListener clickListener;

    private StaffInfo staffInfo;

    private OnRecentContactItemLongClickListener onRecentContactItemLongClickListener;

    private String fileRobotId;

    public RecentContactItemViewHolder(View view) {
        super(view);
        // Long clicks are handled here in addition to the click handler the base class installs.
        view.setOnLongClickListener(this);

        fileRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        rce_recent_contact_dept = view.findViewById(R.id.rce_recent_contact_dept);
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onStaffItemClick(staffInfo.getUserId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != onRecentContactItemLongClickListener) {
            onRecentContactItemLongClickListener.onRecentContactLongClick(staffInfo.getUserId());
        }

        // Returning true consumes the long click even when no listener is set, so a normal click
        // does not also fire after it.
        return true;
    }

    public void setClickListener(OnStaffItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnRecentContactItemLongClickListener(OnRecentContactItemLongClickListener listener) {
        this.onRecentContactItemLongClickListener = listener;
    }

    @Override
    public void update(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
        // An empty or null alias falls back to the real name.
        if(TextUtils.isEmpty(staffInfo.getAlias())){
            titleTextView.setText(staffInfo.getName());
        }else{
            titleTextView.setText(staffInfo.getAlias());
        }

        // 显示部门和职务
        String deptDuty="";
        // Empty parts are skipped and present ones are appended directly one after the other; with
        // both empty the line is set to an empty string.
        if (!TextUtils.isEmpty(staffInfo.getDepartmentName())){
            deptDuty+=staffInfo.getDepartmentName();
        }

        if (!TextUtils.isEmpty(staffInfo.getDuty())){
            deptDuty+=staffInfo.getDuty();
        }


        rce_recent_contact_dept.setText(deptDuty);

        // 头像为空
        if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            if(fileRobotId != null && fileRobotId.equals(staffInfo.getUserId())){
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else{
                // With no url, setAvatar gets the user id and name to build a default avatar, with
                // the default portrait drawable as fallback.
                portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
            }
        } else { // 头像非空
            // The displayed uri comes from PortraitGenerator applied to the whole staff record,
            // not from the raw portrait url.
            String portraitUri = PortraitGenerator.getStaffPortraitUri(staffInfo);
            if(fileRobotId != null && fileRobotId.equals(staffInfo.getUserId())){
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else{
                portraitImageView.setAvatar(portraitUri, staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
            }
        }
    }
}
