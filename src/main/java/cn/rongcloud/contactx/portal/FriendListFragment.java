/*
 * Shows the current user's friends in the inherited staff list, can pin a file-transfer robot
 * entry at the top, and keeps a badge with the count of unread friend requests. Each onResume
 * calls loadFriends, which starts two asynchronous loads: one for the friends and one for the
 * robot's info. Both loads append into the shared mFriendList, and a latch with a count of two
 * makes initFriendList publish the list only after both have reported back. Callbacks left over
 * from an earlier load are dropped. Friend-request events update the badge, and item taps go to an
 * outside listener if one is set, or else to a robot or user detail screen.
 */
package cn.rongcloud.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.NewFriendsListActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.RobotDetailActivity;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 好友列表
 */
public class FriendListFragment extends BaseStaffListFragment implements View.OnClickListener, OnStaffItemClickListener {
    /**
     * When false, loadFriends skips the robot lookup and counts that half of the latch down
     * itself; the value is read at the start of each load.
     */
    private boolean existFileTransferRobot = true;
    /**
     * Latch for the newest load, replaced on each loadFriends; callbacks compare the latch they
     * captured against it to tell whether they still belong to the newest load.
     */
    private CountDownLatch mCountDown;
    private RelativeLayout emptyLayout;
    protected LinearLayout newFriendLayout;
    private TextView remindCount;
    /**
     * Reused across loads by clearing rather than replacing it, and shared with the adapter
     * through setStaffList.
     */
    private List<StaffInfo> mFriendList;
    /**
     * Read from the feature config on each load; onStaffItemClick compares tapped ids with it to
     * open the robot detail page.
     */
    private String fileTransferRobotId;

    /**
     * 初始化好友列表数据
     */
    private void initFriendList() {
        // Each finished half of a load calls this, on success or failure; only the call that
        // brings the count to zero goes on, so the list is published once.
        mCountDown.countDown();
        if (mCountDown.getCount() > 0) {
            return;
        }
        baseStaffListAdapter.setStaffList(mFriendList);
        // An empty result shows the empty layout instead of the list; for example, if both loads
        // fail, mFriendList stays empty.
        if (mFriendList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            baseStaffListAdapter.notifyDataSetChanged();
        }
    }

