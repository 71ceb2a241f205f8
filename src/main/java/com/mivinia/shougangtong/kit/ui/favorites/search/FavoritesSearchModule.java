/*
 * Provides the shared behaviour of the favorites search categories. Subclasses supply the message
 * type strings, the item layout and the view holder, while this class runs the search, binds rows
 * and routes clicks. search sends the keyword and getMessageTypes() to FavoritesTask and returns
 * the results to the SearchManager on the UI thread. onInit must run before searching or binding,
 * because it sets the context, manager and lists that subclasses use and registers for sticky
 * events. A SupportSingleForwardEvent switches item clicks from opening a preview to showing a
 * confirm dialog, which on confirmation sends the favorite to the conversation named in the event.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.widget.PromptDialog;

import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesAMapPreviewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesDetailActivity;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesWebViewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ConfirmDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FileDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ImageDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.LocationDialog;
import com.mivinia.shougangtong.kit.ui.favorites.widget.SightDialog;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Gives default SearchableModule answers: zero current amount and priority, an empty hint, item
 * clicks always enabled and long clicks disabled, with a long-click handler that does nothing.
 */
public abstract class FavoritesSearchModule implements SearchableModule<UIFavoritesInfo> {
    protected Context context;
    /**
     * The next three fields are copied from the latest SupportSingleForwardEvent. Until one
     * arrives they stay false and null, so clicks open previews instead of forwarding.
     */
    private boolean supportSingleForward;
    private String targetId;
    private Conversation.ConversationType conversationType;

    /**
     * Created in onInit. Subclasses clear and refill it in getMessageTypes, so the same list
     * instance is reused for every search.
     */
    protected List<String> messageTypes;
    protected List<UIFavoritesInfo> results;
    protected SearchManager searchManager;
    protected OnSearchResultItemClickListener<UIFavoritesInfo> itemClickListener;

