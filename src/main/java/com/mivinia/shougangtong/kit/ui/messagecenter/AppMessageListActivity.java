/*
 * Shows one app's message-center messages as a paged, searchable list with a multi-select delete
 * mode and a mark-all-read action. getAppMessageList fetches page pageNo for the current keyword.
 * Pull-to-refresh, search, clear and the unread-count event reset pageNo to 1 before calling it,
 * and load-more increments it first; the callback steps it back when that later page fails or
 * comes back empty. messageList backs the adapter and is shared with ItemLongClickListener,
 * ItemMenuListener and DeleteCallback, which read editMode, selectAllIcon, deleteView and
 * messageAdapter directly. Edit mode is entered from the long-press menu and left through
 * setEditMode(false), from the cancel view, the back key or a successful batch delete.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.widget.PromptDialog;

import com.ajguan.library.EasyRefreshLayout;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.MessageCenterBean;
import io.rong.imkit.picture.tools.ScreenUtils;
import io.rong.imkit.picture.tools.ToastUtils;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.utils.net.OkGoUtils;
import io.rong.imkit.widget.StyledTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cn.rongcloud.util.Utils;

public class AppMessageListActivity extends BaseActivity {

    private StyledTextView emptyView;
    /**
     * 1-based page index sent as pageNo. Load-more moves it before the request, so a failed or
     * empty later page must step it back by one to keep the next load-more on the same page.
     */
    private int pageNo = 1;
    /**
     * Also serves as the page-full test in onLoadMore: a list whose size is not a multiple of 20
     * is treated as having no more pages.
     */
    private int pageSize = 20;
    private EasyRefreshLayout refreshLayout;
    MessageAdapter messageAdapter;
    private EditText searchEdit;
    /**
     * Backing list handed to messageAdapter in onCreate, so it is changed in place and followed by
     * an adapter notify. The other classes in this package read and edit it through this field.
     */
    ArrayList<MessageCenterAppMessageBean> messageList;
    private RecyclerView recyclerView;
    private RelativeLayout searchLayout;
    private RelativeLayout bottomSelectLayout;
    private LinearLayout selectAllLayout;
    private ImageView clearButton;
    private TextView cancelView;
    TextView deleteView;
    ImageView selectAllIcon;
    private ImageView backButton2;
    private TextView rightTitleView;
    /**
     * Read by the adapter's convert to show the per-row select icons, by ItemLongClickListener to
     * suppress the menu, and by the fetch callback to preselect new rows.
     */
    boolean editMode = false;
    private MessageCenterBean appInfo;
    /**
     * Server's total row count for the current keyword, read from the "total" key. The item click
     * handler compares the selected count against it, and a batch delete subtracts the removed
     * count locally.
     */
    private int totalCount = 0;

    /**
     * Requests page pageNo of this app's messages, filtered by the trimmed search text. It either
     * replaces messageList (page 1) or appends to it, and it ends whichever refresh or load-more
     * spinner matches pageNo.
     */
    public void getAppMessageList() {
        OkGoUtils.RequestOption requestOption = new OkGoUtils.RequestOption();
        requestOption.context = this;
        requestOption.showLoading = false;
        requestOption.url = "https://app.example/api/message/messageCenter/getAppMsgList";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", RongIM.getInstance().getCurrentUserId());
        params.put("appid", appInfo.getAppid());
        params.put("keyword", searchEdit.getText().toString().trim());
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        requestOption.params = params;
        requestOption.mineOkGoStringCallBack = new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String result, String msg) {
                // 关闭下拉刷新和上拉加载
                if (pageNo == 1) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete();
                }

                // An empty response body leaves the list and totalCount untouched, though the
                // spinner has already been stopped above.
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject dataObj = JSON.parseObject(msg);
                    if (dataObj.containsKey("total")) {
                        totalCount = dataObj.getIntValue("total");
                    }
                    List<MessageCenterAppMessageBean> messageBeans = JSON.parseArray(dataObj.getString("records"), MessageCenterAppMessageBean.class);
                    // While select-all is on in edit mode, rows arriving from a later page are
                    // also marked selected, so the whole loaded list stays selected. For example,
                    // with 20 rows all selected, a load-more that returns 20 more flags those 20
                    // as well.
                    if (editMode && selectAllIcon.isSelected()) {
                        for (MessageCenterAppMessageBean bean : messageBeans) {
                            bean.setSelected(true);
                        }
                    }
                    // Page 1 replaces the list. A later page that came back empty undoes the
                    // increment from onLoadMore, so the next pull asks for the same page again.
                    if (pageNo == 1) {
                        messageList.clear();
                    } else if (messageBeans == null || messageBeans.size() == 0) {
                        pageNo--;
                    }
                    messageList.addAll(messageBeans);
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                // Only load-more increments pageNo before the request, so only that branch steps
                // it back; a failed page-1 request keeps pageNo at 1.
                if (pageNo == 1) {
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete();
                    pageNo--;
                }
                ToastUtils.s(AppMessageListActivity.this, e);
            }
        };
        OkGoUtils.getWithParams(requestOption);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_message_list);
        // The Serializable MessageCenterBean put in the intent under "appMessage". Its appid
        // scopes every list request and mark-read call.
        appInfo = (MessageCenterBean) getIntent().getSerializableExtra("appMessage");
        if (appInfo == null) {
            finish();
        }
        EventBus.getDefault().register(this);

        searchEdit = findViewById(R.id.et_message_center_app_search);
        // The to-do centre is matched by exact app name and gets a hint suggesting a source-system
        // keyword.
        if (appInfo.getAppName().equals("待办中心")) {
            searchEdit.setHint("请输入待办系统来源关键字，如“集团OA”");
        } else {
            searchEdit.setHint("搜索");
        }
        bottomSelectLayout = findViewById(R.id.rl_app_message_bottom_select_all);
        selectAllLayout = findViewById(R.id.ll_app_message_select_all);
        searchLayout = findViewById(R.id.rl_app_message_search);
        selectAllIcon = findViewById(R.id.iv_app_message_select_all);
        clearButton = findViewById(R.id.iv_message_center_app_clear_btn);
        deleteView = findViewById(R.id.tv_app_message_delete);

        refreshLayout = findViewById(R.id.refresh_message_center_app);
        // Built in code so the search handler can later restyle it to highlight the keyword when
        // no rows match.
        emptyView = new StyledTextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setText("暂无消息");
        emptyView.setTextColor(Color.parseColor("#666666"));
        emptyView.setGravity(Gravity.CENTER);
        messageList = new ArrayList<>();
        messageAdapter = new MessageAdapter(R.layout.item_message_center_app_message, messageList);
        messageAdapter.setEmptyView(emptyView);
        recyclerView = findViewById(R.id.rv_message_center_app_message_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A transparent 6dp divider only adds vertical spacing between rows.
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(io.rong.imkit.R.color.transparent)).
                size(ScreenUtils.dip2px(this, 6))
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                MessageCenterAppMessageBean item = messageList.get(position);
                // In edit mode a tap toggles selection instead of opening the message.
                if (editMode) {
                    item.setSelected(!item.isSelected());
                    adapter.notifyItemChanged(position);
                    int t = 0;
                    boolean f = false;
                    for (MessageCenterAppMessageBean messageCenterAppMessageBean : messageList) {
                        if (messageCenterAppMessageBean.isSelected()) {
                            t++;
                            f = true;
                        }
                    }
                    // Select-all lights up only when the number of selected loaded rows equals the
                    // server total. For example, totalCount 45 with 20 rows loaded and all 20
                    // selected gives t=20≠45, so the icon stays off. With totalCount 0 and nothing
                    // selected it also stays off.
                    if (totalCount == 0 && t == 0 || t != totalCount) {
                        selectAllIcon.setSelected(false);
                    } else {
                        selectAllIcon.setSelected(true);
                    }

                    // Delete is marked active whenever at least one loaded row is selected.
                    deleteView.setSelected(f);
                } else {
                    AppUtils.openAppMessage(AppMessageListActivity.this, item, false);
                }
            }
        });
        messageAdapter.setOnItemLongClickListener(new ItemLongClickListener(this));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button's visibility follows the text on every keystroke.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a fetch; typing itself does not.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.closeKeyBoard(AppMessageListActivity.this, searchEdit);
                    String searchContent = searchEdit.getText().toString().trim();
                    pageNo = 1;
                    getAppMessageList();
                    if (!TextUtils.isEmpty(searchContent)) {
                        int start, end;
                        // Builds the no-result text from the string resource and finds the keyword
                        // case-insensitively to get the span to style. For example, keyword "oa"
                        // found as "OA" at index 7 gives start 7 and end 9.
                        String content = String.format(getString(R.string.rce_search_no_result_previous_empty), searchContent);
                        int index = content.toLowerCase().indexOf(searchContent.toLowerCase());
                        start = index;
                        end = index + searchContent.length();
                        emptyView.setTextAndStyle(content, start, end);
                    }
                }
                // Returning false lets the editor continue its default handling of the action.
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                // Restores the plain empty text, since the keyword highlight no longer applies.
                emptyView.setText("暂无消息");
                pageNo = 1;
                getAppMessageList();
            }
        });

        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                //下拉刷新时的处理
                pageNo = 1;
                getAppMessageList();
            }

            @Override
            public void onLoadMore() {
                //上拉加载时的处理
                if (messageList == null || messageList.size() % pageSize != 0) {
                    refreshLayout.loadMoreComplete();
                    return;
                }
                pageNo += 1;
                getAppMessageList();

            }
        });

        // Initial load of page 1 with an empty keyword.
        getAppMessageList();


        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles select-all and copies the new state to every loaded row and to the
                // delete button; rows loaded later get it in the fetch callback.
                selectAllIcon.setSelected(!selectAllIcon.isSelected());
                deleteView.setSelected(selectAllIcon.isSelected());
                for (MessageCenterAppMessageBean messageBean : messageList) {
                    messageBean.setSelected(selectAllIcon.isSelected());
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids and bean references are captured before the dialog opens, so the delete acts
                // on the selection as it was at the time of the click.
                List<String> ids = new ArrayList<>();
                List<MessageCenterAppMessageBean> selected = new ArrayList<>();
                for (MessageCenterAppMessageBean messageBean : messageList) {
                    if (messageBean.isSelected()) {
                        ids.add(messageBean.getMsgId());
                        selected.add(messageBean);
                    }
                }

                final PromptDialog dialog = PromptDialog.newInstance(AppMessageListActivity.this,
                        "", getString(R.string.rce_delete_select_message), getString(R.string.rce_confirm));
                dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        MessageCenterApi.deleteMessages(AppMessageListActivity.this, ids, new MineOkGoStringCallBack() {
                            @Override
                            public void onSuccess(String result, String msg) {
                                // Removes by object, not index, then adjusts totalCount locally
                                // instead of refetching. Only if the list ends up empty is page 1
                                // reloaded, to pull in any remaining messages.
                                messageList.removeAll(selected);
                                totalCount -= selected.size();
                                setEditMode(false);
                                if (messageList == null || messageList.size() == 0) {
                                    pageNo = 1;
                                    getAppMessageList();
                                }
                                com.blankj.utilcode.util.ToastUtils.showShort("消息已删除");
                            }

                            @Override
                            public void onError(String e) {
                                super.onError(e);
                                com.blankj.utilcode.util.ToastUtils.showShort(e);
                            }
                        });
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
                // The dialog is built on every click but shown only when something is selected.
                if (ids.size() == 0) {
                    com.blankj.utilcode.util.ToastUtils.showShort("请选择消息！");
                } else {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        // Custom title bar holding the back button, the cancel-edit text and the right title;
        // setEditMode swaps the cancel view with the back button.
        View v = actionBar.inflateCustomView(R.layout.rce_title_bar_cancel);
        cancelView = v.findViewById(R.id.tv_app_message_cancel_edit);
        TextView title = findViewById(R.id.tv_nav_title);
        // Read again from the intent rather than from appInfo, which onCreate has already set.
        MessageCenterBean message = (MessageCenterBean) getIntent().getSerializableExtra("appMessage");
        title.setText(message.getAppName() + "消息列表");
        backButton2 = v.findViewById(R.id.imgbtn_nav_back);
        rightTitleView = findViewById(R.id.tv_right_title);

        // Colors and the back icon come from the skin resources, so the bar follows the active
        // skin.
        backButton2.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, cn.rongcloud.contact.R.drawable.rce_ic_nav_back));
        cancelView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
        title.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
        rightTitleView.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
        findViewById(R.id.rl_actionbar).setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every message of this app read on the server and, on success, posts the
                // unread-count update event and shows a centred long toast.
                MessageCenterApi.markAppRead(AppMessageListActivity.this, appInfo.getAppid(), new MineOkGoStringCallBack() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        RongContext.getInstance().getEventBus().post(new Event.XXZXUnreadCountUpdate());
                        com.blankj.utilcode.util.ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                                .setBgColor(getResources().getColor(R.color.toast_bg))
                                .setTextColor(getResources().getColor(R.color.white))
                                .setTextSize(14)
                                .setDurationIsLong(true)
                                .show("已将所有消息标为已读");
                    }
                });
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the event subscriber is dropped with the
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refetches from page 1 using the current keyword.
     */
    public void onEventMainThread(Event.XXZXUnreadCountUpdate event) {
        pageNo = 1;
        getAppMessageList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The cancel view is visible only in edit mode, so back first leaves edit mode and
            // only a second press closes the screen.
            if (cancelView.getVisibility() == View.VISIBLE) {
                cancelView.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightTextViewClick(View view) {
        super.onRightTextViewClick(view);
        // Same mark-read request, event and toast as the right-title click handler set up in
        // onCreateActionBar.
        MessageCenterApi.markAppRead(AppMessageListActivity.this, appInfo.getAppid(), new MineOkGoStringCallBack() {
            @Override
            public void onSuccess(String result, String msg) {
                RongContext.getInstance().getEventBus().post(new Event.XXZXUnreadCountUpdate());
                com.blankj.utilcode.util.ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                        .setBgColor(getResources().getColor(R.color.toast_bg))
                        .setTextColor(getResources().getColor(R.color.white))
                        .setTextSize(14)
                        .setDurationIsLong(true)
                        .show("已将所有消息标为已读");
            }
        });
    }

    /**
     * Binds one message row. It reads the activity's editMode and selectAllIcon directly, so any
     * change to them needs a notify to redraw.
     */
    class MessageAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<MessageCenterAppMessageBean, BaseViewHolder> {

        public MessageAdapter(int layoutResId, List<MessageCenterAppMessageBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageCenterAppMessageBean item) {
            helper.setText(R.id.tv_app_message_title, item.getContent());
            helper.setText(R.id.tv_message_center_app_from, item.getSendUserName());
            helper.setText(R.id.tv_message_center_app_from_date, item.getSendTime());
            // The unread dot is hidden once readStatus is 1.
            helper.setGone(R.id.view_message_center_app_read_state, item.getReadStatus() == 1);
            ImageView selectView = (ImageView) helper.getView(R.id.iv_app_message_select_state);
            if (editMode) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
            // With select-all on, every row draws as selected whatever its own flag says.
            if (selectAllIcon.isSelected()) {
                selectView.setSelected(true);
            } else {
                selectView.setSelected(item.isSelected());
            }
        }

    }

    // 切换多选编辑模式
    final void setEditMode(boolean editMode) {
        // Entering edit mode hides the back button, right title and search bar and shows cancel
        // plus the bottom select/delete bar. Leaving reverses that and clears the select-all and
        // delete states but leaves row flags as they are; those stay out of sight because convert
        // shows the select icon only in edit mode.
        if (editMode) {
            this.editMode = true;
            backButton2.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            rightTitleView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            bottomSelectLayout.setVisibility(View.VISIBLE);
        } else {
            this.editMode = false;
            backButton2.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            rightTitleView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            bottomSelectLayout.setVisibility(View.GONE);
            selectAllIcon.setSelected(false);
            deleteView.setSelected(false);
        }
        // Rebinding every row shows or hides the per-row select icons.
        messageAdapter.notifyDataSetChanged();
    }
}
