/*
 * Shows a four-column grid of one conversation's picture and short-video messages ("RC:ImgMsg" and
 * "RC:SightMsg"), grouped under this-week, this-month or month headings, with paging in both
 * directions and a selection mode for forwarding, deleting and saving. onCreate picks an anchor
 * message, either from the intent or from a one-message history request, and initWithMessage
 * places it in the shared items list and fires two history requests in opposite directions.
 * addTopMessages inserts results at the front and addBottomMessages appends them, each adding
 * heading rows. pendingInit counts these two steps, and once both finish onInitStepDone scrolls
 * the anchor toward the middle. The adapter holds the same items list, so each change to the list
 * is followed by a notify call, and the scroll listener asks for more pages once the user has
 * scrolled.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.rongcloud.widget.PromptDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.module.SightModule;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.display.FadeInBitmapDisplayer;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen activity; it is also the click listener for the top bar's select and back buttons and for
 * the bottom toolbar's forward, delete and save buttons, dispatched by view id in onClick.
 */
public class ConversationPicturesPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the integer conversation type; onCreate converts it with
     * ConversationType.setValue, defaulting to 0, and loads by conversation only for PRIVATE or
     * GROUP.
     */
    public static final String CONVERSATION_TYPE = "conversation_type";
    /**
     * Intent extra key for the conversation target id, used only when no message extra is
     * supplied.
     */
    public static final String TARGET_ID = "target_id";

    private static final String TAG = "ConversationPicturesPreviewActivity";
    /**
     * Grid column count; heading, bottom and refresh rows span all four columns, pictures take
     * one.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Fade-out length in milliseconds for the date bar, passed to hideDateBar as an int when
     * scrolling stops.
     */
    private static final long ANIMATION_DURATION = 800;
    /**
     * Message count asked for by upward paging; any batch smaller than this is taken as the end of
     * that direction in addTopMessages and addBottomMessages.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * Index of the top row, where addTopMessages reads the current top message and inserts new
     * rows.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Message count asked for by the initial requests and by bottom paging; it equals PAGE_SIZE,
     * so a full batch of this size is not mistaken for the end.
     */
    private static final int FETCH_LIMIT = 500;

    /**
     * Rows of the grid from top to bottom, shared by reference with PictureAdapter; headings,
     * message rows, an end marker and a loading row are mixed here, so callers scan by type
     * instead of assuming every row is a message.
     */
    List<GridItem> items = new ArrayList<>();
    /**
     * Drives paging, pauses image loading during flings and keeps the floating date bar in step
     * with the first visible row.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checked on each state change as well as on each scroll, so reaching an edge and
            // stopping there still triggers paging.
            loadMoreIfNeeded();
            switch (newState) {
                // Dragging resumes loading and shows the date bar; settling after a fling pauses
                // loading until idle, when loading resumes and the bar fades out over
                // ANIMATION_DURATION.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    ImageLoader.getInstance().resume();
                    showDateBar(dateBar);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    hideDateBar(dateBar, (int) ANIMATION_DURATION);
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // scrolled stays false while either initial load is still pending, which holds back
            // paging in loadMoreIfNeeded and the position adjustment in scrollToPosition.
            if (!scrolled && dy != 0 && pendingInit == 0) {
                scrolled = true;
            }
            loadMoreIfNeeded();
            // The row at the first visible position decides the date bar text; bottom and refresh
            // rows leave the text as it was.
            int position = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            GridItem gridItem = items.get(position);
            if (gridItem instanceof TitleItem) {
                TitleItem titleItem = (TitleItem) gridItem;
                // A heading row shows its own text, while a message row is labeled from its sent
                // time by getDateLabel.
                dateBar.setText((CharSequence) titleItem.getContent());
            } else if (gridItem.getType() == GridItem.TYPE_MESSAGE) {
                Message m = (Message) gridItem.getContent();
                dateBar.setText(getDateLabel(m.getSentTime()));
            }
        }
    };
    private GridLayoutManager layoutManager;
    private PictureAdapter adapter;
    private ImageView backButton;
    private TextView titleText;
    private Button okButton;
    private LinearLayout bottomToolbar;
    private ImageButton deleteButton;
    private View emptyContainer;
    private ImageButton transferButton;
    private ImageButton saveButton;
    private RecyclerView recyclerView;
    private RelativeLayout actionBarContainer;

    /**
     * Modal dialog shown while saveSelected runs; onSaveFinished dismisses it once every selected
     * message has reported.
     */
    private Dialog downloadDialog;
    /**
     * savedCount, failedCount and saveTotal track one save run: it ends when the first two sum to
     * saveTotal, and all three are reset to zero then.
     */
    private int savedCount;
    private int failedCount;
    private int saveTotal;

    /**
     * Floating label naming the period of the first visible row.
     */
    private TextView dateBar;

    /**
     * Fade applied to the date bar; hideDateBar replaces it each time, and showDateBar cancels it
     * so the bar reappears at full opacity.
     */
    private AlphaAnimation dateBarAnimation;

    /**
     * True while an upward page request is in flight, so loadOlderMessages never runs two at once.
     */
    private boolean loadingTop;
    /**
     * Set when the top end has been reached or its final heading placed; stops further upward
     * paging.
     */
    private boolean noMoreTop;
    /**
     * Set once a bottom end marker is added; stops further downward paging.
     */
    private boolean noMoreBottom;
    /**
     * Becomes true on the first vertical scroll after the initial loads and gates paging and
     * scroll correction.
     */
    private boolean scrolled;

    /**
     * Object names passed to every history request, so only picture and short-video messages are
     * fetched.
     */
    private ArrayList<String> objectNames;

    /**
     * Row of the anchor message; after both initial loads its index decides where the grid
     * scrolls.
     */
    private MessageItem initialItem;
    private Message initialMessage;
    /**
     * One count for each initial direction; each initial callback, success or error, brings it one
     * step toward zero through onInitStepDone.
     */
    private int pendingInit = 2;

    /**
     * Scans from the bottom past non-message rows to the lowest message, the reference point for
     * bottom paging; returns null when the list holds no message row.
     */
    private Message getLastMessage() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getType() == GridItem.TYPE_MESSAGE) {
                return (Message) items.get(i).getContent();
            }
        }
        return null;
    }

    /**
     * Scans from the top past headings and loading rows to the highest message, the reference
     * point for upward paging; returns null when none exists.
     */
    private Message getFirstMessage() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == GridItem.TYPE_MESSAGE) {
                return (Message) items.get(i).getContent();
            }
        }
        return null;
    }

    /**
     * Sets up the grid layout, row spans and the adapter's click and selection callbacks; the
     * adapter must already exist because the span lookup calls it.
     */
    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With SPAN_COUNT 4, a heading at position 0 fills a whole row and the next three
                // pictures share the row after it with a fourth, so each heading starts a fresh
                // line.
                if (adapter.getItemViewType(position) == GridItem.TYPE_TITLE ||
                    adapter.getItemViewType(position) == GridItem.TYPE_BOTTOM ||
                    adapter.getItemViewType(position) == GridItem.TYPE_REFRESH) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A picture whose media URL is blocked by MediaUrlHelper shows a toast instead of opening;
        // video messages always open the pager.
        adapter.setClickListener(new PictureAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MessageItem gridItem) {
                Message message = (Message) gridItem.getContent();
                if (message.getContent() instanceof ImageMessage) {
                    if (MediaUrlHelper.checkUri(((ImageMessage) message.getContent()).getMediaUrl()).isBlocked()) {
                        ToastUtils2.show(R.string.current_environment_can_not_access);
                    } else {
                        openPreview(message);
                    }
                } else {
                    openPreview(message);
                }
            }
        });

        // The title shows the selected count and the bottom buttons are enabled only while at
        // least one item is selected.
        adapter.setSelectionListener(new PictureAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(View cb, int position, boolean isChecked, int checkedCount) {
                titleText.setText(formatSelectedCount(checkedCount));
                setBottomButtonsEnabled(checkedCount != 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // Determine whether pull-down/pull-up refresh is needed.
    private void loadMoreIfNeeded() {
        // scrolled is tested first, so items.get(0) is not reached before the initial loads; an
        // existing loading row at the top, or a view still able to scroll up, skips the request.
        if (scrolled && !noMoreTop && items.get(0).getType() != GridItem.TYPE_REFRESH && !recyclerView.canScrollVertically(-1)) {
            try {
                // With no message row left, getFirstMessage returns null and the
                // NullPointerException from reading it is swallowed, so no request is sent.
                loadOlderMessages(getFirstMessage());
            } catch (NullPointerException ignored) {
            }
        }
        // Same test for the bottom edge: the last row must not already be the loading row and the
        // view must be unable to scroll further down.
        if (scrolled && !noMoreBottom && items.get(items.size() - 1).getType() != GridItem.TYPE_REFRESH && !recyclerView.canScrollVertically(1)) {
            try {
                refreshBottom(getLastMessage());
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Asks for confirmation with singular or plural text chosen by the selection size; only the
     * positive button calls deleteSelected.
     */
    private void showDeleteConfirm() {
        final PromptDialog dialog = PromptDialog.newInstance(this,
                "",
                adapter.getSelectedMessages().size() == 1 ? getString(R.string.rce_delete_picture_confirm_single) : getString(R.string.rce_delete_picture_confirm_plurals),
                getResources().getString(R.string.rce_OK),
                getResources().getString(R.string.rce_cancel));
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveButtonClicked() {
                deleteSelected();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the selected messages to this app's forward screen through an implicit action limited
     * to this package; request code 0 is what onActivityResult checks.
     */
    private void forwardMessages() {
        Intent intent = new Intent();
        intent.setAction("cn.rongcloud.action.Forward");
        ArrayList<Message> messages = adapter.getSelectedMessages();
        intent.putParcelableArrayListExtra("message_list", messages);
        intent.putExtra("single_transmit", false);
        intent.setPackage(getPackageName());
        startActivityForResult(intent, 0);
    }

    /**
     * Flips selection mode and clears every check flag; the adapter updates visible checkboxes
     * directly and rows off screen pick up the mode when rebound.
     */
    private void toggleSelectMode() {
        adapter.setSelectMode(!adapter.isSelectMode());
        adapter.clearSelection();
        if (adapter.isSelectMode()) {
            // Enter selection mode.
            titleText.setText(formatSelectedCount(0));
            okButton.setText(R.string.rc_cancel);
            bottomToolbar.setVisibility(View.VISIBLE);
            setBottomButtonsEnabled(false);
        } else {
            // Exit selection mode.
            okButton.setText(getResources().getString(R.string.rc_picprev_select));
            titleText.setText(getResources().getString(R.string.rc_picsel_toolbar));
            // INVISIBLE keeps the toolbar's space in the layout, unlike showEmptyState, which uses
            // GONE.
            bottomToolbar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the grid and date bar, shows the empty placeholder, and disables the select button
     * since there is nothing to choose.
     */
    private void showEmptyState() {
        dateBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        okButton.setText(getResources().getString(R.string.rc_picprev_select));
        okButton.setEnabled(false);
        titleText.setText(getResources().getString(R.string.rce_title_picture));
        bottomToolbar.setVisibility(View.GONE);
    }

    /**
     * Sets every item animation duration to zero so rows added or removed by paging and deletion
     * appear in place at once.
     */
    public void closeDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the forward screen started with request code 0 leaves
        // selection mode.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Leave selection mode after forwarding.
            toggleSelectMode();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes the screen directly, even while selection mode is on.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rc_action_bar_ok) {
            toggleSelectMode();
        } else if (v.getId() == R.id.bottom_transfer) {
            forwardMessages();
        } else if (v.getId() == R.id.bottom_delete) {
            showDeleteConfirm();
        } else if (v.getId() == R.id.bottom_save) {
            saveSelected();
        } else if (v.getId() == R.id.rc_action_bar_back) {
            finish();
        }
    }

    /**
     * Builds the views, applies skin colors, then starts loading from the anchor message or from
     * the conversation given in the intent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_actionbar).setVisibility(View.GONE);
        setContentView(R.layout.rce_fr_photo_grid);

        actionBarContainer = findViewById(R.id.rc_actionbar_container);
        actionBarContainer.setBackgroundColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        titleText = (TextView) actionBarContainer.findViewById(R.id.rc_action_bar_title);
        titleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        okButton = (Button) actionBarContainer.findViewById(R.id.rc_action_bar_ok);
        okButton.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.drawable.rce_picture_title_option_selector));
        deleteButton = (ImageButton) findViewById(R.id.bottom_delete);
        transferButton = (ImageButton) findViewById(R.id.bottom_transfer);
        saveButton = (ImageButton) findViewById(R.id.bottom_save);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        bottomToolbar = (LinearLayout) findViewById(R.id.toolbar_bottom);
        dateBar = (TextView) findViewById(R.id.date_bar);
        emptyContainer = findViewById(R.id.empty_container);
        backButton = (ImageView) findViewById(R.id.rc_action_bar_back);
        backButton.setImageDrawable(skin.support.content.res.SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        titleText.setText(getResources().getString(R.string.rce_title_picture));
        titleText.setTextColor(skin.support.content.res.SkinCompatResources.getColor(this, R.color.base_title_text_color));
        okButton.setText(getResources().getString(R.string.rc_picprev_select));
        recyclerView.addOnScrollListener(scrollListener);
        closeDefaultAnimator(recyclerView);

        deleteButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Starts from the bar's current alpha; hideDateBar later replaces this animation, but
        // showDateBar needs it non-null before the first drag.
        dateBarAnimation = new AlphaAnimation(dateBar.getAlpha(), 0f);
        dateBarAnimation.setDuration(ANIMATION_DURATION);
        dateBarAnimation.setFillAfter(true);
        objectNames = new ArrayList<>();
        objectNames.add("RC:ImgMsg");
        objectNames.add("RC:SightMsg");

        // The adapter is created before initRecyclerView because the span lookup and the listener
        // setup both call it.
        adapter = new PictureAdapter(items, this, recyclerView);
        initRecyclerView();
        initialMessage = getIntent().getParcelableExtra(ExtraKeys.message);
        Conversation.ConversationType convType = Conversation.ConversationType.setValue(getIntent().getIntExtra(CONVERSATION_TYPE, 0));
        String targetId = getIntent().getStringExtra(TARGET_ID);
        // A message extra takes priority; otherwise a private or group conversation with a
        // non-empty target id is queried for an anchor, and any other input leaves the grid empty.
        if (initialMessage != null) {
            initWithMessage(initialMessage);
        } else if (!TextUtils.isEmpty(targetId) && (convType == Conversation.ConversationType.PRIVATE || convType == Conversation.ConversationType.GROUP)) {
            loadInitialMessage(convType, targetId);
        }

        // Progress dialog for saving; touches outside it do not close it, so it stays up until
        // onSaveFinished dismisses it.
        downloadDialog = new Dialog(this, R.style.RcDialog);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        View view = getLayoutInflater().inflate(R.layout.rce_picture_download_dialog, null, false);
        downloadDialog.setContentView(view);
        downloadDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops decoded thumbnails held by the shared image loader when this screen goes away.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Opens the full-screen pager on the tapped message and names this screen as the starting
     * point.
     */
    private void openPreview(Message message) {
        Intent intent = new Intent(this, ConversationPicturesPagerActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra(ExtraKeys.message, message);
        intent.putExtra("startFrom", ConversationPicturesPreviewActivity.class.getSimpleName());
        startActivity(intent);
    }

    /**
     * Requests up to FETCH_LIMIT matching messages in the BEHIND direction from the anchor's sent
     * time; an error still calls onInitStepDone so pendingInit can reach zero.
     */
    private void loadNewerMessages(Message message) {
        RongIMClient.getInstance().getHistoryMessages(
                message.getConversationType(),
                message.getTargetId(),
                objectNames,
                message.getSentTime(),
                FETCH_LIMIT,
                RongCommonDefine.GetMessageDirection.BEHIND,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.i(TAG, "initBottom ErrorCode: " + e);
                        onInitStepDone();
                    }

                    @Override
                    public void onSuccess(List<Message> messages) {
                        addBottomMessages(messages);
                    }
                });
    }

    /**
     * The anchor row goes in before either request, giving addTopMessages a message at index 0 and
     * addBottomMessages a last message; both requests run at once and either may answer first,
     * since one inserts at the front and the other appends.
     */
    private void initWithMessage(Message message) {
        initialItem = new MessageItem(message);
        items.add(initialItem);
        adapter.setLastPosition(message.getMessageId());

        long time = message.getSentTime();
        dateBar.setText(getDateLabel(time));

        loadEarlierMessages(message);
        loadNewerMessages(message);
    }

    /**
     * FRONT-direction counterpart of loadNewerMessages for the first load; its error path also
     * counts toward pendingInit.
     */
    private void loadEarlierMessages(Message message) {
        RongIMClient.getInstance().getHistoryMessages(
                message.getConversationType(),
                message.getTargetId(),
                objectNames,
                message.getSentTime(),
                FETCH_LIMIT,
                RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.i(TAG, "initTop ErrorCode: " + e);
                        onInitStepDone();
                    }

                    @Override
                    public void onSuccess(List<Message> messages) {
                        addTopMessages(messages);
                    }
                });
    }


    /**
     * loadingTop blocks a second upward request until addTopMessages or the request's onError clears it.
     */
    private void loadOlderMessages(Message message) {
        if (loadingTop) {
            return;
        }
        loadingTop = true;
        // Pages from the topmost message's sent time; unlike the initial request, an error here
        // only clears loadingTop and does not touch pendingInit.
        RongIMClient.getInstance().getHistoryMessages(
                message.getConversationType(),
                message.getTargetId(),
                objectNames,
                message.getSentTime(),
                PAGE_SIZE,
                RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        addTopMessages(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        loadingTop = false;
                    }
                });
    }

    /**
     * The guard makes later calls from paging do nothing once the count is zero.
     */
    private void onInitStepDone() {
        if (pendingInit > 0) {
            pendingInit--;
            if (pendingInit == 0) {
                RLog.i(TAG, "after init data size :" + this.items.size());
                // Centers the anchor vertically: for a view 1500 px tall and a dimension of 300
                // px, the offset is (1500 - 300) / 2 = 600, placing the anchor row's top 600 px
                // down.
                int offset = (recyclerView.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_102)) / 2;
                layoutManager.scrollToPositionWithOffset(items.indexOf(initialItem), offset);
            }
        }
    }

    /**
     * Deletes the selected messages by id and, on success, removes their rows and any headings
     * left with no pictures under them.
     */
    private void deleteSelected() {
        ArrayList<Message> messages = adapter.getSelectedMessages();
        int countDelete = messages.size();
        int[] messageIds = new int[countDelete];

        for (int i = 0; i < countDelete; i++) {
            messageIds[i] = messages.get(i).getMessageId();
        }
        RongIM.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean bool) {
                // Positions come in descending order, so removing one never shifts a position
                // still to be removed; a heading dropped at pos - 1 is never selected, and all
                // remaining positions are lower.
                ArrayList<Integer> positions = adapter.getSelectedPositions();
                for (Integer pos : positions) {
                    adapter.removeItem(pos);
                }

                // The last entry is the smallest removed position; rebinding from there refreshes
                // the position tags of every row that moved, e.g. selections 3 and 7 rebind from 3
                // to the end.
                int start = positions.get(positions.size() - 1);
                adapter.notifyItemRangeChanged(start, items.size() - start);
                titleText.setText(formatSelectedCount(0));
                setBottomButtonsEnabled(false);
                // A list reduced to the end marker alone means no pictures remain, so the empty
                // state is shown.
                if (items.size() == 1 && items.get(0).getType() == GridItem.TYPE_BOTTOM) {
                    showEmptyState();
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Toast.makeText(ConversationPicturesPreviewActivity.this, R.string.rce_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves each selected item to a folder on external storage, counting outcomes until
     * onSaveFinished sees all of them.
     */
    private void saveSelected() {
        // Returns without saving when PermissionCheckUtil.requestPermissions reports false for the
        // storage permissions.
        if (!PermissionCheckUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        File dp = Environment.getExternalStorageDirectory();
        String s = getString(R.string.rc_image_default_saved_path);
        final File file = new File(dp, s + "ExampleApp" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        List<Message> messagesToSave = adapter.getSelectedMessages();
        // The total is set before any load starts, so a callback that finishes early cannot match
        // an incomplete count.
        saveTotal = messagesToSave.size();
        downloadDialog.show();
        for (final Message msg : messagesToSave) {
            if (msg.getContent() instanceof ImageMessage) {

                final ImageMessage content = (ImageMessage) msg.getContent();
                final Uri imageUri;
                // A local copy is preferred, falling back to the remote URI when none is recorded.
                if (content.getLocalUri() == null) {
                    imageUri = content.getRemoteUri();
                } else {
                    imageUri = content.getLocalUri();
                }
                ImageLoader.getInstance().loadImage(imageUri.toString(), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Each branch of this listener increments exactly one counter and calls
                        // onSaveFinished once, so every picture is counted toward saveTotal.
                        failedCount++;
                        onSaveFinished(file);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        File saveFile;
                        // The finished count in the name separates files written within the same
                        // millisecond, e.g. with two items already done the name ends in "_2.jpg".
                        String saveFileName = System.currentTimeMillis() + "_" + (savedCount + failedCount) + ".jpg";
                        //find from disk cache
                        File originFile = ImageLoader.getInstance().getDiskCache().get(imageUri.toString());
                        // Copies the loader's disk-cached file as it is when available; otherwise
                        // the decoded bitmap is written out as a new file.
                        if (originFile != null) {
                            saveFile = FileUtils.copyFile(originFile, file.getPath() + File.separator, saveFileName);
                        } else {
                            saveFile = FileUtils.convertBitmap2File(bitmap, file.getPath() + File.separator, saveFileName);
                        }

                        if (saveFile != null && saveFile.exists()) {
                            // Runs a media scan on the written file and also copies it to the
                            // public media directory; the item counts as saved only if the file
                            // exists.
                            MediaScannerConnection.scanFile(ConversationPicturesPreviewActivity.this, new String[]{file.getPath() + File.separator + saveFileName}, null, null);
                            KitStorageUtils.saveMediaToPublicDir(ConversationPicturesPreviewActivity.this, saveFile
                                    , "image");
                            savedCount++;
                        } else {
                            failedCount++;
                        }

                        onSaveFinished(file);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        failedCount++;
                        onSaveFinished(file);
                    }
                });

            } else {
                // Non-picture items are short videos here because of objectNames; one already on
                // disk is counted as saved and copied at once, otherwise it is downloaded first.
                if (SightModule.isSightDownloaded(msg.getContent())) {
                    savedCount++;
                    SightModule.copySightFileTo(msg.getContent(), file, this);
                    onSaveFinished(file);
                } else {
                    RongIM.getInstance().downloadMediaMessage(msg, new IRongCallback.IDownloadMediaMessageCallback() {
                        @Override
                        public void onSuccess(Message message) {
                            SightModule.copySightFileTo(message.getContent(), file, ConversationPicturesPreviewActivity.this);
                            savedCount++;
                            onSaveFinished(file);
                        }

                        @Override
                        public void onProgress(Message message, int i) {

                        }

                        @Override
                        public void onCanceled(Message message) {
                            failedCount++;
                            onSaveFinished(file);
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode e) {
                            failedCount++;
                            onSaveFinished(file);
                        }
                    });

                }

            }
        }
    }

    /**
     * Appends a loading row before requesting, and returns early if that row is already last, so
     * only one bottom request runs at a time.
     */
    private void refreshBottom(Message message) {
        if (items.get(items.size() - 1).getType() == GridItem.TYPE_REFRESH) {
            return;
        }
        items.add(new RefreshItem());
        adapter.notifyItemInserted(items.size() - 1);

        RongIMClient.getInstance().getHistoryMessages(
                message.getConversationType(),
                message.getTargetId(),
                objectNames,
                message.getSentTime(),
                FETCH_LIMIT,
                RongCommonDefine.GetMessageDirection.BEHIND,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RLog.e(TAG, "bottomRefresh ErrorCode: " + e);
                        int pos = items.size() - 1;
                        items.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }

                    @Override
                    public void onSuccess(List<Message> messages) {
                        // The loading row is removed before addBottomMessages so new rows land
                        // after the last message and its insert position matches the list size.
                        int pos = items.size() - 1;
                        items.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        addBottomMessages(messages);

                    }
                });

    }

    /**
     * Rebinds everything after a top insert; once the user has scrolled, it jumps to the former
     * top message and then corrects once by the gap between the view's height and that row's
     * bottom edge.
     */
    private void scrollToPosition(final int position) {
        if (scrolled) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                    if (vh != null) {
                        // For a view 1600 px tall and a row whose bottom edge is at 1500 px, this
                        // scrolls by 100 px; the listener removes itself once the row's holder
                        // exists.
                        int top = vh.itemView.getBottom();
                        int bottom = recyclerView.getMeasuredHeight();
                        recyclerView.scrollBy(0, bottom - top);
                        recyclerView.removeOnScrollListener(this);
                    }
                }
            });

        }
        adapter.notifyDataSetChanged();
        if (scrolled) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Inserts an older batch above the current top, rebuilding headings for each month or
     * current-week group it crosses.
     */
    private void addTopMessages(List<Message> messages) {
        // A null result means nothing more lies above: the top group gets its heading, noMoreTop
        // is set, and the step still counts toward pendingInit.
        if (messages == null) {
            noMoreTop = true;
            if (items.get(DEFAULT_INDEX).getType() == GridItem.TYPE_MESSAGE) {
                addTopTitle((Message) items.get(DEFAULT_INDEX).getContent());
            }
            onInitStepDone();
            return;
        }

        // The old top heading is removed because new rows go above it; headings are recomputed
        // during the loop and by addTopTitle.
        if (items.get(DEFAULT_INDEX).getType() == GridItem.TYPE_TITLE) {
            items.remove(DEFAULT_INDEX);
        }

        long now = System.currentTimeMillis();
        int nowMonth = getMonth(now);
        int nowWeek = getWeekOfMonth(now);
        int preMonth;
        int preWeek;
        long preTime;
        // After the heading removal, index 0 holds the previous top message; the reference is kept
        // to find its new index once rows are added above it.
        MessageItem gridItem = (MessageItem) items.get(DEFAULT_INDEX);
        Message preMsg = (Message) gridItem.getContent();
        preMonth = getMonth(preMsg.getSentTime());
        preWeek = getWeekOfMonth(preMsg.getSentTime());
        preTime = preMsg.getSentTime();
        int month;
        int week;
        long currentTime;
        // Each message is inserted at index 0, so the list grows upward; when the month changes,
        // the heading for the group just finished goes above it, labeled from that group's time in
        // preTime.
        for (Message m : messages) {
            currentTime = m.getSentTime();
            month = getMonth(currentTime);
            week = getWeekOfMonth(currentTime);
            if (preMonth != month) {
                // Example: the top message is in month A and the batch holds one more from A and
                // then one from B; the A message is added, then at B a heading for A goes above it
                // ("this month" if A is the current month), then the B message above that.
                String title = (nowMonth == preMonth) ? getString(R.string.rce_title_this_month) : formatMonthTitle(preTime);
                items.add(0, new TitleItem(title));
                preMonth = month;
                preTime = currentTime;
            } else {
                if (nowMonth == preMonth) {
                    // Within the current month, a "this week" heading is added only when leaving a
                    // group from the current week; other week changes get no heading.
                    if (preWeek != week && preWeek == nowWeek) {
                        items.add(0, new TitleItem(getString(R.string.rce_title_this_week)));
                        preWeek = week;
                    }
                }
            }
            items.add(0, new MessageItem(m));
        }
        // A short batch means this is the last page upward, so addTopTitle labels the topmost
        // group and sets noMoreTop.
        if (messages.size() < PAGE_SIZE) {
            addTopTitle((Message) items.get(DEFAULT_INDEX).getContent());
        }
        int scrollPosition = items.indexOf(gridItem);
        scrollToPosition(scrollPosition);
        RLog.i(TAG, "after upDateTopRefresh data size :" + items.size());
        loadingTop = false;
        onInitStepDone();
    }

    /**
     * Week of month from the default Calendar, so it depends on the device's time zone and first
     * day of the week; it is only compared together with getMonth.
     */
    private int getWeekOfMonth(long time) {
        Date getTime = new Date(time);
        Calendar date = Calendar.getInstance();
        date.setTime(getTime);
        return date.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Asks for one matching message using sent time 0 as the reference in the FRONT direction, to
     * use as the anchor; exactly one result starts the normal load, anything else shows the empty
     * state.
     */
    private void loadInitialMessage(Conversation.ConversationType conversationType, String targetId) {
        RongIMClient.getInstance().getHistoryMessages(
                conversationType,
                targetId,
                objectNames,
                0,
                1,
                RongCommonDefine.GetMessageDirection.FRONT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        // On error only a log entry is written, so the grid stays empty without
                        // the empty placeholder.
                        RLog.i(TAG, "topRefresh ErrorCode: " + e);
                    }

                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages != null && messages.size() == 1) {
                            initialMessage = messages.get(0);
                            emptyContainer.setVisibility(View.GONE);
                            initWithMessage(initialMessage);
                        } else {
                            showEmptyState();
                        }
                    }
                });
    }

    private void setBottomButtonsEnabled(boolean b) {
        saveButton.setEnabled(b);
        transferButton.setEnabled(b);
        deleteButton.setEnabled(b);
    }

    /**
     * Places the heading for the topmost group: "this week" when it is the current week of the
     * current month, "this month" for another week of it, or the formatted month otherwise; it
     * also ends upward paging.
     */
    private void addTopTitle(Message oldMsg) {
        long now = System.currentTimeMillis();
        int nowMonth = getMonth(now);
        int nowWeek = getWeekOfMonth(now);
        long oldTime = oldMsg.getSentTime();
        int oldMonth = getMonth(oldTime);
        int oldWeek = getWeekOfMonth(oldTime);
        if (nowMonth == oldMonth) {
            if (nowWeek == oldWeek) {
                items.add(0, new TitleItem(getString(R.string.rce_title_this_week)));
            } else {
                items.add(0, new TitleItem(getString(R.string.rce_title_this_month)));
            }
        } else {
            items.add(0, new TitleItem(formatMonthTitle(oldTime)));
        }
        noMoreTop = true;
    }

    /**
     * Runs when saved plus failed reaches the total: one failure is enough for the failure toast,
     * then the counters reset and selection mode is left.
     */
    private void onSaveFinished(File file) {
        if (saveTotal == savedCount + failedCount) {
            downloadDialog.dismiss();
            if (failedCount > 0) {
                Toast.makeText(this, getString(R.string.rce_save_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.rce_save_success), Toast.LENGTH_LONG).show();
            }
            saveTotal = 0;
            failedCount = 0;
            savedCount = 0;
            toggleSelectMode();
        }
    }

    /**
     * Appends a newer batch below the current bottom with its headings, and ends downward paging
     * on an empty or short batch.
     */
    private void addBottomMessages(List<Message> messages) {
        // A null or empty answer adds only the end marker and still counts as an initial step for
        // pendingInit.
        if (messages == null || messages.size() == 0) {
            noMoreBottom = true;
            items.add(new BottomItem());
            adapter.notifyItemInserted(items.size() - 1);
            onInitStepDone();
            return;
        }
        // With no earlier message, -1 matches no value from getMonth, so the first
        // message always gets a heading.
        int preMonth = -1;
        int preWeek = -1;
        try {
            Message preMsg = getLastMessage();
            if (preMsg != null) {
                preMonth = getMonth(preMsg.getSentTime());
                preWeek = getWeekOfMonth(preMsg.getSentTime());
            }
        } catch (NullPointerException ignored) {
        }
        // itemCount counts only the extra heading and end-marker rows, so the inserted range is
        // itemCount plus the message count.
        int itemCount = 0;
        int position = items.size();
        long now = System.currentTimeMillis();
        int nowMonth = getMonth(now);
        int nowWeek = getWeekOfMonth(now);
        long currentTime;
        int month;
        int week;
        for (Message m : messages) {
            currentTime = m.getSentTime();
            month = getMonth(currentTime);
            week = getWeekOfMonth(currentTime);
            // Appended headings go above the new group and are labeled from that group's own time,
            // unlike addTopMessages, which labels the group it just finished.
            if (preMonth != month) {
                String title = (nowMonth == month) ? getString(R.string.rce_title_this_month) : formatMonthTitle(currentTime);
                items.add(new TitleItem(title));
                preMonth = month;
                preWeek = week;
                itemCount++;
            } else {
                if (nowMonth == month) {
                    // A "this week" heading is appended only when entering the current week of the
                    // current month.
                    if (preWeek != week && week == nowWeek) {
                        items.add(new TitleItem(getString(R.string.rce_title_this_week)));
                        preWeek = week;
                        itemCount++;
                    }
                }
            }
            items.add(new MessageItem(m));
        }
        // Example: three messages spanning one new month in a short batch give one heading and one
        // end marker, so itemCount is 2 and five rows are reported from position.
        if (messages.size() < PAGE_SIZE) {
            items.add(new BottomItem());
            noMoreBottom = true;
            itemCount++;
        }
        adapter.notifyItemRangeInserted(position, itemCount + messages.size());
        onInitStepDone();
    }

    /**
     * The pattern comes from a string resource; a long passed to format is read as epoch
     * milliseconds.
     */
    private String formatMonthTitle(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.rce_title_format_month));
        return sdf.format(time);
    }

    /**
     * Counts of 0 and 1 use the singular pattern and 2 or more the plural one.
     */
    private String formatSelectedCount(int count) {
        String fs;
        if (count < 2) {
            fs = getString(R.string.rce_selected_count_format_single);
        } else {
            fs = getString(R.string.rce_selected_count_format_plurals);
        }
        return String.format(fs, count);
    }

    private void hideDateBar(final View view, int duration) {
        // && binds before ||, so this returns for a negative duration or for a list holding only
        // the end marker.
        if (duration < 0 || items.size() == 1 && items.get(0).getType() == GridItem.TYPE_BOTTOM) {
            return;
        }
        if (dateBarAnimation != null) {
            dateBarAnimation.cancel();
        }
        // fillAfter keeps the bar transparent when the fade ends, and the end callback then sets
        // it GONE.
        dateBarAnimation = new AlphaAnimation(1.0f, 0.0f);
        dateBarAnimation.setDuration(duration);
        dateBarAnimation.setFillAfter(true);
        dateBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                  @Override
                                                  public void onAnimationStart(Animation animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationEnd(Animation animation) {
                                                      view.setVisibility(View.GONE);
                                                  }

                                                  @Override
                                                  public void onAnimationRepeat(Animation animation) {
                                                  }
                                              }
        );
        view.startAnimation(dateBarAnimation);
    }

    /**
     * Returns year * 12 + month, a running month count: equal values mean the same month of the
     * same year, and the last month of a year and the first of the next differ by 1.
     */
    private int getMonth(long t) {
        Date date = new Date(t);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /**
     * Cancels any running fade and makes the bar visible, except when only the end marker remains
     * or the list is empty.
     */
    void showDateBar(View view) {
        if (items.size() == 1 && items.get(0).getType() == GridItem.TYPE_BOTTOM) {
            return;
        }
        dateBarAnimation.cancel();
        if (items.size() != 0) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the same labels as addTopTitle for a single time: this week, this month, or the
     * formatted month.
     */
    private String getDateLabel(long time) {
        long now = System.currentTimeMillis();
        if (getMonth(now) == getMonth(time)) {
            if (getWeekOfMonth(now) == getWeekOfMonth(time)) {
                return getResources().getString(R.string.rce_title_this_week);
            } else {
                return getResources().getString(R.string.rce_title_this_month);
            }
        } else {
            return formatMonthTitle(time);
        }
    }

    /**
     * Row kinds of the grid; the type codes also serve as the adapter's view types.
     */
    protected interface GridItem {
        int TYPE_TITLE = 0;
        int TYPE_MESSAGE = 1;
        int TYPE_BOTTOM = 2;
        int TYPE_REFRESH = 3;

        void setChecked(boolean bool);

        boolean isChecked();

        Object getContent();

        int getType();
    }

    /**
     * Heading row whose content is its label text; it can never be checked.
     */
    private class TitleItem implements GridItem {
        String title;

        TitleItem(String title) {
            this.title = title;
        }

        @Override
        public Object getContent() {
            return title;
        }

        @Override
        public void setChecked(boolean checked) {
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public int getType() {
            return TYPE_TITLE;
        }
    }

    /**
     * The only row kind that stores a check state; its content is the message it shows.
     */
    private class MessageItem implements GridItem {

        MessageItem(Message message) {
            this.message = message;
        }

        private boolean checked;
        private Message message;

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public Object getContent() {
            return message;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public int getType() {
            return TYPE_MESSAGE;
        }
    }

    /**
     * End-of-list marker with no content; its presence at the bottom means nothing newer remains.
     */
    private class BottomItem implements GridItem {
        @Override
        public void setChecked(boolean checked) {

        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public int getType() {
            return TYPE_BOTTOM;
        }
    }

    /**
     * Loading row shown at the bottom while a bottom page request is in flight; refreshBottom
     * removes it in both outcomes.
     */
    private class RefreshItem implements GridItem {

        @Override
        public void setChecked(boolean checked) {

        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public int getType() {
            return TYPE_REFRESH;
        }
    }

    /**
     * Binds the shared items list to views, tracks selection through the check flags stored on the
     * items, and reports taps and selection changes to the activity.
     */
    private static class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder>
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Upper limit of selected items; onCheckedChanged undoes any selection beyond it.
         */
        private static final int MAX_SELECTED = 9;
        private List<GridItem> items;
        private Context context;
        private boolean selectMode = false;
        private LayoutInflater inflater;
        private int lastPosition;
        private SelectionListener selectionListener;
        private DisplayImageOptions displayOptions;
        private ItemClickListener clickListener;
        private RecyclerView recyclerView;

        public PictureAdapter(List<GridItem> items, Context context, RecyclerView rv) {
            this.items = items;
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.recyclerView = rv;
            initDisplayOptions();
        }

        /**
         * Formats a length in seconds as mm:ss below an hour and hh:mm:ss above: 75 gives "01:15",
         * and 3725 gives hours 1, minutes 62 % 60 = 2 and seconds 3725 - 3600 - 120 = 5, so
         * "01:02:05".
         */
        private String formatDuration(int duration) {

            // Zero or negative lengths show "00:00".
            if (duration <= 0) {
                return "00:00";
            }
            int hours, minutes, seconds;
            hours = duration / 3600;
            minutes = duration / 60;
            if (minutes < 60) {
                seconds = duration % 60;
                return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            } else {
                // Above 99 hours the text is fixed at "99:59:59".
                if (hours > 99) {
                    return "99:59:59";
                }
                minutes = minutes % 60;
                seconds = duration - hours * 3600 - minutes * 60;
                return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            }
        }

        /**
         * Adds a leading zero only for 0 to 9, so 7 gives "07" while 12 and -3 are returned as
         * they are.
         */
        private String padTwoDigits(int n) {
            if (n < 0 || n >= 10) {
                return n + "";
            }
            return "0" + Integer.toString(n);
        }

        /**
         * Shows the default grid image while loading and on failure, fades thumbnails in over 400
         * ms, and decodes them as RGB_565, two bytes per pixel instead of four.
         */
        private void initDisplayOptions() {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.rc_grid_image_default)
                    .showImageOnFail(R.drawable.rc_grid_image_default)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * One-button notice that the selection limit was reached; it cannot be cancelled, only
         * dismissed with its button.
         */
        private void showMaxSelectedDialog() {
            final PromptDialog dialog = PromptDialog.newInstance(context,
                    "",
                    context.getResources().getString(R.string.rce_picsel_selected_max),
                    context.getResources().getString(R.string.rce_ok_i_know),
                    "");
            dialog.disableCancel();
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        }

        public void setLastPosition(int position) {
            this.lastPosition = position;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * The tag holds the position set in onBindViewHolder, which sets the tag before calling
         * setChecked, so a checked state restored during binding updates the right item too.
         */
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            final int position = (int) checkBox.getTag();
            items.get(position).setChecked(isChecked);
            GridItem gridItem = items.get(position);
            // The count is recomputed by scanning all rows; for example, with nine selected,
            // checking a tenth gives 10, so the check is undone, the count drops back to 9 and the
            // row is redrawn.
            int size = getSelectedMessages().size();

            // If more than 9 are selected, undo this selection and show a prompt.
            if (size > MAX_SELECTED) {
                items.get(position).setChecked(false);
                size--;
                notifyItemChanged(position);
                showMaxSelectedDialog();
            }
            selectionListener.onSelectionChanged(checkBox, position, gridItem.isChecked(), size);
        }

        /**
         * Tapping a picture opens it whether or not selection mode is on; selection changes only
         * through the checkbox.
         */
        @Override
        public void onClick(View view) {
            int pos = (int) view.getTag();
            GridItem item = items.get(pos);
            if (item.getType() == GridItem.TYPE_MESSAGE) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, pos, (MessageItem) item);
                }
            }
        }

        /**
         * Fills a recycled holder for a heading or picture row; end-marker and loading rows only
         * get their position tag.
         */
        @Override
        public void onBindViewHolder(PictureViewHolder holder, int position) {

            int type = getItemViewType(position);
            switch (type) {
                case GridItem.TYPE_TITLE:
                    TitleItem title = (TitleItem) items.get(position);
                    holder.titleText.setText((String) title.getContent());
                    break;
                case GridItem.TYPE_MESSAGE:
                    MessageItem gridItem = (MessageItem) items.get(position);
                    Message msg = (Message) gridItem.getContent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The message id becomes the transition name, giving each thumbnail a
                        // distinct name for shared-element transitions.
                        holder.imageView.setTransitionName(String.valueOf(msg.getMessageId()));
                    }
                    loadThumbnail(holder.imageView, msg, position);

                    holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
                    holder.checkBox.setTag(position);
                    holder.checkBox.setChecked(gridItem.isChecked());

                    // Pictures hide the video overlay; videos show it with their length formatted
                    // from seconds.
                    if (msg.getContent() instanceof ImageMessage) {
                        holder.sightInfoContainer.setVisibility(View.GONE);
                    } else if (msg.getObjectName().equals("RC:SightMsg")) {
                        holder.sightInfoContainer.setVisibility(View.VISIBLE);

                        holder.durationText.setText(formatDuration(SightModule.getDuration(msg.getContent())));
                    }
                    break;
            }
            // Position tag read by onClick to find the tapped row.
            holder.itemView.setTag(position);
        }

        /**
         * Only resets the flags; callers redraw or rebind rows themselves.
         */
        public void clearSelection() {
            for (GridItem item : items) {
                item.setChecked(false);
            }
        }

        /**
         * Inflates one layout per row kind; only picture rows get checkbox views and the check
         * listener, while every row gets the click listener and onClick filters by type.
         */
        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            PictureViewHolder holder = null;
            switch (viewType) {
                case GridItem.TYPE_TITLE:
                    view = inflater.inflate(R.layout.rce_fr_image_title_item, parent, false);
                    holder = new PictureViewHolder(view);
                    holder.titleText = (TextView) view.findViewById(R.id.title_date);
                    break;
                case GridItem.TYPE_MESSAGE:
                    view = inflater.inflate(R.layout.rce_fr_image_image_item, parent, false);
                    holder = new PictureViewHolder(view);
                    holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    holder.checkBox.setOnCheckedChangeListener(this);
                    holder.sightInfoContainer = (LinearLayout) view.findViewById(R.id.sight_info_container);
                    holder.durationText = (TextView) view.findViewById(R.id.duration);
                    holder.sightIcon = (ImageView) view.findViewById(R.id.sight_icon);
                    break;
                case GridItem.TYPE_BOTTOM:
                    view = inflater.inflate(R.layout.rce_fr_image_bottom_item, parent, false);
                    holder = new PictureViewHolder(view);
                    break;
                case GridItem.TYPE_REFRESH:
                    view = inflater.inflate(R.layout.rce_fr_image_title_refresh, parent, false);
                    holder = new PictureViewHolder(view);
                    break;
            }
            if (view != null) {
                view.setOnClickListener(this);
            }
            return holder;
        }

        /**
         * Indices of checked rows, highest first, so callers can remove them one by one without
         * shifting the rest.
         */
        public ArrayList<Integer> getSelectedPositions() {
            ArrayList<Integer> positions = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    positions.add(i);
                }
            }
            Collections.reverse(positions);
            return positions;
        }

        /**
         * Checked messages from top to bottom; the cast holds because only message rows keep a
         * check state.
         */
        public ArrayList<Message> getSelectedMessages() {
            ArrayList<Message> selected = new ArrayList<>();
            for (GridItem item : items) {
                if (item.isChecked()) {
                    selected.add((Message) item.getContent());
                }
            }
            return selected;
        }

        /**
         * Changes checkbox visibility only for holders on screen, without notify calls; rows off
         * screen get the mode from onBindViewHolder when rebound.
         */
        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }
            int first = lm.findFirstVisibleItemPosition();
            int last = lm.findLastVisibleItemPosition();
            for (int position = first; position <= last; position++) {
                PictureViewHolder holder = (PictureViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null && getItemViewType(position) == GridItem.TYPE_MESSAGE) {
                    if (selectMode) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        boolean checked = items.get(position).isChecked();
                        holder.checkBox.setChecked(checked);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                }
            }

        }

        /**
         * Picks a thumbnail source: a grey placeholder for blocked picture URLs, the message
         * thumbnail for pictures and videos, then the local path, then the media URL.
         */
        public void loadThumbnail(final ImageView imageview, Message msg, int position) {
            MessageContent content = msg.getContent();
            Uri thumUri = null;
            if (content instanceof ImageMessage) {
                ImageMessage imgMsg = (ImageMessage) content;
                if (MediaUrlHelper.checkUri(imgMsg.getMediaUrl()).isBlocked()) {
                    imageview.post(new Runnable() {
                        @Override
                        public void run() {
                            imageview.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rce_fg_grey_isolation));
                        }
                    });
                    return;
                } else {
                    thumUri = ((ImageMessage) content).getThumUri();
                }
            } else if (msg.getObjectName().equals("RC:SightMsg")) {
                thumUri = SightModule.getThumbUri(msg.getContent());
            }

            String thumPath = "";
            if (thumUri != null) {
                thumPath = thumUri.toString();
            }
            // The media URL is tried only when a local path exists but gives an empty string.
            if (TextUtils.isEmpty(thumPath)) {
                Uri localPath = ((MediaMessageContent) msg.getContent()).getLocalPath();
                if (localPath != null) {
                    thumPath = localPath.toString();

                    if (TextUtils.isEmpty(thumPath)) {
                        thumPath = ((MediaMessageContent) msg.getContent()).getMediaUrl().toString();
                    }
                }


            }
            ImageLoader.getInstance().displayImage(thumPath, imageview, displayOptions, null);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Removes one row and, if that leaves a heading directly followed by another heading or
         * the end marker, removes that heading too, since it no longer covers any picture.
         */
        public void removeItem(int pos) {
            Message msg = (Message) items.get(pos).getContent();
            items.remove(pos);

            notifyItemRemoved(pos);

            int preTitlePos = pos - 1;
            // Example: for rows [heading A, picture, heading B], removing the picture at 1 leaves
            // heading A at 0 followed by heading B at 1, so heading A is removed.
            if (preTitlePos >= 0 && pos < items.size() && getItemViewType(preTitlePos) == GridItem.TYPE_TITLE && (getItemViewType(pos) == GridItem.TYPE_TITLE || GridItem.TYPE_BOTTOM == getItemViewType(pos))) {
                items.remove(preTitlePos);
                notifyItemRemoved(preTitlePos);
            }

        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the item id.
            return position;
        }

        /**
         * Reports each checkbox change with the row position, its final state and the resulting
         * selected count.
         */
        interface SelectionListener {
            void onSelectionChanged(View v, int position, boolean isChecked, int size);
        }

        /**
         * Reports a tap on a picture row with its position and row item.
         */
        interface ItemClickListener {
            void onItemClick(View v, int position, MessageItem item);
        }

        /**
         * Holds the views of one row; only the fields for that row's kind are filled in
         * onCreateViewHolder, the others stay null.
         */
        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView sightIcon;
            CheckBox checkBox;
            TextView titleText;
            LinearLayout sightInfoContainer;
            TextView durationText;

            public PictureViewHolder(View view) {
                super(view);
            }
        }
    }
}