    /**
     * Sends the favorite's content to targetId and conversationType, choosing the send path by
     * content kind. Contact cards are rebuilt, locations go through the location sender,
     * moment-sourced favorites are sent as an image from their local URI, and anything else is
     * wrapped in a new message and sent as it is.
     */
    private void forward(final UIFavoritesInfo info) {

        final Message message = info.getMessage();
        if (message != null && message.getContent() != null) {
            // Clears the attached user info before the content is reused in an outgoing message.
            message.getContent().setUserInfo(null);
        }
        if (message != null && message.getContent() != null && message.getContent() instanceof ContactMessage) {
            String imageUri = ((ContactMessage) message.getContent()).getImgUrl();
            String exImageUri = imageUri;
            if (TextUtils.isEmpty(imageUri) || imageUri.toLowerCase().startsWith("file://")) {
                exImageUri = null;
            }
            // The rebuilt card names the current user as its sender. The sender name is the
            // current staff name, or an empty string when no staff info is loaded.
            StaffInfo staffInfo = AppSession.getInstance().getCurrentStaffInfo();
            String name = staffInfo != null ? staffInfo.getName() : "";
            ContactMessage contactMessage = ContactMessage.obtain(((ContactMessage) message.getContent()).getId(),
                    ((ContactMessage) message.getContent()).getName(), exImageUri, RongIM.getInstance().getCurrentUserId(), name, null);
            Message contactM = Message.obtain(targetId, conversationType, contactMessage);
            ImManager.client.sendMessage(contactM, null, null, null);
        } else if (message.getContent() != null && message.getContent() instanceof LocationMessage) {
            Message sharedMessage = Message.obtain(targetId, conversationType, message.getContent());

            ImManager.client.sendLocationMessage(sharedMessage, null, null, null);
        } else if (FavoritesTask.FavoritesSourceType.SOURCE_TYPE_MOMENT.equals(info.getFavoritesInfo().getFavoritesContentInfo().getSourceType())) {
            // Moment favorites are cast to ImageMessage, and only their local URI is handed to
            // SendImageManager as a one-element list.
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            List<Uri> uris = new ArrayList<>();
            uris.add(imageMessage.getLocalUri());
            SendImageManager.getInstance().sendImages(conversationType, targetId, uris, false);
        } else {
            Message sharedMessage = Message.obtain(targetId, conversationType, message.getContent());
            ImManager.client.sendMessage(sharedMessage, null, null, null);
        }
        // Finishing depends only on a target id having been set. The context is cast to Activity
        // here.
        if (targetId != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Shows a preview dialog for the stored type and calls forward only from the positive button;
     * the negative button does nothing. Voice favorites get a prompt that cannot be cancelled and
     * are never forwarded. Types not listed here show nothing.
     */
    public void confirmForward(final UIFavoritesInfo info) {
        FavoritesTask.FavoritesMessageType type = FavoritesTask.FavoritesMessageType.setValue(info.getFavoritesInfo().getType());
        // Each cast below assumes the decoded content matches the stored type. The subclass view
        // holders set that content on the item during binding.
        MessageContent messageContent = info.getMessage().getContent();
        if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_TEXT.equals(type)) {
            ConfirmDialog dialog = ConfirmDialog.create(context, ((TextMessage) messageContent).getContent());
            dialog.setConfirmCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_IMAGE.equals(type)) {

            ImageDialog dialog = ImageDialog.create(context, ((ImageMessage) messageContent).getMediaUrl());
            dialog.setConfirmCallback(new ImageDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_VOICE.equals(type)) {
            // The voice branch only informs the user; no callback is wired, so nothing is sent.
            PromptDialog promptDialog = PromptDialog.newInstance(context, context.getString(R.string.rce_favorites_voice_forbid_hint));
            promptDialog.disableCancel();
            promptDialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_SIGHT.equals(type)) {

            SightDialog dialog = SightDialog.create(context,
                    ((SightMessage) messageContent).getThumbUri(),
                    ((SightMessage) messageContent).getDuration());
            dialog.setConfirmCallback(new SightDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_LOCATION.equals(type)) {
            LocationDialog dialog = LocationDialog.create(context,
                    String.format(java.util.Locale.US, "drawable://%d", R.drawable.rce_ic_favorites_location),
                    ((LocationMessage) messageContent).getPoi());
            dialog.setConfirmCallback(new LocationDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_FILE.equals(type)) {
            FileDialog dialog = FileDialog.create(context,
                    ((FileMessage) messageContent).getName(),
                    ((FileMessage) messageContent).getSize());
            dialog.setConfirmCallback(new FileDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_RICH_CONTENT.equals(type)) {
            // Rich content also reuses LocationDialog, showing the link image and title, with a
            // fallback drawable set.
            LocationDialog dialog = LocationDialog.create(context,
                    ((RichContentMessage) messageContent).getImgUrl(),
                    ((RichContentMessage) messageContent).getTitle());
            dialog.setDefaultImage(R.drawable.rc_ic_def_rich_content);
            dialog.setConfirmCallback(new LocationDialog.ConfirmCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    forward(info);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        }
    }

    // The view type is the layout resource id of the item.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, List payloads) {
        // Inflating by view type works because every subclass returns a layout id from
        // getItemViewType. The id is also stored as the view's tag.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        view.setTag(Integer.valueOf(viewType));
        return createViewHolder(view);
    }

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        // onInit must run before search, getMessageTypes or binding, since those read these
        // fields.
        this.context = context;
        this.searchManager = searchManager;
        this.messageTypes = new ArrayList<>();
        this.results = new ArrayList<>();

        // Sticky registration delivers the most recent SupportSingleForwardEvent at once, so a
        // module created after that event still receives the forward target.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDeInit() {
        // Pairs with the sticky registration in onInit so the event bus stops delivering to this
        // module.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus invokes this on the main thread by its onEventMainThread naming convention. Each
     * event overwrites all three forwarding fields.
     */
    public void onEventMainThread(Event.SupportSingleForwardEvent event) {
        supportSingleForward = event.isSupportSingleForward();
        targetId = event.getConversationTargetId();
        conversationType = event.getConversationType();
    }

    /**
     * Returns the message type strings that restrict the search. The shown subclasses return the
     * shared messageTypes list holding a single type.
     */
    public abstract List<String> getMessageTypes();

    /**
     * Receives the view inflated by onCreateViewHolder. The holder must extend
     * FavoritesViewHolder, because onBindViewHolder casts to it.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(View view);

    @Override
    public int getCurrentAmount() {
        return 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getHint(Context context) {
        return "";
    }

    @Override
    public void cancelSearch() {

    }

    @Override
    public void search(final String keyword) {
        // The keyword and type list go straight to FavoritesTask without local filtering. Only the
        // success callback is overridden here.
        FavoritesTask.getInstance().searchFavorites(keyword, getMessageTypes(), new SimpleResultCallback<List<FavoritesInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavoritesInfo> favoritesInfos) {
                // Hands the raw FavoritesInfo list, tagged with this module and the keyword, to
                // the search manager.
                FavoritesSearchModule.this.searchManager.onModuleSearchComplete(FavoritesSearchModule.this, keyword, favoritesInfos);
            }
        });
    }

    public void setItemClickListener(OnSearchResultItemClickListener<UIFavoritesInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnSearchResultItemClickListener<UIFavoritesInfo> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, UIFavoritesInfo data, boolean payloadsIsEmpty) {
        ((FavoritesViewHolder) viewHolder).bind(data);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, UIFavoritesInfo itemData) {
        Message message = itemData.getMessage();
        MessageContent messageContent = itemData.getMessage().getContent();
        if (supportSingleForward) {
            confirmForward(itemData);
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_FILE.getName().equals(itemData.getFavoritesInfo().getType())) {
            // Content that is not a FileMessage falls through and nothing opens.
            if (messageContent instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) messageContent;
                if (MediaUrlHelper.checkUrl(fileMessage.getFileUrl().toString()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                } else {
                    // Only files whose message or content extra holds an eDocFileId get a web
                    // preview. The preview URL combines that id with a token obtained for this
                    // context.
                    JSONObject extra = EDocApiTask.parseFileExtra(message.getExtra(), fileMessage.getExtra());
                    if (extra != null && extra.containsKey("eDocFileId")) {
                        Intent intent = new Intent(context, FavoritesWebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String url = EDocApiTask.getInstance().getEdocPreviewUrl(extra.getIntValue("eDocFileId"),
                                EdocTokenTask.getEdocToken(context));
                        // The preview screen receives the URL, the file name as title, the
                        // operate-button flag and the whole item.
                        intent.putExtra("url", url);
                        intent.putExtra("showOperateBtn", true);
                        intent.putExtra("title", fileMessage.getName());
                        intent.putExtra("item_data", itemData);
                        context.startActivity(intent);
                    } else {
                        // Files without that id show a short toast and open nothing.
                        Toast.makeText(context, "文件无法打开！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_RICH_CONTENT.getName().equals(itemData.getFavoritesInfo().getType())) {
            // Rich content is cast without a type check, unlike the file and image branches.
            if (MediaUrlHelper.checkUrl(((RichContentMessage) itemData.getMessage().getContent()).getUrl()).isBlocked()) {
                ToastUtils2.show(R.string.current_environment_can_not_access);
            } else {
                Intent intent = new Intent(context, FavoritesWebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("showOperateBtn", true);
                intent.putExtra("url", ((RichContentMessage) itemData.getMessage().getContent()).getUrl());
                intent.putExtra("item_data", itemData);
                context.startActivity(intent);
            }
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_IMAGE.getName().equals(itemData.getFavoritesInfo().getType())) {
            if (messageContent instanceof ImageMessage) {
                // Image favorites open the detail screen only when the media URL is not blocked;
                // other content does nothing.
                if (!MediaUrlHelper.checkUrl(((ImageMessage) messageContent).getMediaUrl().toString()).isBlocked()) {
                    Intent intent = new Intent(context, FavoritesDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("item_data", itemData);
                    context.startActivity(intent);
                } else {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                }
            }
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_LOCATION.getName().equals(itemData.getFavoritesInfo().getType())) {
            // The map preview needs the AMap location SDK to be present
            try {
                // Class.forName throws when that class is absent. The catch then logs the
                // exception and no screen opens.
                Class<?> aMap = Class.forName("com.amap.api.netlocation.AMapNetworkLocationClient");
                if (aMap != null) {
                    Intent intent = new Intent(context, FavoritesAMapPreviewActivity.class);
                    // The location content is passed on its own for the map, alongside the whole
                    // item.
                    intent.putExtra("location", itemData.getMessage().getContent());
                    intent.putExtra("item_data", itemData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(FavoritesSearchModule.class.getSimpleName(), e.toString());
            }
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_CUSTOM_LINK.getName().equals(itemData.getFavoritesInfo().getType())) {
            // Custom link and news link favorites open through FavoritesMessageUtils.openWebView
            // with the content URL, unless that URL is blocked.
            if (messageContent instanceof CustomLinkMessage) {
                CustomLinkMessage customLinkMessage = ((CustomLinkMessage) messageContent);
                if (MediaUrlHelper.checkUrl(customLinkMessage.getContentUrl()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                } else {
                    FavoritesMessageUtils.openWebView(context, itemData, ((CustomLinkMessage) messageContent).getContentUrl());
                }
            }
        } else if (FavoritesTask.FavoritesMessageType.MESSAGE_TYPE_CUSTOM_NEWS_LINK.getName().equals(itemData.getFavoritesInfo().getType())) {
            if (messageContent instanceof CustomNewsLinkMessage) {
                CustomNewsLinkMessage newsLinkMessage = (CustomNewsLinkMessage) messageContent;
                if (MediaUrlHelper.checkUrl(newsLinkMessage.getContentUrl()).isBlocked()) {
                    ToastUtils2.show(R.string.current_environment_can_not_access);
                } else {
                    FavoritesMessageUtils.openWebView(context, itemData, ((CustomNewsLinkMessage) messageContent).getContentUrl());
                }
            }
        } else {
            // Any other type opens the detail screen directly. No NEW_TASK flag is added in this
            // branch.
            Intent intent = new Intent(context, FavoritesDetailActivity.class);
            intent.putExtra("item_data", itemData);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean enableItemClick(UIFavoritesInfo data) {
        return true;
    }

    @Override
    public void onItemLongClick(Context context, UIFavoritesInfo data) {

    }

    @Override
    public boolean enableItemLongClick(UIFavoritesInfo data) {
        return false;
    }
}
