/*
 * Lets the user pick favourite groups as targets for forwarding chat messages, then either sends
 * the messages or hands the chosen conversations back to the caller. onCreate reads the intent
 * extras (one message or a message list, the multi-select flag, the return-only flag, preselected
 * contacts) and seeds selectedContacts before initView loads the favourite groups asynchronously.
 * In single mode, tapping a group opens a confirm dialog. In multi mode, taps toggle entries in
 * selectedContacts and selectedGroups, and updateButtonState shows the result in the bottom bar.
 * Confirming either sends through sendMessageTo, spaced out on the TaskManager handler, or returns
 * a Conversation list in the result intent.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.group.SelectedContactInfo;
import cn.rongcloud.widget.WaterMark;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.FavGroupInfo;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * 选择转发会话类型，群组
 */
public class ForwardSelectGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * MULTI_SELECT_OK_RESULT is the result code set by the action-bar OK button. SEND_INTERVAL_MS
     * is the gap between queued sends, so three messages to one target go out at 0, 300 and 600
     * ms.
     */
    private final static int MULTI_SELECT_OK_RESULT = 5, SEND_INTERVAL_MS = 300; // 300ms发送时间间隔控制时序
    /**
     * Limit checked against selectedContacts before a group is added. The map also holds contacts
     * passed in by the caller, so with 8 preselected entries only 2 more groups can be added.
     */
    private final static int MAX_SELECTED_COUNT = 10;
    private RecyclerView groupRecyclerView;
    private ForwardGroupAdapter adapter;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout selectedShowLayout;
    private TextView selectedShowText;
    private TextView confirmText;

    /**
     * Set once in onCreate from the intent before initView runs. initView and onCreateActionBar
     * both branch on it to pick the row behaviour and the action bar.
     */
    private boolean multiSelectMode; // 是否为多群组选择模式
    //多选模式时所有已选群组列表
    private List<ForwardGroupAdapter.GroupItem> selectedGroups;
    //多选模式下选择的会话列表
    private LinkedHashMap<String, SelectedContactInfo> selectedContacts = new LinkedHashMap<>();

    /**
     * Settled in onCreate: it is false only when no single message was passed but the list extra
     * holds messages. Every other case uses single-message sending.
     */
    boolean useSingleMessage; // 是否使用单条转发
    Message forwardMessage; // 单条转发消息
    /**
     * Already initialised here, so the null check in onCreate does not create a new list. It is
     * filled from the list extra and its messages are sent in index order.
     */
    List<Message> forwardMessages = new ArrayList<>(); // 多信息转发
    /**
     * When set, every confirm dialog puts the chosen conversations under the "conversations" extra
     * and finishes without sending anything.
     */
    boolean returnConversationsOnly; // 点击会话不发送,结果返回会话集合,由调用方发送信息
    private String staffName; // 个人信息工具类中获取
    private LinearLayout rootLayout;
    /**
     * Replaced in onCreate by the intent extra, which may be null. Its entries are copied into
     * selectedContacts, so they count toward the limit and their group rows start checked.
     */
    private ArrayList<SelectedContactInfo> initialSelectedContacts = new ArrayList<>();

    /**
     * Binds the views and attaches the adapter, then requests the favourite groups. That callback
     * runs later on the UI thread, so applyWaterMark and updateButtonState at the end run before
     * any rows exist.
     */
    private void initView() {
        selectedShowLayout = findViewById(R.id.ll_group_selected_show);
        // The bottom bar with the count and the confirm text is made visible only in multi-select
        // mode; otherwise it keeps the visibility set by the layout.
        if (multiSelectMode) {
            selectedShowLayout.setVisibility(View.VISIBLE);
        }
        selectedShowText = findViewById(R.id.tv_group_selected_show);
        confirmText = findViewById(R.id.tv_group_selected_confirm);

        rootLayout = findViewById(R.id.layout_forward_select_group);
        groupRecyclerView = findViewById(R.id.rv_select_forward_group_view);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ForwardGroupAdapter(this);
        groupRecyclerView.setAdapter(adapter);

        emptyLayout = findViewById(R.id.empty_result);
        emptyImage = findViewById(R.id.img_empty);
        emptyText = findViewById(R.id.text_empty);

        // Both texts go to onClick. updateButtonState decides whether they are clickable.
        confirmText.setOnClickListener(this);
        selectedShowText.setOnClickListener(this);

        //添加数据
        GroupTask.getInstance().getFavGroups(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> result) {
                List<ForwardGroupAdapter.GroupItem> groups = new ArrayList<>();
                // A null result leaves the adapter untouched and shows no empty view.
                if (result != null) {
                    if (multiSelectMode) {
                        for (int i = 0; i < result.size(); i++) {
                            FavGroupInfo groupInfo = result.get(i);
                            final ForwardGroupAdapter.GroupItem item = new ForwardGroupAdapter.GroupItem();
                            item.setId(groupInfo.getId());
                            item.setPortraitUrl(groupInfo.getPortraitUrl());
                            // The display name gets the member count appended using the rce_counts
                            // format. This combined name is what is later stored in
                            // SelectedContactInfo and shown in the dialogs.
                            item.setName(groupInfo.getName() + getString(R.string.rce_counts, (groupInfo.getCount())));
                            item.setMemberCount(groupInfo.getCount());
                            item.setSelectable(multiSelectMode);
                            item.setDefaultPortrait(R.drawable.rce_ic_group_portrait);
                            item.setGroupType(groupInfo.getType());
                            // Groups already in selectedContacts, for example ones preselected by
                            // the caller, start checked. They are also added to selectedGroups so
                            // that onActivityResult can uncheck them.
                            if (selectedContacts.keySet().contains(item.getId())) {
                                item.setChecked(true);
                                selectedGroups.add(item);
                            } else {
                                item.setChecked(false);
                            }
                            item.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggle. A selected group is removed from both collections.
                                    // An unselected group is added only while the map holds fewer
                                    // than MAX_SELECTED_COUNT entries; otherwise a toast shows the
                                    // limit.
                                    if (selectedContacts.keySet().contains(item.getId())) {
                                        selectedGroups.remove(item);
                                        selectedContacts.remove(item.getId());
                                        item.setChecked(false);
                                        updateButtonState();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (selectedContacts.size() < MAX_SELECTED_COUNT) {
                                            selectedGroups.add(item);
                                            item.setChecked(true);
                                            // Builds the entry that the dialogs, the counters and
                                            // the detail screen read. It is typed GROUP so that it
                                            // is counted and sent as a group conversation.
                                            SelectedContactInfo info = new SelectedContactInfo();
                                            info.setId(item.getId());
                                            info.setPortraitUrl(item.getPortraitUrl());
                                            info.setName(item.getName());
                                            info.setConversationType(Conversation.ConversationType.GROUP);
                                            info.setDefaultIcon(R.drawable.rce_ic_group_portrait);
                                            selectedContacts.put(item.getId(), info);
                                            updateButtonState();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_forward_message_exceed_max_limit, MAX_SELECTED_COUNT), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            groups.add(item);
                        }
                    } else {
                        // Only single-select mode switches to the empty view. In multi mode an
                        // empty result just gives an empty list.
                        if (result.size() == 0) {
                            groupRecyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            for (int i = 0; i < result.size(); i++) {
                                FavGroupInfo groupInfo = result.get(i);
                                final ForwardGroupAdapter.GroupItem item = new ForwardGroupAdapter.GroupItem();
                                item.setId(groupInfo.getId());
                                item.setPortraitUrl(groupInfo.getPortraitUrl());
                                item.setDefaultPortrait(R.drawable.rce_ic_group_portrait);
                                item.setGroupType(groupInfo.getType());
                                item.setName(groupInfo.getName() + getString(R.string.rce_counts, (groupInfo.getCount())));
                                item.setMemberCount(groupInfo.getCount());
                                // Single mode keeps no selection state: a tap goes straight to the
                                // confirm dialog for that group.
                                item.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showGroupConfirmDialog(item);
                                    }
                                });
                                groups.add(item);
                            }
                        }
                    }
                    adapter.setItems(groups);
                }
            }
        });
        applyWaterMark();
        // Runs before the fetch returns, so at first the bar reflects only the preselected
        // contacts.
        updateButtonState();
    }

    /*
     * 当功能开启时，就给聊天界面或指定区域添加水印图
     */
    private void applyWaterMark() {
        // The watermark bitmap becomes the root background only when the feature flag is on;
        // otherwise the layout's background stays.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(this).build();
            rootLayout.setBackground(waterMark.getBitmapDrawable());
        }
    }



    // 更新选择人数
    private void updateSelectedCountText() {
        // Returns early if it is called before the map or the views are ready.
        if (selectedContacts == null || selectedShowText == null) {
            return;
        }
        int selectedGroupCount = 0;
        int selectedContactsCount = 0;
        // Skips the current user, then counts entries typed GROUP as groups and all others,
        // including untyped ones, as contacts. For example, two people and one group give the
        // contacts-count text for 2 followed by the groups-count text for 1.
        for (SelectedContactInfo selectedContactInfo : selectedContacts.values()) {
            if (selectedContactInfo.getId().equals(AppSession.getInstance().getCurrentUserId())) {
                continue;
            }
            if (selectedContactInfo.getConversationType() != null && selectedContactInfo.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                selectedGroupCount++;
            } else {
                selectedContactsCount++;
            }
        }
        // When no group is counted, the number shown is the size of the whole map.
        if (selectedGroupCount == 0) {
            selectedShowText.setText(getString(R.string.rce_selected_contacts_count, selectedContacts.size()));
        } else {
            if (selectedContactsCount == 0) {
                selectedShowText.setText(getString(R.string.rce_selected_only_group, selectedGroupCount));
            } else {
                selectedShowText.setText(getString(R.string.rce_selected_contacts_count, selectedContactsCount) + getString(R.string.rce_selected_groups_count, selectedGroupCount));
            }
        }
    }

    /**
     * 多会话选择弹窗
     */
    private void showMultiConfirmDialog() {
        // Builds the target list once. The positive handler reuses this same list, so the targets
        // shown in the dialog are exactly the ones sent to or returned.
        final ForwardDialog dialog = new ForwardDialog(this);
        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setTitleText(getString(R.string.rce_multi_selected_contact_title));
         List<SelectedContactInfo> list = new ArrayList<>();
        for (SelectedContactInfo info : selectedContacts.values()) {
            // 过滤自己
            if (info.getId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                continue;
            }
            // An untyped entry is rebuilt as a PRIVATE copy with the same id, name and portrait,
            // so later steps can read its type directly. Typed entries are added as they are.
            if (info.getConversationType() == null) {
                SelectedContactInfo selectedContactInfo = new SelectedContactInfo();
                selectedContactInfo.setConversationType(Conversation.ConversationType.PRIVATE);
                selectedContactInfo.setName(info.getName());
                selectedContactInfo.setPortraitUrl(info.getPortraitUrl());
                selectedContactInfo.setId(info.getId());
                list.add(selectedContactInfo);
            } else {
                list.add(info);
            }
        }
        dialog.setSelectedContacts(list);
        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // 只返回会话集合,由调用方发送
                if (returnConversationsOnly) {
                    // Returns every listed target as a Conversation under the "conversations"
                    // extra with result code 86, and sends nothing.
                    Intent intent = new Intent();
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    for (SelectedContactInfo info : list) {
                        conversations.add(Conversation.obtain(info.getConversationType(), info.getId(), info.getName()));
                    }
                    intent.putParcelableArrayListExtra("conversations", conversations);
                    Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                    setResult(86, intent);
                    finish();
                    return;
                }
                // sendCount is the target's position in the list and decides when that target's
                // sends start.
                int sendCount = 0;
                for (final SelectedContactInfo info : list) {
                    final Conversation.ConversationType type;
                    if (info.getConversationType() == null) {
                        type = Conversation.ConversationType.PRIVATE;
                    } else {
                        type = info.getConversationType();
                    }
                    if (useSingleMessage) {
                        // Single message: one send per target, with targets 300 ms apart. For
                        // example, the third target sends at 600 ms.
                        TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageTo(info.getId(), type, forwardMessage);
                            }
                        }, sendCount * SEND_INTERVAL_MS);
                    } else {
                        // Message list: each target gets an outer task delayed by its position
                        // times the list size times 300 ms, and that task schedules each message
                        // 300 ms apart. With 3 messages and 2 targets, target 0 sends at 0, 300
                        // and 600 ms and target 1 at 900, 1200 and 1500 ms, so no two sends share
                        // a time slot.
                        TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                for (int i = 0; i < forwardMessages.size(); i++) {
                                    final int index = i;
                                    TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMessageTo(info.getId(), type, forwardMessages.get(index));
                                        }
                                    }, index * SEND_INTERVAL_MS);
                                }
                            }
                        }, sendCount * forwardMessages.size() * SEND_INTERVAL_MS);
                    }
                    sendCount++;
                }
                // The toast, the result and finish happen right away. The sends are already posted
                // on the TaskManager handler with their own delays.
                Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_forward__message_success), Toast.LENGTH_SHORT).show();
                setResult(86);
                ForwardSelectGroupActivity.this.finish();
            }

            // Cancel leaves both the selection and the result unchanged.
            @Override
            public void onNegativeButtonClicked() {

            }
        });
        dialog.show();

    }



    // 更新选择框状态
    protected void updateButtonState() {
        // Counts entries whose isCheckable() returns true. Only when at least one exists are the
        // detail and confirm texts clickable and shown in the primary colour; otherwise they are
        // gray.
        int sendableCount = 0;
        for (SelectedContactInfo info : selectedContacts.values()) {
            if (info.isCheckable()) {
                sendableCount++;
            }
        }
        selectedShowText.setClickable(sendableCount > 0);
        selectedShowText.setTextColor(sendableCount > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        updateSelectedCountText();
        confirmText.setClickable(sendableCount > 0);
        confirmText.setTextColor(sendableCount > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 60, the detail screen started in onClick, is handled here.
        // Every other result is passed to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 60) {
                // The detail screen returns the ids the user removed. Each one is dropped from
                // selectedContacts, and any matching group row is unchecked.
                List<String> removeIds = data.getStringArrayListExtra(ForwardConstants.EXTRA_REMOVED);
                for (String id : removeIds) {
                    //从多选集合中移除
                    if (selectedContacts.keySet().contains(id)) {
                        selectedContacts.remove(id);
                    }
                    //移除选择标识
                    for (ForwardGroupAdapter.GroupItem item : selectedGroups) {
                        if (item.getId().equals(id)) {
                            item.setChecked(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Refreshes the bar once, after all removals are done.
                updateButtonState();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity and sets no result.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen with a snapshot of every selected entry under request code 60,
        // which onActivityResult handles.
        if (v.getId() == R.id.tv_group_selected_show) {
            ArrayList<SelectedContactInfo> list = new ArrayList<>();
            list.addAll(selectedContacts.values());
            Intent intent = new Intent(ForwardSelectGroupActivity.this, ForwardSelectedDetailActivity.class);
            intent.putExtra(ForwardConstants.EXTRA_FROM_FORWARD_FIRST, true);
            intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS, list);
            startActivityForResult(intent, 60);
        } else if (v.getId() == R.id.tv_group_selected_confirm) {
            // 单个会话选择逻辑
            if (selectedContacts.size() == 1) {
                // Exactly one selection goes to the single-target dialog, using its only key. Any
                // other count, zero included, goes to the multi-target dialog.
                String selectKey = (String) selectedContacts.keySet().toArray()[0];
                showContactConfirmDialog(selectedContacts.get(selectKey));
            } else {
                // 多个会话选择逻辑
                showMultiConfirmDialog();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rce_activity_forward_select_group);
        // selectedGroups must exist before initView's callback adds preselected rows to it.
        selectedGroups = new ArrayList<>();
        // Registered here and unregistered in onDestroy. Events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        StaffInfo userInfo = AppSession.getInstance().getMyStaffInfo();
        if (userInfo != null) {
            staffName = userInfo.getName();
        }
        // 转发消息列表为空，初始化
        if (null == forwardMessages) {
            forwardMessages = new ArrayList<>();
        }
        // 信息传递处理
        Intent intent = getIntent();
        if (null != intent) {
            // The single-transmit value read here is always overwritten by the checks below.
            useSingleMessage = intent.getBooleanExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
            returnConversationsOnly = intent.getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD, false);
            multiSelectMode = intent.getBooleanExtra(ForwardConstants.EXTRA_MULTI_SELECT, false);

            forwardMessage = intent.getParcelableExtra(ForwardConstants.EXTRA_MESSAGE);
            // An exception while reading the list extra is swallowed, leaving forwardMessages as
            // it was.
            try {
                List<Message> datas = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST);
                if (datas != null) {
                    forwardMessages.addAll(datas);
                }
            } catch (Exception e) {
            }
            // Switches to list mode only when there is no single message and the list is not
            // empty. Any other combination, including both or neither, keeps single mode.
            if (forwardMessage == null && forwardMessages.size() > 0) {
                useSingleMessage = false;
            } else if (forwardMessage != null && forwardMessages.size() == 0) {
                useSingleMessage = true;
            } else {
                useSingleMessage = true;
            }
            initialSelectedContacts = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);
        }
        selectedGroups = new ArrayList<>();
        // Preselected entries are keyed by id, so a repeated id keeps the last entry. They are
        // inserted before initView, so the rows for them start checked.
        if (initialSelectedContacts != null) {
            for (SelectedContactInfo info : initialSelectedContacts) {
                selectedContacts.put(info.getId(), info);
            }
        }
        initView();
    }


    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        // Multi-select mode inflates a custom action bar, themed through SkinCompatResources, with
        // an OK button. Single mode sets a plain title and hides the option button.
        if (multiSelectMode) {
            View customView = actionBar.inflateCustomView(R.layout.rce_activity_multi_select_group);
            View titleBackground = customView.findViewById(R.id.rc_actionbar);
            int actionBarColor = SkinCompatResources.getColor(this, R.color.base_title_bg_color);
            titleBackground.setBackgroundColor(actionBarColor);


            ImageButton button = customView.findViewById(R.id.imgbtn_nav_back);
            Drawable icon = SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back);
            button.setImageDrawable(icon);

            TextView textView = customView.findViewById(R.id.tv_nav_title);
            textView.setTextColor(SkinCompatResources.getColor(this, R.color.search_text_color));
            textView.setText(getString(R.string.rce_select_forward_my_group));

            TextView okTv = customView.findViewById(R.id.tv_ok);
            okTv.setText(getString(R.string.rce_OK));
            okTv.setTextColor(SkinCompatResources.getColor(this, R.color.search_text_color));
            // OK finishes with MULTI_SELECT_OK_RESULT and an empty intent. The selection is not
            // included in the result.
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(MULTI_SELECT_OK_RESULT, intent);
                    finish();
                }
            });
        } else {
            actionBar.setTitle(getString(R.string.rce_select_forward_select_one_group));
            actionBar.setOptionVisible(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread when a remote message is recalled. It closes the screen and, only
     * in list mode, first sets result code 83.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (!useSingleMessage) {
            setResult(83);
        }

        finish();
    }

    /**
     * 群组逻辑
     * 发送给群组
     * @param item 群组信息
     */
    private void showGroupConfirmDialog(final ForwardGroupAdapter.GroupItem item) {
        // Confirmation dialog for one group in single-select mode. The tag text shown depends on
        // the group type.
        final ForwardDialog dialog = new ForwardDialog(this);
        dialog.setTitleText(getString(R.string.rce_selected_contact_title));
        dialog.setName(item.getName());
        dialog.setId(item.getId());
        dialog.setPortraitUrl(item.getPortraitUrl());
        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
        // DEPARTMENT, COMPANY and ALL each get their own tag string. Any other type passes 0 to
        // the dialog.
        if (item.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
            dialog.setTagTextRes(R.string.rce_group_tag_department);
        } else if (item.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
            dialog.setTagTextRes(R.string.rce_group_tag_company);
        } else if (item.getGroupType().equals(GroupInfo.GroupType.ALL)) {
            dialog.setTagTextRes(R.string.rce_group_tag_all);
        } else {
            dialog.setTagTextRes(0);
        }

        dialog.setDefaultPortrait(R.drawable.rce_ic_group_portrait);
        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onNegativeButtonClicked() {
                // Cancel sets RESULT_CANCELED but leaves the screen open, so another group can be
                // picked.
                setResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onPositiveButtonClicked() {
                // Return-only mode hands back just this group as a GROUP conversation.
                if (returnConversationsOnly) {
                    Intent intent = new Intent();
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    conversations.add(Conversation.obtain(Conversation.ConversationType.GROUP, item.getId(), item.getName()));
                    intent.putParcelableArrayListExtra("conversations", conversations);
                    Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                    setResult(86, intent);
                    finish();
                    return;
                }
                // Single mode sends at once if there is a message. List mode posts each message
                // 300 ms apart on the handler, for example index 2 at 600 ms.
                if (useSingleMessage) {
                    if (null != forwardMessage) {
                        sendMessageTo(item.getId(), Conversation.ConversationType.GROUP, forwardMessage);
                    }
                } else {
                    for (int i = 0; i < forwardMessages.size(); i++) {
                        final int index = i;
                        TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageTo(item.getId(), Conversation.ConversationType.GROUP, forwardMessages.get(index));
                            }
                        }, i * SEND_INTERVAL_MS);
                    }
                }
                Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_forward__message_success), Toast.LENGTH_LONG).show();
                setResult(86);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Puts a message's content into a new Message addressed to targetId and type and sends it
     * through RongCloudManager.rongIm. A null message is ignored.
     */
    final void sendMessageTo(String targetId, Conversation.ConversationType type, Message message) {
        if (null == message) {
            return;
        }
        if (message.getContent() instanceof ContactMessage) {
            // 需要处理城联系人消息中发送的imgurl头像可能为本地图片格式
            ContactMessage contactMessage = (ContactMessage) message.getContent();
            String imgurl = contactMessage.getImgUrl();
            if (!TextUtils.isEmpty(imgurl)) {
                if (imgurl.toLowerCase().startsWith("file://")) {
                    ((ContactMessage) message.getContent()).setImgUrl(null);
                }
            }
        }
        // 发送LBS信息
        if (null != message.getContent() && message.getContent() instanceof LocationMessage) {
            Message messageLbs = Message.obtain(targetId, type, message.getContent());
            RongCloudManager.rongIm.sendLocationMessage(messageLbs, null, null, null);
        } else {
            Message message_copy = Message.obtain(targetId, type, message.getContent());
            RongCloudManager.rongIm.sendMessage(message_copy, null, null, null);
        }
    }

    /**
     * 单个会话确认弹窗
     *
     * @param info 选中的会话
     */
    private void showContactConfirmDialog(final SelectedContactInfo info) {
        // Used when exactly one entry is selected in multi mode. That entry can be a person or a
        // group, and it is shown with the default person portrait.
        final ForwardDialog dialog = new ForwardDialog(this);
        dialog.setTitleText(getString(R.string.rce_selected_contact_title));
        dialog.setName(info.getName());
        dialog.setId(info.getId());
        dialog.setPortraitUrl(info.getPortraitUrl());
        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setDefaultPortrait(R.drawable.rce_default_portrait);
        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // An untyped entry is treated as PRIVATE, both in the returned conversation and
                // for the sends.
                final Conversation.ConversationType type = info.getConversationType() == null ? Conversation.ConversationType.PRIVATE : info.getConversationType();
                if (returnConversationsOnly) {
                    Intent intent = new Intent();
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    conversations.add(Conversation.obtain(type, info.getId(), info.getName()));
                    intent.putParcelableArrayListExtra("conversations", conversations);
                    Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                    setResult(86, intent);
                    finish();
                    return;
                }
                // A null forwardMessage is still passed to sendMessageTo, which returns without
                // sending.
                if (useSingleMessage) {
                    // A missing conversation type is sent as a private chat.
                    sendMessageTo(info.getId(), type, forwardMessage);
                } else {
                    // List mode spaces each message 300 ms apart on the handler.
                    for (int i = 0; i < forwardMessages.size(); i++) {
                        final int index = i;
                        TaskManager.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageTo(info.getId(), type, forwardMessages.get(index));
                            }
                        }, i * SEND_INTERVAL_MS);
                    }
                }
                // Shows the same toast text as return-only mode, then sets the result code and
                // finishes.
                Toast.makeText(ForwardSelectGroupActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                setResult(86);
                finish();
            }


            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
    }
}