    private void loadFriends() {
        if (mFriendList == null) {
            mFriendList = new ArrayList<>();
        } else {
            mFriendList.clear();
        }
        baseStaffListAdapter.setStaffList(mFriendList);
        // 等待好友列表和文件传输助手两次加载都结束后再刷新
        mCountDown = new CountDownLatch(2);
        // Captured so that the callbacks below can ignore themselves if a later onResume has
        // started a newer load in the meantime.
        final CountDownLatch countDown = mCountDown;
        fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        // Must run after the latch is assigned, because reloadFriends captures mCountDown for its
        // own callbacks.
        reloadFriends();
        if (existFileTransferRobot) {
            StaffManager.getInstance().getUserBasicInfo(fileTransferRobotId, new SimpleResultCallback<UserBasicInfo>() {
                @Override
                public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                    super.onFailOnUiThread(rceErrorCode);
                    if (countDown != mCountDown) {
                        return;
                    }
                    // A failed robot lookup still counts down, so the friends are shown without
                    // the robot entry.
                    initFriendList();
                }

                @Override
                public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                    if (countDown != mCountDown) {
                        return;
                    }
                    // getResources below needs the fragment to be attached, and it may have
                    // detached while the lookup was running.
                    if (!isAdded()) {
                        return;
                    }
                    // Builds a list entry from the basic user info, naming it with the localized
                    // file-transfer string instead of the user's own name.
                    StaffInfo staffInfo = new StaffInfo();
                    staffInfo.setName(getResources().getString(R.string.rce_file_transfer));
                    staffInfo.setId(userBasicInfo.getId());
                    staffInfo.setUserType(userBasicInfo.getUserType());
                    staffInfo.setPortraitUrl(userBasicInfo.getPortraitUrl());
                    List<StaffInfo> staffInfoList = new ArrayList<>();
                    staffInfoList.add(staffInfo);
                    // index stays 0, so the robot always goes to the front whichever load finishes
                    // first: friends [A, B] and then the robot gives [robot, A, B]; the robot
                    // first gives [robot], and addAll then makes [robot, A, B].
                    int index = 0;
                    for (StaffInfo info : staffInfoList) {
                        mFriendList.add(index, info);
                    }
                    initFriendList();
                }
            });
        } else {
            // Without the robot, this call takes the place of the second count, so the latch still
            // reaches zero when the friends load ends.
            initFriendList();
        }
    }

    private void reloadFriends() {
        // Reads the latch set by loadFriends, so this must only be called after that latch is
        // created.
        final CountDownLatch countDown = mCountDown;
        FriendSyncTask.getInstance().listStaff(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                super.onFailOnUiThread(rceErrorCode);
                if (countDown != mCountDown) {
                    return;
                }
                // A failed friends load still counts down, so the robot entry alone can complete
                // the load.
                initFriendList();
            }

            @Override
            public void onSuccessOnUiThread(List<StaffInfo> dbFriends) {
                if (countDown != mCountDown) {
                    return;
                }
                // Friends are appended after any robot entry already inserted at index 0.
                if (dbFriends.size() > 0) {
                    mFriendList.addAll(dbFriends);
                }
                initFriendList();
            }
        });
    }

    /**
     * 设置页面水印
     */
    private void setWaterMark(View view) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            view.setBackground(new WaterMark.Builder(getActivity()).build().getBitmapDrawable());
        }
    }

    private void upDateRemind(int unreadRequestCount) {
        // The badge shows the count as text, so 3 shows "3"; zero or a negative count hides it.
        if (unreadRequestCount > 0) {
            remindCount.setVisibility(View.VISIBLE);
            remindCount.setText(unreadRequestCount + "");
        } else {
            remindCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the new-friends row are ignored.
        if (v.getId() == R.id.newFriendLayout) {
            // 新的朋友
            Intent intent = new Intent(getActivity(), NewFriendsListActivity.class);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_module_friends_fragment, container, false);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        newFriendLayout = view.findViewById(R.id.newFriendLayout);
        remindCount = view.findViewById(R.id.tv_friend_request_remind);
        // Lets onEventMainThread receive friend-request events; the matching unregister is in
        // onDestroy.
        RongContext.getInstance().getEventBus().register(this);
        newFriendLayout.setOnClickListener(this);
        // Sets the badge from the stored count so it is right before any event arrives.
        upDateRemind(FriendSyncTask.getInstance().getUnreadRequestCount());
        setWaterMark(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
    }

    /**
     * Called through the RongContext event bus with the latest unread request count.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        upDateRemind(event.getRequestUnreadCount());
    }

    @Override
    protected BaseStaffListAdapter onResolveAdapter() {
        // This fragment acts as the adapter's item listener, and onStaffItemClick routes those
        // taps.
        StaffListAdapter staffListAdapter = new StaffListAdapter(this);
        staffListAdapter.setOnStaffItemClickListener(this);
        return staffListAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the page refreshes the list.
        loadFriends();
    }

    @Override
    public void onStaffItemClick(String staffId) {

        // An outside listener from the base class comes first; otherwise the robot id opens the
        // robot detail page and any other id opens the user detail page.
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        } else if (fileTransferRobotId.equals(staffId)) {
            Intent intent = new Intent(getContext(), RobotDetailActivity.class);
            intent.putExtra(Const.USER_ID, fileTransferRobotId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, staffId);
            startActivity(intent);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Takes effect at the next loadFriends, which runs in onResume.
     */
    public void setExistFileTransferRobot(boolean existFileTransferRobot) {
        this.existFileTransferRobot = existFileTransferRobot;
    }
}
