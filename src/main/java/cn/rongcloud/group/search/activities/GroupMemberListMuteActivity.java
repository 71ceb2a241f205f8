/*
 * Lets the user pick group members to add to, or take off, the group's mute whitelist or
 * blacklist, then submits the change. Intent extras set the mode: the mute type picks which list,
 * and the remove flag switches between adding members and resetting them to normal. Group info is
 * fetched asynchronously and members are read from the local database; once both are present,
 * members are split by mute status, filtered into the rows shown, and handed to the parent list
 * screen. Every check change goes through checkedList, after which notifyDateSetChanged refreshes
 * the chip strip, the select-all icon, the bottom bars and the parent list. Confirming sends one
 * mute entry per checked id and returns those ids to the caller.
 */
package cn.rongcloud.group.search.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.group.search.adapters.RemovedMembersRecyclerAdapter;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberMuteInfo;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the chip adapter's listener so that tapping a chip in the horizontal strip toggles a
 * member the same way a list row does.
 */
public class GroupMemberListMuteActivity extends GroupMemberListActivity
        implements RemovedMembersRecyclerAdapter.RemoveRecycleItemClickListener {

    /**
     * Request code for the selected-members review screen; onActivityResult matches on it to apply
     * the deletions made there.
     */
    private static final int GROUP_REMOVE_MEMBER = 0;
    private static final String TAG = GroupMemberListMuteActivity.class.getName();

    /**
     * Compared against the WHITE and BLACK values of MemberMuteStatusType; any other value leads
     * to an empty list of rows and no title override.
     */
    private int type;
    /**
     * True when members are being taken off the list: confirm then sets them to NORMAL, and the
     * select-all bar and chip-strip bar are shown. False when adding.
     */
    private boolean isRemoved;
    private String groupId;
    private boolean addBlackMember;

    /**
     * Ids of the currently checked members, used by the chip strip, the count label, the
     * select-all state and the submitted request.
     */
    private ArrayList<String> checkedList = new ArrayList<>();
    private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;
    private View topSelectAllLayout;
    private View bottomSummaryConfirmLayout;
    private View bottomRecyclerConfirmLayout;
    private ImageView checkAllBox;
    private TextView selectCountButton;
    private TextView confirmButton;
    private TextView deletConfirm;

    /**
     * Held until both loads finish, because isDataReady does nothing while either this or
     * memberTemp is null. getGroupMemberCheckStatus also scans memberTemp on every query.
     */
    private GroupInfo mGroupInfoTemp;
    private List<GroupMemberInfo> memberTemp;

    /**
     * Rows currently displayed, set by handleData; select-all adds exactly these ids, and
     * checkSelections compares the checked count against their count.
     */
    private List<GroupMemberInfo> mCurrentAllData = new ArrayList<>();

    /**
     * Last result of checkSelections; onClick reads it to decide whether the select-all toggle
     * selects or clears.
     */
    private int curSelState = 0;

    /**
     * Ids already on the blacklist or whitelist when the screen opened in add mode. They stay
     * fixed: switchCheckStatus ignores them and getGroupMemberCheckStatus reports them
     * UN_CHECKABLE.
     */
    private ArrayList<String> defBlackCheckedList = new ArrayList<>();
    private ArrayList<String> defWhiteCheckedList = new ArrayList<>();

    @Override
    protected int onResolveContentLayout() {
        return R.layout.rce_module_search_group_mute_activity_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initView because initView calls updateSummary, which already
        // depends on isRemoved.
        Intent intent = getIntent();
        groupId = getTargetId();
        type = intent.getIntExtra(Const.GROUP_MUTE_TYPE, 0);
        isRemoved = intent.getBooleanExtra(Const.REMOVE, false);
        addBlackMember = intent.getBooleanExtra(Const.ADD_BLACK_MEMBER, false);
        initView();
        initData();
    }

    @Override
    public void updateActionBar(
            boolean showLeft, String left, String right, String centerTitle) {
        // The title depends only on the mute type; the centerTitle passed in, such as the one
        // initData sends, is used only when the type is neither value.
        if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
            super.updateActionBar(showLeft, left, right, "可发言人员");
        } else if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
            super.updateActionBar(showLeft, left, right, "禁言人员");
        } else {
            super.updateActionBar(showLeft, left, right, centerTitle);
        }
    }

    private void initView() {

        topSelectAllLayout = findViewById(R.id.membersSelectAll);
        bottomSummaryConfirmLayout = findViewById(R.id.layoutSummaryMember);
        bottomRecyclerConfirmLayout = findViewById(R.id.tag_relative_layout_container);

        checkAllBox = findViewById(R.id.selectAllCheckBox);
        selectCountButton = findViewById(R.id.selectedCountTextView);

        deletConfirm = findViewById(R.id.tag_delete_container);

        confirmButton = findViewById(R.id.confirmButton);

        topSelectAllLayout.setOnClickListener(this);
        selectCountButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deletConfirm.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        // updateSummary runs once here to set the empty-selection state: both buttons are disabled
        // and both bottom bars are hidden.
        initRemovedMemberRecycler();
        updateSummary();
    }

    private void initData() {
        updateActionBar(false, null, null, "群成员");
        // Group info arrives later on the UI thread and calls isDataReady again, while members are
        // read synchronously below. Whichever call finds both values set builds the list.
        GroupTask.getInstance()
                .refreshGroupInfo(
                        getTargetId(),
                        new SimpleResultCallback<GroupInfo>() {
                            @Override
                            public void onSuccessOnUiThread(GroupInfo data) {
                                mGroupInfoTemp = data;
                                isDataReady();
                            }
                        });

        memberTemp = GroupTask.getInstance().getGroupMembersFromDb(getTargetId());
        // The default lists are filled from memberTemp before the list is built, so the first
        // check-status queries already mark existing entries.
        initCheckedList();

        isDataReady();
    }

    private void initCheckedList() {
        // In add mode only, members already on the chosen list are recorded so they cannot be
        // toggled. Example: type BLACK with A on the blacklist and B normal gives
        // defBlackCheckedList [A].
        if (!isRemoved && type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
            for (GroupMemberInfo groupMembers : memberTemp) {
                if (groupMembers.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                    defBlackCheckedList.add(groupMembers.getMemberId());
                }
            }
        }

        if (!isRemoved && type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
            for (GroupMemberInfo groupMembers : memberTemp) {
                if (groupMembers.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                    defWhiteCheckedList.add(groupMembers.getMemberId());
                }
            }
        }
    }

    /**
     * Shared build step for both data sources; it does its work only once both group info and
     * members are present.
     */
    private void isDataReady() {
        if (mGroupInfoTemp != null && memberTemp != null) {
            List<GroupMemberInfo> whiteList = new ArrayList<>();
            List<GroupMemberInfo> blackList = new ArrayList<>();

            for (GroupMemberInfo groupMemberInfo : memberTemp) {
                if (groupMemberInfo.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                    blackList.add(groupMemberInfo);
                } else if (groupMemberInfo.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                    whiteList.add(groupMemberInfo);
                } else {
                    // While the whole group is muted, members with NORMAL status are counted with
                    // the blacklist. Example: group mute on, A normal and B whitelisted gives
                    // blackList [A] and whiteList [B].
                    if (groupMemberInfo.getMemberMuteStatus()
                                    == GroupTask.GroupMemberMuteStatus.NORMAL
                            && mGroupInfoTemp.getGroupMuteStatus()
                                    == GroupTask.GroupMuteStatus.MUTE_ON) {
                        blackList.add(groupMemberInfo);
                    }
                }
            }

            List<GroupMemberInfo> groupData = handleData(memberTemp, whiteList, blackList);

            onDataReady(mGroupInfoTemp, groupData);
        }
    }

    @Override
    protected void onDataReady(GroupInfo groupInfo, List<GroupMemberInfo> groupData) {
        super.onDataReady(groupInfo, groupData);
    }

    /**
     * Picks the rows to display from the mode and the parent's isSelected flag, and records them
     * in mCurrentAllData. With isSelected in add mode, all members are shown and ids already on
     * the target list are dropped from checkedList; in remove mode, only that list's members are
     * shown. Without isSelected, only the target list is shown. A type that is neither BLACK nor
     * WHITE gives an empty list.
     */
    private List<GroupMemberInfo> handleData(
            List<GroupMemberInfo> groupMembers,
            List<GroupMemberInfo> whiteList,
            List<GroupMemberInfo> blackList) {
        List<GroupMemberInfo> groupData = groupMembers;
        if (isSelected()) {
            if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
                if (isRemoved) {
                    groupData = blackList;
                } else {
                    initUnCheckableList(blackList);
                }
            } else if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                if (isRemoved) {
                    groupData = whiteList;
                } else {
                    initUnCheckableList(whiteList);
                }
            } else {
                groupData = new ArrayList<>();
            }
        } else {
            if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
                groupData = blackList;
            } else if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                groupData = whiteList;
            } else {
                groupData = new ArrayList<>();
            }
        }

        mCurrentAllData = groupData;

        return groupData;
    }

    /**
     * Unchecks every member already on the target list so the add request leaves them out; null
     * entries are skipped.
     */
    private void initUnCheckableList(List<GroupMemberInfo> items) {
        for (GroupMemberInfo item : items) {
            if (item != null && checkedList.contains(item.getMemberId())) {
                checkedList.remove(item.getMemberId());
            }
        }
    }

    /**
     * Opens the review screen with the current checked ids; with nothing checked the tap does
     * nothing. Deletions made there come back through onActivityResult.
     */
    private void onCheckedCountClick() {
        if (checkedList.size() > 0) {
            Intent intent = new Intent(this, GroupMemberSelectedRemovedActivity.class);
            intent.putStringArrayListExtra("selectedContacts", checkedList);
            intent.putExtra(Const.TARGET_ID, getTargetId());
            startActivityForResult(intent, GROUP_REMOVE_MEMBER);
        }
    }

    /**
     * Builds one GroupMemberMuteInfo per checked id: NORMAL in remove mode, otherwise the status
     * matching the type. An empty checkedList sends nothing and leaves the screen open.
     */
    private void onConfirmClick() {
        ArrayList<GroupMemberMuteInfo> memberMuteInfos = new ArrayList<>();
        // A separate list of the submitted ids, so the result returned on success does not change
        // with later edits to checkedList.
        ArrayList<String> checkList = new ArrayList<>();

        if (checkedList != null && checkedList.size() > 0) {
            for (String checked : checkedList) {
                GroupMemberMuteInfo memberMuteInfo = new GroupMemberMuteInfo();
                memberMuteInfo.setMemberId(checked);
                if (isRemoved) {
                    memberMuteInfo.setMemberMuteStatus(
                            GroupTask.GroupMemberMuteStatus.NORMAL);
                } else if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                    memberMuteInfo.setMemberMuteStatus(
                            GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
                } else if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
                    memberMuteInfo.setMemberMuteStatus(
                            GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
                }

                memberMuteInfos.add(memberMuteInfo);

                checkList.add(checked);
            }

            // The dialog stays up while the request runs; both callbacks dismiss it before
            // finishing or showing the failure toast.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();

            GroupTask.getInstance()
                    .setMemberMute(
                            groupId,
                            memberMuteInfos,
                            new BooleanCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // On success, the submitted ids go back to the caller under
                                    // selectedContacts with RESULT_OK, and the screen closes.
                                    Intent intent = new Intent();
                                    intent.putStringArrayListExtra("selectedContacts", checkList);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onFalseOnUiThread(RceErrorCode error) {
                                    super.onFalseOnUiThread(error);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    // On failure, the screen stays open with the selection kept,
                                    // so the same request can be sent again.
                                    Toast.makeText(
                                                    GroupMemberListMuteActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string
                                                                            .rce_group_mute_request_failed),
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three select-all views act as one toggle. Example: with 5 rows and 2 checked (state
        // 1), a tap checks all 5 (state 2), and a second tap empties the selection.
        if (v.getId() == R.id.membersSelectAll
                || v.getId() == R.id.selectAllCheckBox
                || v.getId() == R.id.tv_select_all) {
            if (curSelState == 0 || curSelState == 1) { // 状态为：无或部分选择
                selectAll();
            } else if (curSelState == 2) { // 状态为：全部选择
                clearSelections();
            } else {
                // State -1 means more ids are checked than rows are shown; the tap is then ignored
                // without a refresh.
                RLog.w(TAG, "curSelState is illegal!");
                return;
            }
            notifyDateSetChanged();
        } else if (v.getId() == R.id.selectedCountTextView) {
            onCheckedCountClick();
        } else if (v.getId() == R.id.confirmButton) {
            onConfirmClick();
        } else if (v.getId() == R.id.tag_delete_container) {
            onConfirmClick();
        } else if (v.getId() == R.id.searchImageView) {
            topSelectAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDateSetChanged() {
        // The chip strip is refreshed first, then the summary, which recomputes curSelState and
        // the select-all icon, and finally the parent list.
        removeMembersRecyclerAdapter.notifyDataSetChanged();
        updateSummary();
        super.notifyDateSetChanged();
    }

    /**
     * Builds the horizontal chip strip in code and adds it to its container. The adapter is given
     * checkedList, and chip taps return through onRemoveRecycleItemClick.
     */
    private void initRemovedMemberRecycler() {
        FrameLayout containerFrameLayout = findViewById(R.id.tag_recycler_view_container);
        // 创建RecyclerView
        RecyclerView recyclerView = new RecyclerView(this);
        // 创建水平方向的LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // 设置LayoutManager给RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        containerFrameLayout.addView(recyclerView);

        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter(this, this);
        recyclerView.setAdapter((removeMembersRecyclerAdapter));
        removeMembersRecyclerAdapter.setData(checkedList);
    }

    @Override
    public void onRemoveRecycleItemClick(String memberId) {
        // A chip is always a checked member, so this toggle unchecks it.
        switchCheckStatus(memberId);
    }

    @Override
    public void onGroupMemberItemCheck(String memberId, boolean check) {
        // The check flag is ignored; whether the id is already in checkedList decides the toggle.
        switchCheckStatus(memberId);
    }

    @Override
    public void onGroupMemberItemClick(String memberId) {
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, memberId);
        startActivity(intent);
    }

    /**
     * Adds each shown row's id unless it is already checked; ids checked outside the shown rows
     * stay checked. The state is set to 2 here, and updateSummary recomputes it later.
     */
    private void selectAll() {
        if (mCurrentAllData == null) {
            return;
        }
        for (GroupMemberInfo user : mCurrentAllData) {
            if (user != null && !checkedList.contains(user.getMemberId())) {
                checkedList.add(user.getMemberId());
            }
        }

        curSelState = 2;
    }

    private void clearSelections() {
        checkedList.clear();
        curSelState = 0;
    }

    // 0: none checked, 1: partially checked, 2: all checked, -1: inconsistent
    private int checkSelections() {
        // Compares counts only, not ids: with 4 rows shown and 4 ids checked it returns 2, even if
        // one checked id is not among the rows. An empty set of rows always reads as 0.
        if (mCurrentAllData.size() == 0) {
            return 0;
        }
        if (checkedList.size() == mCurrentAllData.size()) {
            return 2;
        } else if (checkedList.size() < mCurrentAllData.size() && checkedList.size() > 0) {
            return 1;
        } else if (checkedList.size() == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    private void updateAllCheckView() {
        // The select-all bar appears only in remove mode; the icon follows the freshly computed
        // state.
        if (isRemoved) {
            topSelectAllLayout.setVisibility(View.VISIBLE);
        } else {
            topSelectAllLayout.setVisibility(View.GONE);
        }

        curSelState = checkSelections();
        switch (curSelState) {
            case 0:
                checkAllBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
            case 1:
                checkAllBox.setImageResource(R.drawable.rce_ic_check_partial);
                break;
            case 2:
                checkAllBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            default:
                RLog.w(TAG, "selection state is " + curSelState + ", should check the checklist");
                break;
        }
    }

    private void updateSummary() {
        updateAllCheckView();

        // With a selection, the count text and both buttons are enabled; remove mode shows the
        // chip-strip bar and add mode shows the summary bar. Example: 3 checked in add mode shows
        // a count of 3 in the summary bar.
        if (checkedList.size() > 0) {
            selectCountButton.setEnabled(true);
            confirmButton.setEnabled(true);
            selectCountButton.setText(
                    getResources()
                            .getString(R.string.rce_selected_contacts_count, checkedList.size()));
            selectCountButton.setTextColor(getResources().getColor(R.color.color_primary));
            confirmButton.setTextColor(getResources().getColor(R.color.color_primary));
            if (isRemoved) {
                bottomRecyclerConfirmLayout.setVisibility(View.VISIBLE);
                bottomSummaryConfirmLayout.setVisibility(View.GONE);
            } else {
                bottomRecyclerConfirmLayout.setVisibility(View.GONE);
                bottomSummaryConfirmLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectCountButton.setTextColor(getResources().getColor(R.color.color_gray_text));
            confirmButton.setTextColor(getResources().getColor(R.color.color_gray_text));
            selectCountButton.setEnabled(false);
            confirmButton.setEnabled(false);
            bottomSummaryConfirmLayout.setVisibility(View.GONE);
            bottomRecyclerConfirmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Single toggle path for list rows and chips. Ids in the default lists return early with no
     * refresh.
     */
    private void switchCheckStatus(String id) {

        RLog.d(TAG, "check memberid -> " + id);
        // Blocks changes to members that were already on the list when the screen opened in add
        // mode; both lists stay empty in remove mode.
        if (defBlackCheckedList.contains(id) || defWhiteCheckedList.contains(id)) {
            return;
        }

        if (checkedList.contains(id)) {
            checkedList.remove(id);
        } else {
            checkedList.add(id);
        }

        // Recomputed before the refresh so the next select-all tap sees the updated state.
        curSelState = checkSelections();

        notifyDateSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The review screen returns, under Const.REMOVE, the ids deleted there; they are unchecked
        // here and everything is refreshed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GROUP_REMOVE_MEMBER:
                    // 删除已选成员
                    ArrayList<String> selectedContacts =
                            data.getStringArrayListExtra(Const.REMOVE);
                    checkedList.removeAll(selectedContacts);

                    notifyDateSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scans all members for the id. An id on a list gets CHECKED or UN_CHECKED from checkedList,
     * overridden to UN_CHECKABLE in add mode when it was on that list at load. A NORMAL member is
     * simply checked or not. An unknown id, or any other status, gives null.
     */
    @Override
    public CheckStatus getGroupMemberCheckStatus(String memberId) {
        CheckStatus status = null;
        for (GroupMemberInfo groupMember : memberTemp) {
            if (groupMember.getMemberId().equals(memberId)) {
                if (groupMember.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                    status =
                            checkedList.contains(memberId)
                                    ? CheckStatus.CHECKED
                                    : CheckStatus.UN_CHECKED;
                    if (defBlackCheckedList.contains(memberId) && !isRemoved) {
                        status = CheckStatus.UN_CHECKABLE;
                    }
                } else if (groupMember.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                    status =
                            checkedList.contains(memberId)
                                    ? CheckStatus.CHECKED
                                    : CheckStatus.UN_CHECKED;
                    if (defWhiteCheckedList.contains(memberId) && !isRemoved) {
                        status = CheckStatus.UN_CHECKABLE;
                    }
                } else if (groupMember.getMemberMuteStatus()
                        == GroupTask.GroupMemberMuteStatus.NORMAL) {
                    status =
                            checkedList.contains(memberId)
                                    ? CheckStatus.CHECKED
                                    : CheckStatus.UN_CHECKED;
                }
            }
        }
        return status;
    }
}
