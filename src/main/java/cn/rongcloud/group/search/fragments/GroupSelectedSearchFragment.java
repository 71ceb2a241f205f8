/*
 * Searches the group's staff by keyword and lists only the hits found in the picked-members map,
 * each with a delete button. search asks StaffManager for matches in the group given by targetId.
 * The reply, if it still belongs to the latest keyword, is filtered against the picks and shown.
 * When a pick is deleted elsewhere, notifyDataSetChanged drops the results that left the map, and
 * updateEmptyView shows a "no result" line with the keyword styled. setTargetId and onDataReady
 * should come before search, which reads both.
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
import cn.rongcloud.group.search.adapters.SelectedGroupMemberSearchAdapter;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemDeleteClickListener;
import cn.rongcloud.searchx.SearchSupportFragment;
import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Searches the staff of the group and shows the hits that are among the picked members, each
 * with a delete button. A member deleted from the picks leaves the results too.
 */
public class GroupSelectedSearchFragment extends Fragment implements SearchSupportFragment {

    private String targetId;
    private OnGroupMemberItemDeleteClickListener deleteClickListener;
    private SelectedGroupMemberSearchAdapter adapter;
    private GroupInfo groupInfo;
    /**
     * Starts empty rather than null, so a search before onDataReady filters out every hit instead
     * of failing.
     */
    private HashMap<String, GroupMemberInfo> selectedMembers = new HashMap<>();
    /**
     * Shared with the adapter by reference since onCreateView, so it is only ever changed in
     * place.
     */
    private final List<SearchStaffInfo> results = new ArrayList<>();
    private StyledTextView emptyView;
    /**
     * Holds the latest keyword asked for, or null after resetSearch. It is used both to drop stale
     * replies and in the empty text.
     */
    private String keyword;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setGroupMemberItemDeleteClickListener(OnGroupMemberItemDeleteClickListener listener) {
        this.deleteClickListener = listener;
        // The adapter exists only after onCreateView, which applies the stored listener itself.
        if (adapter != null) {
            adapter.setOnGroupMemberItemDeleteClick(listener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contact_activity_group_member, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SelectedGroupMemberSearchAdapter(getActivity());
        adapter.setOnGroupMemberItemDeleteClick(deleteClickListener);
        adapter.setGroupInfo(groupInfo);
        adapter.setData(results);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.text_empty);
        return view;
    }

    public void onDataReady(GroupInfo groupInfo, HashMap<String, GroupMemberInfo> selectedMembers) {
        this.groupInfo = groupInfo;
        // Results already shown are not filtered again here; the next notifyDataSetChanged does
        // that against the new map.
        this.selectedMembers = selectedMembers;
        if (adapter != null) {
            adapter.setGroupInfo(groupInfo);
        }
    }

    /** Drops the results whose member is no longer picked. */
    public void notifyDataSetChanged() {
        for (Iterator<SearchStaffInfo> iterator = results.iterator(); iterator.hasNext(); ) {
            // For example, results A, B and C with picks {A, C} leave A and C.
            if (!selectedMembers.containsKey(iterator.next().getId())) {
                iterator.remove();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    @Override
    public void search(final String keyword) {
        // The keyword is stored before the request, so the callback can tell whether a newer
        // search started in the meantime.
        this.keyword = keyword;
        StaffManager.getInstance().searchStaffInGroup(keyword, targetId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> staffInfoList) {
                // A reply to an older keyword is dropped.
                if (!keyword.equals(GroupSelectedSearchFragment.this.keyword)) {
                    return;
                }
                // The reply replaces the results rather than adding to them. For example, hits A
                // and B with picks {B} show only B.
                results.clear();
                if (staffInfoList != null) {
                    for (SearchStaffInfo info : staffInfoList) {
                        if (selectedMembers.containsKey(info.getId())) {
                            results.add(info);
                        }
                    }
                }
                // This filters once more against the same map, which removes nothing, then
                // refreshes the adapter and the empty view.
                notifyDataSetChanged();
            }
        });
    }

    private void updateEmptyView() {
        // isAdded guards the getString call below, which needs an attached fragment; a search
        // reply can arrive after the fragment is removed.
        if (emptyView == null || !isAdded()) {
            return;
        }
        // The empty line appears only for a non-empty keyword, so a reset or a blank search hides
        // it.
        if (results.isEmpty() && keyword != null && keyword.length() > 0) {
            String text = String.format(getString(R.string.rce_search_no_result_previous_empty), keyword);
            // indexOf finds the first place the keyword occurs in the formatted text, and only
            // that span gets the style.
            int start = text.indexOf(keyword);
            emptyView.setTextAndStyle(text, start, start + keyword.length());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetSearch() {
        // With keyword null, a reply still in flight is dropped, because the keyword it was sent
        // with never equals null.
        keyword = null;
        results.clear();
        // With results empty and keyword null, this clears the list and hides the empty view.
        notifyDataSetChanged();
    }

    @Override
    public String searchHint() {
        return getString(R.string.search_menu_title);
    }
}
