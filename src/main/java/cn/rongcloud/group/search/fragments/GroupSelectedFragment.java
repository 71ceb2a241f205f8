/*
 * Shows the currently picked group members, each with a delete button. The parent hands over group
 * info and the shared pick map through onDataReady; notifyDataSetChanged copies the map's values
 * into the list the adapter holds and redraws it. The listener and group info may arrive before or
 * after onCreateView. Each setter therefore stores its value and also passes it on when the
 * adapter already exists.
 */
package cn.rongcloud.group.search.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.adapters.SelectedGroupMemberAdapter;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemDeleteClickListener;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the picked group members, each with a delete button. The list follows the map given to
 * onDataReady: the activity removes deleted members from it and calls notifyDataSetChanged.
 */
public class GroupSelectedFragment extends Fragment {

    private String targetId;
    private OnGroupMemberItemDeleteClickListener deleteClickListener;
    private SelectedGroupMemberAdapter adapter;
    private GroupInfo groupInfo;
    /**
     * This is the caller's map, not a copy, so changes the caller makes to it show up on the next
     * notifyDataSetChanged.
     */
    private HashMap<String, GroupMemberInfo> selectedMembers;
    /**
     * The same list instance is handed to the adapter once in onCreateView, so it is refilled in
     * place and never replaced.
     */
    private final List<GroupMemberInfo> members = new ArrayList<>();

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setGroupMemberItemDeleteClickListener(OnGroupMemberItemDeleteClickListener listener) {
        this.deleteClickListener = listener;
        // adapter stays null until onCreateView, which applies the stored listener itself.
        if (adapter != null) {
            adapter.setOnGroupMemberItemDeleteClickListener(listener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contact_activity_group_member, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SelectedGroupMemberAdapter(getActivity());
        adapter.setOnGroupMemberItemDeleteClickListener(deleteClickListener);
        adapter.setGroupInfo(groupInfo);
        // members may already hold picks here if onDataReady ran before the view was created.
        adapter.setData(members);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void onDataReady(GroupInfo groupInfo, HashMap<String, GroupMemberInfo> selectedMembers) {
        this.groupInfo = groupInfo;
        this.selectedMembers = selectedMembers;
        if (adapter != null) {
            adapter.setGroupInfo(groupInfo);
        }
        // The list is refilled right away, so data given before the view exists is shown as soon
        // as the view is created.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // The list is rebuilt from scratch on every call. Its order follows the HashMap's
        // iteration order, not the order in which members were picked.
        members.clear();
        // A null map, as before the first onDataReady, leaves the list empty.
        if (selectedMembers != null) {
            members.addAll(selectedMembers.values());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
