/*
 * Extends the checkable staff row for search results with a right-hand icon. The icon opens
 * UserDetailActivity for that staff member in selection mode, and every other tap keeps the
 * parent's check behavior. update stores the user ID in the icon's tag, and onClick reads it back.
 */
package cn.rongcloud.picker.organization.viewHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.picker.organization.CheckStatus;

import com.mivinia.shougangtong.lib.model.StaffInfo;

/**
 * 搜索专用 staff 多选
 */
public class SearchCheckStaffItemViewHolder extends CheckableStaffItemViewHolder {

    private ImageView rightIcon;

    public SearchCheckStaffItemViewHolder(View itemView) {
        super(itemView);
        rightIcon = itemView.findViewById(R.id.rce_right_icon);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String userId = (String) view.getTag();
        // Only the icon opens the detail screen, passing IS_SELECT as true and the tagged user ID.
        // Any other view falls through to the parent's check request.
        if (view.getId() == R.id.rce_right_icon) {
            Intent i = new Intent(view.getContext(), UserDetailActivity.class);
            i.putExtra(Const.IS_SELECT, true);
            i.putExtra(Const.USER_ID, userId);
            view.getContext().startActivity(i);
        } else {
            super.onClick(view);
        }

    }

    @Override
    public void update(StaffInfo info, CheckStatus checkStatus) {
        super.update(info, checkStatus);
        rightIcon.setTag(info.getUserId());
    }
}
