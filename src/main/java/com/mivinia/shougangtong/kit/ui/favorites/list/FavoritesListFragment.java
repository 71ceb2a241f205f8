/*
 * Shows the user's saved favorites as a paged list, opens each one in a viewer chosen by its
 * message type and, in single-forward mode, sends a chosen favorite into a target conversation
 * after a confirm dialog. The arguments built by newInstance are read in onCreateView, which sets
 * up the list, the multi-select action bar and the first page fetch; onLoadMore fetches later
 * pages, which are appended to favoritesItems. Every handler reads and edits favoritesItems and
 * then pushes it back to the adapter. EventBus events carrying uids to drop or an updated favorite
 * keep that list current while the fragment is registered, between onCreate and onDestroy.
 * Long-press offers forward, delete or multi-select, and the back key or a forward result closes
 * the multi-select bar.
 */
package com.mivinia.shougangtong.kit.ui.favorites.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.rongcloud.widget.PromptDialog;

import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.IndexedFavorite;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.actions.ForwardClickAction;
import com.mivinia.shougangtong.kit.ui.favorites.actions.MultiSelectDeleteAction;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesAMapPreviewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesDetailActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesListActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesSearchCenterActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesWebViewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.adapter.FavoritesAdapter;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders.FavoritesInfoHolder;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders.StringListHolder;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesHolders.ValueHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ConfirmDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FileDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ImageDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ItemClickListener;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ItemLongClickListener;
import com.mivinia.shougangtong.kit.ui.favorites.widget.LocationDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.SightDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.SwipeRefreshRecyclerView;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.MoreActionLayout;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FavoritesListFragment extends Fragment implements ItemClickListener, ItemLongClickListener, SwipeRefreshRecyclerView.OnLoadMoreListener {
    /**
     * Number of favorites requested per page, and also the threshold for a short page. loadData
     * computes offset = loadedPages * PAGE_SIZE, so after two loaded pages the next request starts
     * at 40.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshRecyclerView recyclerView;
    private LinearLayout emptyView;
    private MoreActionLayout moreActionLayout;
    private FavoritesAdapter adapter;
    /**
     * Every loaded row in display order. Click and long-press positions index into this list, so
     * it must match what the adapter shows, and each change to it is followed by adapter.setItems.
     */
    private List<IndexedFavorite> favoritesItems;
    /**
     * When true and targetId is non-null, tapping a row sends that favorite to the target
     * conversation after a confirm dialog instead of opening it. In this mode the long-press
     * listener is not attached.
     */
    private boolean supportSingleForward;
    private String targetId;
    private Conversation.ConversationType conversationType;
    /**
     * Request code under which onActivityResult accepts an updated FileMessage for a favorite.
     */
    private static final int REQUEST_FILE_MESSAGE = 1;
    /**
     * Counts pages that returned at least one item. An empty page leaves it unchanged, so the next
     * load-more asks for the same offset again.
     */
    private int loadedPages = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_favorites_list_fragment, container, false);
        Bundle bundle = getArguments();
        // getArguments must be non-null, so the fragment has to be created through newInstance; a
        // null bundle makes these calls throw. A missing conversation_type key reads as 0.
        supportSingleForward = bundle.getBoolean("support_single_forward", false);
        targetId = bundle.getString("conversation_target_id");
        conversationType = Conversation.ConversationType.setValue(bundle.getInt("conversation_type"));

        // Posted as a sticky event, so subscribers that register after this point still receive
        // the current forward mode, target and conversation type.
        EventBus.getDefault().postSticky(new Event.SupportSingleForwardEvent(supportSingleForward, this.targetId, this.conversationType));
        // Order matters here: initView creates recyclerView, adapter and moreActionLayout.
        // setupMoreActions and loadData dereference those fields, so initView must run first.
        initView(view);
        setupMoreActions();
        loadData();
        return view;
    }

    private void initView(View view) {
        // The three views are looked up once and kept in fields. Later callbacks, such as the page
        // callback and the event handlers, reach them only through these fields.
        recyclerView = view.findViewById(R.id.recycler_view_favorites_list);
        emptyView = view.findViewById(R.id.favorites_empty_view);
        moreActionLayout = view.findViewById(R.id.favorites_list_more_action);

        // Starts empty; each successful page appends to it, and the event and delete handlers
        // remove from it.
        favoritesItems = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnItemClickListener(this);
        // 单条转发模式下不支持长按操作
        if (!supportSingleForward) {
            recyclerView.setOnItemLongClickListener(this);
        }
        // Reaching the end of the list calls onLoadMore, which runs loadData with the offset of
        // the next page.
        recyclerView.setLoadMoreListener(this);

        //初始化一个空数据源，然后通过跟新方法，注入全部的数据源
        adapter = new FavoritesAdapter(getActivity());
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The search entry opens the favorites search screen. Results are not fed back into this
        // list.
        view.findViewById(R.id.rce_favorites_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FavoritesSearchCenterActivity.class));
            }
        });
    }

    /**
     * Registers the forward and multi-delete actions with the bottom action layout and hands the
     * layout this fragment. The layout stays hidden until enterMultiSelect makes it visible.
     */
    private void setupMoreActions() {
        List<IClickActions> actions = new ArrayList<>();
        ForwardClickAction forwardAction = new ForwardClickAction();
        MultiSelectDeleteAction deleteAction = new MultiSelectDeleteAction();

        actions.add(forwardAction);
        actions.add(deleteAction);

        moreActionLayout.setFragment(this);
        moreActionLayout.addActions(actions);
    }

    /**
     * Requests one page at the current offset; the callback runs on the UI thread. An empty page
     * reports onLoadComplete(true, false) and updates the empty view without touching the list. A
     * page shorter than PAGE_SIZE first reports onLoadComplete(false, false); every non-empty page
     * then reports onLoadComplete(false, true) after its rows are added.
     */
    private void loadData() {
        int offset = loadedPages * PAGE_SIZE;
        SimpleResultCallback<List<FavoritesInfo>> callback = new SimpleResultCallback<List<FavoritesInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavoritesInfo> myLabelList) {
                if (myLabelList.size() == 0) {
                    recyclerView.onLoadComplete(true, false);
                    updateEmptyState();
                    return;
                }

                if (myLabelList.size() < PAGE_SIZE) {
                    recyclerView.onLoadComplete(false, false);
                }
                // Incremented before filtering, so a page whose items all have undefined types
                // still moves the offset forward by PAGE_SIZE.
                loadedPages++;
                IndexedFavorite indexedFavorite = null;

                Iterator<FavoritesInfo> items = myLabelList.iterator();
                while (items.hasNext()) {
                    FavoritesInfo info = items.next();
                    // Items whose type is not a defined FavoritesMessageType are removed from the
                    // returned list and skipped, so they never get a row. The list returned by the
                    // callback must therefore support Iterator.remove.
                    if (!FavoritesTask.FavoritesMessageType.isDefined(info.getType())) {
                        items.remove();
                        continue;
                    }

                    // Each defined type selects its own row layout. All branches wrap the same
                    // UIFavoritesInfo.fromFavorites(info), so the layout id is the only thing that
                    // differs between them.
                    switch (FavoritesTask.FavoritesMessageType.setValue(info.getType())) {
                        case MESSAGE_TYPE_TEXT:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_text, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_VOICE:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_voice, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_IMAGE:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_image, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_SIGHT:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_sight, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_LOCATION:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_location, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_FILE:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_file, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_RICH_CONTENT:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_rich_content, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_CUSTOM_LINK:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_custom_link, UIFavoritesInfo.fromFavorites(info));
                            break;

                        case MESSAGE_TYPE_CUSTOM_NEWS_LINK:
                            indexedFavorite = new IndexedFavorite(R.layout.rce_favorites_item_custom_news_link, UIFavoritesInfo.fromFavorites(info));
                            break;
                    }
                    favoritesItems.add(indexedFavorite);
                }

                // The whole accumulated list is handed over again, not just the new page.
                adapter.setItems(favoritesItems);
                recyclerView.onLoadComplete(false, true);
                updateEmptyState();
            }
        };
        FavoritesTask.getInstance().getFavoritesPage(PAGE_SIZE, offset, callback);
    }

    /**
     * Shows either the list or the empty placeholder, based on the adapter's count rather than
     * favoritesItems. It is called after each load and each removal.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the rows currently checked in the adapter. Returns null if called before initView
     * has created the adapter.
     */
    public List<UIFavoritesInfo> getFavorites() {
        if (adapter != null) {
            return adapter.getSelectedInfos();
        }
        return null;
    }

    public void hideMoreActions() {
        moreActionLayout.setVisibility(View.GONE);
    }

    /**
     * Also returns false before the view exists, because moreActionLayout is null until initView
     * runs.
     */
    public boolean isMoreActionVisible() {
        return moreActionLayout != null && moreActionLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 53 is the request code that forwardFavorite uses to start ForwardActivity. A result code
        // of 82 closes multi-select, but only if the action bar is still showing.
        if (requestCode == 53) {
            if (resultCode == 82 && isMoreActionVisible()) {
                resetMoreActionState();
            }
        } else if (requestCode == REQUEST_FILE_MESSAGE && resultCode == Activity.RESULT_OK) {
            // For a file result, data must be non-null. Every row whose favorite uid equals the
            // identify_id extra gets its message content replaced with the returned FileMessage.
            String favoritesId = data.getStringExtra("identify_id");
            FileMessage fileMessage = data.getParcelableExtra("file_message");
            if (fileMessage != null) {
                List<IndexedFavorite> items = favoritesItems;
                for (IndexedFavorite item : items) {
                    if (TextUtils.equals(item.getInfo().getFavoritesInfo().getUid(), favoritesId)) {
                        item.getInfo().getMessage().setContent(fileMessage);
                    }
                }
            }
        }

        // Runs for every request code. The cast requires the host to be a FavoritesListActivity;
        // any other host throws ClassCastException.
        BaseActivity activity = (FavoritesListActivity) getActivity();
        if (activity != null) {
            activity.actionBar.setOptionVisible(0);
        }
    }

    /**
     * Returns true when the back press was used to leave multi-select and reset the action bar
     * option, and false when there was nothing to close.
     */
    public boolean onBackPressed() {
        if (isMoreActionVisible()) {
            resetMoreActionState();
            setActionBarPosition(0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onEventMainThread handlers below receive events only between this register call and
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes every row whose uid appears in the holder's list and refreshes the adapter and empty
     * view. It also closes multi-select if it is open, unlike the single-value handler. Nothing
     * happens when no rows are loaded.
     */
    public final void onEventMainThread(StringListHolder holder) {
        List<String> uids = holder.getItems();
        if (favoritesItems != null && favoritesItems.size() > 0) {
            Iterator<IndexedFavorite> iterator = favoritesItems.iterator();
            while (iterator.hasNext()) {
                if (uids.contains(iterator.next().getInfo().getFavoritesInfo().getUid())) {
                    iterator.remove();
                }
            }

            adapter.setItems(favoritesItems);
            updateEmptyState();

            if (isMoreActionVisible()) {
                resetMoreActionState();
            }
        }
    }

    /**
     * Leaves multi-select mode: hides the action bar, turns off selection in the adapter and
     * redraws all rows.
     */
    public void resetMoreActionState() {
        hideMoreActions();
        adapter.setSelectionEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends one favorite into the target conversation. Contact cards are rebuilt with the current
     * user as sender. Locations go through sendLocationMessage. Favorites whose source type is a
     * moment are sent as images from their local URI through SendImageManager. Anything else is
     * sent with its stored content. The send callbacks are null, so no result is awaited before
     * the host activity is finished.
     */
    private void sendFavorite(UIFavoritesInfo info) {
        Message message = info.getMessage();
        if (message != null && message.getContent() != null) {
            // Clears the user info attached to the stored content before it is sent.
            message.getContent().setUserInfo(null);
        }
        if (message != null) {
            if (message.getContent() != null && message.getContent() instanceof ContactMessage) {
                String imgUrl = ((ContactMessage) message.getContent()).getImgUrl();
                if (TextUtils.isEmpty(imgUrl) || imgUrl.toLowerCase().startsWith("file://")) {
                    imgUrl = null;
                }

                StaffInfo staffInfo = AppSession.getInstance().getStaffInfo();
                // Falls back to an empty sender name when no staff info is available.
                String username = "";
                if (staffInfo != null) {
                    username = staffInfo.getName();
                }
                // The card keeps the original id and name, but the sender id is the currently
                // logged-in user and the username is taken from AppSession.
                ContactMessage msg = ContactMessage.obtain(((ContactMessage) message.getContent()).getId(), ((ContactMessage) message.getContent()).getName(), imgUrl, RongIM.getInstance().getCurrentUserId(), username, null);
                Message sendMsg = Message.obtain(targetId, conversationType, msg);

                RongCloudManager.rongIm.sendMessage(sendMsg, null, null, null);
            } else if (message.getContent() != null && message.getContent() instanceof LocationMessage) {
                Message mMessage = Message.obtain(targetId, conversationType, message.getContent());
                RongCloudManager.rongIm.sendLocationMessage(mMessage, null, null, null);
            } else {
                if (FavoritesTask.FavoritesSourceType.SOURCE_TYPE_MOMENT.equals(info.getFavoritesInfo().getFavoritesContentInfo().getSourceType())) {
                    // This branch assumes that favorites sourced from a moment carry an
                    // ImageMessage; any other content type would throw ClassCastException on this
                    // cast.
                    ImageMessage imageMessage = (ImageMessage) message.getContent();
                    List<Uri> selectPics = new ArrayList<>();
                    selectPics.add(imageMessage.getLocalUri());
                    SendImageManager.getInstance().sendImages(conversationType, targetId, selectPics, false);
                } else {
                    Message mMessage = Message.obtain(targetId, conversationType, message.getContent());
                    RongCloudManager.rongIm.sendMessage(mMessage, null, null, null);
                }
            }
        }
        // With a target set, the host activity closes right after the send is issued, which
        // returns the user to the conversation flow.
        if (targetId != null) {
            getActivity().finish();
        }
    }

    /**
     * Opens ForwardActivity in single-transmit mode with this message. It is started from the host
     * activity with request code 53, which onActivityResult checks to close multi-select.
     */
    private void forwardFavorite(final UIFavoritesInfo info) {
        Intent intent = new Intent(getActivity(), ForwardActivity.class);
        intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
        intent.putExtra(ForwardConstants.EXTRA_MESSAGE, info.getMessage());
        getActivity().startActivityForResult(intent, 53);
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Chooses a preview dialog by type, and its positive button calls sendFavorite. Voice
     * favorites get a non-cancelable prompt only. Types without a branch here, such as the two
     * custom link types, show nothing.
     */
    public void showConfirmDialog(final UIFavoritesInfo info) {
        FavoritesTask.FavoritesMessageType messageType = FavoritesTask.FavoritesMessageType.setValue(info.getFavoritesInfo().getType());
        // info.getMessage() must be non-null, and each cast below relies on the stored type
        // matching the content class.
        MessageContent content = info.getMessage().getContent();
        if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_TEXT.equals(messageType)) {
            String text = ((TextMessage) content).getContent();
            ConfirmDialog dialog = ConfirmDialog.newInstance(getActivity(), text);
            dialog.setConfirmCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_IMAGE.equals(messageType)) {
            ImageDialog imageDialog = ImageDialog.newInstance(getActivity(), ((ImageMessage) content).getMediaUrl());
            imageDialog.setConfirmCallback(new ImageDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            imageDialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_VOICE.equals(messageType)) {
            // 语音消息不支持发送
            PromptDialog promptDialog = PromptDialog.newInstance(getActivity(),
                    getString(R.string.rce_favorites_voice_forbid_hint));
            promptDialog.disableCancel();
            promptDialog.show();

        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_SIGHT.equals(messageType)) {
            SightMessage sightMessage = (SightMessage) content;
            SightDialog sightDialog = SightDialog.newInstance(getActivity(), sightMessage.getThumbUri(), sightMessage.getDuration());
            sightDialog.setConfirmCallback(new SightDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            sightDialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_LOCATION.equals(messageType)) {
            LocationDialog locationDialog = LocationDialog.newInstance(getActivity(), String.format(Locale.US, "drawable://%d", R.drawable.rce_ic_favorites_location), ((LocationMessage) content).getPoi());
            locationDialog.setConfirmCallback(new LocationDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            locationDialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_FILE.equals(messageType)) {
            FileMessage fileMessage = (FileMessage) content;
            FileDialog fileDialog = FileDialog.newInstance(getActivity(), fileMessage.getName(), fileMessage.getSize());
            fileDialog.setConfirmCallback(new FileDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            fileDialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_RICH_CONTENT.equals(messageType)) {
            RichContentMessage richContentMessage = (RichContentMessage) content;
            // Rich content reuses the location dialog to show its image URL and title, with a
            // default picture set for when the image cannot be shown.
            LocationDialog locationDialog = LocationDialog.newInstance(getActivity(), richContentMessage.getImgUrl(), richContentMessage.getTitle());
            locationDialog.setDefaultImage(R.drawable.rc_ic_def_rich_content);
            locationDialog.setConfirmCallback(new LocationDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    sendFavorite(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            locationDialog.show();
        }

    }

    /**
     * The bundle keys here must match the ones onCreateView reads.
     */
    public static FavoritesListFragment newInstance(boolean supportSingleForward, String targetId, int conversationType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("support_single_forward", supportSingleForward);
        bundle.putString("conversation_target_id", targetId);
        bundle.putInt("conversation_type", conversationType);
        FavoritesListFragment fragment = new FavoritesListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // Ignores positions beyond the loaded rows, for example a tap that arrives after the list
        // has shrunk.
        if (favoritesItems.size() <= 0 || favoritesItems.size() <= position)
            return;

        final UIFavoritesInfo info = favoritesItems.get(position).getInfo();
        // Single-forward mode needs both the flag and a target. Without a target, taps open the
        // viewer as in normal mode.
        if (supportSingleForward && targetId != null) {
            showConfirmDialog(info);
        } else {
            final FavoritesTask.FavoritesMessageType messageType = FavoritesTask.FavoritesMessageType.setValue(info.getFavoritesInfo().getType());
            if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_FILE.equals(messageType)) {
                // 文件类型特殊处理
                io.rong.imlib.model.Message mMessage = info.getMessage();
                FileMessage fileMessage = (FileMessage) mMessage.getContent();

                // 校验文件链接是否需要在特定场景下才访问
                if (MediaUrlHelper.checkUrl(fileMessage.getFileUrl().toString()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }

                // A preview opens only when the parsed extra contains an eDocFileId key; otherwise
                // a "cannot open file" toast is shown.
                JSONObject extra = EDocApiTask.parseFileExtra(mMessage.getExtra(), fileMessage.getExtra());
                if (extra != null && extra.containsKey("eDocFileId")) {
                    //调取文件预览页面
                    Intent intent = new Intent(getActivity(), FavoritesWebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String token = EdocTokenTask.getEdocToken(getContext());
                    // The preview URL is built from the integer file id and a token read from the
                    // context, and the web view receives it together with the favorite as
                    // item_data.
                    String kk = EDocApiTask.getInstance().getEdocPreviewUrl(extra.getIntValue("eDocFileId"), token);
                    intent.putExtra("url", kk);
                    intent.putExtra("showOperateBtn", true);
                    intent.putExtra("title", fileMessage.getName());
                    intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "文件无法打开！", Toast.LENGTH_SHORT).show();
                }
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_RICH_CONTENT.equals(messageType)) {
                if (MediaUrlHelper.checkUrl(((RichContentMessage) info.getMessage().getContent()).getUrl()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }
                Intent intent = new Intent(getActivity(), FavoritesWebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("showOperateBtn", true);
                intent.putExtra("url", ((RichContentMessage) info.getMessage().getContent()).getUrl());
                intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                startActivity(intent);
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_LOCATION.equals(messageType)) {
                // 地图类型需要使用定制的预览页面
                try {
                    // The AMap preview opens only if that location class can be loaded.
                    // Class.forName throws when it is absent, and the catch returns without
                    // opening anything.
                    Class class1 = Class.forName("com.amap.api.netlocation.AMapNetworkLocationClient");
                    if (class1 != null) {
                        Intent intent = new Intent(getActivity(), FavoritesAMapPreviewActivity.class);
                        intent.putExtra("location", info.getMessage().getContent());
                        intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    return;
                }
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_IMAGE.equals(messageType)) {
                // Images and sights both open the shared detail screen, but only after their media
                // URL passes the check.
                ImageMessage imageMessage = (ImageMessage) info.getMessage().getContent();

                // 校验图片链接是否需要在特定场景下才访问
                if (MediaUrlHelper.checkUrl(imageMessage.getMediaUrl().toString()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }

                Intent intent = new Intent(getActivity(), FavoritesDetailActivity.class);
                intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                startActivity(intent);
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_SIGHT.equals(messageType)) {
                SightMessage sightMessage = (SightMessage) info.getMessage().getContent();

                // 校验视频链接是否需要在特定场景下才访问
                if (MediaUrlHelper.checkUrl(sightMessage.getMediaUrl().toString()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }

                Intent intent = new Intent(getActivity(), FavoritesDetailActivity.class);
                intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                startActivity(intent);
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_CUSTOM_LINK.equals(messageType)) {
                // Both custom link types open through FavoritesMessageUtils.openWebView with their
                // content URL, after the URL check.
                CustomLinkMessage linkMessage = (CustomLinkMessage) info.getMessage().getContent();

                // 校验Web链接是否需要在特定场景下才访问
                if (MediaUrlHelper.checkUrl(linkMessage.getContentUrl()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }

                FavoritesMessageUtils.openWebView(getActivity(), favoritesItems.get(position).getInfo(), linkMessage.getContentUrl());
            } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_CUSTOM_NEWS_LINK.equals(messageType)) {
                CustomNewsLinkMessage linkMessage = (CustomNewsLinkMessage) info.getMessage().getContent();

                // 校验Web链接是否需要在特定场景下才访问
                if (MediaUrlHelper.checkUrl(linkMessage.getContentUrl()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                    return;
                }

                FavoritesMessageUtils.openWebView(getActivity(), favoritesItems.get(position).getInfo(), linkMessage.getContentUrl());
            } else {
                // Remaining types, for example text and voice, open the detail screen directly
                // with no URL check.
                Intent intent = new Intent(getActivity(), FavoritesDetailActivity.class);
                intent.putExtra("item_data", favoritesItems.get(position).getInfo());
                startActivity(intent);
            }
        }
    }

    /**
     * Removes every row whose uid equals the holder's single value. getValue() must be non-null,
     * because equals is called on it. Multi-select state is left as it is.
     */
    public void onEventMainThread(ValueHolder holder) {
        if (favoritesItems != null && favoritesItems.size() > 0) {
            Iterator<IndexedFavorite> iterator = favoritesItems.iterator();
            while (iterator.hasNext()) {
                IndexedFavorite indexedFavorite = iterator.next();
                if (holder.getValue().equals(indexedFavorite.getInfo().getFavoritesInfo().getUid())) {
                    iterator.remove();
                }
            }

            adapter.setItems(favoritesItems);
            updateEmptyState();
        }
    }

    /**
     * Scans from the last row backward and replaces the info of the first row whose uid matches.
     * Only one row is updated, even if the same uid appears more than once.
     */
    public final void onEventMainThread(FavoritesInfoHolder holder) {
        for (int i = favoritesItems.size() - 1; i >= 0; i--) {
            IndexedFavorite indexedFavorite = favoritesItems.get(i);
            if (TextUtils.equals(indexedFavorite.getInfo().getFavoritesInfo().getUid(), holder.info.getFavoritesInfo().getUid())) {
                indexedFavorite.setInfo(holder.info);
                return;
            }
        }
    }

    /**
     * Long-press does nothing while selection mode is on, so the options menu cannot open on top
     * of multi-select.
     */
    @Override
    public void onItemLongClick(final View view, final int position) {
        if (adapter.isSelectionEnabled()) {
            return;
        }
        showItemOptions(position);
    }

    /**
     * Voice messages and messages whose send status is FAILED or CANCELED are not sendable. A null
     * message or null content counts as sendable, so forwardFavorite still runs for those.
     */
    private boolean isSendable(Message message) {
        boolean isSendable = true;
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (null != messageContent) {
                if (messageContent instanceof VoiceMessage) {
                    isSendable = false;
                }
                if (message.getSentStatus() == Message.SentStatus.FAILED || message.getSentStatus() == Message.SentStatus.CANCELED) {
                    isSendable = false;
                }
            }
        }
        return isSendable;
    }

    /**
     * Forwards the value to the host action bar. Entering multi-select passes 8 and leaving it
     * passes 0. The host must be a FavoritesListActivity.
     */
    private void setActionBarPosition(int position) {
        BaseActivity activity = (FavoritesListActivity) getActivity();
        if (activity != null) {
            activity.actionBar.setOptionVisible(position);
        }
    }

    /**
     * The menu index maps to the action: 0 forwards, 1 deletes, and 2 enters multi-select starting
     * from the pressed row.
     */
    public void showItemOptions(final int position) {
        String[] itemArray = new String[3];
        itemArray[0] = getResources().getString(R.string.rce_transfer_picture);
        itemArray[1] = getResources().getString(R.string.rce_remove);
        itemArray[2] = getResources().getString(R.string.rce_more_operation);
        OptionsPopupDialog.newInstance(getActivity(), itemArray).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    UIFavoritesInfo info = favoritesItems.get(position).getInfo();
                    if (isSendable(info.getMessage())) {
                        forwardFavorite(info);
                    } else {
                        // 不可发送的消息给出提示
                        PromptDialog promptDialog = PromptDialog.newInstance(getContext(),
                                getString(R.string.rce_favorites_voice_forbid_hint));
                        promptDialog.disableCancel();
                        promptDialog.show();
                    }
                } else if (which == 1) {
                    // The item object is captured rather than the position, so when the
                    // asynchronous delete succeeds, the right row is removed even if the list has
                    // shifted in the meantime.
                    final IndexedFavorite item = favoritesItems.get(position);
                    FavoritesTask.getInstance().deleteFavorite(item.getInfo().getFavoritesInfo().getUid(), new BooleanCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            Toast.makeText(getActivity(), R.string.rce_delete_success, Toast.LENGTH_SHORT).show();
                            favoritesItems.remove(item);
                            adapter.setItems(favoritesItems);
                            updateEmptyState();
                        }
                    });
                } else if (which == 2) {
                    // Starts multi-select with the pressed row marked, then switches the action
                    // bar option to the multi-select state.
                    enterMultiSelect(adapter.getItem(position).getInfo());
                    setActionBarPosition(8);
                }
            }
        }).show();
    }

    /*----------------------------------Multi-select & Multi-forward feature Start----------------------------------*/
    public void enterMultiSelect(UIFavoritesInfo info) {
        // Clears the visible flag on every row before selection is enabled, then sets it only on
        // the row passed in. The full redraw that follows shows the new state.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.getItem(i).getInfo().setVisible(false);
        }

        // The adapter reports whether any row is checked, and refreshMoreActions passes that flag
        // to the action layout.
        adapter.setCheckedEnableListener(new FavoritesAdapter.CheckedEnableListener() {
            @Override
            public void onCheckedEnable(boolean checkedEnable) {
                refreshMoreActions(checkedEnable);
            }
        });

        moreActionLayout.setVisibility(View.VISIBLE);
        adapter.setSelectionEnabled(true);
        info.setVisible(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the has-checked-items flag to the action layout so it can redraw its action buttons.
     */
    public void refreshMoreActions(boolean hasCheckItems) {
        moreActionLayout.refreshView(hasCheckItems);
    }
    /*----------------------------------Multi-select & Multi-forward feature End----------------------------------*/
}
