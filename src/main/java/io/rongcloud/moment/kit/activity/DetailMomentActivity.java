/*
 * Shows one moment in detail, with the post, its praises and its comments, and carries out praise,
 * comment, reply, copy and delete actions on it. loadFeed fetches the feed named by the feed_id
 * extra into feedRepo. buildItems flattens feedRepo into adapter rows: the content row, then a
 * praise row only when praises exist, then one row per comment. The adapter reports taps through
 * the FeedActionListener methods here; each action calls MomentsManager and, in its callback,
 * updates feedRepo and the adapter together. replyToId is set by tapping another user's comment
 * and read when a comment is sent. Leaving posts the feed on EventBus, and deleting it posts its
 * id.
 */
package io.rongcloud.moment.kit.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.R;
import io.rongcloud.moment.common.MomentManager;
import io.rongcloud.moment.touch.FeedActionListener;
import io.rongcloud.moment.touch.MediaClickListener;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.kit.adapter.FeedDetailAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.kit.views.CommentInputEditText;
import io.rongcloud.moment.kit.views.CommentInputView;
import io.rongcloud.moment.kit.views.MomentContentFrameLayout;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;
import io.rongcloud.moment.kit.views.TagGroup;
import io.rongcloud.moment.kit.views.Watermark;
import io.rongcloud.moment.kit.views.dialogs.ItemListDialog;
import io.rongcloud.moment.kit.views.dialogs.MessageDialog;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.MomentHolders.FeedHolder;
import io.rongcloud.moment.lib.MomentHolders.TextHolder;
import io.rongcloud.moment.lib.file.ImageUtils;
import io.rongcloud.moment.lib.model.MediaData;
import io.rongcloud.moment.lib.model.repo.CommentIdRepo;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;
import io.rongcloud.moment.lib.model.req.PraiseReq;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.NetCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as both the adapter's action listener and the comment input's send listener, so every
 * user action on the detail rows and the input arrives at a method of this activity.
 */
