/*
 * Shows a group's full member list. When the host delivers members through onDataReady, the list
 * is passed to one adapter made with the fragment, along with the base fragment's listeners,
 * provider, group info and selection mode, and a full refresh is posted to the main thread. Three
 * methods update single rows in place. Each matches rows by member id and redraws them with
 * notifyItemChanged: one applies a map of login statuses, one applies a single member's status,
 * and one redraws one member's row.
 */
package cn.rongcloud.group.search.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.adapters.GroupMemberListAdapter;

import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberListFragment extends GroupMemberListBaseFragment {
    private RecyclerView recyclerView;
    private List<GroupMemberInfo> groupMemberInfos = new ArrayList<>();
    /**
     * Made with the fragment, so onDataReady can run before or after onCreateView. The view
     * attaches this same instance.
     */
    private GroupMemberListAdapter mAdapter = new GroupMemberListAdapter();

    /**
     * Base fragment settings are read at call time, so a setter used later takes effect only at
     * the next onDataReady.
     */
    private void initAdapter(ArrayList<GroupMemberInfo> groupMemberInfos) {
        this.groupMemberInfos = groupMemberInfos;
        mAdapter.setGroupMemberCheckStatusProvider(getGroupMemberCheckStatusProvider());
        mAdapter.setOnGroupMemberItemCheckListener(getOnGroupMemberItemCheckListener());
        mAdapter.setOnGroupMemberItemClickListener(getOnGroupMemberItemClickListener());
        mAdapter.setGroupMemberInfos(this.groupMemberInfos);
        mAdapter.setGroupInfo(getGroupInfo());
        // Select mode gives multi choice; otherwise each row is single choice.
        if (isSelectMode()) {
            mAdapter.setChoiceChoiceMode(GroupMemberListAdapter.ChoiceMode.MULTI_CHOICE);
        } else {
            mAdapter.setChoiceChoiceMode(GroupMemberListAdapter.ChoiceMode.SINGLE_CHOICE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Posting to the main handler lets onDataReady be called from any thread, with the redraw
        // running later on the UI thread.
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void notifyGroupMemberOnlineStatusChanged(HashMap<String, LoginStatus> memberIDs) {
        // Does nothing until there is a status map and a member list.
        if (memberIDs == null || mAdapter == null || mAdapter.getGroupMemberInfos() == null) {
            return;
        }

        List<GroupMemberInfo> groupMemberInfos = mAdapter.getGroupMemberInfos();

        // Example: a map {a, c} against the list [a, b, c] updates rows 0 and 2. Ids absent from
        // the list are ignored, and a key mapped to null sets that member's status to null.
        for (int i = 0; i < groupMemberInfos.size(); i++) {
            GroupMemberInfo infoTmp = groupMemberInfos.get(i);
            if (infoTmp != null && memberIDs.containsKey(infoTmp.getMemberId())) {
                infoTmp.setLoginStatus(memberIDs.get(infoTmp.getMemberId()));
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    public void notifyItemChanged(GroupMemberInfo groupMemberInfo) {
        if (mAdapter == null) return;

        List<GroupMemberInfo> groupMemberInfos = mAdapter.getGroupMemberInfos();
        if (groupMemberInfos == null) return;

        // Stops at the first match, so only one row is redrawn. The adapter rebinds from its own
        // list entry, not from the object passed in.
        for (int i = 0; i < groupMemberInfos.size(); i++) {
            GroupMemberInfo info = groupMemberInfos.get(i);
            if (info.getMemberId().equals(groupMemberInfo.getMemberId())) {
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void notifySingleMemberOnlineStatusChanged(String targetId, LoginStatus loginStatus) {

        if (TextUtils.isEmpty(targetId)
                || loginStatus == null
                || mAdapter == null
                || mAdapter.getGroupMemberInfos() == null) {
            return;
        }

        List<GroupMemberInfo> groupMemberInfos = mAdapter.getGroupMemberInfos();

        for (int i = 0; i < groupMemberInfos.size(); i++) {
            GroupMemberInfo infoTmp = groupMemberInfos.get(i);
            if (infoTmp != null && infoTmp.getMemberId().equals(targetId)) {

                // The old status is read without a null check, so a matching member must already
                // carry one.
                LoginStatus tmpStatus = infoTmp.getLoginStatus();

                // 判断主副设备状态是否改变，如果改变，更新状态
                if (tmpStatus.getStatus() != loginStatus.getStatus()
                        || tmpStatus.getPlatform() != loginStatus.getPlatform()) {

                    // Example: same status but a different platform still counts as a change and
                    // redraws the row.
                    infoTmp.setLoginStatus(loginStatus);
                    mAdapter.notifyItemChanged(i);
                } else {
                    // With no visible change the new object is still stored, but the row is not
                    // rebound.
                    infoTmp.setLoginStatus(loginStatus);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is shared with the search page; the RecyclerView inside it shows the member
        // rows.
        View view = inflater.inflate(R.layout.rce_contact_activity_group_member, null, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.list_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberIDs) {
        initAdapter(groupMemberIDs);
    }
}
