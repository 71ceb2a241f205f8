/*
 * Searches staff by text within one group and lists only the hits who belong to it. onDataReady
 * records the ids of the current members. search asks StaffManager for matches in the group set
 * through setGroupId, then keeps the hits whose id was recorded. It hands them to the adapter with
 * the check-status provider and group info, refreshes, and either hides the empty message or shows
 * it with the query highlighted. Listeners and choice mode are fixed once, in onCreate, from the
 * base fragment settings.
 */
package cn.rongcloud.group.search.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.adapters.GroupMemberListSearchResultAdapter;
import cn.rongcloud.searchx.SearchSupportFragment;
import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSearchFragment extends GroupMemberListBaseFragment implements SearchSupportFragment {

    private GroupMemberListSearchResultAdapter mAdapter;
    /**
     * Filtered results. Cleared on reset, on detach and at the start of each result.
     */
    private List<SearchStaffInfo> mSearchStaffInfos = new ArrayList<>();
    private String groupId;
    /**
     * Each onDataReady call appends without clearing, so ids from every delivered list are kept.
     */
    private ArrayList<String> memberIds = new ArrayList<String>();
    private StyledTextView emptyView;

    public GroupMemberSearchFragment() {
        super();
        // Built in the constructor, so it exists for notifyDataSetChanged and onCreate before any
        // view is made.
        mAdapter = new GroupMemberListSearchResultAdapter();

    }

    /**
     * Runs once from onCreate, so the listeners and select mode must be set on the fragment before
     * it is created.
     */
    private void initAdapter() {

        mAdapter.setOnGroupMemberItemCheckListener(getOnGroupMemberItemCheckListener());
        mAdapter.setOnGroupMemberItemClickListener(getOnGroupMemberItemClickListener());

        if (isSelectMode()) {
            mAdapter.setChoiceChoiceMode(GroupMemberListSearchResultAdapter.ChoiceMode.MULTI_CHOICE);
        } else {
            mAdapter.setChoiceChoiceMode(GroupMemberListSearchResultAdapter.ChoiceMode.SINGLE_CHOICE);
        }
    }

    /**
     * Only the ids are kept; membership checks during search compare against these strings.
     */
    private void initCurrentAllIds(ArrayList<GroupMemberInfo> groupMemberIDs) {
        for (GroupMemberInfo groupMemberInfo : groupMemberIDs) {
            memberIds.add(groupMemberInfo.getMemberId());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The empty-result text view sits in the same layout as the list.
        View view = inflater.inflate(R.layout.rce_contact_activity_group_member, null, false);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.list_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        emptyView = (StyledTextView)view.findViewById(R.id.text_empty);
        return view;
    }

    @Override
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberIDs) {
        initCurrentAllIds(groupMemberIDs);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops old results so a fragment attached again does not show hits from before.
        mSearchStaffInfos.clear();
    }

    @Override
    public void resetSearch() {
        // emptyView is assigned in onCreateView, so resetting needs the view to exist.
        mSearchStaffInfos.clear();
        notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void search(final String str) {
        // Uses whatever groupId setGroupId stored; it is null until that is called.
        StaffManager.getInstance().searchStaffInGroup(str, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> staffInfoList) {
                // A result that comes after the search page was left is dropped.
                if (!isAdded()) {
                    return;
                }
                mSearchStaffInfos.clear();
                // Keep only results that are members of this group
                for (SearchStaffInfo searchStaffInfo : staffInfoList) {
                    // ArrayList.contains scans the list, so filtering costs results times recorded
                    // ids.
                    if (memberIds.contains(searchStaffInfo.getId())) {
                        mSearchStaffInfos.add(searchStaffInfo);
                    }
                }
                // The provider and group info are passed on each result, so values changed on the
                // base fragment apply to the next search.
                mAdapter.setGroupMemberCheckStatusProvider(getGroupMemberCheckStatusProvider());
                mAdapter.setGroupInfo(getGroupInfo());
                mAdapter.setGroupMemberInfo(mSearchStaffInfos);

                notifyDataSetChanged();

                if (mSearchStaffInfos.isEmpty()) {
                    // Example: for the query "li", the template's placeholder is filled with "li",
                    // and the highlight starts at the first "li" in the result. That may be inside
                    // the template's own text if it contains the query.
                    String template = getString(R.string.rce_search_no_result_previous_empty);
                    final String result = String.format(template, str);
                    int start = result.indexOf(str);
                    emptyView.setTextAndStyle(result, start, start + str.length());
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public String searchHint() {
        // Hint text for the search box comes from a string resource.
        return getString(R.string.search_menu_title);
    }

    /**
     * Must be called before search, which passes this id to the staff lookup.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
