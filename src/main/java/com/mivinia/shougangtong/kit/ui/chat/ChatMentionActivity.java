/*
 * Lets the user pick whom to mention in a group chat and hands the choice back to the caller as a
 * result intent. onCreate reads the group id, sets up an "everyone" row, then loads the group's
 * info and its member list. Each member is filled in with staff details, and the list is shown
 * only after every staff lookup has answered. The "everyone" row, a member row and a result from
 * the search screen each finish with RESULT_OK, carrying the allMember flag and, for a single
 * person, a UserInfo. The members list, handledCount and group are shared between the async
 * callbacks and the adapter, all on the UI thread.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.rongcloud.search.newSearch.GroupMemberSearchActivity;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class ChatMentionActivity extends BaseActivity {

    /**
     * Group whose members are listed; it is read from the launching intent and also passed to the
     * search screen and to the display-name lookup.
     */
    private String groupId;
    /**
     * Backing list for both the adapter and item clicks, so a ListView position indexes straight
     * into it; it is filled once, after all staff lookups finish.
     */
    private List<GroupMemberInfo> members = new ArrayList<>();
    /**
     * Counts staff lookups that have answered, whether they succeeded or failed, so the list is
     * published once the count reaches the member total.
     */
    private int handledCount = 0;
    private TextView allMembersTitle;
    /**
     * Set asynchronously and null until group info arrives; only the admin tag depends on it.
     */
    private GroupInfo group;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 51 must match the one used in onOptionClick; the search screen's pick is
        // passed on unchanged to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 51) {
            if (data != null) {
                UserInfo userInfo = data.getParcelableExtra(ExtraKeys.userInfo);
                boolean allMember = data.getBooleanExtra(ExtraKeys.allMember, false);
                Intent intent = new Intent();
                intent.putExtra(ExtraKeys.allMember, allMember);
                intent.putExtra(ExtraKeys.userInfo, userInfo);
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing extra leaves groupId null, and every later lookup then receives that null.
        groupId = getIntent().getStringExtra(ExtraKeys.targetId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_mention_list);

        handledCount = 0;
        /* 所有人选项设置 */
        RelativeLayout allMenbersLayout = findViewById(R.id.rce_rl_allMembers);
        ImageView allMembersPortrait = (AsyncImageView) allMenbersLayout.findViewById(R.id.rce_portrait);
        allMembersTitle = allMenbersLayout.findViewById(R.id.rce_title);
        allMembersPortrait.setImageResource(R.drawable.rce_ic_chat_mention);
        allMembersTitle.setText(getResources().getString(R.string.rce_mention_all_member));
        // The "everyone" row returns allMember true with no UserInfo.
        allMenbersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(ExtraKeys.allMember, true);
                setResult(RESULT_OK, intent);
                ChatMentionActivity.this.finish();
            }
        });

        /* 成员列表 */
        ListView listView = (ListView) findViewById(R.id.rce_mention_list);
        final MemberAdapter listAdapter = new MemberAdapter();
        listView.setAdapter(listAdapter);

        // Group info is fetched only for the manager id used by the admin tag; rows drawn before
        // it arrives show no tag until they are drawn again.
        GroupTask.getInstance().getGroupInfo(groupId, (ResultCallback) new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                group = groupInfo;
            }
        });

        GroupTask.getInstance().getGroupMembers(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }

            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> infos) {
                // Members are gathered here and appended in one batch, so the adapter never sees a
                // list that is only partly filled in.
                final List<GroupMemberInfo> loaded = new ArrayList<>();
                for (GroupMemberInfo info : infos) {
                    // One staff lookup runs per member and answers may arrive in any order, so
                    // completion is judged by the count, not by the end of this loop.
                    StaffManager.getInstance().getStaffInfo(info.getMemberId(), new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            // The current user is counted but never added, so they do not appear
                            // in the list.
                            if (!info.getMemberId().equals(AppSession.getInstance().getCurrentUserId())) {
                                info.setDepartName(staffInfo.getDepartmentName());
                                info.setExtra(staffInfo.getExtra());
                                info.setDuty(staffInfo.getDuty());
                                loaded.add(info);
                            }
                            handledCount++;
                            // Example: with three members, one of them the current user and one
                            // whose lookup fails, the third answer brings handledCount to 3 and
                            // publishes the single remaining member. With an empty member list no
                            // lookup runs and nothing is published.
                            if (handledCount == infos.size()) {
                                members.addAll(loaded);
                                listAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            // A failed lookup still counts, so one missing staff record cannot
                            // hold back the list; that member is simply left out.
                            handledCount++;
                            if (handledCount == infos.size()) {
                                members.addAll(loaded);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        /* 成员点击 */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes members directly because the adapter shows that list in
                // order.
                GroupMemberInfo member = members.get(position);
                // The display name prefers the nickname and falls back to the account name.
                UserInfo userInfo = new UserInfo(member.getMemberId(),
                        TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName(),
                        Uri.parse(member.getPortraitUrl()));
                Intent intent = new Intent();
                intent.putExtra(ExtraKeys.allMember, false);
                intent.putExtra(ExtraKeys.userInfo, userInfo);
                setResult(RESULT_OK, intent);
                ChatMentionActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController controller) {
        super.onCreateActionBar(controller);
        // The option icon opens the member search through onOptionClick.
        controller.setOptionIcon(SkinCompatResources.getDrawable(this, R.drawable.icon_search_base));
        controller.setTitleRes(R.string.rce_mention_title);
    }

    @Override
    public void onOptionClick() {
        // The search result comes back through onActivityResult under request code 51.
        Intent intent = new Intent(this, GroupMemberSearchActivity.class);
        intent.putExtra("groupId", groupId);
        startActivityForResult(intent, 51);
    }

    /**
     * Caches a row's child views in the convertView tag, so recycled rows skip the findViewById
     * calls.
     */
    private static class MemberViewHolder {
        AsyncImageView portrait;
        TextView title;
        TextView adminTag;
        TextView detail;
    }

    /**
     * Draws rows straight from the activity's members list, so that list should change only on the
     * UI thread and be followed by notifyDataSetChanged.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder vh;
            // A new row is inflated and given a holder; a recycled row reuses the holder set here.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_normal_list_item, null);
                vh = new MemberViewHolder();
                vh.portrait = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
                vh.title = (TextView) convertView.findViewById(R.id.rce_title);
                vh.adminTag = convertView.findViewById(R.id.rce_group_mentionlist_admin_tag);
                vh.detail = convertView.findViewById(R.id.rce_detail);
                convertView.setTag(vh);
            } else {
                vh = (MemberViewHolder) convertView.getTag();
            }
            GroupMemberInfo member = members.get(position);

            // Without a portrait URL the avatar is drawn from the member's id and name over the
            // default image; otherwise the URL is loaded, with a fallback image.
            if (TextUtils.isEmpty(member.getPortraitUrl())) {
                vh.portrait.setAvatar(member.getMemberId(), member.getName(), R.drawable.rce_default_portrait);
            } else {
                vh.portrait.setAvatar(member.getPortraitUrl(), member.getName(), member.getMemberId(), io.rong.callkit.R.drawable.rc_default_portrait);
            }
            // The tag appears only on the group manager's row, and only once group info has
            // loaded.
            if (group != null && group.getManagerId().equals(member.getMemberId())) {
                vh.adminTag.setVisibility(View.VISIBLE);
            } else {
                vh.adminTag.setVisibility(View.GONE);
            }

            // The name comes from the group's display-name lookup, with the member's own name as
            // the default.
            String name = GroupTask.getInstance().getMemberDisplayName(groupId, member.getMemberId(), member.getName());
            vh.title.setText(name);
            // Department name and duty are joined with nothing between them, and either one may be
            // missing.
            String detail = "";
            if (!TextUtils.isEmpty(member.getDepartName())) {
                detail = detail + member.getDepartName() + "";
            }
            if (member.getDuty() != null && !TextUtils.isEmpty(member.getDuty())) {
                detail = detail + member.getDuty() + "";
            }
            // INVISIBLE rather than GONE keeps the detail line's space in the row layout.
            if (!TextUtils.isEmpty(detail)) {
                vh.detail.setVisibility(View.VISIBLE);
                vh.detail.setText(detail);
            } else {
                vh.detail.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
