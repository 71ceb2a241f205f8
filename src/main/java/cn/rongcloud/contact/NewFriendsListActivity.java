/*
 * Shows incoming friend requests in a vertical list and keeps it current through EventBus.
 * onCreate runs initView before initData, because the load callback uses recyclerView, adapter and
 * the empty-state views. initData shows either an empty-state panel or the requests, after first
 * filling in missing names and portraits from staff info. Most events reload with initData; one
 * marks a single request accepted in the adapter, and one closes the screen. EventBus registration
 * in onCreate is paired with unregistration in onDestroy.
 */
package cn.rongcloud.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FriendRequestInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NewFriendsListAdapter adapter;
    private RelativeLayout rlEmptyResult;
    private ImageView imgEmpty;
    private TextView tvEmpty;

    private void initData() {
        FriendSyncTask.getInstance().listFriendRequests(new SimpleResultCallback<List<FriendRequestInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FriendRequestInfo> friendRequestInfos) {
                // A null or empty result hides the list and shows the empty panel, with a larger
                // top margin and the no-request image and text.
                if (friendRequestInfos == null || friendRequestInfos.size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    rlEmptyResult.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlEmptyResult.getLayoutParams();
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.rce_dimen_size_120);
                    rlEmptyResult.setLayoutParams(layoutParams);
                    imgEmpty.setBackgroundResource(R.drawable.rce_ic_no_friend_request);
                    tvEmpty.setText(R.string.rce_tips_no_friend_request);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    rlEmptyResult.setVisibility(View.GONE);
                    // This is a new list holding the same entry objects, so setName and
                    // setPortraitUrl below also change the entries seen through
                    // friendRequestInfos.
                    final List<FriendRequestInfo> friendRequestInfos1 = new ArrayList<>(friendRequestInfos);
                    boolean hasEmptyName = false;
                    //待添加的好友无名字时，需要重新获取
                    for (int i = 0; i < friendRequestInfos1.size(); i++) {
                        final FriendRequestInfo friendRequestInfo = friendRequestInfos1.get(i);
                        if (friendRequestInfo.getName() == null || friendRequestInfo.getName().isEmpty()) {
                            hasEmptyName = true;
                            // The index is copied into a final local so the anonymous callback can
                            // capture it.
                            final int finalI = i;
                            StaffManager.getInstance().loadStaffInfo(friendRequestInfos1.get(i).getUid(),
                                    new SimpleResultCallback<StaffInfo>() {
                                        @Override
                                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                            friendRequestInfos1.get(finalI).setName(staffInfo.getName());
                                            friendRequestInfos1.get(finalI).setPortraitUrl(staffInfo.getPortraitUrl());
                                            // Each successful lookup pushes the whole list again.
                                            // With two nameless entries the adapter is refilled
                                            // twice, and an entry still waiting for its lookup
                                            // shows without a name until its own callback arrives.
                                            adapter.addDatas(friendRequestInfos1);
                                        }
                                    });
                        }
                    }
                    // The list goes straight to the adapter only when no entry needed a lookup.
                    if (!hasEmptyName) {
                        adapter.addDatas(friendRequestInfos);
                    }
                }
            }
        });
    }

    private void initView() {
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);
        imgEmpty = (ImageView) findViewById(R.id.img_empty);
        tvEmpty = (TextView) findViewById(R.id.text_empty);
        findViewById(R.id.divider_1).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.list_friends);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // init must run before any addDatas call, because it creates the adapter's backing list.
        adapter = new NewFriendsListAdapter();
        adapter.init(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_contact_activity_friends_list);
        // 注册 eventbus
        EventBus.getDefault().register(this);
        initView();
        initData();
        // Opening the screen clears the unread request count; the null callback means the result
        // is ignored.
        FriendSyncTask.getInstance().clearUnreadRequests((BooleanCallback) null);
    }


    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_new_friends);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads only when unread requests remain, so an event reporting zero unread does not trigger
     * a refetch.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        if (event.getRequestUnreadCount() != 0) {
            initData();
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    /**
     * Updates one row in place instead of refetching the whole list.
     */
    public void onEventMainThread(Event.FriendAcceptRequestEvent event) {
        adapter.onFriendRequestAccepted(event.getUserId());
    }

    public void onEventMainThread(Event.AliasChangedEvent event) {
        // An empty alias skips the reload.
        if (!TextUtils.isEmpty(event.getAlias())) {
            initData();
        }
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        initData();
    }

    public void onEventMainThread(Event.FriendRequestUpdateEvent event) {
        initData();
    }
}
