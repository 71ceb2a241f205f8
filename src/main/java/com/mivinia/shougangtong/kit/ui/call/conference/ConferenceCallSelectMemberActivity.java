/*
 * Lets the user pick group members to add to a multi-party call. onCreate reads the call type, the
 * already-invited ids and the group id from the intent. It then loads the group's members
 * asynchronously into MemberAdapter and wires up list taps, search and the confirm button. Each
 * tap toggles an id in selectedIds, refreshes the counter and confirm button, then rebuilds the
 * shared selectedContactInfoList map from staff records loaded asynchronously. Depending on the
 * call type, confirming either opens CallOpeningActivity after a camera and microphone permission
 * check, or returns the picked ids as an activity result.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.rongcloud.group.SelectedContactInfo;
import cn.rongcloud.group.search.activities.GroupMemberSelectedRemovedActivity;
import cn.rongcloud.search.SearchBarAdapter;
import cn.rongcloud.search.SearchBarView;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.kit.ui.call.CallOpeningActivity;
import com.mivinia.shougangtong.kit.ui.register.CountryCodeHelper;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import cn.rongcloud.util.Utils;

public class ConferenceCallSelectMemberActivity extends BaseNoActionbarActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Selected contacts keyed by user id, in insertion order. Being public static, it outlives any
     * one instance: onCreate replaces it with an empty map, syncSelectedContacts rebuilds it after
     * each tap, onActivityResult removes entries, and onDestroy clears it and sets it to null.
     */
    public static LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;
    private MemberAdapter adapter;
    /**
     * Full member list of the group; the search filter reads from it and closing search restores
     * it to the adapter. It starts empty and is replaced only by a non-empty result of the group
     * member load.
     */
    private List<GroupMemberInfo> allMembers = new ArrayList<>();
    private boolean waterMarkenable;
    /**
     * Ids ticked on this screen, in tick order; they drive the counter, the confirm button's
     * enabled state and the ids sent on confirm. It never holds an id from existingMemberIds,
     * because taps on those rows are ignored.
     */
    private ArrayList<String> selectedIds;
    /**
     * Ids already in the call, taken from the intent plus the current user; their rows show ticked
     * and disabled, and they count toward the call size limits.
     */
    private ArrayList<String> existingMemberIds;
    /**
     * Kept as a field so onRequestPermissionsResult can still start the call after the confirm
     * click asked for permissions.
     */
    private Intent callIntent;
    private ListView listView;
    private TextView confirmButton, selectedCountText;
    private String callType;
    private String groupId;
    private SearchBarView searchBar;
    private RelativeLayout actionBarLayout;
    private RelativeLayout searchTopLayout;
    private ImageView backButton;
    private CountryCodeHelper pinyinUtil;
    private LinearLayout selectLayout;

    /*
     * 返回按钮及顶部按钮和搜索
     */
    public void initTopBar() {
        actionBarLayout = findViewById(R.id.rl_actionbar);

        ImageButton backimg = (ImageButton) findViewById(R.id.imgbtn_custom_nav_back);
        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.tv_custom_nav_title);
        tv.setText(R.string.rce_select_contact);
        tv.setTextSize(18);

        // The option button becomes the search entry: tapping it swaps the title bar for the
        // search bar, focuses its input and shows the keyboard; the back arrow wired in onCreate
        // reverses this.
        findViewById(R.id.imgbtn_custom_nav_option).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.imgbtn_custom_nav_option)).setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.icon_search_base));
        findViewById(R.id.imgbtn_custom_nav_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTopLayout.setVisibility(View.VISIBLE);
                actionBarLayout.setVisibility(View.GONE);
                searchBar.getEditText().requestFocus();
                Utils.showKeyBoard(ConferenceCallSelectMemberActivity.this, searchBar.getEditText());
            }
        });

        // Colors and icons are read from the skin resources, so the bar follows the current skin.
        actionBarLayout.setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backimg.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        tv.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the removal screen, started in onClick with request code 45, are
        // handled here; other results and cancellations pass straight to the superclass.
        if (resultCode == RESULT_OK && requestCode == 45) {
            List<String> remove = data.getStringArrayListExtra(ExtraKeys.isRemove);

            // The ids returned here are dropped from both the map and selectedIds, so the list and
            // the map agree.
            for (String id : remove) {
                selectedContactInfoList.remove(id);
            }

            selectedIds.removeAll(remove);

            // The counter and confirm button are refreshed from the shrunken selectedIds.
            // notifyDataSetChanged then redraws the rows so the removed ids show unticked, since
            // getView reads selectedIds.
            refreshSelectionUi();

            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The counter opens the removal screen only when the map holds at least one contact,
        // passing its keys in selection order. Because the map is filled asynchronously, right
        // after a tap it can still be empty or lag behind selectedIds.
        if (id == R.id.rce_conference_selected_number) {
            if (selectedContactInfoList.size() > 0) {
                Intent intent = new Intent(ConferenceCallSelectMemberActivity.this, GroupMemberSelectedRemovedActivity.class);

                intent.putExtra(ExtraKeys.targetId, groupId);
                intent.putExtra("selectedContacts", new ArrayList<String>(selectedContactInfoList.keySet()));
                startActivityForResult(intent, 45);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_call_select_member);

        initTopBar();
        // Read once here; the flag decides the list and row backgrounds and whether applyWaterMark
        // draws anything.
        waterMarkenable = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);

        selectLayout = findViewById(R.id.layout_conference_call_select);

        confirmButton = (TextView) findViewById(R.id.rce_btn_ok);
        selectedCountText = (TextView) findViewById(R.id.rce_conference_selected_number);
        selectedCountText.setOnClickListener(this);

        // Starts disabled because nothing is selected yet; refreshSelectionUi enables it once
        // selectedIds is non-empty.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three call types start a call from here, while fromConferenceCall hands the
                // selection back to the caller as a result. Any other call type, including null,
                // makes the button do nothing.
                if (ExtraKeys.fromConversation.equals(callType) || ExtraKeys.fromPluginAudio.equals(callType) || ExtraKeys.fromPluginVideo.equals(callType)) {

                    callIntent = new Intent(ConferenceCallSelectMemberActivity.this, CallOpeningActivity.class);
                    callIntent.putStringArrayListExtra(ExtraKeys.addMembers, selectedIds);
                    callIntent.putExtra(ExtraKeys.targetId, groupId);

                    // The conversation type is forwarded only when the caller supplied a non-empty
                    // one.
                    String conversationType = getIntent().getStringExtra("conversationType");
                    if (!TextUtils.isEmpty(conversationType)) {
                        callIntent.putExtra("conversationType", conversationType);
                    }
                    callIntent.putExtra(ExtraKeys.fromWhere, callType);

                    //检查通话权限
                    String[] neededPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                    // When requestPermissions returns true the call starts at once; otherwise
                    // onRequestPermissionsResult starts the stored callIntent if a later check of
                    // the same permissions passes.
                    if (PermissionCheckUtil.requestPermissions(ConferenceCallSelectMemberActivity.this, neededPermissions)) {
                        startActivity(callIntent);
                        finish();
                    }
                } else if (ExtraKeys.fromConferenceCall.equals(callType)) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(ExtraKeys.addMembers, selectedIds);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Both selection holders are reset on every create, so any map left by an earlier instance
        // is discarded.
        selectedIds = new ArrayList<>();
        selectedContactInfoList = new LinkedHashMap<>();

        Intent intent = getIntent();

        callType = intent.getStringExtra(ExtraKeys.fromWhere);

        existingMemberIds = intent.getStringArrayListExtra(ExtraKeys.invitedMembers);
        if (existingMemberIds == null)
            existingMemberIds = new ArrayList<>();

        // The current user is added so their own row is ticked and disabled and counts toward the
        // size limit; the contains check avoids a duplicate when the caller already listed them.
        if (!existingMemberIds.contains(AppSession.getInstance().getCurrentUser().getUserId())) {
            existingMemberIds.add(AppSession.getInstance().getCurrentUser().getUserId());
        }

        selectedCountText.setText(getString(R.string.rce_selected_contacts_count, selectedIds.size()));

        groupId = intent.getStringExtra(ExtraKeys.groupId);

        // The result is applied only when the adapter exists and the list is non-empty; otherwise
        // allMembers and the adapter keep their empty lists.
        GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<GroupMemberInfo> members) {
                if (adapter != null && members != null && members.size() > 0) {
                    allMembers = members;
                    adapter.setMembers(members);
                    adapter.notifyDataSetChanged();
                }
            }

        });
        listView = (ListView) findViewById(R.id.rce_list_view_select_member);
        // The adapter receives the same list object as existingMemberIds, so it also sees the
        // current user added above.
        adapter = new MemberAdapter(existingMemberIds);
        listView.setAdapter(adapter);
        // Any touch on the list hides the keyboard; onTouch returns false, so scrolling and item
        // clicks still proceed.
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.rce_checkbox);
                // The user id comes from the checkbox tag set in getView, so it stays correct
                // after rows are recycled or the list is filtered, when position no longer maps
                // onto allMembers.
                String userId = (String) checkBox.getTag();

                GroupMemberInfo groupMember = null;
                for (GroupMemberInfo member : allMembers) {
                    if (member.getMemberId().equals(userId)) {
                        groupMember = member;
                        break;
                    }
                }

                // Taps on members rejected by the access check are ignored; getView draws these
                // rows at half alpha. A member not found in allMembers skips the check.
                if (groupMember != null && !AccessChecker.canAccess(groupMember.getMemberId(), groupMember.isExecutive())) {
                    return;
                }

                // Taps on already-invited rows do nothing.
                if (!existingMemberIds.contains(userId)) {
                    if (ExtraKeys.fromConversation.equals(callType)) {
                        // The limit applies only when this tap would tick the row. Example: with 3
                        // existing ids and 13 picks, 3 + 13 = 16 reaches the limit, so the next
                        // pick shows the toast, while unticking a row still works.
                        if (!checkBox.isChecked() && (selectedIds.size() + existingMemberIds.size()) >= 16) {
                            Toast.makeText(ConferenceCallSelectMemberActivity.this, R.string.rce_conference_call_maximum, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    } else if (ExtraKeys.fromPluginAudio.equals(callType)) {
                        // For plugin audio calls, a tick is refused when existing plus selected
                        // ids equal 20.
                        if (!checkBox.isChecked() && (selectedIds.size() + existingMemberIds.size()) == 20) {
                            Toast.makeText(ConferenceCallSelectMemberActivity.this, getString(R.string.rce_conference_audio_maximum), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    } else if (ExtraKeys.fromPluginVideo.equals(callType)) {
                        // For plugin video calls, a tick is refused when existing plus selected
                        // ids equal 16.
                        if (!checkBox.isChecked() && (selectedIds.size() + existingMemberIds.size()) == 16) {
                            Toast.makeText(ConferenceCallSelectMemberActivity.this, getString(R.string.rce_conference_video_maximum), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }


                    // Removing the id first and adding it back only when the box ends up ticked
                    // keeps each id at most once in selectedIds, whichever way the box flips.
                    if (selectedIds.contains(userId)) {
                        selectedIds.remove(userId);
                    }

                    // The row click flips the box itself, and the box's new state decides whether
                    // the id is added back.
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        selectedIds.add(userId);
                    }

                    refreshSelectionUi();

                    // The contact map is rebuilt after the counter update and lags behind it until
                    // the staff load returns.
                    syncSelectedContacts();

                }
            }
        });

        searchTopLayout = (RelativeLayout) findViewById(R.id.rl_search_top);
        searchTopLayout.setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));

        searchBar = (SearchBarView) findViewById(R.id.search_bar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTopLayout.setVisibility(View.GONE);
                actionBarLayout.setVisibility(View.VISIBLE);
                // Closing search restores the full member list, hides the keyboard and clears the
                // query text.
                adapter.setMembers(allMembers);
                adapter.notifyDataSetChanged();
                Utils.closeKeyBoard(ConferenceCallSelectMemberActivity.this, null);
                searchBar.getEditText().setText(null);

            }
        });

        // Each search start filters allMembers by the typed text.
        searchBar.setSearchBarListener(new SearchBarAdapter() {
            @Override
            public void onSearchStart(String content) {
                filterMembers(content);
            }
        });
        applyWaterMark();
    }

    @Override
    protected void onDestroy() {
        // The shared static map is emptied and dropped when the screen goes away. A staff load
        // still in flight recreates the map if it finds null, but then skips filling it because
        // the activity is finishing.
        if (selectedContactInfoList != null) {
            selectedContactInfoList.clear();
            selectedContactInfoList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored call starts only if the requested permissions now check as granted and
        // confirm has built callIntent; otherwise the screen stays open.
        if (PermissionCheckUtil.checkPermissions(this, permissions) && callIntent != null) {
            startActivity(callIntent);
            finish();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Utils.closeKeyBoard(ConferenceCallSelectMemberActivity.this, searchBar.getEditText());
        return false;
    }

    /**
     * Row view references cached in each row's tag, so recycled rows skip repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView nameText;
        AsyncImageView portrait;
        CheckBox checkBox;
    }

    class MemberAdapter extends BaseAdapter {
        /**
         * The list the rows display, either allMembers or a list built by filterMembers;
         * setMembers replaces it by reference without copying.
         */
        List<GroupMemberInfo> members;
        List<String> existingIds;

        public MemberAdapter(List<String> invitedMembers) {
            existingIds = invitedMembers;
            members = new ArrayList<>();
        }

        public void setMembers(List<GroupMemberInfo> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return this.members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(ConferenceCallSelectMemberActivity.this).inflate(R.layout.rce_conference_call_listitem_select_member, parent, false);
                holder.checkBox = (CheckBox) v.findViewById(R.id.rce_checkbox);
                holder.portrait = (AsyncImageView) v.findViewById(R.id.rce_user_portrait);
                holder.nameText = (TextView) v.findViewById(R.id.rce_user_name);
                // A non-focusable checkbox leaves clicks to the list row, so the activity's item
                // click listener receives them.
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                v.setTag(holder);
            } else {
                v = convertView;
            }
            // With watermarks on, each row is made transparent so the watermark behind the list
            // shows through.
            if (waterMarkenable) {
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            holder = (ViewHolder) v.getTag();
            // The member id is stored on the checkbox so the item click listener can read it from
            // the tapped view.
            holder.checkBox.setTag(members.get(position).getMemberId());


            // Alpha is reset to full first, because a recycled row may still be dimmed from an
            // earlier member.
            updateViewAlpha(holder, false);
            GroupMemberInfo groupMembers = members.get(position);
            // Existing ids show ticked and disabled. Other rows mirror selectedIds, and those
            // failing the access check are dimmed.
            if (existingIds.contains(groupMembers.getMemberId())) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
            } else {
                holder.checkBox.setEnabled(true);

                if (!AccessChecker.canAccess(groupMembers.getMemberId(), groupMembers.isExecutive())) {
                    updateViewAlpha(holder, true);
                }

                holder.checkBox.setChecked(selectedIds.contains(groupMembers.getMemberId()));
            }


            if (members != null) {
                holder.nameText.setText(GroupTask.getInstance().getGroupNickNameFromCache(groupId, members.get(position).getMemberId(), members.get(position).getName()));
                GroupMemberInfo userInfo = members.get(position);

                // Without a portrait URL, the avatar is set from the member id and name; otherwise
                // the URL is passed along with the name and id.
                if (TextUtils.isEmpty(userInfo.getPortraitUrl())) {
                    String portraitUri = userInfo.getMemberId();
                    holder.portrait.setAvatar(portraitUri, userInfo.getName(), R.drawable.rce_default_portrait);
                } else {
                    holder.portrait.setAvatar(userInfo.getPortraitUrl(), userInfo.getName(), userInfo.getMemberId(), R.drawable.rce_default_portrait);
                }
            }

            return v;
        }
    }

    public void updateViewAlpha(ViewHolder holder, boolean isLimitMode) {
        if (holder == null) {
            return;
        }
        // Limit mode halves both: the portrait alpha becomes (int)(255 * 0.5f) = 127 and the name
        // alpha 0.5; otherwise both are fully opaque.
        holder.portrait.setImageAlpha(isLimitMode ? (int) (255 * 0.5f) : 255);
        holder.nameText.setAlpha(isLimitMode ? 0.5f : 1f);
    }

    private void refreshSelectionUi() {
        // The confirm button and counter colors follow whether anything is selected. Existing
        // members are not counted, so the button stays disabled until the user ticks someone new.
        if (selectedIds.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getResources().getColor(R.color.color_primary));
            selectedCountText.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(getResources().getColor(R.color.color_text_operation_disable));
            selectedCountText.setTextColor(getResources().getColor(R.color.color_text_operation_disable));
        }
        selectedCountText.setText(getString(R.string.rce_selected_contacts_count, selectedIds.size()));
    }

    private void syncSelectedContacts() {
        // An empty selection clears the map at once, without a load.
        if (selectedIds.size() == 0) {
            selectedContactInfoList.clear();
        } else {
            // Each tap starts a fresh load of all selected ids, and each result clears the map
            // before filling it. The map therefore ends up matching whichever load finishes last.
            StaffManager.getInstance().loadStaffsAsync(selectedIds, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> result) {
                    if (selectedContactInfoList == null) {
                        selectedContactInfoList = new LinkedHashMap<>();
                    }

                    selectedContactInfoList.clear();
                    // Results that arrive while the activity is finishing leave the map empty.
                    if (result != null && !isFinishing()) {
                        for (StaffInfo staffInfo : result) {
                            SelectedContactInfo contactInfo = new SelectedContactInfo();
                            contactInfo.setId(staffInfo.getUserId());
                            contactInfo.setName(staffInfo.getName());
                            contactInfo.setPortraitUrl(staffInfo.getPortraitUrl());
                            contactInfo.setPathIds(staffInfo.getDepartPath());
                            contactInfo.setDepartName(staffInfo.getDepartmentName());
                            contactInfo.setCheckable(true);
                            contactInfo.setPhoneNumber(staffInfo.getMobile());
                            contactInfo.setExecutive(staffInfo.isExecutive());
                            selectedContactInfoList.put(contactInfo.getId(), contactInfo);
                        }
                    }
                }

            });
        }
    }

    private void filterMembers(String content) {
        List<GroupMemberInfo> searchList = new ArrayList<>();
        pinyinUtil = CountryCodeHelper.getInstance();
        // An empty query shows the whole list, passing allMembers itself by reference.
        if (TextUtils.isEmpty(content)) {
            searchList = allMembers;
        } else {
            searchList.clear();
            for (int i = 0; i < allMembers.size(); i++) {
                String name = allMembers.get(i).getName();

                // A member matches when its name contains the query or its toPinyin form starts
                // with it. Both tests are case-sensitive, and members with empty names never
                // match.
                if (!TextUtils.isEmpty(name) && (name.contains(content) || pinyinUtil.toPinyin(name).startsWith(content))) {
                    searchList.add(allMembers.get(i));
                }
            }
        }
        adapter.setMembers(searchList);
        adapter.notifyDataSetChanged();
    }

    private void applyWaterMark() {
        if (waterMarkenable) {
            // The list is made transparent so the watermark, drawn as the background of the
            // surrounding layout, shows through it.
            listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            WaterMark waterMark = new WaterMark.Builder(this).build();
            selectLayout.setBackground(waterMark.getBitmapDrawable());
        }
    }

}
