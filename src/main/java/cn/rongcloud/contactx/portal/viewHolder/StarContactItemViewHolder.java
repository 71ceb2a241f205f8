/*
 * Shows one starred contact with display name and portrait, and forwards click and long click to
 * listeners as the contact's user id. update stores the StaffInfo that both handlers read, so a
 * row must be bound before it is clicked. The file transfer robot id is read once at construction.
 * A contact with that id shows the robot icon in place of any avatar.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.contactx.portal.OnStarContactItemLongClickListener;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

/**
 * 星标联系人item的viewHolder
 */
public class StarContactItemViewHolder extends ContactBaseItemViewHolder<StaffInfo>
        implements View.OnLongClickListener {

    private OnStaffItemClickListener clickListener;

    private StaffInfo staffInfo;

    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;

    private String fileRobotId;

    public StarContactItemViewHolder(View view) {
        super(view);
        // The holder handles long clicks itself, alongside the click handler set by the base
        // class.
        view.setOnLongClickListener(this);

        fileRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onStaffItemClick(staffInfo.getUserId());
        }
    }

    public void setClickListener(OnStaffItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != onStarContactItemLongClickListener) {
            onStarContactItemLongClickListener.onStarContactLongClick(staffInfo.getUserId());
        }
        // Consuming the long click keeps a normal click from also firing after it, even with no
        // listener set.
        return true;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener listener) {
        this.onStarContactItemLongClickListener = listener;
    }

    @Override
    public void update(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;

        String portraitUrl = staffInfo.getPortraitUrl();
        // The alias is shown whenever it is non-empty; otherwise the name is used.
        if(TextUtils.isEmpty(staffInfo.getAlias())){
            titleTextView.setText(staffInfo.getName());
        }else{
            titleTextView.setText(staffInfo.getAlias());

        }
        // 头像为空时取uid，构造默认头像
        if (TextUtils.isEmpty(portraitUrl)) {
            // The robot check is repeated in both branches, so the robot icon is shown whether or
            // not a portrait url exists.
            if(fileRobotId != null && fileRobotId.equals(staffInfo.getUserId())){
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else{
                portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rce_default_portrait);
            }
        } else { // 头像非空
            if(fileRobotId != null && fileRobotId.equals(staffInfo.getUserId())){
                portraitImageView.setImageResource(R.drawable.common_file_robot);
            }else{
                // Unlike the recent-contact row, the raw portrait url is passed to setAvatar
                // unchanged, together with the name, the user id and the default portrait
                // drawable.
                portraitImageView.setAvatar(portraitUrl, staffInfo.getName(), staffInfo.getUserId(), R.drawable.rce_default_portrait);
            }
        }
    }
}