public class DetailMomentActivity extends BaseActivity implements FeedActionListener, CommentInputView.OnSendBtnClickedListener {
    private static final String TAG = DetailMomentActivity.class.getSimpleName();
    /**
     * Null until loadFeed first succeeds, then replaced by each later successful fetch;
     * onSendBtnClicked returns early while it is null.
     */
    private FeedRepo feedRepo;
    private RecyclerView recyclerView;
    private FeedDetailAdapter adapter;
    private CommentInputView commentInputView;
    // replyToId 为空时，表示用户直接回复动态，不为空时 表示用户回复某条评论
    private String replyToId = null;
    private int replyPosition;
    private boolean showWaterMark;
    private String feedId;
    private String userMobile;
    private MomentContentFrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras decide whether a watermark is drawn, which mobile number supplies its
        // suffix, and which feed is fetched.
        showWaterMark = getIntent().getBooleanExtra("is_moment_open_water_mark", false);
        userMobile = getIntent().getStringExtra("user_mobile_phone_num");
        feedId = getIntent().getStringExtra("feed_id");
        // The adapter must exist before loadFeed, because the fetch callback calls buildItems,
        // which fills the adapter.
        initViews();
        loadFeed();
    }

    @Override
    public void onBackPressed() {
        // 把当前动态数据回传给上一个页面
        FeedHolder feedHolder = new FeedHolder();
        feedHolder.feedRepo = feedRepo;
        EventBus.getDefault().post(feedHolder);
        super.onBackPressed();
    }

    @Override
    public void onCommentClick() {
        // 不属于回复某一条评论的消息，不需要 replyToId
        replyToId = null;
        String colon = getResources().getString(R.string.rc_moment_comment);
        commentInputView.getEditText().setHint(colon);
        replyPosition = adapter.getItemCount() - 1;
        DeviceUtils.showKeyboard(this, commentInputView.getEditText());
    }

    @Override
    public void onCommentItemClick(final int position, final FeedDetailAdapter.CommentItem item) {
        // 点击自己发送的评论，弹窗提示删除
        if (MomentsManager.getInstance().getCurrentUserId3().equals(item.userId)) {
            ItemListDialog dialog = new ItemListDialog();
            dialog.addItem(getResources().getString(R.string.rc_moment_comment_delete), new ItemListDialog.ItemClickListener() {
                @Override
                public void onSelected() {
                    // The row leaves the adapter before the server call, so the list updates at
                    // once. The matching CommentRepo is found by commentId and removed from
                    // feedRepo as well.
                    final FeedDetailAdapter.FeedDetailItem removedItem = adapter.remove(position);
                    // 查找此 item 对应的 数据内容，如果不是同一个 commentId，就不从源数据删除
                    int index = 0;
                    CommentRepo comment = null;
                    final List<CommentRepo> comments = feedRepo.getComments();
                    // index counts up to the match, e.g. with comments A, B, C, deleting B gives
                    // index 1. With no match, comment stays null and the comment list keeps all
                    // its entries.
                    for (CommentRepo commentRepo : comments) {
                        if (commentRepo.getCommentId() == item.commentId) {
                            comment = commentRepo;
                            break;
                        }
                        index++;
                    }
                    comments.remove(comment);
                    final int savedIndex = index;
                    final CommentRepo savedComment = comment;
                    String feedId = feedRepo.getFeedId();
                    MomentsManager.getInstance().deleteComment(feedId, item.commentId, new NetCallbacks.ResultCallback2<Boolean>() {
                        @Override
                        public void onError(MomentErrorCode errorCode) {
                            // adapter 通知 item 刷新视图
                            adapter.insertItem(position, removedItem);
                            // 同时为了 adapter 的 position 和 comments 的 index 保持一致，一起恢复
                            if (savedComment != null) {
                                // Re-adding at the saved index restores the original order, e.g. B
                                // goes back between A and C.
                                comments.add(savedIndex, savedComment);
                            }
                        }

                        // Nothing is left to do on success, because the row and the data entry
                        // were both removed before the call.
                        @Override
                        public void onSuccess(Boolean result) {

                        }
                    });
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            // Stores the tapped row and the comment author's id; onSendBtnClicked sends that id as
            // replyToId.
            replyPosition = position;
            // 回复某人的评论，需要传递被回复人的 id
            replyToId = item.userId;
            DeviceUtils.showKeyboard(this, commentInputView.getEditText());
            String reply = getResources().getString(R.string.rc_reply);
            String colon = getResources().getString(R.string.rc_reply_colon);
            UserInfo userInfo = MomentManager.getInstance().getCachedUserInfo(item.userId);
            // The hint is the reply text, then the author's cached name, then the colon text;
            // without cached user info the raw user id is shown in place of the name.
            if (userInfo != null) {
                commentInputView.getEditText().setHint(reply + userInfo.getName() + colon);
            } else {
                commentInputView.getEditText().setHint(reply + item.userId + colon);
            }
        }
    }

    @Override
    public void onNameOrPortraitClick(View v, String userId) {
        // Name and portrait taps are forwarded to the listener registered on MomentManager; with
        // none registered the tap does nothing.
        MediaClickListener listener = MomentManager.getInstance().getEventListener();
        if (listener != null) {
            listener.onClickItem(v, userId);
        }
    }

    @Override
    public void onCommentItemLongClick(final String content) {
        // A one-item dialog whose only action copies the long-pressed comment text to the
        // clipboard.
        ItemListDialog dialog = new ItemListDialog();
        dialog.addItem(getResources().getString(R.string.rc_moment_copy), new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                DeviceUtils.copyToClipboard(DetailMomentActivity.this, content);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onContentLongClicked(final String content) {
        // The same copy dialog as for comments, applied to the post text.
        ItemListDialog dialog = new ItemListDialog();
        dialog.addItem(getResources().getString(R.string.rc_moment_copy), new ItemListDialog.ItemClickListener() {
            @Override
            public void onSelected() {
                DeviceUtils.copyToClipboard(DetailMomentActivity.this, content);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onFeedDeleteClick() {
        MessageDialog messageDialog = new MessageDialog();
        String title = getResources().getString(R.string.rc_moment_feed_delete_for_sures);
        String confirm = getResources().getString(R.string.rc_moment_comment_delete);
        String cancel = getResources().getString(R.string.rc_moment_cancel);
        // The feed is deleted only after the user confirms; the confirm button reuses the delete
        // label used for comments.
        messageDialog.showDialog(this, title, cancel, confirm, true, new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String feedId = feedRepo.getFeedId();
                MomentsManager.getInstance().deleteFeed(feedId, new NetCallbacks.ResultCallback2<Boolean>() {
                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        // Errors get only the base callback's handling, and the screen stays open.
                        super.onError(errorCode);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // 文本型消息，用来标记需要删除指定朋友圈
                        TextHolder textHolder = new TextHolder();
                        // Listeners use the feed id carried in this TextHolder to drop the deleted
                        // feed, after which the detail screen closes.
                        textHolder.text = feedRepo.getFeedId();
                        EventBus.getDefault().post(textHolder);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onPopupWindowClick(PraiseCommentPopup popup) {
        // An empty array tells findPraiseByUser not to report a position; only whether the current
        // user has praised decides between the praise and cancel labels.
        PraiseRepo praiseRepo = findPraiseByUser(MomentsManager.getInstance().getCurrentUserId3(), new int[0]);
        if (praiseRepo == null) {
            popup.setPraiseLabel();
        } else {
            popup.setCancelLabel();
        }
    }

    @Override
    public void onPraiseClick() {
        new PraiseRepo();
        final String currentUserId = MomentsManager.getInstance().getCurrentUserId3();

        final List<PraiseRepo> praises = feedRepo.getPraises();
        int[] index = new int[1];
        PraiseRepo myPraise = findPraiseByUser(currentUserId, index);

        // Position 1 holds the praise row only when at least one praise exists, since buildItems
        // adds that row right after the content row. Otherwise the holder is a comment row, or
        // null when nothing is laid out there, and the outer else branch performs a plain like.
        FeedDetailAdapter.BaseViewHolder viewHolder = (FeedDetailAdapter.BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(1);
        if (viewHolder != null && viewHolder instanceof FeedDetailAdapter.PraiseViewHolder) {
            TagGroup tagGroup = ((FeedDetailAdapter.PraiseViewHolder) viewHolder).itemView.findViewById(R.id.tg_praise);
            // When the user's own praise is the only avatar in the row, the whole praise row is
            // removed through adapter.removePraise once the server confirms.
            if (myPraise != null && tagGroup.getChildCount() == 1) { // 取消点赞
                String feedId = feedRepo.getFeedId();
                final PraiseRepo finalMyPraise = myPraise;
                String likeId = finalMyPraise.getLikeId();
                MomentsManager.getInstance().deletePraise(feedId, likeId, new NetCallbacks.ResultCallback2<Boolean>() {
                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        RLog.i(TAG, "remove praise fail : " + errorCode.getCode());
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        RLog.i(TAG, "remove praise success");
                        adapter.removePraise();
                        feedRepo.getPraises().remove(finalMyPraise);
                    }
                });
            } else if (myPraise != null && tagGroup.getChildCount() > 1) {
                String feedId = feedRepo.getFeedId();
                final PraiseRepo finalMyPraise = myPraise;
                String likeId = finalMyPraise.getLikeId();
                MomentsManager.getInstance().deletePraise(feedId, likeId, new NetCallbacks.ResultCallback2<Boolean>() {
                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        RLog.i(TAG, "remove praise fail : " + errorCode.getCode());
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        RLog.i(TAG, "remove praise success 1");
                        feedRepo.getPraises().remove(finalMyPraise);
                        buildItems();
                    }
                });

            } else { //点赞
                // The avatar view is built now but joins the tag group only after the server
                // accepts the like, so a failed like leaves the row unchanged.
                final AsyncImageView avatar = new AsyncImageView(DetailMomentActivity.this);
                avatar.setRadius((int) getResources().getDimension(R.dimen.moment_dimens_size_2));
                UserInfo userInfo = MomentManager.getInstance().getCachedUserInfo(currentUserId);
                // Without cached user info, the default portrait shows until getUserInfo returns a
                // portrait URI.
                if (userInfo == null) {
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.rcm_default_portrait));
                    MomentManager.getInstance().getUserInfo(currentUserId, new MomentManager.UserInfoProvider.Callback() {
                        @Override
                        public void onResult(UserInfo userInfo) {
                            if (userInfo != null) {
                                avatar.loadUrl(userInfo.getPortraitUri().toString());
                            }
                        }
                    });
                } else {
                    avatar.loadUrl(userInfo.getPortraitUri().toString());
                }
                avatar.setTag(currentUserId);
                PraiseReq req = new PraiseReq();
                req.setFeedId(feedRepo.getFeedId());
                MomentsManager.getInstance().likeFeed(req, new NetCallbacks.ResultCallback2<PraiseRepo>() {
                    @Override
                    public void onError(MomentErrorCode errorCode) {
                        RLog.i(TAG, "praise fail : " + errorCode.getCode());
                        MomentErrorCode deletedFeed = MomentErrorCode.DELETED_FEED;
                    }

                    @Override
                    public void onSuccess(PraiseRepo result) {
                        RLog.i(TAG, "praise success : " + result);
                        // The new avatar is appended to the visible row directly instead of
                        // rebuilding all rows. The returned PraiseRepo goes into praises, where
                        // findPraiseByUser will find it for unliking.
                        tagGroup.addChildView(avatar);
                        tagGroup.requestLayout();
                        praises.add(result);
                    }
                });
            }

        } else {
            // The praise row is absent or not laid out, so after a successful like the new praise
            // is added to the model and the rows are rebuilt from it.
            PraiseReq req = new PraiseReq();
            req.setFeedId(feedRepo.getFeedId());
            MomentsManager.getInstance().likeFeed(req, new NetCallbacks.ResultCallback2<PraiseRepo>() {
                @Override
                public void onError(MomentErrorCode errorCode) {
                    RLog.i(TAG, "praise fail : " + errorCode.getCode());
                    MomentErrorCode deletedFeed = MomentErrorCode.DELETED_FEED;
                }

                @Override
                public void onSuccess(PraiseRepo result) {
                    RLog.i(TAG, "praise success : " + result);
                    feedRepo.getPraises().add(result);
                    buildItems();
                }
            });
        }
    }

    @Override
    public void onSendBtnClicked(String content) {
        // 收起键盘
        EditText editText = commentInputView.getEditText();
        // The input is cleared and the keyboard hidden before the null check, so the field resets
        // even when the feed has not loaded.
        editText.setText("");
        DeviceUtils.hideKeyboard(this, editText);
        if (feedRepo == null) {
            return;
        }

        // 数据层增加评论
        String userId = MomentsManager.getInstance().getCurrentUserId3();
        final CommentRepo commentRepo = new CommentRepo();
        commentRepo.setCommentType(0);
        commentRepo.setUserId(userId);
        commentRepo.setFeedId(feedRepo.getFeedId());
        commentRepo.setContent(content);
        commentRepo.setCreateDt(System.currentTimeMillis());
        // An empty string, not null, is sent when the comment is on the post itself.
        commentRepo.setReplyToId(replyToId == null ? "" : replyToId);
        // ui层增加评论
        final FeedDetailAdapter.CommentItem commentItem = new FeedDetailAdapter.CommentItem();
        // The row mirrors the repo fields but gets its commentId only after the server assigns
        // one.
        commentItem.content = commentRepo.getContent();
        commentItem.userId = commentRepo.getUserId();
        commentItem.replyToUserId = commentRepo.getReplyToId();
        commentItem.time = commentRepo.getCreateDt();

        MomentsManager.getInstance().addComment(commentRepo, new NetCallbacks.ResultCallback2<CommentIdRepo>() {
            @Override
            public void onError(MomentErrorCode errorCode) {
                // Rows and data are added only in onSuccess, so on failure the new comment is not
                // shown; a feed that no longer exists is reported with a toast.
                if (errorCode == MomentErrorCode.FEED_NOT_EXISTED) {
                    Toast.makeText(DetailMomentActivity.this, R.string.rc_moment_feed_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    adapter.removeComment(commentItem);
                    feedRepo.getComments().remove(commentRepo);
                }
            }

            @Override
            public void onSuccess(CommentIdRepo result) {
                // Only now are the row and the data added. The list is then moved back from any
                // keyboard offset and scrolled to the new comment at the bottom.
                adapter.addComment(commentItem);
                feedRepo.getComments().add(commentRepo);
                recyclerView.setTranslationY(0);
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                // The server id is written into both the row and the repo, because deleting a
                // comment matches rows to data by commentId.
                commentItem.commentId = result.getCommentId();
                commentRepo.setCommentId(result.getCommentId());
            }
        });
    }

    /**
     * Rebuilds every row from feedRepo and refreshes the whole adapter. Rows go content at 0,
     * praise at 1 when any praise exists, then comments in list order; e.g. two praises and three
     * comments give five rows, with comments at 2 to 4.
     */
    private void buildItems() {
        List<FeedDetailAdapter.FeedDetailItem> feedDetailItems = new ArrayList<>();
        FeedDetailAdapter.ContentItem contentItem = new FeedDetailAdapter.ContentItem();
        contentItem.content = feedRepo.getContentBean().getText();
        contentItem.userId = feedRepo.getUserId();
        contentItem.time = feedRepo.getCreateDt();
        // 当朋友圈没有任何评论时，内容部分的 item 不显示三角形
        contentItem.showTriangle = feedRepo.getComments().size() != 0;
        List<String> media = new ArrayList<>();
        // An entry keeps its URL in media only when both the URL and the thumbnail pass
        // ImageUtils.isHttpUrl; e.g. an http URL with a local thumbnail path fails. Failing
        // entries are removed through the iterator from the list getMediaData returned.
        Iterator<MediaData> iterator = feedRepo.getContentBean().getMediaData().iterator();
        while (iterator.hasNext()) {
            MediaData mediaData = iterator.next();
            if (ImageUtils.isHttpUrl(mediaData.getUrl())) {
                if (!ImageUtils.isHttpUrl(mediaData.getThumbnail())) {
                    iterator.remove();
                } else {
                    media.add(mediaData.getUrl());

                }
            } else {
                iterator.remove();
            }
        }
        contentItem.imageUrls = media;
        feedDetailItems.add(contentItem);
        FeedDetailAdapter.PraiseItem praiseItem = new FeedDetailAdapter.PraiseItem();

        int commentIndex = 0;
        final List<CommentRepo> comments = feedRepo.getComments();
        List<PraiseRepo> praises = feedRepo.getPraises();
        List<String> praiseTags = new ArrayList<>();
        for (PraiseRepo praiseRepo : praises) {
            praiseTags.add(praiseRepo.getUserId());
        }
        // With no praises, no praise row is added, which moves the first comment up to position 1.
        if (!(praiseTags.size() == 0)) {
            praiseItem.userIds = praiseTags;
            feedDetailItems.add(praiseItem);
        }
        for (CommentRepo commentRepo : comments) {
            final FeedDetailAdapter.CommentItem commentItem = new FeedDetailAdapter.CommentItem();
            commentItem.commentId = commentRepo.getCommentId();
            commentItem.content = commentRepo.getContent();
            commentItem.userId = commentRepo.getUserId();
            commentItem.replyToUserId = commentRepo.getReplyToId();
            commentItem.time = commentRepo.getCreateDt();
            // groupIndex numbers comments from 0 in feed order, independent of their adapter
            // position.
            commentItem.groupIndex = commentIndex;
            feedDetailItems.add(commentItem);
            commentIndex++;
        }
        adapter.setData(feedDetailItems);
        adapter.notifyDataSetChanged();
    }

    private void loadFeed() {
        // Called on first load and again whenever a drag starts at the bottom of the list.
        MomentsManager.getInstance().fetchFeed(feedId, 0L, new NetCallbacks.ResultCallback2<FeedRepo>() {
            @Override
            public void onError(MomentErrorCode errorCode) {
                super.onError(errorCode);
                if (errorCode == MomentErrorCode.FEED_NOT_EXISTED) {
                    Toast.makeText(DetailMomentActivity.this, R.string.rc_moment_feed_deleted, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(FeedRepo result) {
                // A null result keeps the previous feedRepo, so a reload cannot blank a feed
                // already shown.
                if (result != null) {
                    feedRepo = result;
                }
                // The rebuild is skipped while the activity is finishing, so a late response does
                // not refill a closing screen.
                if (!isFinishing()) {
                    buildItems();
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.rcm_activity_detail_moment);
        contentLayout = findViewById(R.id.content);
        // Tapping outside the list hides the keyboard but keeps any pending reply target.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(DetailMomentActivity.this, commentInputView.getEditText());
            }
        });
        recyclerView = findViewById(R.id.rcv_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Any touch on the list hides the keyboard and resets the input to a plain comment on the
        // post. Returning false leaves the event to normal scrolling and row clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtils.hideKeyboard(DetailMomentActivity.this, commentInputView.getEditText());
                String colon = getResources().getString(R.string.rc_moment_comment);
                commentInputView.getEditText().setHint(colon);
                replyToId = null;
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Allows at most one reload per gesture: a drag may trigger it, and only a return to
            // idle re-arms it.
            private boolean canTriggerLoad = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    canTriggerLoad = true;
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // starting a drag at the bottom refetches the feed.
                    if (canTriggerLoad) {
                        // 已滑动到底时，重新加载动态
                        if (!recyclerView.canScrollVertically(1)) {
                            loadFeed();
                        }
                    }
                    canTriggerLoad = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new FeedDetailAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        commentInputView = findViewById(R.id.civ_input_comment);
        commentInputView.setOnExpandListener(new CommentInputView.OnExpandListener() {
            @Override
            public void onExpandChanged(boolean expand) {
                // Each change first scrolls to the last row, so the newest comments stay in view.
                replyPosition = adapter.getItemCount() - 1;
                recyclerView.scrollToPosition(replyPosition);
                if (expand) {
                    recyclerView.setTranslationY(0);
                } else {
                    // The list is lifted by as much as the input view overlaps its bottom; e.g. a
                    // list bottom at 1800 px and an input top at 1500 px give an offset of -300
                    // and a translation of -300. With no overlap the list stays where it is.
                    int[] location = new int[2];
                    recyclerView.getLocationOnScreen(location);
                    int rcY = location[1] + recyclerView.getHeight();
                    commentInputView.getLocationOnScreen(location);
                    int cY = location[1];
                    int offset = cY - rcY;
                    if (offset < 0) {
                        recyclerView.setTranslationY(offset);
                    }

                }
            }
        });
        // The activity is registered as the send listener, so pressing send reaches
        // onSendBtnClicked with the typed text.
        commentInputView.setOnClickListener(this);
        // Backing out of the input resets it to a plain comment on the post.
        commentInputView.getEditText().setOnBackPressedListener(new CommentInputEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                String colon = getResources().getString(R.string.rc_moment_comment);
                commentInputView.getEditText().setHint(colon);
                replyToId = null;
                return false;
            }
        });
        String colon = getResources().getString(R.string.rc_moment_comment);
        commentInputView.getEditText().setHint(colon);

        TextView textView = findViewById(R.id.title);
        String topTitle = getResources().getString(R.string.rc_moment_detail_title);
        textView.setText(topTitle);
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the title bar's back button through onBackPressed makes it post the feed
                // too.
                onBackPressed();
            }
        });
        findViewById(R.id.image_view_action).setVisibility(View.GONE);
        applyWaterMark();
    }

    private void applyWaterMark() {
        // The watermark text is the user's name followed by the last four characters of the mobile
        // number, or of the user id when no number was passed. Values of four characters or fewer
        // are used whole; e.g. a number ending 0123 adds 0123.
        if (showWaterMark) {
            // The user is looked up by the IM client's current user id, and nothing is drawn if no
            // UserInfo comes back.
            MomentManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId(), new MomentManager.UserInfoProvider.Callback() {
                @Override
                public void onResult(UserInfo userInfo) {
                    if (userInfo != null) {
                        StringBuffer text = new StringBuffer(userInfo.getName());
                        if (!TextUtils.isEmpty(userMobile)) {
                            if (userMobile.length() <= 4) {
                                text.append(userMobile);
                            } else {
                                String substring = userMobile.substring(userMobile.length() - 4, userMobile.length());
                                text.append(substring);
                            }
                        } else if (userInfo.getUserId().length() <= 4) {
                            text.append(userInfo.getUserId());
                        } else {
                            String substring = userInfo.getUserId().substring(userInfo.getUserId().length() - 4, userInfo.getUserId().length());
                            text.append(substring);
                        }

                        Watermark mark = new Watermark
                                .Builder(DetailMomentActivity.this)
                                .setText(text.toString())
                                .build();
                        Drawable watermark = mark.getDrawable();
                        // The generated drawable becomes the content layout's background, so it
                        // sits behind the whole detail screen.
                        contentLayout.setBackground(watermark);
                    }
                }
            });
        }
    }


    /**
     * 查询用户是否已经点赞当前朋友圈
     *
     * @param userId 需要验证的用户Id
     * @param index  数组不为空时，在其第一个元素写入点赞所在的位置
     * @return 如果已经点赞 返回PraiseRepo类，如果没有 返回null
     */
    private PraiseRepo findPraiseByUser(String userId, int[] index) {
        int i = 0;
        List<PraiseRepo> praises = feedRepo.getPraises();
        // Returns the first praise whose user id matches; e.g. with praises by x, y and z, user y
        // gives index[0] = 1. The position is written only when the array is non-empty.
        for (PraiseRepo praise : praises) {
            if (praise.getUserId().equals(userId)) {
                if (index.length > 0) {
                    index[0] = i;
                }
                return praise;
            }
            ++i;
        }
        return null;
    }
}
