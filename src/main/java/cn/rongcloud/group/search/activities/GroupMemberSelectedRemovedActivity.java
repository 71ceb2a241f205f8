/*
 * Shows the members the caller passed in as checked, lets the user delete them from that
 * selection, and reports the deletions when it finishes. Group info, needed for the title with the
 * member count, and the member list load asynchronously. The members whose ids were passed in are
 * kept in allMap, keyed by id. Once both loads are done, that map goes to a content fragment and a
 * search fragment; each delete removes an entry and refreshes both. On finish, the ids no longer
 * in allMap are returned under Const.REMOVE.
 */
package cn.rongcloud.group.search.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.fragments.GroupSelectedFragment;
import cn.rongcloud.group.search.fragments.GroupSelectedSearchFragment;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemDeleteClickListener;
import cn.rongcloud.searchx.BaseSearchableActivity;
import cn.rongcloud.searchx.SearchSupportFragment;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberSelectedRemovedActivity extends BaseSearchableActivity
        implements OnGroupMemberItemDeleteClickListener {

    /**
     * Ids received from the caller; finish removes the ones still selected, leaving only the
     * deleted ids.
     */
    private ArrayList<String> checkedIdListOrigin;
    private String targetId;
    private GroupSelectedFragment contentFragment;
    private GroupSelectedSearchFragment searchFragment;
    /**
     * Checked members still in the selection, keyed by member id; both fragments get this map, and
     * deletes remove entries from it.
     */
    private HashMap<String, GroupMemberInfo> allMap = new HashMap<>();
    private String title;
    private GroupInfo mGroupInfoTemp;
    private List<GroupMemberInfo> memberTemp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        checkedIdListOrigin = intent.getStringArrayListExtra("selectedContacts");
        targetId = intent.getStringExtra(Const.TARGET_ID);
        // The fragments are created before super.onCreate so the fields that the resolve methods
        // return are already set during the base setup.
        initFragment();
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initFragment() {
        contentFragment = new GroupSelectedFragment();
        searchFragment = new GroupSelectedSearchFragment();
        contentFragment.setGroupMemberItemDeleteClickListener(this);
        searchFragment.setGroupMemberItemDeleteClickListener(this);
        contentFragment.setTargetId(targetId);
        searchFragment.setTargetId(targetId);
    }

    @Override
    public void updateActionBar(
            boolean showLeft, String left, String right, String centerTitle) {
        // Always uses the title field, which stays null until group info arrives.
        super.updateActionBar(showLeft, left, right, title);
    }

    private void initData() {
        GroupTask.getInstance()
                .refreshGroupInfo(
                        targetId,
                        new SimpleResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccessOnUiThread(GroupInfo data) {
                                mGroupInfoTemp = data;
                                // Example: for a group with 12 members, rce_group_members is
                                // formatted with 12.
                                title =
                                        String.format(
                                                getString(R.string.rce_group_members),
                                                mGroupInfoTemp.getMemberCnt());
                                updateActionBar(false, null, null, title);
                                isDataReady();
                            }
                        });

        GroupTask.getInstance()
                .getGroupMembersAsync(
                        targetId,
                        new SimpleResultCallback<List<GroupMemberInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<GroupMemberInfo> groupMembers) {
                                memberTemp = groupMembers;
                                handleData(memberTemp);
                                isDataReady();
                            }
                        });
    }

    /**
     * Keeps only members whose ids were passed in; a repeated id maps to a single entry.
     */
    private void handleData(List<GroupMemberInfo> groupMembers) {
        for (GroupMemberInfo groupMember : groupMembers) {
            if (checkedIdListOrigin.contains(groupMember.getMemberId())) {
                allMap.put(groupMember.getMemberId(), groupMember);
            }
        }
    }

    private void isDataReady() {
        // Each load callback calls this, and the fragments are fed only once both results are
        // present.
        if (mGroupInfoTemp != null && memberTemp != null) {

            contentFragment.onDataReady(mGroupInfoTemp, allMap);
            searchFragment.onDataReady(mGroupInfoTemp, allMap);
        }
    }

    @Override
    protected Fragment onResolveContentFragment() {
        return contentFragment;
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        return (T) searchFragment;
    }

    @Override
    public void onGroupMemberItemDeleteClick(String memberId) {
        deleteItem(memberId);
    }

    @Override
    public void finish() {
        // Example: with [a, b, c] passed in and b deleted, allMap keeps a and c, so [b] is
        // returned; the caller then unchecks those ids. RESULT_OK is set on every finish.
        Intent intent = new Intent();
        checkedIdListOrigin.removeAll(allMap.keySet());
        intent.putStringArrayListExtra(Const.REMOVE, checkedIdListOrigin);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    private void deleteItem(String memberId) {
        allMap.remove(memberId);
        // Both fragments show the same map, so both are refreshed after each delete.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        contentFragment.notifyDataSetChanged();
        searchFragment.notifyDataSetChanged();
    }
}
