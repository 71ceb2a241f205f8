/*
 * Shows the public moments timeline in a RecyclerView. Each page is read from the local database
 * first, with currentPage as the offset; when that yields nothing, bottomRefresh asks the server
 * for the section after the last loaded feed, and updateRefreshState replaces every row with the
 * newest server page. Rows are FeedRowState entries in the inherited items list, starting with the
 * header row from addTextItem and possibly ending with a loading footer or empty placeholder.
 * Comments are inserted locally before the request and rolled back on failure, praises are applied
 * once the server confirms, and EventBus events patch single rows.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.common.networkstatus.NetWorkMonitor;
import com.mivinia.common.networkstatus.NetWorkState;
import com.mivinia.common.networkstatus.NetWorkStateManager;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.MediaClickListener;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.ItemType;
import io.rongcloud.moment.kit.adapter.MainFeedAdapter;
import io.rongcloud.moment.kit.adapter.viewholder.FeedViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.MessageNotifyViewHolder;
import io.rongcloud.moment.kit.views.CommentInputEditText;
import io.rongcloud.moment.kit.views.CommentInputView;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;
import io.rongcloud.moment.kit.views.dialogs.ItemListDialog;
import io.rongcloud.moment.kit.views.dialogs.MessageDialog;
import io.rongcloud.moment.lib.MomentHolders;
import io.rongcloud.moment.lib.MomentListener;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.FeedBeansSection;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.MomentFrom;
import io.rongcloud.moment.lib.model.repo.CommentIdRepo;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.model.req.PraiseReq;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.ResultCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicMomentListActivity extends BaseMomentListActivity implements MomentListener, MainFeedAdapter.MainFeedListener,
        CommentInputView.OnSendBtnClickedListener {

    /**
     * Package-visible so CommentDeleteCallback logs under the same tag.
     */
    static final String TAG = PublicMomentListActivity.class.getSimpleName();
    //是否已全部拉取
    private boolean endReached;
    /**
     * Read from the opening URI in parseIntentParams and passed unchanged to the user detail and
     * history message screens; it also decides whether onCreate calls setUserBackground.
     */
    private boolean isOpenWaterMark;
    private String userPhoneNum;
    /**
     * Adapter position of the feed that the comment input, draft and send button target; set in
     * onCommentItemClicked and onPopUpWindowClicked and read when sending. Position 0 is the
     * header row, so onUnReadMsgCountChanged skips it.
     */
    private int selectedPosition = 0;
    private CommentInputView commentInputView;
    /**
     * Maps a row position to the pixel top its view had when expanded, so collapsing can scroll
     * back to it; the entry is removed on collapse.
     */
    private HashMap<Integer, Integer> expandedScrollOffsets = new HashMap<>();
    /**
     * Unsent comment text keyed by feedId + "", so a null feed id is stored under "null". Written
     * when the input hides, read when it reopens for the same feed, removed after sending.
     */
    private Map<String, String> drafts = new HashMap<>();
    /**
     * Number of feeds asked of the server per section; the database reads use the inherited
     * pageSize instead.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Per feed id, the user ids already counted in that feed's praise list; addPraiseAt,
     * addPraiseToFeed and removePraiseAt check it, so through them a user's praise is added once
     * and removed only when recorded. cachePraisedUsers refills it on each top refresh.
     */
    private ArrayMap<String, List<String>> praisedUserIds = new ArrayMap<>();
    //服务端跳过条目
    private int skipCount = 1;
    /**
     * User being replied to, or null for a top-level comment; list touch, back press and the
     * comment button reset it, and onSendBtnClicked sends an empty string when it is null.
     */
    private String replyToUserId;
    private boolean openedUnreadMessages = false;

    /**
     * Package-visible because CommentDeleteListener reads rows from it.
     */
    MainFeedAdapter feedAdapter;

    /**
     * 底部加载更多数据
     */
    private void bottomRefresh() {
        //先从本地数据库拉取
        MomentsManager.getInstance().loadPublicFeeds(currentPage, pageSize, new ResultCallback2<List<FeedRepo>>() {
            // A database error is treated like an empty page: appendBottomFeeds(null) drops the
            // loading footer after its delay.
            @Override
            public void onError(MomentErrorCode errorCode) {
                RLog.d(TAG, "bottomRefresh() - Feeds from Db - errorCode: " + errorCode);
                appendBottomFeeds(null);
            }

            @Override
            public void onSuccess(List<FeedRepo> beans) {
                RLog.d(TAG, "bottomRefresh() - Feeds from Db - size() = " + beans.size() + ", offsetIndex = " + currentPage);
                // A non-empty database page moves the offset by the full pageSize even if fewer
                // rows came back; with pageSize 20, a page of 7 moves currentPage from 40 to 60.
                if (beans.size() > 0) {
                    currentPage += pageSize;
                    appendBottomFeeds(beans);
                    return;
                }
                //本地没有数据
                String feedId = "";
                // The server cursor is the feed skipCount places from the end of feedRepos, which
                // holds every feed appended so far. With 25 feeds and skipCount 1 it is index 24,
                // with skipCount 2 index 23. When feedRepos is empty or skipCount exceeds its
                // size, the cursor stays empty.
                if (feedRepos != null && !feedRepos.isEmpty() && feedRepos.size() - skipCount >= 0) {
                    feedId = feedRepos.get(feedRepos.size() - skipCount).getFeedId();
                }
                //从服务端拉取
                MomentsManager.getInstance().loadFeedSection(feedId, PAGE_SIZE, false, new ResultCallback2<FeedBeansSection>() {
                    // Every server error schedules the footer removal; only FEED_NOT_EXISTED also
                    // retries.
                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        RLog.d(TAG, "getPublicFeedsFromServer - errorCode: " + errorCode);
                        appendBottomFeeds(null);
                        //如果uuid 不存在，需要跳过下一个去获取
                        if (errorCode.getCode() == MomentErrorCode.FEED_NOT_EXISTED.getCode()) {
                            // The server does not know the cursor feed, so the next attempt uses
                            // the feed one place earlier. bottomRefresh starts over from the
                            // database read, and this repeats until a request returns something
                            // other than FEED_NOT_EXISTED.
                            skipCount += 1;
                            bottomRefresh();
                        }
                    }

                    @Override
                    public void onSuccess(FeedBeansSection section) {

                        int feedNumbers = section.getFeedBeans().size();
                        RLog.d(TAG, "bottomRefresh() - Feeds from Server - size() = " + feedNumbers);
                        //判断是否是全部拉回？
                        endReached = section.isEnd();
                        // Unlike the database path, this advances currentPage by the feeds
                        // actually returned, counting any with status 1 that appendFeedItems gives
                        // no row.
                        currentPage += feedNumbers;
                        // skipCount goes back to 1 only after a successful server page, so the
                        // next cursor is again the last loaded feed.
                        appendBottomFeeds(section.getFeedBeans());
                        //服务端返回数据重置
                        skipCount = 1;
                    }

                });
            }
        });
    }

    /**
     * Only a VIEW intent carrying a URI sets the watermark flag and phone number; any other launch
     * leaves them false and null. Boolean.parseBoolean yields false for a missing parameter or any
     * value other than true.
     */
    private void parseIntentParams() {
        /*
         * 判断打开方式: 仅当以 scheme 的形式打开页面是需要添加用户相关参数
         */
        Uri uri;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
            if (uri != null) {
                isOpenWaterMark = Boolean.parseBoolean(uri.getQueryParameter("is_moment_open_water_mark"));
                userPhoneNum = uri.getQueryParameter("user_mobile_phone_num");
            }
        }
    }

    /**
     * Saves non-empty input as the draft of the selected feed before clearing the field, so
     * showCommentInput can restore it; empty input keeps an existing draft. Runs on list touch,
     * back press, pause, media and name clicks and after sending.
     */
    private void hideCommentInput() {
        EditText editText = commentInputView.getEditText();
        FeedRepo item = feedAdapter.getItem(selectedPosition);
        if (item != null && !TextUtils.isEmpty(editText.getText().toString())) {
            String key = item.getFeedId() + "";
            drafts.put(key, editText.getText().toString());
        }

        commentInputView.setVisibility(View.GONE);
        editText.setText("");
        DeviceUtils.hideKeyboard(this, editText);
    }

    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        feedAdapter = new MainFeedAdapter(items, this);
        recyclerView.setAdapter(feedAdapter);
        // Any touch on the list closes the input and forgets the reply target; returning false
        // lets the RecyclerView still scroll and handle clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput();
                replyToUserId = null;
                return false;
            }
        });

        commentInputView = findViewById(R.id.comment_input);
        // Back press in the field closes the input and clears the reply target, as a list touch
        // does.
        commentInputView.getEditText().setOnBackPressedListener(new CommentInputEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                hideCommentInput();
                replyToUserId = null;
                return false;
            }
        });
        commentInputView.setOnClickListener(this);
        commentInputView.setOnTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Text beyond the configured maximum is cut back and a toast names the limit. Deleting
            // here fires afterTextChanged again, but the length is then within the limit, so
            // nothing more happens.
            @Override
            public void afterTextChanged(Editable s) {
                int maxCount = getResources().getInteger(R.integer.rcm_max_chars_count_comment);
                if (s.length() > maxCount) {
                    // The two chars around the cut are read before deleting, since the one at
                    // maxCount is removed by the delete.
                    char[] surPairIdentifier = new char[2];
                    surPairIdentifier[0] = s.charAt(maxCount - 1);
                    surPairIdentifier[1] = s.charAt(maxCount);

                    s.delete(maxCount, s.length());
                    // If the cut fell inside a surrogate pair, the orphaned high surrogate is
                    // dropped too. With a limit of 5 and an emoji at indices 4 and 5, the first
                    // delete leaves length 5 ending in a high surrogate, and this step leaves 4.
                    if (Character.isLowSurrogate(surPairIdentifier[1]) && Character.isSurrogatePair(surPairIdentifier[0], surPairIdentifier[1])) {
                        s.delete(s.length() - 1, s.length());
                    }
                    String message = getResources().getString(R.string.rc_moment_limit_chars_for_comment, maxCount);
                    DeviceUtils.showToast(PublicMomentListActivity.this, message);
                }
            }
        });

        //设置标题和 ActionBar 右侧按钮
        setTitle(getResources().getString(R.string.rc_moment_name));
        setActionButton(getResources().getDrawable(R.drawable.rc_create_feed_button_selector), new ActionClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(PublicMomentListActivity.this, CreateNewFeedActivity.class);
                // Request code 2 marks the result of the new-feed screen.
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Does nothing when the selected row has no feed. A saved draft is restored with the cursor at
     * its end, and the keyboard opens only while the emoji panel is hidden.
     */
    private void showCommentInput() {
        if (feedAdapter.getItem(selectedPosition) == null) {
            return;
        }

        commentInputView.setVisibility(View.VISIBLE);
        final EditText editText = commentInputView.getEditText();

        String key = feedAdapter.getItem(selectedPosition).getFeedId() + "";
        String s = drafts.get(key);
        if (s != null) {
            editText.setText(s);
            editText.setSelection(editText.length());
        }

        if (commentInputView.getEmojiViewVisibility() == View.GONE) {
            DeviceUtils.showKeyboard(this, editText);
        }
    }

    /**
     * Top refresh: asks the server for the newest section with an empty cursor and true, and only
     * on success rebuilds all rows; an error keeps the current rows and just ends the refresh
     * indicator. Runs on every resume, on a switch to Wi-Fi, and after each reloadFeeds database
     * read.
     */
    @Override
    protected void updateRefreshState() {
        super.updateRefreshState();
        //从服务端拉取
        MomentsManager.getInstance().loadFeedSection("", PAGE_SIZE, true, new ResultCallback2<FeedBeansSection>() {
            @Override
            public void onError(MomentErrorCode errorCode) {
                RLog.d(TAG, "getPublicFeedsFromServer - errorCode: " + errorCode);
                finishRefresh();
            }

            @Override
            public void onSuccess(FeedBeansSection section) {
                int feedNumbers = section.getFeedBeans().size();
                RLog.d(TAG, "topRefresh() - Feeds from Server - size() = " + feedNumbers);

                //判断是否是全部拉回？
                endReached = section.isEnd();
                // Clearing comes first, then the header row, then the feeds. This keeps the header
                // at position 0, where onUnReadMsgCountChanged looks for it, and lets
                // updateFooterState inspect the real last row.
                clearFeeds();
                currentPage += feedNumbers;
                addTextItem(MomentsManager.getInstance().getCurrentUserId());
                appendFeedItems(section.getFeedBeans());
                updateFooterState(endReached);
                feedAdapter.notifyDataSetChanged();
                finishRefresh();
                // Only feeds from this refresh fill praisedUserIds; entries for other feed ids are
                // kept.
                cachePraisedUsers(section.getFeedBeans());
                MomentManager.getInstance().release();
            }
        });
    }

    /**
     * A comment change does not touch the rows; it only refetches the unread count and updates the
     * header badge with the commenter's id.
     */
    @Override
    public void onCommendsUpdate(CommentRepo comment) {
        MomentsManager.getInstance().fetchUnreadCount(new ResultCallback2<UnreadCountRepo>() {
            @Override
            public void onSuccess(UnreadCountRepo info) {
                int count = info.getCount();
                onUnReadMsgCountChanged(comment.getUserId(), count);
            }
        });
    }

    /**
     * Opens the input for a top-level comment on this feed, with the comment hint and no reply
     * target.
     */
    @Override
    public void onCommentButtonClicked(int position) {
        setHoldPosition(position, 0);
        showCommentInput();
        String commentHint = getResources().getString(R.string.rc_moment_comment);
        commentInputView.getEditText().setHint(commentHint);
        replyToUserId = null;
    }

    /**
     * Clicking one's own comment offers deletion; clicking anyone else's opens the input in reply
     * mode to that user. A null id, a negative position or a row without a feed ends early, and
     * the negative case also redraws the list.
     */
    @Override
    public void onCommentItemClicked(int position, final String commentId, int offset) {
        if (commentId == null) {
            return;
        }
        if (position < 0) {
            feedAdapter.notifyDataSetChanged();
            return;
        }
        if (feedAdapter.getItem(position) == null) {
            return;
        }

        if (isKeyBoardShow()) {
            adjustViewWhenKeyBoardShow(offset);
        } else {
            setHoldPosition(position, offset);
        }

        // Set before either branch, so a reply sent later goes to this feed.
        selectedPosition = position;

        List<CommentRepo> comments = feedAdapter.getItem(position).getComments();
        String currentUserId = MomentsManager.getInstance().getCurrentUserId();
        CommentRepo targetComment = null;
        // Finds the clicked comment by id; if it is no longer in the feed's list, nothing opens.
        for (CommentRepo comment : comments) {
            if (comment.getCommentId().equals(commentId)) {
                targetComment = comment;
                break;
            }
        }

        if (targetComment == null) {
            return;
        }

        if (currentUserId.equals(targetComment.getUserId())) {
            ItemListDialog dialog = new ItemListDialog();
            dialog.addItem(getResources().getString(R.string.rc_moment_comment_delete),
                    new CommentDeleteListener(this, position, targetComment, commentId));
            dialog.show(getFragmentManager(), "");
        } else {
            // The reply target is set before the input shows; the hint uses the cached display
            // name, or the raw user id when none is cached.
            replyToUserId = targetComment.getUserId();
            showCommentInput();
            String replyHint = getResources().getString(R.string.rc_reply);
            String replyColon = getResources().getString(R.string.rc_reply_colon);
            UserInfo info = MomentManager.getInstance().getCachedUserInfo(targetComment.getUserId());
            if (info == null) {
                commentInputView.getEditText().setHint(replyHint + targetComment.getUserId() + replyColon);
            } else {
                commentInputView.getEditText().setHint(replyHint + info.getName() + replyColon);
            }
        }
    }

    /**
     * Offers copying the comment text to the clipboard; onContentLongClicked does the same for the
     * post text.
     */
    @Override
    public void onCommentItemLongClicked(final String text) {
        ItemListDialog dialog = new ItemListDialog();
        dialog.addItem(getResources().getString(R.string.rc_moment_copy), new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                DeviceUtils.copyToClipboard(PublicMomentListActivity.this, text);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Opens the picture viewer with every media URL of the feed and the tapped one as current.
     * imagePosition indexes the same media list, so for three images and imagePosition 2 the third
     * URL is current. The comment input closes afterwards.
     */
    @Override
    public void onContainerItemClicked(int position, int imagePosition, String coverUri) {
        List<MediaData> medias = items.get(position).getFeedRepo().getContentBean().getMediaData();
        ArrayList<String> imageUris = new ArrayList<>();

        for (MediaData media : medias) {
            imageUris.add(media.getUrl());
        }

        Intent intent = new Intent(this, ScanPicturesActivity.class);
        intent.putStringArrayListExtra("image_uri_all", imageUris);
        intent.putExtra("image_uri_current", imageUris.get(imagePosition));
        startActivity(intent);
        hideCommentInput();
    }

    /**
     * Expanding remembers the row view's top edge in pixels; collapsing scrolls the same row back
     * to that offset and forgets it. An expanded long post then returns to where it started on
     * screen.
     */
    @Override
    public void onContentExpandClick(int position, boolean needExpand) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (needExpand) {
            //展开时记录当前位置
            int top = layoutManager.findViewByPosition(position).getTop();
            expandedScrollOffsets.put(position, top);
        } else {
            //折叠时滚回记录的位置
            layoutManager.scrollToPositionWithOffset(position, expandedScrollOffsets.get(position));
            expandedScrollOffsets.remove(position);
        }
    }

    @Override
    public void onContentLongClicked(final String text) {
        ItemListDialog dialog = new ItemListDialog();
        dialog.addItem(getResources().getString(R.string.rc_moment_copy), new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                DeviceUtils.copyToClipboard(PublicMomentListActivity.this, text);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Offers changing the cover and opens ChangeCoverActivity with that extra set to false.
     */
    @Override
    public void onCoverClicked(View v) {
        ItemListDialog dialog = new ItemListDialog();
        dialog.addItem(getResources().getString(R.string.rc_moment_change_cover), new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                Intent intent = new Intent(PublicMomentListActivity.this, ChangeCoverActivity.class);
                intent.putExtra("change_cover_from_private_moment_list_activity", false);
                startActivity(intent);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * The window feature is requested before super.onCreate, since Android accepts it only before
     * content is added. Intent parameters are read before the views are built, and the views exist
     * before reloadFeeds fills the adapter. EventBus and the network monitor are unregistered
     * again in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        parseIntentParams();
        initViews();
        //更新缓存数据
        reloadFeeds();

        MomentsManager.getInstance().addObserver(this);
        MomentsManager.getInstance().fetchUnreadMessages();
        if (isOpenWaterMark) {
            setUserBackground();
        }
      NetWorkStateManager.getInstance().register(this);
    }

    @Override
    public void onDeleteFeedClicked(int position) {
        showDeleteFeedDialog(position);
    }

    @Override
    protected void onDestroy() {
        MomentsManager.getInstance().fetchVendorToken(this);
        EventBus.getDefault().unregister(this);
      NetWorkStateManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Replaces the matching feed's data with the one from the event and redraws just that row. The
     * search runs from the bottom, skips rows without a FeedRepo and stops at the first id match.
     */
    public void onEventMainThread(MomentHolders.FeedHolder holder) {
        if (holder.feedRepo != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getFeedRepo() == null) {
                    continue;
                }

                if (holder.feedRepo.getFeedId().equals(items.get(i).getFeedRepo().getFeedId())) {
                    items.get(i).setFeedRepo(holder.feedRepo);
                    //只刷新一条数据
                    feedAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Opens the user detail screen, found by class name at runtime, passing the current user and
     * the watermark parameters; if the class is not present, the exception is only logged.
     */
    @Override
    public void onHeaderPortraitClick() {
        try {
            Class clazz = Class.forName("cn.rongcloud.contact.UserDetailActivity");
            Intent intent = new Intent(this, clazz);
            intent.putExtra("from_moment", true);
            intent.putExtra("USER_ID", MomentsManager.getInstance().getCurrentUserId());
            intent.putExtra("is_moment_open_water_mark", isOpenWaterMark);
            intent.putExtra("user_mobile_phone_num", userPhoneNum);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(PublicMomentListActivity.class.getSimpleName(), e.toString());
        }

    }

    /**
     * Opens the history message screen for unread messages with the count and watermark
     * parameters, and records that it was opened.
     */
    @Override
    public void onMessageUnReadClicked(int unReadCount) {
        RLog.i(TAG, "onMessageUnReadClicked()");
        Intent intent = new Intent();
        intent.putExtra("history_message_count", unReadCount);
        intent.putExtra(MomentHistoryMsgActivity.INTENT_KEY_FROM_ACT, MomentHistoryMsgActivity.FROM_ACT_MOMENT);
        intent.putExtra("is_moment_open_water_mark", isOpenWaterMark);
        intent.putExtra("user_mobile_phone_num", userPhoneNum);
        intent.putExtra("moment_from", MomentFrom.UNREAD_MESSAGE.getFrom());
        intent.setClass(this, MomentHistoryMsgActivity.class);
        startActivity(intent);
        openedUnreadMessages = true;
    }

    /**
     * Closes the input and forwards the tap to the MediaClickListener held by MomentManager; with
     * none set, nothing more happens.
     */
    @Override
    public void onNameOrPortraitClicked(View v, String userId) {
        hideCommentInput();
        MediaClickListener listener = MomentManager.getInstance().
                getEventListener();
        if (listener != null) {
            listener.onClickItem(v, userId);
        }
    }

  /**
   * Only a switch to Wi-Fi triggers a top refresh; both the annotation filter and the check limit
   * it to WIFI.
   */
  @NetWorkMonitor(monitorFilter = NetWorkState.WIFI)
  public void onNetWorkStateChange(NetWorkState state) {
    if (state == NetWorkState.WIFI) {
      updateRefreshState();
    }
  }

  /**
   * Pausing closes the input, which also saves typed text as a draft.
   */
  @Override
    protected void onPause() {
        super.onPause();
        hideCommentInput();
    }

    /**
     * Sets the popup label to cancel when the current user's id is among the feed's praises,
     * otherwise to praise. selectedPosition is updated before the guards.
     */
    @Override
    public void onPopUpWindowClicked(PraiseCommentPopup popup, int position) {
        selectedPosition = position;
        boolean isContained = false;
        String currentUserId = MomentsManager.getInstance().getCurrentUserId();
        if (position < 0) {
            feedAdapter.notifyDataSetChanged();
            return;
        }
        if (feedAdapter.getItem(position) == null) {
            return;
        }
        for (PraiseRepo info : feedAdapter.getItem(position).getPraises()) {
            if (info.getUserId().equals(currentUserId)) {
                isContained = true;
                break;
            }
        }
        if (isContained) {
            popup.setCancelLabel();
        } else {
            popup.setPraiseLabel();
        }
    }

    /**
     * Toggles the current user's praise. Unlike comments, the row changes only after the server
     * succeeds: deletePraise by like id then removePraiseAt, or likeFeed then addPraiseAt with the
     * returned PraiseRepo. A negative position only redraws the list.
     */
    @Override
    public void onPraiseButtonClicked(final int position) {
        if (position < 0) {
            feedAdapter.notifyDataSetChanged();
            return;
        }
        final PraiseRepo currentPraiseRepo;

        boolean isContained = false;
        PraiseRepo item = null;
        String currentUserId = MomentsManager.getInstance().getCurrentUserId();
        for (PraiseRepo info : feedAdapter.getItem(position).getPraises()) {
            if (info.getUserId().equals(currentUserId)) {
                isContained = true;
                item = info;
                break;
            }
        }

        if (isContained) {
            String feedId = feedAdapter.getItem(position).getFeedId();

            String likeId = item.getLikeId();
            // item is assigned in the loop, so it cannot be captured by the callback; this final
            // copy is the object the callback removes.
            currentPraiseRepo = item;
            MomentsManager.getInstance().deletePraise(feedId, likeId, new ResultCallback2<Boolean>() {

                @Override
                public void onError(MomentErrorCode errCode) {
                    RLog.i(TAG, "remove praise fail : " + errCode.getCode());
                }

                @Override
                public void onSuccess(Boolean bool) {
                    RLog.i(TAG, "remove praise success");
                    removePraiseAt(position, currentPraiseRepo);
                }
            });
        } else {
            PraiseReq req = new PraiseReq();
            req.setFeedId(feedAdapter.getItem(position).getFeedId());
            MomentsManager.getInstance().likeFeed(req, new ResultCallback2<PraiseRepo>() {
                // A DELETED_FEED error also shows a toast; other errors are only logged.
                @Override
                public void onError(MomentErrorCode errCode) {
                    RLog.i(TAG, "praise fail : " + errCode.getCode());
                    if (errCode == MomentErrorCode.DELETED_FEED) {
                        DeviceUtils.showToast(PublicMomentListActivity.this, getResources().getString(R.string.rc_moment_feed_deleted));
                    }

                }

                @Override
                public void onSuccess(PraiseRepo praiseRepo) {
                    RLog.i(TAG, "praise success : " + praiseRepo);
                    addPraiseAt(position, praiseRepo);
                }
            });
        }
    }

    /**
     * Like onCommendsUpdate: refetches the unread count and updates the badge with the praiser's
     * id.
     */
    @Override
    public void onPraisesUpdate(final PraiseRepo praise) {
        MomentsManager.getInstance().fetchUnreadCount(new ResultCallback2<UnreadCountRepo>() {
            @Override
            public void onSuccess(UnreadCountRepo info) {
                int count = info.getCount();
                onUnReadMsgCountChanged(praise.getUserId(), count);
            }
        });
    }

    /**
     * Each resume, including the first after onCreate, asks the server for a fresh top page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateRefreshState();
    }

    /**
     * Adds the comment to the selected feed at once, then sends it; replyToId is empty for a
     * top-level comment, and type 0 is set for both cases.
     */
    @Override
    public void onSendBtnClicked(String content) {
        final CommentRepo comment = new CommentRepo();
        comment.setContent(content);
        comment.setFeedId(feedAdapter.getItem(selectedPosition).getFeedId());
        comment.setUserId(MomentsManager.getInstance().getCurrentUserId());
        comment.setReplyToId(replyToUserId == null ? "" : replyToUserId);
        comment.setCommentType(0);
        //本地即时插入评论
        addCommentAt(selectedPosition, comment);
        //隐藏输入框
        hideCommentInput();
        //清除草稿
        String key = feedAdapter.getItem(selectedPosition).getFeedId() + "";
        // Removed after hideCommentInput, which may have just stored the sent text as a draft.
        drafts.remove(key);

        feedAdapter.notifyDataSetChanged();
        // Captured so that a failure removes the comment from the row it was added to, even if
        // selectedPosition changes before the answer arrives.
        final int position = selectedPosition;
        MomentsManager.getInstance().addComment(comment, new ResultCallback2<CommentIdRepo>() {
            // On failure the optimistic comment is taken out again, and a deleted feed also gets a
            // toast.
            @Override
            public void onError(MomentErrorCode errCode) {
                RLog.i(TAG, "comment fail : " + errCode.getCode());
                //评论失败，需要删除本地插入的评论，并且给予提示
                removeCommentAt(position, comment);
                if (errCode == MomentErrorCode.DELETED_FEED) {
                    DeviceUtils.showToast(PublicMomentListActivity.this, getResources().getString(R.string.rc_moment_feed_deleted));
                }
            }

            @Override
            public void onSuccess(CommentIdRepo commentId) {
                RLog.i(TAG, "comment success : " + commentId);
                //成功没有动作
            }
        });
    }

    /**
     * Updates the badge on the header row at adapter position 0 and calls dispatchDismiss with the
     * count on the selected feed row. Each step is skipped when its holder is not on screen, and
     * the feed step also when selectedPosition is 0.
     */
    @Override
    public void onUnReadMsgCountChanged(String userId, int count) {
        MessageNotifyViewHolder holder = (MessageNotifyViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            holder.showMessageNotify(userId, count);
            RLog.i(TAG, "onUnReadMsgCountChanged() - creatorId:" + userId + " count:" + count);
        }

        if (selectedPosition != 0) {
            RecyclerView.ViewHolder feedHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (feedHolder != null) {
                if (feedHolder instanceof FeedViewHolder) {
                    ((FeedViewHolder) feedHolder).dispatchDismiss(count);
                }
            }
        }
    }

    /**
     * The null check lets this run before initViews has created the adapter.
     */
    @Override
    protected void clearFeeds() {
        super.clearFeeds();
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to offset 0 with only the header row and loads the first database page. On success
     * and on error alike it then calls updateRefreshState, so cached feeds show first and the
     * server page replaces them.
     */
    @Override
    protected void reloadFeeds() {
        clearFeeds();

        currentPage = 0;
        addTextItem(MomentsManager.getInstance().getCurrentUserId());
        MomentsManager.getInstance().loadPublicFeeds(currentPage, pageSize, new ResultCallback2<List<FeedRepo>>() {

            @Override
            public void onError(MomentErrorCode errorCode) {
                updateRefreshState();
            }

            @Override
            public void onSuccess(List<FeedRepo> beans) {
                RLog.d(TAG, "initData() - Feeds from Db - size() = " + beans.size() + ", offsetIndex = " + currentPage);
                if (beans.size() > 0) {
                    // Advances by the full page size, as bottomRefresh does.
                    currentPage += pageSize;
                    appendFeedItems(beans);

                } else {
                    //根据最后一条数据判断初始化下面的数据
                    updateFooterState(endReached);
                }
                feedAdapter.notifyDataSetChanged();
                MomentsManager.getInstance().fetchUnreadMessages();
                updateRefreshState();
            }
        });
    }

    /**
     * Called when a bottom load ends. With no feeds it waits 2 seconds, drops the loading footer
     * if it is still last, updates the footer and empty state and redraws everything. With feeds
     * it acts only if the last row is the loading footer: it removes the footer and any empty
     * placeholder before it, appends the rows and announces them as one inserted range.
     */
    private void appendBottomFeeds(final List<FeedRepo> feedBeans) {
        if (feedBeans == null || feedBeans.size() == 0) {
            RLog.d(TAG, "updateBottomItemsData() - feedBeans.size() = 0");
            //延迟处理
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The last row is read when the delayed task runs, not when it was posted.
                    int postItemPosition = items.size() - 1;
                    FeedRowState state = items.get(postItemPosition);

                    //如果底部还是加载中的 Footer，则移除
                    if (state.getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) {
                        items.remove(postItemPosition);
                    }
                    updateFooterState(endReached);
                    feedAdapter.notifyDataSetChanged();
                }
            }, 2000);
            return;
        }

        //最后Footer
        int lastPosition = items.size() - 1;
        FeedRowState footerInfo = items.get(lastPosition);
        RLog.d(TAG, "updateBottomData() - the FeedType of last item is " + footerInfo.getPosition());

        if (footerInfo.getPosition() == ItemType.TYPE_FOOTER_COVER.getType()) {
            //先移除Footer
            items.remove(lastPosition);
            feedAdapter.notifyItemRemoved(lastPosition);

            //判断之前是否是空页面
            lastPosition = items.size() - 1;
            // An empty placeholder before the footer is removed too, so new rows follow the last
            // real row.
            if (items.get(lastPosition).getPosition() == ItemType.TYPE_EMPTY.getType()) {
                items.remove(lastPosition);
                feedAdapter.notifyItemRemoved(lastPosition);

                lastPosition = items.size() - 1;
            }

            //追加数据
            int insertSize = appendFeedItems(feedBeans);
            // The range starts right after the last remaining row: with rows header, f1, f2 and
            // footer, removing the footer leaves lastPosition 2, and three new rows are announced
            // at 3 with count 3.
            feedAdapter.notifyItemRangeInserted(lastPosition + 1, insertSize);
            updateFooterState(endReached);
        }
    }

    /**
     * The loading footer serves as the in-progress marker: while it is the last row, or once
     * endReached is set, further triggers are ignored. Otherwise it adds the footer, announces it
     * and starts bottomRefresh.
     */
    @Override
    protected void loadMoreFeeds() {
        //底部已是 Footer 或已全部拉取时不再加载
        if (items.get(items.size() - 1).getPosition() == ItemType.TYPE_FOOTER_COVER.getType()
                || endReached) {
            return;
        }
        addFooterItem();
        feedAdapter.notifyItemInserted(items.size() - 1);
        //请求Feeds
        bottomRefresh();
    }

    /**
     * The event text carries a feed id; the first row from the bottom with that id is removed and
     * announced.
     */
    public void onEventMainThread(MomentHolders.TextHolder textHolder) {
        //移除对应的动态
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedRepo feed = items.get(i).getFeedRepo();
            if (feed == null) {
                continue;
            }
            if (feed.getFeedId().equals(textHolder.text)) {
                items.remove(i);
                feedAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Appends the comment to every row whose feed id matches, not only the first, and rebinds each
     * visible one; there is no duplicate check. It is synchronized on the activity, as
     * addPraiseToFeed is.
     */
    private synchronized void addCommentToFeed(CommentRepo comment) {
        String feedId = comment.getFeedId();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFeedRepo() == null) {
                continue;
            }

            if (feedId.equals(items.get(i).getFeedRepo().getFeedId())) {
                items.get(i).getFeedRepo().getComments().add(comment);
                FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindComments();
                }
            }
        }
    }

    /**
     * Marks the row as deleted at once and asks the server to delete the feed; a false result sets
     * the row to TYPE_IMAGE and shows a failure toast.
     */
    private void deleteFeed(final int position) {
        // setPosition stores the row's ItemType value, which the rest of this class reads back
        // through getPosition.
        items.get(position).setPosition(ItemType.TYPE_DELETE.getType());
        feedAdapter.notifyItemChanged(position);

        MomentsManager.getInstance().deleteFeed(items.get(position).getFeedRepo().getFeedId(), new ResultCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (!isSuccess) {
                    items.get(position).setPosition(ItemType.TYPE_IMAGE.getType());
                    feedAdapter.notifyItemChanged(position);
                    DeviceUtils.showToast(PublicMomentListActivity.this, getResources().getString(R.string.rc_moment_feed_delete_failed));
                }
            }
        });
    }

    /**
     * Shows the moment id in the header. When refresh is false it also calls refreshAuthorization
     * with that id, and only a failure is surfaced, as a cover-change toast.
     */
    public void onEventMainThread(MomentHolders.LoadParams loadParams) {
        setHeaderText(loadParams.momentId);
        if (!loadParams.refresh) {
            MomentsManager.getInstance().refreshAuthorization(loadParams.momentId, new ResultCallback2<String>() {
                @Override
                public void onError(MomentErrorCode errCode) {
                    DeviceUtils.showToast(getApplicationContext(), getResources().getString(R.string.rc_moment_change_cover_failed));
                    RLog.e(TAG, "Modifying cover is failed");
                }

                @Override
                public void onSuccess(String s) {
                    RLog.d(TAG, "Modifying cover is OK");
                }
            });
        }

    }

    /**
     * Builds a fresh user id list per feed from its praises; a feed id seen again is overwritten,
     * and other ids stay.
     */
    private void cachePraisedUsers(List<FeedRepo> feeds) {
        List<String> ids;
        for (FeedRepo obj : feeds) {
            ids = new ArrayList<>();
            for (PraiseRepo praiseRepo : obj.getPraises()) {
                ids.add(praiseRepo.getUserId());
            }
            praisedUserIds.put(obj.getFeedId(), ids);
        }
    }

    /**
     * The user is cached before the full redraw, so rows bound during it can use the new name and
     * portrait.
     */
    public void onEventMainThread(UserInfo user) {
        MomentManager.getInstance().cacheUserInfo(user);
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the praise to every row with that feed id unless praisedUserIds already lists the user,
     * creating the list when missing. Visible rows are rebound either way.
     */
    private synchronized void addPraiseToFeed(PraiseRepo praise) {
        String feedId = praise.getFeedId();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFeedRepo() == null) {
                continue;
            }
            if (feedId.equals(items.get(i).getFeedRepo().getFeedId())) {
                FeedRepo feedRepo = items.get(i).getFeedRepo();
                List<String> users = praisedUserIds.get(feedRepo.getFeedId());
                if (users == null) {
                    users = new ArrayList<>();
                    praisedUserIds.put(feedRepo.getFeedId(), users);
                }

                if (!users.contains(praise.getUserId())) {
                    feedRepo.getPraises().add(praise);
                    users.add(praise.getUserId());
                }

                FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.bindComments();
                }
            }
        }
    }

    /**
     * Removes the comment from the row's list and rebinds the visible holder; unlike addCommentAt,
     * it does no full redraw. Called by CommentDeleteListener and by the send failure path.
     */
    protected void removeCommentAt(int position, CommentRepo content) {
        items.get(position).getFeedRepo().getComments().remove(content);
        FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.bindComments();
        }
    }

    /**
     * The praise leaves the row only if praisedUserIds lists its user for the feed; a feed without
     * an entry gets an empty list, so nothing is removed from it.
     */
    private void removePraiseAt(int position, PraiseRepo content) {
        FeedRepo feedRepo = items.get(position).getFeedRepo();
        List<String> users = praisedUserIds.get(feedRepo.getFeedId());
        if (users == null) {
            users = new ArrayList<>();
            praisedUserIds.put(feedRepo.getFeedId(), users);
        }

        if (users.contains(content.getUserId())) {
            items.get(position).getFeedRepo().getPraises().remove(content);
            users.remove(content.getUserId());
        }

        FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.bindComments();
        }
    }

    /**
     * Asks for confirmation; deleteFeed runs for the position only when confirmed.
     */
    private void showDeleteFeedDialog(final int position) {
        MessageDialog messageDialog = new MessageDialog();
        String message = getResources().getString(R.string.rc_moment_feed_delete_for_sures);
        String deleteLabel = getResources().getString(R.string.rc_moment_comment_delete);
        messageDialog.showDialog(this,
                message, getResources().getString(R.string.rc_moment_cancel), deleteLabel, true, new MessageDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        deleteFeed(position);
                    }
                });
    }

    /**
     * Appends the comment to the feed at this adapter position, rebinds its visible holder and
     * then redraws the whole list. Sending uses it, and CommentDeleteCallback uses it to undo a
     * local removal.
     */
    protected void addCommentAt(final int position, CommentRepo content) {
        feedAdapter.getItem(position).getComments().add(content);
        final FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.bindComments();
        }
        //全量更新一次
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * First makes every hidden row visible again and announces each change. Then, if the last row
     * is a text, image, video or text-and-image feed row, that row is hidden. Finally
     * addEmptyItemIfNoFeeds receives noFeeds, and callers pass endReached.
     */
    private void updateFooterState(boolean noFeeds) {
        int position = items.size() - 1;
        FeedRowState state = items.get(position);
        int lastType = state.getPosition();

        //将不可见的条目全部恢复为可见
        int i = 0;
        for (FeedRowState itemState : items) {
            if (!itemState.isVisible()) {
                itemState.setVisible(true);
                feedAdapter.notifyItemChanged(i);
            }
            i += 1;
        }

        if (lastType == ItemType.TYPE_TEXT.getType()
                || lastType == ItemType.TYPE_IMAGE.getType()
                || lastType == ItemType.TYPE_VIDEO.getType()
                || lastType == ItemType.TYPE_TEXT_AND_IMAGE.getType()) {
            state.setVisible(false);
            feedAdapter.notifyItemChanged(position);
        }

        //添加空页面
        addEmptyItemIfNoFeeds(noFeeds);
    }

    /**
     * Looks up the feed through the adapter and creates the praise index entry when missing. It
     * adds the praise only if that user is not yet listed, then rebinds the visible row.
     */
    private void addPraiseAt(int position, PraiseRepo content) {
        FeedRepo feedRepo = feedAdapter.getItem(position);
        List<String> users = praisedUserIds.get(feedRepo.getFeedId());
        if (users == null) {
            users = new ArrayList<>();
            praisedUserIds.put(feedRepo.getFeedId(), users);
        }
        if (!users.contains(content.getUserId())) {
            feedAdapter.getItem(position).getPraises().add(content);
            users.add(content.getUserId());
            //点赞只需要刷新单条数据，不必全量刷新
        }
        FeedViewHolder holder = (FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.bindComments();
        }
    }

    /**
     * Every feed goes into feedRepos, which supplies the server cursor in bottomRefresh. Rows
     * are created only for feeds whose status is not 1. The return value is the number of rows
     * added, which appendBottomFeeds uses as the insert range.
     */
    private int appendFeedItems(List<FeedRepo> feedBeans) {
        feedRepos.addAll(feedBeans);

        int count = 0;
        for (FeedRepo bean : feedBeans) {
            //正常状态的Feeds 才加入 items list 中
            if (bean.getStatus() != 1) {
                // Status 1 feeds stay in feedRepos, so they can still become the bottomRefresh
                // cursor even though they get no row.
                items.add(new FeedRowState(bean, bean.getFeedType(), false));
                count += 1;
            }
        }

        return count;
    }

    /**
     * The header argument is ignored: the header row always uses the current user id, and its text
     * is replaced later with the string returned by fetchAndCacheToken.
     */
    @Override
    protected void addTextItem(String header) {
        super.addTextItem(MomentsManager.getInstance().getCurrentUserId());
        MomentsManager.getInstance().fetchAndCacheToken(MomentsManager.getInstance().getCurrentUserId(), new ResultCallback2<String>() {
            @Override
            public void onSuccess(String s) {
                setHeaderText(s);
            }
        });
    }

    @Override
    public void onMomentUpdate(String publicMomentId) {

    }
}
