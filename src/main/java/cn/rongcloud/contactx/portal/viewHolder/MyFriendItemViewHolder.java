/*
 * Shows the my-friends entry with a badge holding the count of unread friend requests, and
 * forwards a click to its listener when one is set.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.portal.OnMyFriendItemClickListener;

import com.mivinia.shougangtong.lib.FriendSyncTask;

/**
 * 我的好友item的viewHolder
 *
 */
public class MyFriendItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnMyFriendItemClickListener onMyFriendItemClickListener;

    private TextView remindText;

    public MyFriendItemViewHolder(View view) {
        super(view);

        remindText = view.findViewById(R.id.tv_friend_request_remind);
    }

    @Override
    public void update(Object itemValue) {
        // The item value is ignored; the count is read from FriendSyncTask each time the row is
        // bound, so the badge changes only when the row is rebound.
        int unreadRequestCount = FriendSyncTask.getInstance().getUnreadRequestCount();
        // A count of 0 or below hides the badge; a count of 3 shows the text 3.
        if (unreadRequestCount > 0) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(String.valueOf(unreadRequestCount));
        } else {
            remindText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        if (null != onMyFriendItemClickListener) {
            onMyFriendItemClickListener.onMyFriendItemClick();
        }
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener listener) {
        this.onMyFriendItemClickListener = listener;
    }
}
