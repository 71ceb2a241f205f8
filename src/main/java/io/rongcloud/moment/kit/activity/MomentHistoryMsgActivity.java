/*
 * Lists moment history messages in pages, either the unread batch or the full history, and lets
 * the user open, delete or clear them. onCreate reads the intent options, clears the unread count
 * and registers with EventBus; initViews then builds the list, and loadData(false) fetches the
 * first batch. Each batch goes through showHistoryMsgs, which loads the matching feeds by id and
 * pairs every message with its feed before passing them to the adapter. The isLoadingMore field
 * gates further pages: it is set once a batch is shown and cleared before each next-page request,
 * which starts after lastMsg. EventBus events patch feed status or comments in rows already shown.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.common.event.KitEvents;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.adapter.HistoryMsgAdapter;
import io.rongcloud.moment.kit.views.DividerItemDecoration;
import io.rongcloud.moment.kit.views.NpaLinearLayoutManager;
import io.rongcloud.moment.kit.views.Watermark;
import io.rongcloud.moment.kit.views.dialogs.ItemListDialog;
import io.rongcloud.moment.kit.views.dialogs.MessageDialog;
import io.rongcloud.moment.lib.MomentHolders;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.MomentFrom;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MomentHistoryMsgActivity extends BaseActivity implements View.OnClickListener, HistoryMsgAdapter.OnItemClickListener, HistoryMsgAdapter.OnItemLongClickListener {
    private final String LOG_TAG = MomentHistoryMsgActivity.class.getSimpleName();

    private View backView;
    private TextView titleView;
    private TextView actionView;
    private View titleLayout;
    private View noMsgView;
    private boolean openWaterMark;
    private String userPhone;
    private RelativeLayout containerLayout;
    private RelativeLayout moreMsgLayout;
    // 朋友圈 需要展示的 历史消息个数
    public static final String KEY_HISTORY_MESSAGE_COUNT = "history_message_count";
    public static final String INTENT_KEY_FROM_ACT = "intent_key_from_act";
    public static final int FROM_ACT_MOMENT = 1;
    public static final int FROM_ACT_ALBUM = 2;
    /**
     * Only chooses the title text in initViews.
     */
    private int fromAct = FROM_ACT_MOMENT;
    private static final int MAX_HISTORY_COUNT = 20000;
    /**
     * 每页显示的历史消息量
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private HistoryMsgAdapter adapter;
    private NpaLinearLayoutManager layoutManager;
    /**
     * Messages accumulated across pages; after each next page, the whole accumulated list goes to
     * showHistoryMsgs and from there to the adapter.
     */
    private List<HistoryMsgRepo> historyMsgs;
    /**
     * Paging cursor: its message id is sent as lastId, and an empty string is sent while it is
     * null.
     */
    private HistoryMsgRepo lastMsg;//最后一项消息
    /**
     * True means reaching the bottom of the list may fetch another page; it is set in
     * showHistoryMsgs and cleared by resetLoadingState and before each page request.
     */
    private boolean isLoadingMore = false;
    /**
     * From the "moment_from" extra, -1 by default; matching MomentFrom.UNREAD_MESSAGE switches the
     * screen into unread mode.
     */
    private int momentFrom;
    /**
     * Message ids of the current unread batch, refilled on each first load and sent to the server
     * when clearing in unread mode.
     */
    private List<String> unreadMsgIds;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.text_view_action) {
            String cancelStr = getResources().getString(R.string.rc_moment_tips_clear_msg);
            String secondStr = getResources().getString(R.string.rc_moment_cancel);
            String conformStr = getResources().getString(R.string.rc_moment_clear_message);
            // On confirm, unread mode submits the unread ids and other modes call fetchBaseResult.
            // Either success empties the list, disables clearing, shows the empty view and hides
            // "more"; only onSuccess is handled, so on failure the list stays as it is.
            new MessageDialog().showDialog(this, cancelStr, secondStr, conformStr, true, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (momentFrom == MomentFrom.UNREAD_MESSAGE.getFrom()) {
                        MomentsManager.getInstance().submitFeedIds(unreadMsgIds, new NetCallbacks.ResultCallback2<GsonBaseResult>() {
                            @Override
                            public void onSuccess(GsonBaseResult result) {
                                adapter.clear();
                                actionView.setEnabled(false);
                                noMsgView.setVisibility(View.VISIBLE);
                                moreMsgLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        MomentsManager.getInstance().fetchBaseResult(new NetCallbacks.ResultCallback2<GsonBaseResult>() {
                            @Override
                            public void onSuccess(GsonBaseResult result) {
                                adapter.clear();
                                actionView.setEnabled(false);
                                noMsgView.setVisibility(View.VISIBLE);
                                moreMsgLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_history_comment_list);
        openWaterMark = getIntent().getBooleanExtra("is_moment_open_water_mark", false);
        userPhone = getIntent().getStringExtra("user_mobile_phone_num");
        fromAct = getIntent().getIntExtra(INTENT_KEY_FROM_ACT, FROM_ACT_MOMENT);
        MomentsManager.getInstance().clearUnreadCount();
        // The onEventMainThread methods below receive events while registered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        if (historyMsgs == null) {
            historyMsgs = new ArrayList<>();
        }
        initViews();
        loadWaterMarkBackground();
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The text carries a feed id; every row showing that feed gets status 1, which onItemClicked
     * then treats as a deleted feed.
     */
    public void onEventMainThread(MomentHolders.TextHolder textHolder) {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            HistoryMsgData data = adapter.getItem(i);
            FeedRepo itemBean = data.getFeedBean();
            if (itemBean != null && textHolder.text.equals(itemBean.getFeedId())) {
                itemBean.setStatus(1);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Copies the updated feed's comments onto every row whose feed id matches and redraws those
     * rows.
     */
    public void onEventMainThread(MomentHolders.FeedHolder feedBean) {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            HistoryMsgData data = adapter.getItem(i);
            FeedRepo itemBean = data.getFeedBean();
            if (itemBean != null && feedBean.feedRepo.getFeedId().equals(itemBean.getFeedId())) {
                itemBean.setComments(feedBean.feedRepo.getComments());
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onItemClicked(FeedRepo feedBean) {
        // A null status, status 1 or an empty user id shows the "feed deleted" notice instead of
        // opening the detail screen.
        if (feedBean.getStatus() == null || feedBean.getStatus() == 1 || TextUtils.isEmpty(feedBean.getUserId())) {
            new MessageDialog().showConfirmDialog(this, getString(R.string.rc_moment_feed_deleted), getString(R.string.rc_moment_confirm), true, null);
        } else {
            Intent detailIntent = new Intent(this, DetailMomentActivity.class);
            detailIntent.putExtra("is_moment_open_water_mark", openWaterMark);
            detailIntent.putExtra("user_mobile_phone_num", userPhone);
            detailIntent.putExtra("feed_id", feedBean.getFeedId());
            detailIntent.putExtra(INTENT_KEY_FROM_ACT, FROM_ACT_ALBUM);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onItemLongClicked(FeedRepo feedBean, final HistoryMsgRepo msg, final int position) {
        ItemListDialog itemListDialog = new ItemListDialog();
        final String deleteText = getResources().getString(R.string.rc_moment_comment_delete);
        itemListDialog.addItem(deleteText, new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                // The row is removed locally before the server request, so it disappears whatever
                // the server answers.
                adapter.removeItem(position);
                historyMsgs.remove(msg);
                MomentsManager.getInstance().submitSingleId(msg.getMessageId(), new NetCallbacks.ResultCallback2<GsonBaseResult>() {
                    @Override
                    public void onSuccess(GsonBaseResult result) {
                        result.getCode();
                    }
                });
            }
        });
        itemListDialog.show(getFragmentManager(), "");
    }

    /**
     * Runs only when a watermark is wanted: it fetches the current user's info asynchronously and,
     * when info arrives, draws the name plus an id suffix as the container background.
     */
    private void loadWaterMarkBackground() {  //异步加载背景水印
        if (openWaterMark) {  //需要水印背景则加载
            MomentManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId(), new MomentManager.UserInfoProvider.Callback() {
                @Override
                public void onResult(UserInfo info) {
                    if (info != null) {
                        String text;
                        if (!TextUtils.isEmpty(userPhone)) {
                            // Shows the name plus the last 4 characters of the phone, or of the
                            // user id when there is no phone, e.g. a name and "...1234" give name
                            // + "1234". The phone must have at least 4 characters, or substring
                            // throws; a shorter user id is used whole.
                            text = info.getName() + userPhone.substring(userPhone.length() - 4, userPhone.length());
                        } else {
                            text = info.getName() + info.getUserId().substring(Math.max(0, info.getUserId().length() - 4), info.getUserId().length());
                        }
                        Watermark watermark = new Watermark.Builder(MomentHistoryMsgActivity.this)
                                .setText(text)
                                .build();
                        containerLayout.setBackground(watermark.getDrawable());
                    }
                }
            });
        }
    }

    /**
     * Hides "more", removes the footer and stops automatic loading; if no rows remain, it shows
     * the empty view and disables clearing.
     */
    private void resetLoadingState() {
        moreMsgLayout.setVisibility(View.GONE);
        adapter.removeFootViews();
        isLoadingMore = false;
        if (adapter.getItemCount() == 0) {
            noMsgView.setVisibility(View.VISIBLE);
            actionView.setEnabled(false);
        }
    }

    private void initViews() {
        containerLayout = findViewById(R.id.layout_history_moment_container);
        noMsgView = findViewById(R.id.tv_no_msg);
        moreMsgLayout = findViewById(R.id.rl_more_msg);
        moreMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap fetches at once. The flag is cleared before the request is started.
                adapter.addFootView();
                isLoadingMore = false;
                loadData(true);
            }
        });
        titleLayout = findViewById(R.id.layout_title);
        titleView = findViewById(R.id.title);

        // Any value other than FROM_ACT_MOMENT shows the "my posts" title.
        if (fromAct == FROM_ACT_ALBUM) {
            titleView.setText(getResources().getString(R.string.rc_moment_my_posts));
        } else if (fromAct == FROM_ACT_MOMENT) {
            titleView.setText(getResources().getString(R.string.rc_moment_name));
        } else {
            titleView.setText(getResources().getString(R.string.rc_moment_my_posts));
        }

        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        actionView = findViewById(R.id.text_view_action);
        actionView.setText(R.string.rc_moment_clear_message);
        actionView.setTextColor(getResources().getColorStateList(R.color.rcm_select_color_publish));
        actionView.setVisibility(View.VISIBLE);
        actionView.setEnabled(true);
        actionView.setOnClickListener(this);
        recyclerView = findViewById(R.id.history_msg_recycler_view);
        momentFrom = getIntent().getIntExtra("moment_from", -1);
        // Unread mode hides both "more" and the clear action; because the scroll listener also
        // requires "more" to be visible, scrolling does not load further pages here.
        if (momentFrom == MomentFrom.UNREAD_MESSAGE.getFrom()) {
            moreMsgLayout.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
        }
        layoutManager = new NpaLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        //添加Divider 分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new HistoryMsgAdapter();
        adapter.init(this, openWaterMark, layoutManager);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Adding 1 turns the last fully visible index into a count; e.g. with 20 items and
                // index 19 visible, 20 equals getItemCount, which means the bottom is reached.
                final int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
                if (lastItemPosition == adapter.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE) { //如果recyclerView 滚动到底部
                    // Needs both the gate and a visible "more" layout; clearing the flag before
                    // loading keeps a second idle event at the bottom from starting a duplicate
                    // request.
                    if (isLoadingMore && moreMsgLayout.getVisibility() == View.VISIBLE) {
                        adapter.addFootView();
                        isLoadingMore = false;
                        loadData(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; it selects between the first load and a
     * next page, and momentFrom selects between the unread and history requests.
     */
    private void loadData(boolean isLoadingMore) {

        if (momentFrom == MomentFrom.UNREAD_MESSAGE.getFrom()) {
            if (!isLoadingMore) {
                // First unread load: fetches the whole batch without paging, records its ids for
                // clearing and shows it. UnreadCountResetEvent is posted whether or not anything
                // came back.
                MomentsManager.getInstance().fetchHistory(new NetCallbacks.ResultCallback2<List<HistoryMsgRepo>>() {
                    @Override
                    public void onSuccess(List<HistoryMsgRepo> result) {
                        if (result != null && result.size() > 0) {
                            if (unreadMsgIds == null) {
                                unreadMsgIds = new ArrayList<>();
                            } else {
                                unreadMsgIds.clear();
                            }
                            for (HistoryMsgRepo repo : result) {
                                unreadMsgIds.add(repo.getMessageId());
                            }
                            showHistoryMsgs(false, result);
                            if (historyMsgs.size() > 0) {
                                historyMsgs.clear();
                            }
                        } else {
                            resetLoadingState();
                        }
                        EventBus.getDefault().post(new KitEvents.UnreadCountResetEvent());
                    }
                });
            } else {
                String lastId = lastMsg != null ? lastMsg.getMessageId() : "";
                // Next unread page: fetches PAGE_SIZE messages after the cursor, appends them and
                // advances lastMsg to the last one received.
                MomentsManager.getInstance().fetchHistoryPage(PAGE_SIZE, lastId, new NetCallbacks.ResultCallback2<List<HistoryMsgRepo>>() {
                    @Override
                    public void onSuccess(List<HistoryMsgRepo> results) {
                        adapter.removeFootViews();
                        if (results != null && results.size() > 0) {
                            // A short page means the end was reached; e.g. 12 results against a
                            // page size of 20 hide "more".
                            if (results.size() < PAGE_SIZE) { //如果返回的数据少于pagesize的数据，则表示已经加载完成所有数据
                                moreMsgLayout.setVisibility(View.GONE);
                            }
                            historyMsgs.addAll(results);
                            lastMsg = results.get(results.size() - 1);
                            showHistoryMsgs(true, historyMsgs);
                        } else {
                            resetLoadingState();
                        }
                    }
                });
            }
        } else {
            // The first page size comes from KEY_HISTORY_MESSAGE_COUNT (20 by default) and later
            // pages always use PAGE_SIZE. The end test below compares against the same value, so
            // with an extra of 5 and 5 results "more" stays visible.
            int pageSize = !isLoadingMore ? getIntent().getIntExtra(KEY_HISTORY_MESSAGE_COUNT, PAGE_SIZE) : PAGE_SIZE;
            String lastId = lastMsg != null ? lastMsg.getMessageId() : "";
            MomentsManager.getInstance().fetchHistoryPage(pageSize, lastId, new NetCallbacks.ResultCallback2<List<HistoryMsgRepo>>() {
                @Override
                public void onSuccess(List<HistoryMsgRepo> result) {
                    adapter.removeFootViews();
                    if (result != null && result.size() > 0) {
                        if (result.size() < pageSize) { //如果返回的数据少于pagesize的数据，则表示已经加载完成所有数据
                            moreMsgLayout.setVisibility(View.GONE);
                        }
                        historyMsgs.addAll(result);
                        showHistoryMsgs(isLoadingMore, historyMsgs);
                        // The cursor moves to the last message of this page, which is also the
                        // last of historyMsgs since pages are appended.
                        lastMsg = result.get(result.size() - 1);
                    } else {
                        resetLoadingState();
                    }
                }

                @Override
                public void onError(MomentErrorCode errorCode) {
                    RLog.e(LOG_TAG, "initData get unread msg error" + errorCode);
                    resetLoadingState();
                }
            });
        }
    }

    private void showHistoryMsgs(final boolean isLoadingMore, final List<HistoryMsgRepo> results) {
        // Feed ids are collected in message order, duplicates included, for one batch feed lookup.
        List<String> feedIds = new ArrayList<>();
        for (HistoryMsgRepo repo : results) {
            feedIds.add(repo.getFeedId());
        }
        MomentsManager.getInstance().loadFeedsByIds(feedIds, new NetCallbacks.ResultCallback2<List<FeedRepo>>() {
            @Override
            public void onSuccess(List<FeedRepo> feedRepos) {
                List<HistoryMsgData> datas = new ArrayList<>();
                for (HistoryMsgRepo p : results) {
                    HistoryMsgData data = new HistoryMsgData();
                    data.setFootView(false);
                    data.setHistoryMsgRepo(p);
                    if (feedRepos != null && feedRepos.size() > 0) {
                        for (FeedRepo feedBean : feedRepos) {
                            // Objects.equals also matches two null ids; if several feeds match,
                            // the last one wins, and a message with no match keeps no feed, which
                            // the event handlers allow for by checking for null.
                            if (Objects.equals(feedBean.getFeedId(), p.getFeedId())) {
                                data.setFeedBean(feedBean);
                            }
                        }
                    }
                    datas.add(data);
                }
                if (datas.size() > 0) {
                    adapter.removeFootViews();
                    // A next page re-enables the gate at once. A first load enables it only if the
                    // rows, estimated at the 50 dimension each, plus the title height reach the
                    // screen height; e.g. if that dimension were 150px, 12 rows give 1800, plus a
                    // 150px title is 1950, which reaches a 1920px screen.
                    if (isLoadingMore) {
                        adapter.setData(datas);
                        MomentHistoryMsgActivity.this.isLoadingMore = true;
                    } else {
                        if (datas.size() == 0) {
                            resetLoadingState();
                        }
                        adapter.setData(datas);
                        if ((datas.size() * getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_50)) + titleLayout.getHeight() >= DeviceUtils.getScreenHeight(MomentHistoryMsgActivity.this)) {
                            MomentHistoryMsgActivity.this.isLoadingMore = true;
                        }
                    }
                } else {
                    // No rows to show resets the loading state, which may show the empty view.
                    resetLoadingState();
                }
            }
        });
    }
}
