/*
 * Lets the user pick the conversations that one message, or a list of messages, is forwarded to.
 * onCreate builds a header row and starts an async chain: conversation list, then group details,
 * then staff details, then rows sorted newest first. A debounced keyword search on a background
 * HandlerThread swaps the rows for robot, group and staff matches. Single mode confirms each row
 * through a dialog, while multi mode gathers picks in the static selectedContacts map and confirms
 * from the bottom bar. Confirming either returns the chosen conversations to the caller, or sends
 * through sendForwardMessage with sends spaced 300 ms apart, then finishes.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import com.mivinia.common.router.From;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.HandlerTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.SearchGroupInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.SearchStaff;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import cn.rongcloud.util.Utils;

public class ForwardActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity, and initData replaces it on each
     * create. The click handlers and onActivityResult add and remove ids here in step with the
     * keys of selectedContacts.
     */
    private static HashSet<String> selectedIds;
    /**
     * Keyed by target id, which is also each row's label. LinkedHashMap keeps pick order, so the
     * confirm dialog and the detail screen list targets in the order they were chosen. onDestroy
     * clears it and sets it to null, which is why updateSelectedCount and updateAdapterItems check
     * for null before use.
     */
    private static LinkedHashMap<String, SelectedContactInfo> selectedContacts;
    /**
     * Total picks allowed in multi mode. The row click handlers check it before adding, and it is
     * also passed as the "limit" extra to the contact picker.
     */
    private static final int MAX_SELECT_COUNT = 10;
    private static final int FORWARD_INTERVAL = 300;
    EditText et_search;
    /**
     * 适配器
     */
    ForwardAdapter adapter;
    private RelativeLayout rootLayout;
    private LinearLayout selectedShowView;
    private TextView tv_selected_show_view;
    private TextView tv_selected_confirm;
    /**
     * 是否是多选模式
     */
    private boolean multiMode = false; //默认为单转发模式
    /**
     * 多选已选择 成员集合
     */
    private HashSet<ForwardAdapter.ForwardItem> selectedItems;
    /**
     * Filled by the conversation-load callbacks: group targets first, then private ones.
     * buildItems later sorts this list in place.
     */
    private List<ForwardTarget> forwardItems;
    private List<ForwardAdapter.ForwardItem> adapterList;
    /**
     * searchHandler posts onto the "forwardSearch" thread's looper. The four runnables are kept as
     * fields so that a new keystroke or onDestroy can pull any still-queued work with
     * removeCallbacks.
     */
    HandlerThread searchThread;
    Handler searchHandler;
    private Runnable searchRunnable;
    Runnable userSearchRunnable;
    Runnable groupSearchRunnable;
    Runnable staffSearchRunnable;

    /**
     * Set from EXTRA_IS_FROM_MOMENT. When true, sendForwardMessage treats the content as an
     * ImageMessage and resends its local uri through SendImageManager, unless the content is a
     * location message.
     */
    private boolean imageMode;
    /**
     * Set from EXTRA_IS_FROM_MORE_FORWARD. When true, confirming hands the chosen conversations
     * back with setResult instead of sending anything from here.
     */
    boolean returnResult;
    /**
     * Set from EXTRA_IS_FROM_QRCODE_GROUP. Picks sendImageMessage over sendMessage in the generic
     * send branch.
     */
    private boolean sendAsImageMessage;

    /**
     * sendDirectly defaults to true when the extra is absent. True forwards the single
     * forwardMessage; false forwards every entry of messages, one after another.
     */
    Message forwardMessage;
    boolean sendDirectly;
    /**
     * initData overwrites this with the intent's list. getParcelableArrayListExtra returns null
     * when that extra is missing, so the empty default only stays when there is no intent.
     */
    ArrayList<Message> messages = new ArrayList<>();

    /**
     * Paging for the staff search: fetch page currentPage with at most maxNumber (50) records.
     * searchContacts resets it to 1, and searchStaff advances it when the reply reports more
     * pages.
     */
    public int currentPage = 1;
    public int maxNumber = 50;
    /**
     * Recomputed on every updateMultiMode call: true when the adapter's list holds a SelectItem
     * header row.
     */
    boolean hasHeader = false;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The collections are created before updateButtons, which walks selectedContacts; rootLayout
     * must be set before applyWaterMark reads it at the end.
     */
    private void initData() {
        selectedItems = new HashSet<>();
        selectedIds = new HashSet<>();
        selectedContacts = new LinkedHashMap<>();
        forwardItems = new ArrayList<>();
        rootLayout = findViewById(R.id.layout_select_forward_contact);
        RecyclerView rv_select_forward_contact = findViewById(R.id.rv_select_forward_contact);
        selectedShowView = findViewById(R.id.ll_selected_show_view);
        tv_selected_show_view = findViewById(R.id.tv_selected_show_view);
        tv_selected_confirm = findViewById(R.id.tv_selected_confirm);

        adapter = new ForwardAdapter(this);
        rv_select_forward_contact.setLayoutManager(new LinearLayoutManager(this));
        rv_select_forward_contact.setAdapter(adapter);

        // With the map still empty, this leaves both bottom labels grey and not clickable until
        // the first pick.
        updateButtons();

        // Opens the detail screen with a copy of the current picks under request code 60. Ids
        // removed there come back in onActivityResult and are dropped from the map and the rows.
        tv_selected_show_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectedContactInfo> select = new ArrayList<>();
                select.addAll(selectedContacts.values());
                Intent intent = new Intent(ForwardActivity.this, ForwardSelectedDetailActivity.class);
                intent.putExtra(ForwardConstants.EXTRA_FROM_FORWARD_FIRST, false);
                intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS, select);
                startActivityForResult(intent, 60);
            }
        });

        tv_selected_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one pick gets the same one-target confirm dialog as single mode; any
                // other count goes to the multi-target dialog.
                if (selectedContacts.size() == 1){
                    // Taking element 0 of the key set is enough here, because the branch only runs
                    // when the map holds one key.
                    String info = (String) selectedContacts.keySet().toArray()[0];
                    SelectedContactInfo selectedContactInfo = selectedContacts.get(info);
                    confirmSingleForward(selectedContactInfo);
                } else {
                    showMultiSelectDialog();
                }
            }
        });

        // All mode flags come from extras. Each boolean has a default, so a caller that sets none
        // gets direct, single-message, non-image sending.
        Intent intent = getIntent();
        if (intent != null) {
            imageMode = intent.getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MOMENT, false);
            returnResult = intent.getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD, false);
            sendAsImageMessage = intent.getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_QRCODE_GROUP,
                    false);
            sendDirectly = intent.getBooleanExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
            forwardMessage = intent.getParcelableExtra(ForwardConstants.EXTRA_MESSAGE);
            messages = intent.getParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST);
        }

        applyWaterMark();
    }

    /**
     * When the feature flag is on, builds a watermark bitmap and sets it as the root layout's
     * background, behind the list.
     */
    private void applyWaterMark() {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(this).build();
            rootLayout.setBackground(waterMark.getBitmapDrawable());
        }
    }

    /**
     * 更新已经选择联系人的显示
     */
    private void updateSelectedCount() {
        // Counts picks by type; a pick with a null conversation type counts as a single contact.
        // Example: 3 private and 2 group picks show the contacts string with 3 followed by the
        // groups string with 2. Only groups shows the group-only string, and no groups shows the
        // total map size.
        if (selectedContacts != null) {
            if (tv_selected_show_view != null) {
                int groups =0;
                int singles =0;
                for (SelectedContactInfo value : selectedContacts.values()) {
                    if (value.getConversationType() != null && value.getConversationType().equals(Conversation.ConversationType.GROUP)){
                        groups++;
                    } else {
                        singles++;
                    }
                }
                if (groups == 0){
                    tv_selected_show_view.setText(getString(R.string.rce_selected_contacts_count,selectedContacts.size()));
                } else if (singles == 0){
                    tv_selected_show_view.setText(getString(R.string.rce_selected_only_group,groups));
                } else {
                    tv_selected_show_view.setText(getString(R.string.rce_selected_contacts_count,singles) + getString(R.string.rce_selected_groups_count,groups));
                }
            }
        }
    }

    /**
     * The dialog and the send loop both use list, a copy of the map's values taken when the dialog
     * opens. Changes made to the map after that do not change what gets sent.
     */
    private void showMultiSelectDialog() {
        ForwardDialog dialog = new ForwardDialog(ForwardActivity.this);
        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setTitleText(getString(R.string.rce_multi_selected_contact_title));
        List<String> selecteds = new ArrayList<>();
        selecteds.add(RongCloudManager.accountClient.getCurrentUserId());
        selecteds.addAll(selectedContacts.keySet());
        List<SelectedContactInfo> list = new ArrayList<>();
        list.addAll(selectedContacts.values());
        dialog.setSelectedContacts(list);
        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // In return mode, one Conversation is built per pick from its type, id and name.
                // The incoming "index" and "messageIds" extras are copied back unchanged so the
                // caller can match the reply.
                if (returnResult) {
                    Intent intent = new Intent();
                    intent.putExtra("index", getIntent().getIntExtra("index", 0));
                    intent.putIntegerArrayListExtra("messageIds",
                            getIntent().getIntegerArrayListExtra("messageIds"));
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    for (SelectedContactInfo contactInfo : list) {
                        Conversation conversation = Conversation.obtain(contactInfo.getConversationType(),
                                contactInfo.getId(),contactInfo.getName());
                        conversations.add(conversation);
                    }
                    intent.putParcelableArrayListExtra("conversations", conversations);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // i spaces the targets. Direct mode with 3 targets sends at 0, 300 and 600 ms.
                    // In list mode, target i's outer runnable fires at messages.size() * 300 * i,
                    // and its messages follow 300 ms apart. With 2 messages and 3 targets the
                    // sends land at 0/300, 600/900 and 1200/1500 ms, so targets never interleave.
                    int i = 0;
                    for (SelectedContactInfo contactInfo : list) {
                        final Conversation.ConversationType conversationType;
                        final String targetId;
                        // Both branches call getConversationType and getId on the same object.
                        // Java dispatch picks the same method bodies either way, so the cast does
                        // not change the values read.
                        if (contactInfo instanceof ForwardContactInfo) {
                            ForwardContactInfo contractInfo = (ForwardContactInfo) contactInfo;
                            conversationType = contractInfo.getConversationType();
                            targetId = contractInfo.getId();
                        } else {
                            conversationType = contactInfo.getConversationType();
                            targetId = contactInfo.getId();
                        }

                        if (sendDirectly) {
                            HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendForwardMessage(targetId, conversationType, forwardMessage);
                                }
                            }, i * 300);
                        } else {
                            HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int j = 0; j < messages.size(); j++) {
                                        final int index = j;
                                        HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendForwardMessage(targetId, conversationType, messages.get(index));
                                            }
                                        }, index * 300);
                                    }
                                }
                            }, messages.size() * 300 * i);
                        }
                        i++;
                    }
                    // The toast and finish run at once while the delayed sends are still queued on
                    // HandlerTask's handler. Those runnables run after the activity has finished
                    // and read its messages and forwardMessage fields when they fire.
                    Toast.makeText(ForwardActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_LONG).show();
                    // Every path here that sends messages finishes with result code 82.
                    setResult(82);
                    finish();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
    }

    /**
     * Reports the flag that the title-bar toggle flips.
     */
    public boolean isMulti() {
        return this.multiMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 60 is the detail screen opened from the bottom label. Its RESULT_OK data lists
        // the ids the user removed there.
        if (resultCode == RESULT_OK) {
            if (requestCode == 60) {
                ArrayList<String> selectedList = data.getStringArrayListExtra(ForwardConstants.EXTRA_REMOVED);
                // Only ids still in the map are handled. Each one is dropped from both id sets,
                // the buttons are refreshed, and any row in selectedItems with that label is
                // unchecked. The row stays in selectedItems.
                for (String userId : selectedList) {
                    if (selectedContacts.keySet().contains(userId)) {
                        selectedIds.remove(userId);
                        selectedContacts.remove(userId);
                        updateButtons();
                        Iterator<ForwardAdapter.ForwardItem> iterator = selectedItems.iterator();
                        while (iterator.hasNext()) {
                            ForwardAdapter.ForwardItem forwardItem = iterator.next();
                            if (forwardItem.getLabel().equals(userId)) {
                                ((ForwardAdapter.ContactItem) forwardItem).setChecked(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (resultCode == 80) {
            if (requestCode == 84) {
                ArrayList<String> selectedList =
                        data.getStringArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTENTS);
                for (String id : selectedList) {
                    SelectedContactInfo info = new SelectedContactInfo();
                    info.setId(id);
                    info.setConversationType(Conversation.ConversationType.PRIVATE);
                    selectedContacts.put(id, info);
                }
                List<ForwardAdapter.ForwardItem> items = adapter.getItems();
                for (ForwardAdapter.ForwardItem forwardItem : items) {
                    if (forwardItem instanceof ForwardAdapter.ContactItem) {
                        ForwardAdapter.ContactItem item = (ForwardAdapter.ContactItem) forwardItem;
                        if (item.getConversationType() == Conversation.ConversationType.PRIVATE) {
                            if (selectedList.contains(forwardItem.getLabel())) {
                                item.setChecked(true);
                                selectedIds.add(item.getLabel());
                                ForwardContactInfo forwardContactInfo = new ForwardContactInfo();
                                forwardContactInfo.setId(item.getLabel());
                                forwardContactInfo.setPortraitUrl(item.getPortraitUrl());
                                forwardContactInfo.setName(item.getTitle());
                                forwardContactInfo.setConversationType(item.getConversationType());
                                forwardContactInfo.setDefaultIcon(item.getIconRes());
                                forwardContactInfo.setGroupType(item.getGroupType());
                                selectedContacts.put(item.getLabel(), forwardContactInfo);
                            } else {
                                item.setChecked(false);
                                selectedIds.remove(item.getLabel());
                                selectedContacts.remove(item.getLabel());
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 86) {
            if (returnResult) {
                Intent intent = new Intent();
                intent.putExtra("index", getIntent().getIntExtra("index", 0));
                intent.putIntegerArrayListExtra("messageIds",
                        getIntent().getIntegerArrayListExtra("messageIds"));
                intent.putParcelableArrayListExtra("conversations",
                        data.getParcelableArrayListExtra("conversations"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                setResult(82);
                finish();
            }
        } else if (resultCode == 83) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The order matters: the layout must exist before initData finds views, and the adapter
     * created in initData must exist before loadConversations sets items. Registering with
     * EventBus makes the recall handler live, and the search thread must be running before the
     * text watcher posts searches.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_forward_contact);
        initData();
        loadConversations();
        EventBus.getDefault().register(this);
        startSearchThread();
    }

    /**
     * Builds the custom title bar: back button, multi-select toggle and search field, with skin
     * colours and drawables applied.
     */
    @Override
    public void onCreateActionBar(BaseActivity.ActionBarController actionBar) {
        final View containerView = actionBar.inflateCustomView(R.layout.rce_activity_select_forward_contact_title_bar);
        ImageView mBackImageView =
                containerView.findViewById(R.id.iv_select_forward_contact_cancel);
        mBackImageView.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ForwardActivity.this,R.drawable.rce_ic_nav_back));
        ImageView ic_forward_search =
                containerView.findViewById(R.id.iv_forward_search);
        ic_forward_search.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(ForwardActivity.this,R.drawable.icon_search_base));
        containerView.findViewById(R.id.iv_select_forward_contact_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the soft keyboard tied to the search field before finishing.
                        Utils.closeKeyBoard(ForwardActivity.this,et_search);
                        finish();
                    }
                });
        final TextView mMultiTextView = containerView.findViewById(R.id.tv_select_forward_contact_multi);
        mMultiTextView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(ForwardActivity.this, R.color.base_title_text_color));
        findViewById(R.id.ll_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(ForwardActivity.this,R.color.base_title_bg_color));
        mMultiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning multi mode off keeps the current picks in selectedContacts. Turning it
                // on clears them, because updateMultiMode empties the map while rebinding contact
                // rows.
                if (multiMode) {
                    mMultiTextView.setText(getString(R.string.rce_select_forward_contact_multi));
                    multiMode = false;
                    updateMultiMode(false);
                    selectedShowView.setVisibility(View.GONE);
                } else {
                    mMultiTextView.setText(getString(R.string.rce_select_forward_contact_single));
                    multiMode = true;
                    updateMultiMode(true);
                    selectedShowView.setVisibility(View.VISIBLE);
                }
            }
        });
        et_search = containerView.findViewById(R.id.ac_et_search);
        containerView.findViewById(R.id.ll_forward_search_view).setBackground(skin.support.content.res.SkinCompatResources.getDrawable(this,R.drawable.bg_corners_work_search));
        et_search.setHintTextColor(skin.support.content.res.SkinCompatResources.getColor(this,R.color.search_hint_color));
        et_search.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this,R.color.search_text_color));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Debounce: each change cancels the queued search and any queued result runnables,
            // then schedules a new search 1000 ms later on the search thread. Typing "a" and then
            // "b" 200 ms later runs one search for "ab" about 1200 ms after the first key.
            // Clearing the field schedules nothing, so the last results stay on screen.
            @Override
            public void afterTextChanged(Editable s) {
                final String keyword = et_search.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchHandler.removeCallbacks(searchRunnable);
                    searchHandler.removeCallbacks(userSearchRunnable);
                    searchHandler.removeCallbacks(groupSearchRunnable);
                    searchHandler.removeCallbacks(staffSearchRunnable);
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the search thread, but searchContacts only starts async
                            // lookups. Their callbacks arrive on the UI thread and post result
                            // work back to this thread.
                            searchContacts(keyword);
                        }
                    };
                    searchHandler.postDelayed(searchRunnable, 1000);
                }
            }
        });
    }

    /**
     * The static map is cleared and set to null so late callbacks skip selection marking. Queued
     * callbacks are removed before the thread quits so none run against the destroyed activity.
     * searchHandler is set to null last; the search callbacks check for null and return.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectedContacts != null) {
            selectedContacts.clear();
            selectedContacts = null;
        }
        EventBus.getDefault().unregister(this);
        if (searchThread != null) {
            searchHandler.removeCallbacks(searchRunnable);
            searchHandler.removeCallbacks(userSearchRunnable);
            searchHandler.removeCallbacks(groupSearchRunnable);
            searchHandler.removeCallbacks(staffSearchRunnable);
            searchThread.quit();
            searchThread = null;
        }
        if (searchHandler != null) {
            searchHandler = null;
        }
    }

    /**
     * EventBus delivers this on the main thread for any remote recall event. The screen closes
     * whichever message was recalled; list mode also reports RESULT_OK.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent message) {
        if (sendDirectly) {
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Re-syncs each contact row's check mark with the map's keys. This covers returns from child
     * screens and the first show, when only the header and divider exist yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<ForwardAdapter.ForwardItem> items = adapter.getItems();
        for (ForwardAdapter.ForwardItem forwardItem : items) {
            if (forwardItem instanceof ForwardAdapter.ContactItem) {
                ForwardAdapter.ContactItem item = (ForwardAdapter.ContactItem) forwardItem;
                if (selectedContacts.keySet().contains(forwardItem.getLabel())) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Builds the header and divider rows and hands that same list to the adapter right away. The
     * async chain later appends conversation rows to this list object and notifies, so the header
     * shows first. The chain runs getConversationList, then getGroupInfos for groups, then
     * getStaffInfos for everything else, then buildItems.
     */
    private void loadConversations() {
        List<ForwardAdapter.ForwardItem> items = new ArrayList<>();
        ForwardAdapter.DividerItem divider = new ForwardAdapter.DividerItem();
        // The header row opens the group picker under request code 70 and passes on the mode flags
        // and message payload.
        items.add(new ForwardAdapter.SelectItem(
                getString(R.string.rce_select_forward_select_group), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForwardActivity.this, ForwardSelectGroupActivity.class);
                intent.putExtra(ForwardConstants.EXTRA_IS_FORWARD, true);
                intent.putExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD,
                        getIntent().getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD, false));
                intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, sendDirectly);
                intent.putExtra(ForwardConstants.EXTRA_MESSAGE, forwardMessage);
                intent.putExtra(ForwardConstants.EXTRA_MESSAGE_LIST, messages);
                startActivityForResult(intent, 70);
            }
        }));
        items.add(divider);

        RongCloudManager.imClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversationList) {
                // A null list or an error leaves only the header and divider on screen.
                if (conversationList == null) {
                    return;
                }
                List<String> groupIds = new ArrayList<>();
                List<String> staffIds = new ArrayList<>();
                // Group ids go to the group lookup. Private ids go to the staff lookup, except the
                // approval robot. Any other conversation type also goes to the staff lookup, but
                // the later loops only build GROUP and PRIVATE targets, so those conversations
                // never become rows.
                for (Conversation conversation : conversationList) {
                    if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                        groupIds.add(conversation.getTargetId());
                    } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        if (!conversation.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                            staffIds.add(conversation.getTargetId());
                        }
                    } else {
                        staffIds.add(conversation.getTargetId());
                    }
                }

                GroupTask.getInstance().getGroupInfos(groupIds, new SimpleResultCallback<List<GroupInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupInfo> groups) {
                        // This pass builds group targets only. A group absent from the reply gets
                        // member count 0 and a null name, and the empty-name check below then
                        // drops it.
                        for (Conversation conversation : conversationList) {
                            ForwardTarget forwardItem = new ForwardTarget();
                            forwardItem.setConversation(conversation);
                            if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                                forwardItem.setSentTime(conversation.getSentTime());
                                forwardItem.setMemberCount(findGroupMemberCount(conversation.getTargetId(), groups));
                                forwardItem.setName(findGroupName(conversation.getTargetId(), groups));
                                String portrait = findGroupPortrait(conversation.getTargetId(), groups);
                                // With no stored portrait, a default avatar uri is made from the
                                // group id and written back to the local group record, so later
                                // reads find a stored portrait.
                                if (TextUtils.isEmpty(portrait)) {
                                    Uri uri = AvatarGenerator.getDefaultAvatarUri(conversation.getTargetId());
                                    portrait = uri != null ? uri.toString() : null;
                                    if (portrait != null) {
                                        GroupTask.getInstance().updateLocalGroupPortrait(
                                            conversation.getTargetId(), portrait);
                                    }
                                }
                                forwardItem.setPortraitUrl(portrait);
                                forwardItem.setConversationType(Conversation.ConversationType.GROUP);
                                forwardItem.setId(conversation.getTargetId());
                                GroupInfo findGroup = findGroup(conversation.getTargetId(), groups);
                                if (findGroup != null) {
                                    forwardItem.setGroupType(findGroup(conversation.getTargetId(), groups).getType());
                                }
                                if(forwardItem.getConversationType() == Conversation.ConversationType.GROUP && TextUtils.isEmpty(forwardItem.getName())) {//群名为空的不显示
                                    continue;
                                }
                                forwardItems.add(forwardItem);
                            }
                        }

                        // Nested inside the group callback, so the group targets are already in
                        // forwardItems before any private target is added. The final order still
                        // comes from the sort.
                        StaffManager.getInstance().getStaffInfos(staffIds, new SimpleResultCallback<List<StaffInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<StaffInfo> users) {
                                String fileTransferId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                                for (Conversation conversation : conversationList
                                ) {
                                    // Looked up for every conversation, but the robot info is only
                                    // read for private ones.
                                    UserBasicInfo basicInfo = StaffManager.getInstance().getRobotUserInfoFromDb(conversation.getTargetId());
                                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                                        //跳过审批机器人，以及文件传输以外的机器人和应用
                                        if (conversation.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId()) ||
                                                (basicInfo != null && (basicInfo.getUserType() == UserType.ROBOT ||
                                                        basicInfo.getUserType() == UserType.APPLICATION) &&
                                                        !basicInfo.getId().equals(fileTransferId)
                                                )) {
                                            continue;
                                        }
                                    }
                                    ForwardTarget forwardItem = new ForwardTarget();
                                    forwardItem.setConversation(conversation);
                                    if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                                        forwardItem.setSentTime(conversation.getSentTime());
                                        forwardItem.setConversationType(Conversation.ConversationType.PRIVATE);
                                        forwardItem.setId(conversation.getTargetId());
                                        // The file-transfer robot takes its name and portrait only
                                        // from its robot record; without that record both stay
                                        // null.
                                        if (conversation.getTargetId().equals(fileTransferId)){
                                            if (basicInfo!= null && basicInfo.getId().equals(fileTransferId)){
                                                forwardItem.setName(basicInfo.getName());
                                                forwardItem.setPortraitUrl(basicInfo.getPortraitUrl());
                                            }
                                        } else {
                                            // The name falls back from the batch reply to
                                            // StaffManager's single lookup. The portrait falls
                                            // back the same way, then to a generated uri built
                                            // from the batch-reply name (which may be null) and
                                            // the id.
                                            String userName = findStaffName(conversation.getTargetId(), users);
                                            StaffInfo info = StaffManager.getInstance().getStaffInfo(conversation.getTargetId());
                                            if (TextUtils.isEmpty(userName) && info != null) {
                                                userName = info.getName();
                                            }
                                            forwardItem.setName(userName);
                                            String userPortrait = findStaffPortrait(conversation.getTargetId(), users);
                                            if (TextUtils.isEmpty(userPortrait) && info != null) {
                                                userPortrait = info.getPortraitUrl();
                                            }
                                            if (TextUtils.isEmpty(userPortrait)) {
                                                userPortrait = PortraitGenerator.getPortraitUri(findStaffName(conversation.getTargetId(), users), conversation.getTargetId());
                                            }
                                            forwardItem.setPortraitUrl(userPortrait);
                                        }
                                        forwardItems.add(forwardItem);
                                    }
                                }
                                // buildItems sorts forwardItems in place and returns new rows,
                                // which are appended after the divider in the list the adapter
                                // already holds.
                                List<ForwardAdapter.ForwardItem> list = buildItems(forwardItems);
                                if (list != null) {
                                    items.addAll(list);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        // Runs before any callback returns, so the adapter starts out with just the header and
        // divider.
        adapterList = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the search runnables their own looper so that building result targets does not run on
     * the UI thread.
     */
    private void startSearchThread() {
        searchThread = new HandlerThread("forwardSearch");
        searchThread.start();
        searchHandler = new Handler(searchThread.getLooper());
    }

    /**
     * Only entries whose isCheckable is true count towards enabling the two bottom labels, while
     * updateSelectedCount shows every entry. Example: two picks with one not checkable give count
     * 1; the labels are enabled and the text shows 2.
     */
    protected void updateButtons() {
        int count = 0;
        for (SelectedContactInfo value : selectedContacts.values()) {
            if (value.isCheckable())
                count++;
        }
        if (count > 0) {
            tv_selected_show_view.setTextColor(getResources().getColor(R.color.color_primary));
            tv_selected_show_view.setClickable(true);
        } else {
            tv_selected_show_view.setTextColor(getResources().getColor(R.color.color_gray_text));
            tv_selected_show_view.setClickable(false);
        }
        updateSelectedCount();
        if (count > 0) {
            tv_selected_confirm.setClickable(true);
            tv_selected_confirm.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            tv_selected_confirm.setClickable(false);
            tv_selected_confirm.setTextColor(getResources().getColor(R.color.color_gray_text));
        }

    }

    /**
     * Linear scan that returns the first matching staff name, or null when the id is absent or the
     * name is null.
     */
    private String findStaffName(String targetId, List<StaffInfo> users) {
        String userName = null;
        for (StaffInfo userInfo : users) {
            if (userInfo.getUserId().equals(targetId)) {
                userName = userInfo.getName();
                break;
            }
        }
        return userName;
    }

    /**
     * Same scan as findStaffName, returning the portrait url or null.
     */
    private String findStaffPortrait(String targetId, List<StaffInfo> users) {
        String userPortrait = null;
        for (StaffInfo user : users) {
            if (user.getUserId().equals(targetId)) {
                userPortrait = user.getPortraitUrl();
                break;
            }
        }
        return userPortrait;
    }

    /**
     * Asks the server for one page of staff matching the keyword. Records are turned into
     * SearchStaffInfo on the UI thread; then a runnable on the search thread adds targets to
     * updateItems, the list shared with the robot and group results, and sends a copy back to the
     * UI. A null reply or an empty page returns early, leaving the earlier results on screen.
     */
    final void searchStaff(final String keyword, final List<ForwardTarget> updateItems) {
        StaffManager.getInstance().fetchMoreStaffSearch(keyword, currentPage, maxNumber, new SimpleResultCallback<SearchStaffBean>() {
            @Override
            public void onSuccessOnUiThread(SearchStaffBean users) {
                if (users == null) {
                    return;
                }
                try {
                    if (users.getRecords() == null || users.getRecords().size() == 0)
                        return;
                    if (searchHandler != null) {
                        searchHandler.removeCallbacks(staffSearchRunnable);
                    }
                    List<SearchStaff> records = users.getRecords();
                    final List<SearchStaffInfo> temp = new ArrayList<>();
                    for (int i = 0; i < records.size(); i++) {
                        SearchStaff searchStaff = records.get(i);
                        SearchStaffInfo info = new SearchStaffInfo();
                        info.setId(searchStaff.getStaffId());
                        info.setName(searchStaff.getStaffName());
                        // Every row gets the total match count of the whole search, not a per-row
                        // value.
                        info.setCount(users.getTotal());
                        info.setOrgNamePath(searchStaff.getOrgNamePath());
                        info.setPortraitUrl(searchStaff.getPortraitUrl());
                        temp.add(info);
                    }
                    if (searchHandler != null) {
                        searchHandler.removeCallbacks(staffSearchRunnable);
                    }
                    staffSearchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            for (SearchStaffInfo info : temp) {
                                ForwardTarget forwardItem = new ForwardTarget();
                                forwardItem.setName(info.getName());
                                forwardItem.setOrgPath(info.getOrgNamePath());
                                forwardItem.setPortraitUrl(!TextUtils.isEmpty(info.getPortraitUrl()) ? info.getPortraitUrl() : "");
                                forwardItem.setConversationType(Conversation.ConversationType.PRIVATE);
                                forwardItem.setId(info.getId());
                                forwardItem.setConversation(Conversation.obtain(Conversation.ConversationType.PRIVATE, info.getId(), info.getName()));

                                updateItems.add(forwardItem);
                            }

                            // All appends to updateItems happen on the single search thread. The
                            // UI thread only receives this copy, so it never reads a list that is
                            // still being changed.
                            final List<ForwardTarget> snapshot = new ArrayList<>(updateItems);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAdapterItems(snapshot);
                                }
                            });
                        }
                    };
                    if (searchHandler != null) {
                        searchHandler.post(staffSearchRunnable);
                    }
                    // Advances the page when the reply reports more pages. In this class, every
                    // call comes right after searchContacts resets currentPage to 1.
                    if (users.getPages() > currentPage) {
                        currentPage ++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode error) {
                super.onFailOnUiThread(error);
            }
        });
    }

    /**
     * Starts two lookups at once, robots from the local database and groups by name; the staff
     * search starts once the group reply arrives. Each source appends to one updateItems list and
     * redraws with everything gathered so far. A new keyword gets a new list, so old results
     * vanish on the next redraw.
     */
    private void searchContacts(final String keyword) {
        final List<ForwardTarget> updateItems = new ArrayList<>();
        StaffManager.getInstance().searchRobotsFromDb(keyword, new SimpleResultCallback<List<UserBasicInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<UserBasicInfo> members) {
                if (members != null) {
                    if (searchHandler == null) {
                        return;
                    }
                    searchHandler.removeCallbacks(userSearchRunnable);
                    userSearchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            for (UserBasicInfo user : members) {
                                ForwardTarget forwardItem = new ForwardTarget();
                                forwardItem.setName(user.getName());
                                // The file-transfer robot shows the app's localized label instead
                                // of its stored name, and the conversation built below takes that
                                // label too.
                                if (user.getId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())){
                                    forwardItem.setName(getResources().getString(R.string.rce_file_transfer));
                                }
                                forwardItem.setPortraitUrl(!TextUtils.isEmpty(user.getPortraitUrl()) ? user.getPortraitUrl() : "");
                                forwardItem.setConversationType(Conversation.ConversationType.PRIVATE);
                                forwardItem.setId(user.getId());
                                forwardItem.setConversation(Conversation.obtain(Conversation.ConversationType.PRIVATE, user.getId(), forwardItem.getName()));

                                updateItems.add(forwardItem);
                            }

                            final List<ForwardTarget> snapshot = new ArrayList<>(updateItems);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAdapterItems(snapshot);
                                }
                            });
                        }
                    };
                    searchHandler.post(userSearchRunnable);
                }
            }
        });
        GroupTask.getInstance().searchGroupsByName(keyword, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<SearchGroupInfo> groups) {
                if (groups != null) {
                    if (searchHandler == null) {
                        return;
                    }
                    searchHandler.removeCallbacks(groupSearchRunnable);
                    groupSearchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            for (SearchGroupInfo group : groups) {
                                final ForwardTarget forwardItem = new ForwardTarget();
                                forwardItem.setName(group.getGroupName());
                                forwardItem.setMemberCount(group.getMemberCnt());
                                // valueOf needs the group's type string to match a GroupType
                                // constant name exactly; any other value throws
                                // IllegalArgumentException.
                                forwardItem.setGroupType(GroupInfo.GroupType.valueOf(group.getType()));
                                forwardItem.setConversationType(Conversation.ConversationType.GROUP);
                                forwardItem.setId(group.getId());
                                forwardItem.setConversation(Conversation.obtain(Conversation.ConversationType.GROUP, group.getId(), group.getGroupName()));
                                // With no portrait in the search result, one is generated from the
                                // local group record. The callback stores the uri's path, not its
                                // full string, on the target and notifies the adapter.
                                if (TextUtils.isEmpty(group.getGroupPortraitUrl())) {
                                    GroupInfo groupFromDb = GroupTask.getInstance().getGroupInfoFromDb(group.getId());
                                    GroupTask.getInstance().generateAndRefreshGroupPortrait(groupFromDb, new SimpleResultCallback<Uri>() {
                                        @Override
                                        public void onSuccessOnUiThread(Uri uri) {
                                            forwardItem.setPortraitUrl(uri.getPath());
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    forwardItem.setPortraitUrl(group.getGroupPortraitUrl());
                                }
                                updateItems.add(forwardItem);
                            }

                            final List<ForwardTarget> snapshot = new ArrayList<>(updateItems);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAdapterItems(snapshot);
                                }
                            });
                        }
                    };
                    searchHandler.post(groupSearchRunnable);
                }
                // The page resets and the staff search starts even when the group reply is null,
                // so staff results still come through.
                currentPage = 1;
                searchStaff(keyword, updateItems);

            }
        });
    }

    /**
     * 按发送时间从新到旧排序
     */
    private void sortItems(List<ForwardTarget> adapterList) {
        quickSort(adapterList, 0, adapterList.size() - 1);
    }

    /**
     * Returns the member count of the first group whose id matches, or 0 when none does.
     */
    private int findGroupMemberCount(String targetId, List<GroupInfo> groups) {
        int count = 0;
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.getId().equals(targetId)) {
                count = groupInfo.getMemberCnt();
                break;
            }
        }
        return count;
    }

    /**
     * Uses an explicit stack of index pairs instead of recursion. right is pushed before left so
     * that each pair pops left first. Each partition pushes the sides that still hold two or more
     * elements. The sort is not stable: targets with equal sentTime, such as search results, which
     * all keep 0, may end up in any order.
     */
    private void quickSort(List<ForwardTarget> adapterList, int left, int right) {
        LinkedList<Integer> stack = new LinkedList<>();
        if (left < right) {
            stack.push(right);  //最后一个元素的索引
            stack.push(left);   //第一个元素的索引
            while (!stack.isEmpty()) {
                int l, r;
                l = stack.pop();
                r = stack.pop();
                int i = partition(adapterList, l, r);
                if (l < i - 1) {
                    stack.push(i - 1);
                    stack.push(l);
                }
                if (r > i + 1) {
                    stack.push(r);
                    stack.push(i + 1);
                }
            }
        }
    }

    /**
     * Replaces all adapter rows with the search rows, so the header and divider are gone while
     * results are shown. Rows whose id is in selectedContacts are checked. The cast holds because
     * buildItems makes only ContactItems.
     */
    private void updateAdapterItems(List<ForwardTarget> updateItems) {
        List<ForwardAdapter.ForwardItem> items = buildItems(updateItems);
        if (selectedContacts != null && selectedContacts.size() > 0 && items != null && items.size() > 0) {
            for (SelectedContactInfo contactInfo : selectedContacts.values()) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getLabel().equals(contactInfo.getId())) {
                        ((ForwardAdapter.ContactItem) items.get(i)).setChecked(true);
                    }
                }
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hole-filling partition ordered newest first: the pivot's slot is overwritten, and right-hand
     * items no newer than the pivot stay where they are. Example with sentTimes [5, 9, 1]: right
     * stops at 9, which fills slot 0, giving [9, 9, 1]; left walks to index 1; the pivot 5 goes
     * there, giving [9, 5, 1], and 1 is returned.
     */
    private int partition(List<ForwardTarget> adapterList, int left, int right) {
        ForwardTarget pivot = adapterList.get(left);    //保存基准值
        while (left < right) {
            while (left < right && adapterList.get(right).getSentTime() <= pivot.getSentTime()) {
                right--;
            }
            //从右侧找到比基准值大的元素，移到左侧
            adapterList.set(left, adapterList.get(right));
            while (left < right && adapterList.get(left).getSentTime() >= pivot.getSentTime()) {
                left++;
            }
            //从左侧找到比基准值小的元素，移到右侧
            adapterList.set(right, adapterList.get(left));
        }
        //基准值放到最终位置
        adapterList.set(left, pivot);
        return left;
    }

    /**
     * Rebinds click listeners on the rows already in the adapter instead of rebuilding them.
     * Entering multi mode removes the header from index 0, where loadConversations put it. The
     * single-mode branch can only re-label a SelectItem that is still in the list.
     */
    private void updateMultiMode(boolean multiMode) {
        hasHeader = false;
        List<ForwardAdapter.ForwardItem> items = adapter.getItems();
        if (items == null) return;
        for (ForwardAdapter.ForwardItem forwardItem : items) {
            if (forwardItem instanceof ForwardAdapter.SelectItem) {
                hasHeader = true;
            }
        }
        if (multiMode) {
            if (hasHeader) {
                items.remove(0);
            }
            for (ForwardAdapter.ForwardItem forwardItem : items) {
                if (forwardItem instanceof ForwardAdapter.SelectItem) {
                    ((ForwardAdapter.SelectItem) forwardItem).setTitle(
                            getString(R.string.rce_select_forward_more_contact));
                    ((ForwardAdapter.SelectItem) forwardItem).setClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ArrayList<SelectedContactInfo> select = new ArrayList<>();
                                    for (SelectedContactInfo info : selectedContacts.values()) {
                                        SelectedContactInfo selected = new SelectedContactInfo();
                                        selected.setName(info.getName());
                                        selected.setId(info.getId());
                                        selected.setPortraitUrl(info.getPortraitUrl());
                                        selected.setConversationType(info.getConversationType());
                                        select.add(selected);
                                    }
                                    Intent intent = new Intent(ForwardActivity.this,
                                            ForwardSelectContactActivity.class);
                                    intent.putExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD,
                                            getIntent().getBooleanExtra(ForwardConstants.EXTRA_IS_FROM_MORE_FORWARD,
                                                    false));
                                    intent.putExtra(ForwardConstants.EXTRA_MULTI_SELECT, true);
                                    intent.putExtra(ForwardConstants.EXTRA_CREATE_NEW_CHAT, false);
                                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, sendDirectly);
                                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, forwardMessage);
                                    intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST, messages);
                                    intent.putExtra("limit", MAX_SELECT_COUNT);
                                    intent.putExtra("selfCheckFlag", 2);
                                    intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS,
                                            select);
                                    intent.putExtra("from", From.FORWARD_SELECT.getFrom());
                                    startActivityForResult(intent, 84);
                                }
                            });
                } else if (forwardItem instanceof ForwardAdapter.ContactItem) {
                    final ForwardAdapter.ContactItem item = (ForwardAdapter.ContactItem) forwardItem;
                    item.setChecked(false);
                    // Clearing happens for each contact row, so entering multi mode always starts
                    // with an empty map. selectedIds and selectedItems are left as they are.
                    if (selectedContacts != null) {
                        selectedContacts.clear();
                    }

                    updateButtons();
                    item.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedContacts.keySet().contains(item.getLabel())) {
                                selectedIds.remove(item.getLabel());
                                selectedItems.remove(item);
                                selectedContacts.remove(item.getLabel());
                                updateButtons();
                                item.setChecked(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Example: with 10 picks, an 11th shows the limit toast. With 5
                                // groups picked, a 6th group shows the five-group toast, and
                                // private contacts can still be added until the total reaches 10.
                                if (selectedContacts.size() < MAX_SELECT_COUNT) {
                                    if (item.getConversationType() == Conversation.ConversationType.GROUP) {
                                        int groups =0;
                                        for (String id : selectedContacts.keySet()) {
                                            if (selectedContacts.get(id).getConversationType() == Conversation.ConversationType.GROUP){
                                                groups++;
                                            }
                                        }
                                        if (groups >= 5){
                                            Toast.makeText(ForwardActivity.this,"转发消息群聊数量不能超过5个",Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    selectedIds.add(item.getLabel());
                                    selectedItems.add(item);
                                    item.setChecked(true);
                                    ForwardContactInfo forwardContactInfo = new ForwardContactInfo();
                                    forwardContactInfo.setId(item.getLabel());
                                    forwardContactInfo.setPortraitUrl(item.getPortraitUrl());
                                    forwardContactInfo.setName(item.getTitle());
                                    forwardContactInfo.setConversationType(item.getConversationType());
                                    forwardContactInfo.setDefaultIcon(item.getIconRes());
                                    forwardContactInfo.setGroupType(item.getGroupType());
                                    selectedContacts.put(item.getLabel(), forwardContactInfo);
                                    updateButtons();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(ForwardActivity.this, getString(
                                            R.string.rce_forward_message_exceed_max_limit, MAX_SELECT_COUNT),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Leaving multi mode re-labels any remaining header to open the group picker, and
            // gives each contact row the one-target confirm dialog again.
            for (ForwardAdapter.ForwardItem forwardItem : items) {
                if (forwardItem instanceof ForwardAdapter.SelectItem) {
                    ((ForwardAdapter.SelectItem) forwardItem).setTitle(
                            getString(R.string.rce_select_forward_select_group));
                    ((ForwardAdapter.SelectItem) forwardItem).setClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ForwardActivity.this,
                                            ForwardSelectGroupActivity.class);
                                    intent.putExtra(ForwardConstants.EXTRA_IS_FORWARD, true);
                                    intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, sendDirectly);
                                    intent.putExtra(ForwardConstants.EXTRA_MESSAGE, forwardMessage);
                                    intent.putParcelableArrayListExtra(ForwardConstants.EXTRA_MESSAGE_LIST, messages);
                                    intent.putExtra("from", From.FORWARD_SELECT_SINGLE.getFrom());
                                    startActivityForResult(intent, 70);
                                }
                            });
                } else if (forwardItem instanceof ForwardAdapter.ContactItem) {
                    final ForwardAdapter.ContactItem item = (ForwardAdapter.ContactItem) forwardItem;
                    item.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForwardDialog dialog = new ForwardDialog(ForwardActivity.this);
                            dialog.setTitleText(getString(R.string.rce_selected_contact_title));
                            dialog.setName(item.getTitle());
                            dialog.setId(item.getLabel());
                            dialog.setPortraitUrl(item.getPortraitUrl());
                            dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
                            dialog.setDefaultPortrait(item.getIconRes());
                            dialog.setListener(new ForwardDialog.ForwardDialogListener() {
                                @Override
                                public void onPositiveButtonClicked() {

                                    // Unlike the handler set in buildItems, this one always sends:
                                    // it checks neither returnResult nor a recalled
                                    // forwardMessage.
                                    if (sendDirectly) {
                                        sendForwardMessage(item.getLabel(), item.getConversationType(),
                                                forwardMessage);
                                    } else {
                                        for (int i = 0; i < messages.size(); i++) {
                                            final int index = i;
                                            HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendForwardMessage(item.getLabel(), item.getConversationType(),
                                                            messages.get(index));
                                                }
                                            }, i * 300);
                                        }
                                    }
                                    Toast.makeText(ForwardActivity.this,
                                            getString(R.string.rce_select_forward_message_success),
                                            Toast.LENGTH_SHORT).show();
                                    setResult(82);
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Null or empty input returns an empty list. Otherwise the caller's list is sorted in place,
     * and each target becomes a ContactItem. The click behaviour is fixed by multiMode at build
     * time; a later toggle changes it only through updateMultiMode.
     */
    private List<ForwardAdapter.ForwardItem> buildItems(List<ForwardTarget> forwardItems) {
        List<ForwardAdapter.ForwardItem> items = new ArrayList<>();
        if (forwardItems != null) {
            if (forwardItems.size() == 0) {
                return items;
            }
        } else {
            return items;
        }
        sortItems(forwardItems);
        for (final ForwardTarget forwardItem : forwardItems) {
            final String label = forwardItem.getName();
            final String portrait = forwardItem.getPortraitUrl();

            final ForwardAdapter.ContactItem item = new ForwardAdapter.ContactItem();
            item.setConversationType(forwardItem.getConversationType());
            // The label holds the target id; the selection is keyed by it.
            item.setLabel(forwardItem.getId());
            item.setTitle(label);
            // For search-result staff, defaultIcon holds the org path stored by setOrgPath, so the
            // subtitle shows the organisation; for conversation targets it stays null.
            item.setSubtitle(forwardItem.getDefaultIcon());
            // iconRes keeps the default portrait that setConversationType chose. ForwardContactInfo.setDefaultIcon
            // and the dialogs' setDefaultPortrait read it back from here.
            item.setPortraitUrl(portrait);
            item.setGroupType(forwardItem.getGroupType());
            // Same add and remove rules as the multi-mode handler in updateMultiMode: a total cap
            // of MAX_SELECT_COUNT and at most five groups.
            if (multiMode) {
                item.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedContacts.keySet().contains(item.getLabel())) {
                            selectedIds.remove(item.getLabel());
                            selectedItems.remove(item);
                            selectedContacts.remove(item.getLabel());
                            updateButtons();
                            item.setChecked(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (selectedContacts.size() < MAX_SELECT_COUNT) {
                                if (item.getConversationType() == Conversation.ConversationType.GROUP) {
                                    int groups =0;
                                    for (String id : selectedContacts.keySet()) {
                                        if (selectedContacts.get(id).getConversationType() == Conversation.ConversationType.GROUP){
                                            groups++;
                                        }
                                    }
                                    if (groups >= 5){
                                        Toast.makeText(ForwardActivity.this,"转发消息群聊数量不能超过5个",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                selectedIds.add(item.getLabel());
                                selectedItems.add(item);
                                item.setChecked(true);
                                ForwardContactInfo forwardContactInfo = new ForwardContactInfo();
                                forwardContactInfo.setId(item.getLabel());
                                forwardContactInfo.setPortraitUrl(item.getPortraitUrl());
                                forwardContactInfo.setName(item.getTitle());
                                forwardContactInfo.setConversationType(item.getConversationType());
                                forwardContactInfo.setDefaultIcon(item.getIconRes());
                                forwardContactInfo.setGroupType(item.getGroupType());
                                selectedContacts.put(item.getLabel(), forwardContactInfo);

                                updateButtons();
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(ForwardActivity.this, getString(
                                        R.string.rce_forward_message_exceed_max_limit, MAX_SELECT_COUNT),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                item.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is closed first so the dialog is not covered by it.
                        Utils.closeKeyBoard(ForwardActivity.this,et_search);
                        ForwardDialog dialog = new ForwardDialog(ForwardActivity.this);
                        dialog.setTitleText(getString(R.string.rce_selected_contact_title));
                        dialog.setName(label);
                        dialog.setId(forwardItem.getId());
                        dialog.setPortraitUrl(portrait);
                        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
                        dialog.setDefaultPortrait(item.getIconRes());
                        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                // In return mode the target's own Conversation goes back: the
                                // loaded one for conversation rows, or the one built during
                                // search.
                                if (returnResult) {
                                    Intent intent = new Intent();
                                    intent.putExtra("index", getIntent().getIntExtra("index", 0));
                                    intent.putIntegerArrayListExtra("messageIds",
                                            getIntent().getIntegerArrayListExtra("messageIds"));
                                    ArrayList<Conversation> conversations = new ArrayList<>();
                                    conversations.add(forwardItem.getConversation());
                                    intent.putParcelableArrayListExtra("conversations", conversations);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    // When the message to forward is a recall notice, nothing is
                                    // sent; the screen just closes with 82.
                                    if (forwardMessage != null && forwardMessage.getContent() instanceof RecallNotificationMessage) {
                                        setResult(82);
                                        finish();
                                    } else {
                                        if (sendDirectly) {
                                            try {
                                                // A null message shows a failure toast and keeps the
                                                // screen open. The catch covers a
                                                // NullPointerException thrown inside
                                                // sendForwardMessage and does the same.
                                                if (forwardMessage == null) {
                                                    Toast.makeText(ForwardActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                sendForwardMessage(forwardItem.getId(), forwardItem.getConversationType(),
                                                        forwardMessage);
                                            } catch (NullPointerException e) {
                                                Toast.makeText(ForwardActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        } else {
                                            for (int i = 0; i < messages.size(); i++) {
                                                final int index = i;
                                                HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendForwardMessage(forwardItem.getId(), forwardItem.getConversationType(),
                                                            messages.get(index));
                                                    }
                                                }, i * 300);
                                            }
                                        }
                                        Toast.makeText(ForwardActivity.this,
                                                getString(R.string.rce_select_forward_message_success),
                                                Toast.LENGTH_SHORT).show();
                                        setResult(82);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        });
                        dialog.show();
                    }
                });
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Returns the first matching group's portrait url, or null.
     */
    private String findGroupPortrait(String targetId, List<GroupInfo> groups) {
        String groupPortrait = null;
        for (GroupInfo group : groups) {
            if (group.getId().equals(targetId)) {
                groupPortrait = group.getPortraitUrl();
                break;
            }
        }
        return groupPortrait;
    }

    /**
     * Returns the first matching group's name, or null. A null name makes the load loop skip that
     * group.
     */
    private String findGroupName(String targetId, List<GroupInfo> groups) {
        String groupName = null;
        for (GroupInfo group : groups) {
            if (group.getId().equals(targetId)) {
                groupName = group.getName();
                break;
            }
        }
        return groupName;
    }

    /**
     * Returns the first group whose id matches, or null when there is none.
     */
    private GroupInfo findGroup(String targetId, List<GroupInfo> groups) {
        for (GroupInfo group : groups) {
            if (group.getId().equals(targetId)) {
                return group;
            }
        }
        return null;
    }

    private void sendForwardMessage(String id, Conversation.ConversationType conversationType,
            Message forwardMessage) {
        if (forwardMessage != null && forwardMessage.getContent() != null) {
            forwardMessage.getContent().setUserInfo(null);
        }
        if (forwardMessage != null && forwardMessage.getContent() instanceof  ContactMessage){
            ContactMessage message = (ContactMessage) forwardMessage.getContent();
            String imgUrl = message.getImgUrl();
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.toLowerCase().startsWith("file://")){
                message.setImgUrl(null);
            }
        }
        if (forwardMessage != null && forwardMessage.getContent() != null && forwardMessage.getContent() instanceof LocationMessage) {
            Message message = Message.obtain(id, conversationType, forwardMessage.getContent());
            RongCloudManager.imClient.sendLocationMessage(message, null, null, null);
        } else if (imageMode) {
            if (forwardMessage != null) {
                // This cast needs image content whenever imageMode is on and the content is not a
                // location message.
                ImageMessage imageMessage = (ImageMessage) forwardMessage.getContent();
                List<Uri> list = new ArrayList<>();
                list.add(imageMessage.getLocalUri());
                SendImageManager.getInstance().sendImages(conversationType, id, list, false);
            }
        } else {
            if (forwardMessage != null) {
                // A new Message is built for the target around the original content, so the source
                // message keeps its own id and conversation.
                Message message = Message.obtain(id, conversationType, forwardMessage.getContent());
                if (sendAsImageMessage) {
                    RongCloudManager.imClient.sendImageMessage(message, (String) null, (String) null,
                            (RongIMClient.SendImageMessageCallback) null);
                } else {
                    RongCloudManager.imClient.sendMessage(message, null, null, null);
                }
            }
        }
    }

    /**
     * Used by the bottom confirm button when exactly one target is picked. It follows the same
     * return or send rules as the multi dialog, but a single target needs no spacing between
     * sends.
     */
    private void confirmSingleForward(SelectedContactInfo info) {
        ForwardDialog dialog = new ForwardDialog(ForwardActivity.this);
        dialog.setTitleText(getString(R.string.rce_selected_contact_title));
        dialog.setName(info.getName());
        dialog.setId(info.getId());
        dialog.setPortraitUrl(info.getPortraitUrl());
        dialog.setLayoutId(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setDefaultPortrait(info.getDefaultIcon());
        dialog.setListener(new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (returnResult) {
                    Intent intent = new Intent();
                    intent.putExtra("index", getIntent().getIntExtra("index", 0));
                    intent.putIntegerArrayListExtra("messageIds",
                            getIntent().getIntegerArrayListExtra("messageIds"));
                    ArrayList<Conversation> conversations = new ArrayList<>();
                    Conversation conversation = Conversation.obtain(info.getConversationType(),
                            info.getId(),
                            info.getName());
                    conversations.add(conversation);
                    intent.putParcelableArrayListExtra("conversations", conversations);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (sendDirectly) {
                        sendForwardMessage(info.getId(), info.getConversationType(), forwardMessage);
                    } else {
                        // Messages go 300 ms apart: the first at once, the second at 300 ms, and
                        // so on.
                        for (int i = 0; i < messages.size(); i++) {
                            final int index = i;
                            HandlerTask.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendForwardMessage(info.getId(), info.getConversationType(), messages.get(index));
                                }
                            }, i * 300);
                        }
                    }
                    Toast.makeText(ForwardActivity.this,
                            getString(R.string.rce_select_forward_message_success),
                            Toast.LENGTH_SHORT).show();
                    setResult(82);
                    finish();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
    }

    /**
     * Row model built from a conversation or a search hit and turned into an adapter item by
     * buildItems. sentTime is set only for loaded conversations, so search hits keep 0 and tie in
     * the sort. memberCount defaults to 0 when no group info is found.
     */
    class ForwardTarget {
        private String id;
        private String defaultIcon;
        private long sentTime;
        private String name;
        private String portraitUrl;
        private int memberCount = 0;
        private GroupInfo.GroupType groupType;
        private Conversation.ConversationType conversationType;
        private Conversation conversation;

        public ForwardTarget() {

        }

        public void setSentTime(long sentTime) {
            this.sentTime = sentTime;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public String getDefaultIcon() {
            return defaultIcon;
        }

        public String getName() {
            return this.name;
        }

        public String getPortraitUrl() {
            return this.portraitUrl;
        }

        public long getSentTime() {
            return this.sentTime;
        }

        public String getId() {
            return this.id;
        }

        public void setConversationType(
                Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public GroupInfo.GroupType getGroupType() {
            return this.groupType;
        }

        public Conversation getConversation() {
            return this.conversation;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public void setGroupType(GroupInfo.GroupType groupType) {
            this.groupType = groupType;
        }

        /**
         * Stores the path in defaultIcon, which buildItems shows as the row subtitle.
         */
        public void setOrgPath(String orgNamePath) {
            this.defaultIcon = orgNamePath;
        }

    }
}
