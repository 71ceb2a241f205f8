/*
 * Shows a group's mute settings: an all-mute switch plus a whitelist row and a blacklist row of
 * member avatars, each row with add and remove buttons that open the member picker. onCreate
 * builds the rows, then a group-info refresh sets the switch and row states, and addMembersToList
 * fetches members, sorts them by mute status into the two lists and draws up to five avatars per
 * row. Toggling the switch sends the new all-mute status and redraws the rows when the reply
 * arrives. Every picker launch uses request code 76, and an OK result with that code tears down
 * and rebuilds the whole screen.
 */
package cn.rongcloud.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.activities.GroupMemberListMuteActivity;
import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMuteActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = GroupMuteActivity.class.getSimpleName();
    private String groupId;
    private GroupInfo groupInfo;
    /**
     * Filled only by addMembersToList; it is cleared and refilled on each member fetch.
     */
    private List<GroupMemberInfo> whiteListMemberList = new ArrayList<>();
    private List<GroupMemberInfo> blackListMemberList = new ArrayList<>();
    /**
     * Size of the last fetched member list, compared against list sizes to decide when the add
     * buttons hide.
     */
    private int memberCount;
    private LinearLayout whiteListContainer,layoutBlackList,blackListContainer;

    private ListItemSwitchButton allMuteSwitch;
    private ListItemTextView whiteListTitle,blackListTitle;
    private ImageView whiteListRemoveImageView,whiteListAddImageView,blackListRemoveImageView,blackListAddImageView;
    /**
     * size, w14 and padding come from initParams; displayGroupMemberCount caps the avatars drawn
     * per row and is set to 5 by both row builders.
     */
    private int displayGroupMemberCount,size,w14,padding;
    /**
     * Guards a switch request so that only the first callback to arrive for it changes the UI;
     * reset to false on each click.
     */
    private boolean singeClick = false;
    /**
     * Counts switch clicks so that replies to older, superseded requests can be recognised and
     * dropped.
     */
    private int switchRequest = 0;
    private View.OnClickListener onSwitchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            singeClick = false ;
            // Captures this click's sequence number; a later click increments the counter, which
            // makes this request's callbacks stale.
            final int request = ++switchRequest;
            final GroupTask.GroupMuteStatus s;
            // The switch has already changed state by the time this runs, so checked means
            // all-mute is being turned on.
            if (allMuteSwitch.isChecked()) {
                s = GroupTask.GroupMuteStatus.valueOf(1);
            } else {
                s = GroupTask.GroupMuteStatus.valueOf(0);
            }
            GroupTask.getInstance().setAllMute(groupId, s, new BooleanCallback() {
                @Override public void onTrueOnUiThread() {
                    // Acts only on the newest request and only once. Two quick clicks give
                    // requests 1 and 2, so a late reply to request 1 sees switchRequest equal to 2
                    // and returns.
                    if ( singeClick || request != switchRequest ) {
                        return ;
                    } else {
                        singeClick = true ;
                    }
                    // Turning all-mute on hides the blacklist row and makes the whitelist row
                    // active, so its avatars are redrawn with addWhiteList set to true.
                    if ( s == GroupTask.GroupMuteStatus.MUTE_ON ) {
                        layoutBlackList.setVisibility(View.GONE);
                        whiteListTitle.setTitleColor(getResources().getColor(R.color.color_normal_text));
                        whiteListTitle.setArrowVisibility(View.VISIBLE);
                        whiteListTitle.setClickable(true);
                        // The container is emptied first because initWhiteListMembersView appends
                        // new add and remove buttons, and keeping the old ones would duplicate
                        // them.
                        whiteListContainer.removeAllViews();
                        initWhiteListMembersView();
                        addMembersToList(true);

                        whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
                        whiteListAddImageView.setClickable(true);
                    } else {
                        // Turning all-mute off shows the blacklist row again and greys out the
                        // whitelist row: its title is unclickable and the container holds only a
                        // disabled add icon.
                        layoutBlackList.setVisibility(View.VISIBLE);
                        blackListContainer.removeAllViews();
                        initBlackListMembersView();
                        whiteListTitle.setTitleColor(getResources().getColor(R.color.color_divider_line));
                        whiteListTitle.setArrowVisibility(View.GONE);
                        whiteListTitle.setClickable(false);
                        whiteListContainer.removeAllViews();
                        whiteListContainer.addView(whiteListAddImageView);
                        whiteListAddImageView.setImageResource(R.drawable.rce_group_mute_white_list_disable);
                        whiteListAddImageView.setVisibility(View.VISIBLE);
                        whiteListAddImageView.setClickable(false);
                        addMembersToList(false);
                    }
                }

                @Override public void onFalseOnUiThread(RceErrorCode code) {
                    super.onFalseOnUiThread(code);
                    // A failure uses the same stale-request and single-handling guard as the
                    // success path.
                    if ( singeClick || request != switchRequest ) {
                        return ;
                    } else {
                        singeClick = true ;
                    }
                    // Flips the switch back to its state before the click, because the server did
                    // not apply the change.
                    if (allMuteSwitch.isChecked()) {
                        allMuteSwitch.setCheckedImmediately(false);
                    } else {
                        allMuteSwitch.setCheckedImmediately(true);
                    }
                    Toast.makeText(GroupMuteActivity.this, getResources().getString(R.string.rce_group_mute_network_timout), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * The group id from the intent must be set before initViews, since every request and picker
     * launch passes it.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_module_activity_group_mute);
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        initViews();
    }

    /**
     * Computes the avatar size and the right margin so that seven slots fit across the screen. For
     * example, with a width of 1080, a size of 108 and a w14 of 42, the result is (1080 - 84) / 7
     * - 108 = 142 - 108 = 34.
     */
    private void initParams( ){
        size = (int) getResources().getDimension(R.dimen.rce_dimen_size_36) ;
        w14 = (int) getResources().getDimension(R.dimen.rce_dimen_size_14)  ;
        padding = (RongUtils.getScreenWidth() - (w14 * 2)) / 7 - size;

    }
    /**
     * initParams must run before the row builders because they size their buttons from size and
     * padding. The status refresh starts first, but its callback uses the whitelist views, so it
     * relies on arriving after this method returns.
     */
    private void initViews() {
        initGroupMuteStatusView();
        initParams();
        initWhiteListMembersView();
        initBlackListMembersView();
    }


    /**
     * Builds the blacklist row as add button then remove button and wires its title to onClick. It
     * is called again on every redraw, so the container must be emptied beforehand.
     */
    private void initBlackListMembersView(){
        layoutBlackList = findViewById(R.id.layoutBlackList);
        blackListTitle = findViewById(R.id.blackListTitle);
        blackListContainer = findViewById(R.id.blackListContainer);
        blackListTitle.setOnClickListener(this);

        //add

        blackListAddImageView = new ImageView(this);
        blackListAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Members are fetched only to confirm the group is reachable; the fetched list is
                // not passed on, and the picker opens only on success.
                GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                        Intent intent = new Intent(GroupMuteActivity.this, GroupMemberListMuteActivity.class);
                        intent.putExtra(Const.TARGET_ID, groupId);
                        intent.putExtra(Const.IS_SELECT, true);
                        // Opens the picker in add mode (REMOVE false) for the blacklist type.
                        intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.BLACK.getValue());
                        intent.putExtra(Const.REMOVE, false);
                        startActivityForResult(intent, 76);
                    }
                });
            }
        });
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(size, size);
        addParams.setMargins(0, 0 , padding, 0);
        blackListAddImageView.setLayoutParams(addParams);
        blackListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        blackListContainer.addView(blackListAddImageView);

        // remove
        LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(size, size);
        // Limits each row to five avatars so that they and the two buttons fill the seven slots
        // sized in initParams.
        displayGroupMemberCount = 5;
        blackListRemoveImageView = new ImageView(this);
        blackListRemoveImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        blackListRemoveImageView.setLayoutParams(removeParams);
        blackListRemoveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupMuteActivity.this, GroupMemberListMuteActivity.class);
                intent.putExtra(Const.TARGET_ID, groupId);
                intent.putExtra(Const.IS_SELECT, true);
                // Same picker but in remove mode, letting the user take members off the blacklist.
                intent.putExtra(Const.REMOVE, true);
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.BLACK.getValue());
                startActivityForResult(intent, 76);
            }
        });
        blackListContainer.addView(blackListRemoveImageView);
        // The lists are empty until a fetch completes, so on first build the remove button starts
        // hidden. On a rebuild the lists still hold the previous fetch until addMembersToList
        // refreshes them.
        if(blackListMemberList != null && blackListMemberList.size() == 0){
            blackListRemoveImageView.setVisibility(View.GONE);
        }else{
            blackListRemoveImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the switch listener and asks for fresh group info; the reply decides the switch
     * position and which row is active.
     */
    private void initGroupMuteStatusView(){
        allMuteSwitch = findViewById(R.id.groupAllMute);
        allMuteSwitch.setSwitchButtonClickListener(onSwitchButtonClick);

        GroupTask.getInstance().refreshGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override public void onFailOnUiThread(RceErrorCode e) {
                // A failed refresh does nothing beyond the base handling, leaving the switch and
                // rows as built.
                super.onFailOnUiThread(e);
            }

            @Override
            public void onSuccessOnUiThread(GroupInfo refreshedGroupInfo) {
                groupInfo = refreshedGroupInfo;
                // When all-mute is off, the whitelist row is disabled and reduced to a disabled
                // add icon, and the blacklist row stays visible.
                if(refreshedGroupInfo.getGroupMuteStatus().equals(GroupTask.GroupMuteStatus.MUTE_OFF)) {
                    allMuteSwitch.setCheckedImmediately(false);
                    whiteListTitle.setTitleColor(getResources().getColor(R.color.color_divider_line));
                    whiteListTitle.setArrowVisibility(View.GONE);
                    whiteListTitle.setClickable(false);
                    whiteListContainer.removeAllViews();
                    whiteListContainer.addView(whiteListAddImageView);

                    whiteListAddImageView.setImageResource(R.drawable.rce_group_mute_white_list_disable);
                    whiteListAddImageView.setClickable(false);
                    addMembersToList(false);
                }else{
                    // When all-mute is on, the whitelist row is enabled and the blacklist row is
                    // hidden.
                    allMuteSwitch.setCheckedImmediately(true);
                    whiteListTitle.setTitleColor(getResources().getColor(R.color.color_normal_text));
                    whiteListTitle.setArrowVisibility(View.VISIBLE);
                    whiteListTitle.setClickable(true);
                    whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
                    whiteListAddImageView.setClickable(true);
                    layoutBlackList.setVisibility(View.GONE);
                    addMembersToList(true);
                }
            }
        });
    }

    /**
     * Fetches all members, sorts them by mute status into the two lists and draws avatars.
     * Whitelist avatars are drawn only when addWhiteList is true, while blacklist avatars are
     * always drawn, even if the row is hidden.
     */
    private void addMembersToList(final boolean addWhiteList){
        GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                memberCount = groupMemberInfos.size();
                whiteListMemberList.clear();
                blackListMemberList.clear();
                // Separate counters track how many avatars each row has drawn so far and where the
                // next one is inserted.
                int currentIndex = 0;
                int currentIndex1 = 0;
                for(GroupMemberInfo memberInfo : groupMemberInfos){
                    // Members with NORMAL status belong to neither list.
                    if(memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.NORMAL){
                        continue;
                    }
                    String userPortrait = memberInfo.getPortraitUrl();
                    if(memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST){
                        whiteListMemberList.add(memberInfo);
                        if(addWhiteList) {
                            // Only the first five whitelisted members get an avatar, but every one
                            // of them still goes into the list and counts towards the size checks
                            // below.
                            if (currentIndex < displayGroupMemberCount) {
                                AsyncImageView avatar = new AsyncImageView(GroupMuteActivity.this);
                                int radius = (int) getResources().getDimension(R.dimen.rce_dimen_size_4);
                                avatar.setCornerRadius(radius);
                                LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(size, size);
                                addParams.setMargins(0, 0, padding, 0);
                                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                avatar.setLayoutParams(addParams);
                                // Without a portrait URL the avatar is built from the member id
                                // and name with the default image.
                                if (TextUtils.isEmpty(userPortrait)) {
                                    avatar.setAvatar(memberInfo.getMemberId(), memberInfo.getName(), R.drawable.rce_default_portrait);
                                } else {
                                    avatar.setAvatar(userPortrait, memberInfo.getName(), memberInfo.getMemberId(), R.drawable.rce_default_portrait);
                                }
                                // Inserting at currentIndex places avatars in fetch order ahead of
                                // the buttons that were added to the container earlier.
                                whiteListContainer.addView(avatar, currentIndex);
                                currentIndex++;
                            }
                        }
                    }else  if(memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST){
                        blackListMemberList.add(memberInfo);
                        if(currentIndex1 < displayGroupMemberCount) {
                            int radius;
                            AsyncImageView avatar1 = new AsyncImageView(GroupMuteActivity.this);
                            radius = (int) getResources().getDimension(R.dimen.rce_dimen_size_4);
                            avatar1.setCornerRadius(radius);
                            LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(size, size);
                            addParams.setMargins(0, 0, padding, 0);
                            avatar1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            avatar1.setLayoutParams(addParams);
                            if (TextUtils.isEmpty(userPortrait)) {
                                avatar1.setAvatar(memberInfo.getMemberId(), memberInfo.getName(), R.drawable.rce_default_portrait);
                            } else {
                                avatar1.setAvatar(userPortrait, memberInfo.getName(), memberInfo.getMemberId(), R.drawable.rce_default_portrait);
                            }
                            // Same ordered insertion for the blacklist row, keeping its add and
                            // remove buttons after the avatars.
                            blackListContainer.addView(avatar1, currentIndex1);
                            currentIndex1++;
                        }
                    }

                }
                // An empty whitelist hides the remove button and disables the title arrow. A
                // non-empty one makes the title clickable only while all-mute is on.
                if(whiteListMemberList.size() <= 0) {
                    whiteListRemoveImageView.setVisibility(View.GONE);
                    whiteListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow_disable));
                    whiteListTitle.setClickable(false);
                }else{
                    whiteListRemoveImageView.setVisibility(View.VISIBLE);
                    whiteListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow));
                    whiteListTitle.setClickable(addWhiteList);
                }
                // When the whitelist holds every member but one, the add button is hidden, and
                // only while the row is active. For example, with 6 members and 5 whitelisted, 5
                // == 6 - 1.
                if(whiteListMemberList.size() == memberCount-1){
                    if(addWhiteList) {
                        whiteListAddImageView.setVisibility(View.GONE);
                    }
                }
                // The blacklist row follows the same rule: with no entries, the remove button and
                // the title are disabled.
                if(blackListMemberList.size() <= 0){
                    blackListRemoveImageView.setVisibility(View.GONE);
                    blackListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow_disable));
                    blackListTitle.setClickable(false);
                }else{
                    blackListRemoveImageView.setVisibility(View.VISIBLE);
                    blackListTitle.getArrowImageView().setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_right_arrow));
                    blackListTitle.setClickable(true);
                }
                // Unlike the whitelist check, this hides the blacklist add button whatever the
                // all-mute state.
                if(blackListMemberList.size() == memberCount-1){
                    blackListAddImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the whitelist row the same way as the blacklist row. It both assigns the title and
     * container fields and appends fresh buttons, so callers empty the container first.
     */
    private void initWhiteListMembersView(){
        whiteListTitle = findViewById(R.id.whiteListTitle);
        whiteListContainer = findViewById(R.id.whiteListContainer);
        whiteListTitle.setOnClickListener(this);

        //add
        whiteListAddImageView = new ImageView(this);
        whiteListAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                        Intent intent = new Intent(GroupMuteActivity.this, GroupMemberListMuteActivity.class);
                        intent.putExtra(Const.TARGET_ID, groupId);
                        intent.putExtra(Const.IS_SELECT, true);
                        intent.putExtra(Const.REMOVE, false);
                        // Opens the picker in add mode for the whitelist type.
                        intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
                        startActivityForResult(intent, 76);
                    }
                });
            }
        });
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(size, size);
        addParams.setMargins(0, 0 , padding, 0);
        whiteListAddImageView.setLayoutParams(addParams);
        whiteListAddImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        whiteListContainer.addView(whiteListAddImageView);

        // remove
        LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(size, size);
        displayGroupMemberCount = 5;
        whiteListRemoveImageView = new ImageView(this);
        whiteListRemoveImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        whiteListRemoveImageView.setLayoutParams(removeParams);
        whiteListRemoveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupMuteActivity.this, GroupMemberListMuteActivity.class);
                intent.putExtra(Const.TARGET_ID, groupId);
                intent.putExtra(Const.IS_SELECT, true);
                // Opens the picker in remove mode for the whitelist type.
                intent.putExtra(Const.REMOVE, true);
                intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
                startActivityForResult(intent, 76);
            }
        });
        whiteListContainer.addView(whiteListRemoveImageView);
        if(whiteListMemberList != null && whiteListMemberList.size() == 0){
            whiteListRemoveImageView.setVisibility(View.GONE);
        }else{
            whiteListRemoveImageView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Any OK result from a picker rebuilds everything: both containers are emptied so the rebuilt
     * rows don't duplicate buttons, and the status refresh then redraws the avatars.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == 76){
            whiteListContainer.removeAllViews();
            blackListContainer.removeAllViews();
            initGroupMuteStatusView();
            initWhiteListMembersView();
            initBlackListMembersView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the action bar's option button and sets the title.
     */
    @Override public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_mute));
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clicking a row title opens the picker in view-only mode (IS_SELECT false) for that row's
     * type. A view that is neither title still opens it, but without a mute type extra.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, GroupMemberListMuteActivity.class);
        intent.putExtra(Const.TARGET_ID, groupId);
        intent.putExtra(Const.IS_SELECT, false);
        if (view.getId() == R.id.whiteListTitle) {
            intent.putExtra(Const.GROUP_MUTE_TYPE, GroupTask.MemberMuteStatusType.WHITE.getValue());
        }else  if (view.getId() == R.id.blackListTitle) {
            intent.putExtra(Const.GROUP_MUTE_TYPE,  GroupTask.MemberMuteStatusType.BLACK.getValue());
        }
        startActivityForResult(intent, 76);
    }

}
