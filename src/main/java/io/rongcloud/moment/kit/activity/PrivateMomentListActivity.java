/*
 * Shows one user's moment feed as a list of dated rows. It reads the user id from a view URI or
 * from extras, and fills the shared items list first from the local store. It then replaces those
 * rows with the first server page, and pages more rows in from the store and then the server as
 * the user scrolls. Every load goes through appendFeedsFromDb, which turns records into rows and
 * marks the first row of each calendar day. The loads share currentPage as the load offset and
 * isEnd as the stop flag. EventBus events edit, remove or retitle rows while the activity is
 * registered between onCreate and onDestroy.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.MediaClickListener;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.ItemType;
import io.rongcloud.moment.kit.adapter.SomeoneFeedAdapter;
import io.rongcloud.moment.kit.views.dialogs.ItemListDialog;
import io.rongcloud.moment.lib.MomentHolders;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.FeedBeansSection;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks.ResultCallback2;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PrivateMomentListActivity extends BaseMomentListActivity {

    private static final String LOG_TAG = PrivateMomentListActivity.class.getSimpleName();

    /**
     * Page size for server requests; reads from the local store use the inherited pageSize
     * instead.
     */
    private final int pageSize2 = 20;

    /**
     * Set from the last server section; once true, loadMoreFeeds returns at once, and it is passed
     * to addEmptyItemIfNoFeeds.
     */
    private boolean isEnd;
    /**
     * Forwarded to the history and detail screens, and when true makes onCreate call
     * setUserBackground.
     */
    private boolean showWaterMark;

    /**
     * Last feed row appended; the next record's creation date is compared with it to decide
     * whether that record starts a new day.
     */
    private FeedRowState lastFeedItem;

    private SomeoneFeedAdapter feedAdapter;

    private String currentId;

    /**
     * Accepts two launch forms: a VIEW intent carrying USER_ID, the watermark flag and the name
     * suffix as URI query parameters, or the same keys as extras. An empty user id logs an error
     * and finishes. On one's own album this adds an action button to the message history screen
     * and a fixed title. For anyone else the button is removed and the title comes from the async
     * user info lookup.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                currentId = data.getQueryParameter("USER_ID");
                // Boolean.parseBoolean gives false for a missing value or any value other than
                // "true", which matches the false default used for extras.
                showWaterMark = Boolean.parseBoolean(data.getQueryParameter("is_moment_open_water_mark"));
                nameSuffix = data.getQueryParameter("user_mobile_phone_num");
            }
        } else {
            currentId = intent.getStringExtra("USER_ID");
            showWaterMark = intent.getBooleanExtra("is_moment_open_water_mark", false);
            nameSuffix = intent.getStringExtra("user_mobile_phone_num");
        }
        if (TextUtils.isEmpty(currentId)) {
            RLog.e(LOG_TAG, "mCurrentId is null");
            finish();
            return;
        }

        if (currentId.equals(MomentsManager.getInstance().getCurrentUserId3())) {
            setActionButton(getResources().getDrawable(R.drawable.rcm_ic_nav_more_msg), new ActionClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(PrivateMomentListActivity.this, MomentHistoryMsgActivity.class);
                    intent.putExtra("is_moment_open_water_mark", showWaterMark);
                    intent.putExtra("user_mobile_phone_num", nameSuffix);
                    intent.putExtra(MomentHistoryMsgActivity.INTENT_KEY_FROM_ACT, MomentHistoryMsgActivity.FROM_ACT_ALBUM);
                    startActivity(intent);
                }
            });
        } else {
            setActionButton(null, null);
        }

        if (currentId.equals(MomentsManager.getInstance().getCurrentUserId3())) {
            setTitle(getResources().getString(R.string.rc_moment_name_me));
        } else {
            MomentManager.getInstance().getUserInfo(currentId, new MomentManager.UserInfoProvider.Callback() {
                @Override
                public void onResult(UserInfo userInfo2) {
                    setTitle(userInfo2.getName());
                }
            });
        }
    }

    /**
     * Clears the selected flag of the row at index 1 when that row's record was created today.
     * This happens only when the viewer is the RongIMClient current user and there is more than
     * one row. A row with no record is left alone.
     */
    private void hideDateHeader() {
        if (currentId.equals(RongIMClient.getInstance().getCurrentUserId()) && items.size() > 1) {
            if (items.get(1).getFeedRepo() == null) return;
            if (isCreatedToday(items.get(1).getFeedRepo(), System.currentTimeMillis())) {
                items.get(1).setSelected(false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the onEventMainThread handlers receive
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        initFromIntent();
        reloadFeeds();
        setRefreshIcon(View.INVISIBLE);
        if (showWaterMark) {
            setUserBackground();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Scans from the end for the row whose record has the event's feed id, swaps in the updated
     * record and redraws only that row. It stops at the first match.
     */
    public void onEventMainThread(MomentHolders.FeedHolder feedHolder) {
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedRowState item = items.get(i);
            if (item.getFeedRepo() == null) continue;
            if (TextUtils.equals(feedHolder.feedRepo.getFeedId(), item.getFeedRepo().getFeedId())) {
                items.get(i).setFeedRepo(feedHolder.feedRepo);
                feedAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Acts only on one's own album. The moment id becomes the header text, and when refresh is set
     * it is also passed to refreshAuthorization; a failure shows the change-cover-failed toast.
     */
    public void onEventMainThread(MomentHolders.LoadParams loadParams) {
        if (!(currentId != null && currentId.equals(MomentsManager.getInstance().getCurrentUserId3())))
            return;
        setHeaderText(loadParams.momentId);
        if (loadParams.refresh) {
            MomentsManager.getInstance().refreshAuthorization(loadParams.momentId, new ResultCallback2<String>() {
                @Override
                public void onSuccess(String data) {
                    RLog.d(LOG_TAG, "Modifying cover is OK");
                }

                @Override
                public void onFailure(MomentErrorCode errorCode) {
                    DeviceUtils.showToast(getApplicationContext(), getResources().getString(R.string.rc_moment_change_cover_failed));
                    RLog.e(LOG_TAG, "Modifying cover is failed");
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initFromIntent reads getIntent(), so without setIntent the previous user id would be
        // reloaded.
        setIntent(intent);
        initFromIntent();
        reloadFeeds();
    }

    /**
     * Rebuilds the list from scratch: a new layout manager and adapter over the shared items list,
     * cleared rows, the header row from addTextItem, then the first store page at offset
     * currentPage. After the rows are appended it posts a full redraw 500 ms later. It then calls
     * updateRefreshState, which fetches the first server page and replaces what the store
     * supplied.
     */
    @Override
    protected void reloadFeeds() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new SomeoneFeedAdapter(items, currentId, new SomeoneFeedAdapter.SomeoneFeedListener() {
            @Override
            public void onItemClick(int position) {
                // Negative positions and rows without a feed record do not open the detail screen.
                if (position < 0) return;
                if (items.get(position).getFeedRepo() == null) return;
                Intent intent = new Intent(PrivateMomentListActivity.this, DetailMomentActivity.class);
                intent.putExtra("is_moment_open_water_mark", showWaterMark);
                intent.putExtra("user_mobile_phone_num", nameSuffix);
                intent.putExtra("feed_id", items.get(position).getFeedRepo().getFeedId());
                startActivity(intent);
            }

            @Override
            public void onNameOrPortraitClicked(View view, String userId) {
                MediaClickListener eventListener = MomentManager.getInstance().getEventListener();
                if (eventListener != null) {
                    eventListener.onClickItem(view, userId);
                }
            }

            @Override
            public void onCoverClicked(View view) {
                // Only the album's owner gets the change-cover dialog; a tap on someone else's
                // cover does nothing.
                if (currentId.equals(MomentsManager.getInstance().getCurrentUserId3())) {
                    ItemListDialog dialog = new ItemListDialog();
                    dialog.addItem(getResources().getString(R.string.rc_moment_change_cover), new ItemListDialog.ItemClickListener() {
                        @Override
                        public void onSelected() {
                            Intent intent = new Intent(PrivateMomentListActivity.this, ChangeCoverActivity.class);
                            intent.putExtra("change_cover_from_private_moment_list_activity", true);
                            startActivity(intent);
                        }
                    });
                    dialog.show(getFragmentManager(), "");
                }
            }

            @Override
            public void onHeaderClicked() {
                Intent intent = new Intent(PrivateMomentListActivity.this, CreateNewFeedActivity.class);
                startActivityForResult(intent, 2);
            }

        });
        recyclerView.setAdapter(feedAdapter);
        clearFeeds();
        this.addTextItem(currentId);
        MomentsManager.getInstance().loadLocalFeeds(currentId, currentPage, pageSize, new ResultCallback2<List<FeedRepo>>() {
            @Override
            public void onSuccess(List<FeedRepo> feedBeans) {
                RLog.d(LOG_TAG, "initData() - Feeds from Db - size() = " + feedBeans.size() + ", offsetIndex = " + currentPage);
                // The store offset advances by a full pageSize even when fewer records came back.
                currentPage += pageSize;
                appendFeedsFromDb(feedBeans);
                // With records, the first row loses its flag if it is from today; with none,
                // addEmptyItemIfNoFeeds adds the empty-state row.
                if (feedBeans.size() > 0) {
                    hideDateHeader();
                } else {
                    addEmptyItemIfNoFeeds(isEnd);
                }
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedAdapter.notifyDataSetChanged();
                    }
                }, 500);
                updateRefreshState();
            }
        });
    }

    /**
     * Adds every record to feedRepos, then removes status-1 records from the caller's own list and
     * turns the rest into rows. Each row starts selected and is deselected when its record falls
     * on the same calendar day as the previous row's, so only a day's first row stays selected.
     * Example: records from 5 Mar, 5 Mar and 4 Mar added to a header-only list give selected,
     * unselected, selected. Returns how many rows were added, or 0 for null or empty input.
     */
    private int appendFeedsFromDb(List<FeedRepo> feedRepos2) {
        if (feedRepos2 == null || feedRepos2.size() == 0) return 0;
        // Added before filtering, so feedRepos also holds status-1 records, and its last id serves
        // as the paging cursor in loadMoreFeeds.
        feedRepos.addAll(feedRepos2);
        Iterator<FeedRepo> repoIterator = feedRepos2.iterator();
        while (repoIterator.hasNext()) {
            FeedRepo next = repoIterator.next();
            if (next.getStatus() == 1) {
                repoIterator.remove();
            }
        }
        int startIndex = 0;
        // With no previous row, or with at most one row in items (as after clearFeeds and the
        // header), grouping restarts. The first record becomes the reference row without any
        // comparison, so a stale lastFeedItem is ignored.
        if (lastFeedItem == null || items.size() <= 1) {
            if (feedRepos2.size() > 0) {
                lastFeedItem = new FeedRowState(feedRepos2.get(0), feedRepos2.get(0).getFeedType(), true);
                items.add(lastFeedItem);
                startIndex = 1;
            }
        }
        for (int row = startIndex; row < feedRepos2.size(); ++row) {
            FeedRepo feedRepo = feedRepos2.get(row);
            FeedRowState curFeedItem = new FeedRowState(feedRepo, feedRepo.getFeedType(), true);
            // isSameDay repeats the year check, so this nesting only skips the day test when the
            // years differ.
            if (isSameYear(lastFeedItem.getFeedRepo(), feedRepo)) {
                if (isSameDay(lastFeedItem.getFeedRepo(), feedRepo)) {
                    curFeedItem.setSelected(false);
                }
            } else {
                new FeedRepo().setCreateDt(feedRepo.getCreateDt());
            }
            items.add(curFeedItem);
            lastFeedItem = curFeedItem;
        }
        return feedRepos2.size();
    }

    @Override
    protected void clearFeeds() {
        super.clearFeeds();
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The event text is matched against feed ids; the matching row nearest the end is removed and
     * the whole list is redrawn.
     */
    public void onEventMainThread(MomentHolders.TextHolder textHolder) {
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedRowState item = items.get(i);
            if (item.getFeedRepo() == null) continue;
            if (textHolder.text.equals(item.getFeedRepo().getFeedId())) {
                items.remove(i);
                feedAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Finishes a bottom load. Null or empty input, which also covers a server failure, waits 2 s,
     * then drops a trailing footer and adds the empty-state row. Otherwise rows are appended only
     * if a footer ends the list. In that case the footer and any empty row before it are removed,
     * the new rows are inserted after the last remaining row, and the empty row is re-added
     * according to isEnd.
     */
    private void appendBottomFeeds(List<FeedRepo> feedRepos2) {
        if (feedRepos2 == null || feedRepos2.size() == 0) {
            RLog.d(LOG_TAG, "updateBottomItemsData() - feedBeans.size() = " + 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lastPosition = items.size() - 1;
                    FeedRowState last = items.get(lastPosition);
                    // getPosition returns the row's type value here, which is compared with the
                    // footer type.
                    if (last.getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) {
                        items.remove(lastPosition);
                    }
                    addEmptyItemIfNoFeeds(isEnd);
                    feedAdapter.notifyDataSetChanged();
                }
            }, 2000);
            return;
        }
        int lastPosition = items.size() - 1;
        FeedRowState last = items.get(lastPosition);
        RLog.d(LOG_TAG, "updateBottomItemsData() - last.getFeedType() = " + last.getPosition());
        if (last.getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) {
            items.remove(lastPosition);
            feedAdapter.notifyItemRemoved(lastPosition);
            lastPosition = items.size() - 1;
            if (items.get(lastPosition).getPosition() == ItemType.TYPE_EMPTY.getType()) {
                items.remove(lastPosition);
                feedAdapter.notifyItemRemoved(lastPosition);
                lastPosition = items.size() - 1;
            }
            int addCount = appendFeedsFromDb(feedRepos2);
            // The insert notice starts right after the last row left once the footer and empty
            // rows are gone; addCount is the number of rows appendFeedsFromDb added.
            feedAdapter.notifyItemRangeInserted(lastPosition + 1, addCount);
            addEmptyItemIfNoFeeds(isEnd);
        }
    }

    /**
     * Loads the next page below the list. A trailing footer means a load is already running, so
     * the call returns. Otherwise a footer is shown and the store is read at offset currentPage.
     * Only when the store has nothing left is the server asked, with the last loaded feed id as
     * cursor and pageSize2 as size.
     */
    @Override
    protected void loadMoreFeeds() {
        if (isEnd) return;

        if (items.get(items.size() - 1).getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) return;
        addFooterItem();
        feedAdapter.notifyItemInserted(items.size() - 1);
        if (items.get(items.size() - 1).getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) {
            MomentsManager.getInstance().loadLocalFeeds(currentId, currentPage, pageSize, new ResultCallback2<List<FeedRepo>>() {
                @Override
                public void onSuccess(List<FeedRepo> feedBeans) {
                    RLog.d(LOG_TAG, "bottomRefresh() - Feeds from Db - size() = " + feedBeans.size() + ", offsetIndex = " + currentPage);
                    if (feedBeans.size() > 0) {
                        currentPage += pageSize;
                        appendBottomFeeds(feedBeans);
                    } else {
                        String publicTimestamp = "";
                        if (feedRepos != null && !feedRepos.isEmpty()) {
                            // The cursor stays empty when no record has been loaded yet.
                            publicTimestamp = feedRepos.get(feedRepos.size() - 1).getFeedId();
                        }
                        MomentsManager.getInstance().loadFeedSectionWithCache(currentId, publicTimestamp, pageSize2, false, new ResultCallback2<FeedBeansSection>() {
                            @Override
                            public void onSuccess(FeedBeansSection feedBeansSection) {
                                int size = feedBeansSection.getFeedBeans().size();
                                RLog.d(LOG_TAG, "bottomRefresh() - Feeds from Server - size() = " + size);
                                // Server pages advance the offset by the actual count, unlike the
                                // fixed pageSize step used for store reads.
                                currentPage += size;
                                isEnd = feedBeansSection.isEnd();
                                appendBottomFeeds(feedBeansSection.getFeedBeans());
                            }

                            @Override
                            public void onFailure(MomentErrorCode errorCode) {
                                RLog.d(LOG_TAG, "getPublicFeedsFromServer - errorCode: " + errorCode);
                                appendBottomFeeds(null);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A profile update for the viewed user redraws row 0. The title changes only for someone else,
     * because one's own album keeps the fixed title.
     */
    public void onEventMainThread(UserInfo userInfo2) {
        if (userInfo2.getUserId().equals(currentId)) {
            recyclerView.getAdapter().notifyItemChanged(0);
            if (!currentId.equals(MomentsManager.getInstance().getCurrentUserId3())) {
                setTitle(userInfo2.getName());
            }
        }
    }

    @Override
    protected void addTextItem(String uId) {
        super.addTextItem(currentId);
        MomentsManager.getInstance().fetchAndCacheToken(currentId, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String data) {
                setHeaderText(data);
            }
        });
    }

    /**
     * After the base handling, requests the first server page with an empty cursor and the refresh
     * flag set. On success it rebuilds the list in order: clear, header, rows, the empty row per
     * isEnd, today's flag cleared, then a full redraw. Both outcomes call finishRefresh, and a
     * failure keeps the rows already shown.
     */
    @Override
    protected void updateRefreshState() {
        super.updateRefreshState();
        MomentsManager.getInstance().loadFeedSectionWithCache(currentId, "", pageSize2, true, new ResultCallback2<FeedBeansSection>() {
            @Override
            public void onSuccess(FeedBeansSection feedBeansSection) {
                int size = feedBeansSection.getFeedBeans().size();
                RLog.d(LOG_TAG, "topRefresh() - Feeds from Server - size() = " + size);
                isEnd = feedBeansSection.isEnd();
                clearFeeds();
                currentPage += size;
                addTextItem(currentId);
                appendFeedsFromDb(feedBeansSection.getFeedBeans());
                addEmptyItemIfNoFeeds(isEnd);
                hideDateHeader();
                feedAdapter.notifyDataSetChanged();
                finishRefresh();
            }

            @Override
            public void onFailure(MomentErrorCode errorCode) {
                RLog.d(LOG_TAG, "getUserFeedsFromServer - errorCode: " + errorCode);
                finishRefresh();
            }
        });
    }

    /**
     * Compares the calendar years of the two records' creation times as converted by
     * TimeUtils.toCalendar.
     */
    private boolean isSameYear(FeedRepo feedRepo1, FeedRepo feedRepo3) {
        Calendar calendar1 = TimeUtils.toCalendar(feedRepo1.getCreateDt());
        Calendar calendar2 = TimeUtils.toCalendar(feedRepo3.getCreateDt());
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * Same day means equal year and equal day of year, so 31 Dec and 1 Jan of the next year count
     * as different days.
     */
    private boolean isSameDay(FeedRepo feedRepo1, FeedRepo feedRepo3) {
        Calendar calendar1 = TimeUtils.toCalendar(feedRepo1.getCreateDt());
        Calendar calendar2 = TimeUtils.toCalendar(feedRepo3.getCreateDt());
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Applies the same test as isSameDay, but against the given time instead of a second record.
     */
    private boolean isCreatedToday(FeedRepo feedRepo, Long systemCurrentTimeMillis) {
        Calendar calendar1 = TimeUtils.toCalendar(feedRepo.getCreateDt());
        Calendar calendar2 = TimeUtils.toCalendar(systemCurrentTimeMillis);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }
}
