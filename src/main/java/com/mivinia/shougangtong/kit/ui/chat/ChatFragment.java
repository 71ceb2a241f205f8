/*
 * Extends the IM kit's conversation screen with quoted replies, voice-to-text long-press actions,
 * a watermark background, filtering of group quit and kick notices out of remote history, public
 * service menus, caching of recalled text, and handling of dismissed or changed groups.
 * onCreateView caches the kit's views (extension, toggles, message list) and inserts a
 * ReferenceView above the input bar. Most later methods read these cached views, so they assume
 * onCreateView has run. The quote being composed lives in referenceMessage: startReference sets
 * it, and sending, cancelling, back, switching input mode, or a recall by its author clears it.
 * Long-click actions are added to the global RongMessageItemLongClickActionManager in
 * onViewCreated and removed again in onDestroy.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.rongcloud.widget.PromptDialog;
import cn.rongcloud.widget.WaterMark;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.reference.ReferenceView;
import com.mivinia.shougangtong.kit.ui.chat.adapter.ChatMessageListAdapter;
import com.mivinia.shougangtong.kit.ui.chat.adapter.TextMessageProvider;
import com.mivinia.shougangtong.kit.ui.chat.model.MentionedInfoBean;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.actions.FavoritesClickAction;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.ImManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.FavoritesContentInfo;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.reference.ReferenceMessage;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;

import io.dcloud.common.adapter.util.Logger;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.IPublicServiceMenuClickListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.message.VoiceMessageExtra;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imkit.utilities.PopupList;
import io.rong.imkit.utils.SizeUtils;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.ForwardClickActions;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.message.PublicServiceCommandMessage;
import io.rong.imlib.publicservice.model.PublicServiceMenu;
import io.rong.imlib.publicservice.model.PublicServiceMenuItem;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Also receives group notifications through GroupTask, registered in onCreateView and unregistered
 * in onDestroy.
 */
public class ChatFragment extends ConversationFragment implements GroupTask.GroupNotifyListener{
    /**
     * Guards the one-time recent-contact update in onEventMainThread(Message); a failed update
     * sets it back to false so the next incoming message retries.
     */
    private boolean userInfoSynced = false;
    /**
     * Only assigned inside applyWaterMark, and only when the watermark feature is enabled.
     */
    private Conversation.ConversationType conversationType;
    private final static  String TAG="ChatFragment";
    /**
     * Stays null until getProfile succeeds; onMenuClick does nothing while it is null.
     */
    private PublicServiceProfile publicServiceProfile;
    private RelativeLayout rootLayout;
    /**
     * Created in onResolveAdapter; findPosition, getItem and the voice listener all go through
     * this instance.
     */
    public ChatMessageListAdapter adapter;
    /**
     * Created in onCreateView and added to the extension's parent. It shows the quoted message
     * above the input bar and builds the ReferenceMessage from a UIMessage.
     */
    private ReferenceView referenceView;
    private RongExtension extension;
    private ViewGroup containerLayout;
    private View audioInputToggle;
    private ImageView voiceToggle;
    /**
     * The kit's inner list (rc_list inside rc_layout_msg_list), used for child-view lookups and
     * refresh completion.
     */
    private AutoRefreshListView messageList;
    /**
     * The reference action this fragment registers, kept so onDestroy can remove exactly this
     * instance from the shared manager.
     */
    private MessageItemLongClickAction longClickAction;
    private MessageItemLongClickAction voiceConvertAction;
    private MessageItemLongClickAction voiceConvertDisableAction;
    /**
     * The quote being composed. While it is non-null, onSendToggleClick sends a ReferenceMessage
     * built from it instead of a plain TextMessage.
     */
    private ReferenceMessage referenceMessage;

    /**
     * Paging cursor for group remote history. It holds -1 when no group page has been fetched, and
     * otherwise the sent time of the last message in the previous page. onDestroy resets it.
     */
    private long historyCursorTime = -1;

    /**
     * Sets the watermark only when the feature flag is on and the conversation type is private,
     * group or a public service type.
     */
    private void applyWaterMark(){
        boolean isWaterMarkInConfig = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        if (isWaterMarkInConfig) {
            // The last path segment of the conversation URI is upper-cased with Locale.US to form
            // an enum name, for example "group" becomes "GROUP". The fixed locale keeps the letter
            // mapping independent of the device language. Enum.valueOf throws
            // IllegalArgumentException for a name that matches no ConversationType.
            String type = getUri().getLastPathSegment().toUpperCase(Locale.US);
            conversationType = Conversation.ConversationType.valueOf(type);
            if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                    || conversationType.equals(Conversation.ConversationType.GROUP)
                    || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                    || conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                    ) {
                WaterMark waterMark =
                        new WaterMark.Builder(getActivity())
                                .setContentColor(getActivity().getResources().getColor(R.color.rce_conversation_water_mark_content))
                                .setBackGroudColor(getActivity().getResources().getColor(R.color.rce_conversation_water_mark_bg))
                                .build();
                // Replaces the whole root background. setRootBackground can later replace it
                // again.
                rootLayout.setBackground(waterMark.getBitmapDrawable());
            }
        }

    }

    /**
     * Puts forward first and favorites second in the "more" actions. Example: super returns [A,
     * Forward, B]; forward is moved to get [Forward, A, B], then favorites is inserted at index 1
     * to give [Forward, Favorites, A, B]. When super has no forward action, a new one is inserted
     * at index 0. This depends on super returning a mutable list.
     */
    @Override
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = super.getMoreClickActions();

        boolean isForwardClickActionExist = false;
        ForwardClickActions forwordActions = null;
        int forwardActionIndex = -1;
        // Stops at the first ForwardClickActions, so only that one is moved; any later duplicates
        // stay where they are.
        for (int i = 0; i < actions.size(); i++) {
            IClickActions action = actions.get(i);
            if (action instanceof ForwardClickActions) {
                isForwardClickActionExist = true;
                forwordActions = (ForwardClickActions) actions.get(i);
                forwardActionIndex = i;
                break;
            }
        }
        // After the loop the three checks are either all true or all false. Removing before
        // re-adding keeps a single forward entry.
        if (isForwardClickActionExist && forwardActionIndex != -1 && forwordActions != null) {
            actions.remove(forwardActionIndex);
            actions.add(0, forwordActions);
        } else {
            actions.add(0, new ForwardClickActions());
        }

        actions.add(1, new FavoritesClickAction());
        return actions;
    }

    /**
     * Fetches the profile asynchronously; the result handler runs through SimpleResultCallback's
     * UI-thread success hook.
     */
    @Override
    public void getPublicServiceProfile(Conversation.PublicServiceType publicServiceType, final String targetId) {
        PublicServiceManager.getInstance().getProfile(targetId, new SimpleResultCallback<PublicServiceProfile>() {
            @Override
            public void onSuccessOnUiThread(PublicServiceProfile profile) {
                // Stored even when null, so a failed lookup keeps onMenuClick inactive.
                ChatFragment.this.publicServiceProfile = profile;
                if (profile != null) {
                    ChatFragment.this.updatePublicServiceMenu(profile);
                }
                // The input extension is hidden whenever the manager reports extensions disabled
                // for this target, whether or not a profile came back.
                if (!PublicServiceManager.getInstance().isExtensionEnable(targetId)) {
                    ChatFragment.this.hideExtension();
                }
            }
        });
    }

    /**
     * For groups this pages from its own cursor and drops quit and kick notices, both from the
     * page and from local storage, before handing the page to the callback. Other conversation
     * types pass through unchanged.
     */
    @Override
    public void getRemoteHistoryMessages(
            final Conversation.ConversationType type,
            final String targetId,
            long dateTime,
            final int count,
            final IHistoryDataResultCallback<List<Message>> callback) {


        // The first group request uses the caller's dateTime. Later ones continue from the sent
        // time of the last message fetched, which also covers messages that were filtered out.
        if (type.equals(Conversation.ConversationType.GROUP)) {
            dateTime = historyCursorTime == -1 ? dateTime : historyCursorTime;
        }

        // Called again from inside its own callback, with historyCursorTime as dateTime, when a
        // full page was filtered away completely.
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                boolean needRequestRemote = false;
                boolean haveDeleteMessage = false;
                // Filtering runs only for non-empty group pages. Empty pages and other types go
                // straight to the callback with both flags false.
                if (messages != null && messages.size() > 0 && type.equals(Conversation.ConversationType.GROUP)) {
                    int originSize = messages.size();
                    Iterator<Message> messageIterator = messages.iterator();
                    List<Integer> deleteIds = new ArrayList<>();

                    // Taken before filtering, so the cursor moves past skipped messages and the
                    // next request does not return them again.
                    historyCursorTime = messages.get(messages.size() - 1).getSentTime();

                    // Iterator.remove edits the list in place, so the list later given to the
                    // callback no longer holds the skipped messages.
                    while (messageIterator.hasNext()) {
                        Message message = messageIterator.next();
                        if (shouldSkipGroupMessage(message)) {
                            deleteIds.add(message.getMessageId());
                            messageIterator.remove();
                        }
                    }

                    // Decides whether to fetch again, but only when something was skipped. Example
                    // with count 20: 20 returned and all 20 skipped means the page is full but
                    // empty, so fetch again. 20 returned and 3 skipped delivers 17 and marks
                    // haveDeleteMessage. 12 returned is a short page, so there is nothing more and
                    // no refetch.
                    if (deleteIds.size() > 0) {
                        int[] deleteIdArray = new int[deleteIds.size()];
                        for (int i = 0; i < deleteIds.size(); i++) {
                            deleteIdArray[i] = deleteIds.get(i);
                        }

                        // Removes the skipped messages from local storage by their local message
                        // ids; the null callback means the result is not observed.
                        ImManager.rongIMClient.deleteMessages(deleteIdArray, null);

                        // originSize equal to count means the server may hold older messages
                        // beyond this page.
                        if (originSize == count) {
                            if (messages.size() == 0) {
                                needRequestRemote = true;//可能还有新的消息，请求获取
                                haveDeleteMessage = false;
                            } else {
                                needRequestRemote = false;//可能还有新的消息，但是要停止再次请求
                                haveDeleteMessage = true;
                            }
                        } else {
                            needRequestRemote = false;//没有消息了，无须再次请求
                            haveDeleteMessage = false;
                        }
                    }
                }

                // The recursion continues only while full pages come back entirely skipped. A kept
                // message, a short page, or a page with nothing skipped ends it.
                if (needRequestRemote) {
                    getRemoteHistoryMessages(type, targetId, historyCursorTime, count, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(messages);
                    }
                    // When a full page was only partly delivered, the list is told count for both
                    // values, as if a full page had arrived.
                    if (haveDeleteMessage) {
                        messageList.onRefreshComplete(count, count, false);
                    }
                }
            }

            // Errors reach the caller as a null result.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.e(TAG, "getRemoteHistoryMessages " + errorCode);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Null-safe so it can be called before onCreateView has assigned the extension.
     */
    public void collapseExtension() {
        if(extension!=null){
            extension.collapseExtension();
        }
    }

    /**
     * After the kit's setup, syncs the read position of public service conversations up to the
     * conversation's latest sent time, when rc_enable_sync_read_status is true. extension is used
     * here directly, so onCreateView must already have assigned it.
     */
    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);


        // Both the lookup and the sync are asynchronous. Lookup errors are ignored.
        RongIMClient.getInstance().getConversation(extension.getConversationType(), extension.getTargetId(), new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                try {
                    // The isAdded check comes first because getResources needs an attached
                    // fragment, and this callback can arrive after detachment.
                    if (ChatFragment.this.isAdded() &&
                            getResources().getBoolean(R.bool.rc_enable_sync_read_status) &&
                            (ChatFragment.this.extension.getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE ||
                                    ChatFragment.this.extension.getConversationType() == Conversation.ConversationType.PUBLIC_SERVICE)) {
                        RongIMClient.getInstance().syncConversationReadStatus(ChatFragment.this.extension.getConversationType(), ChatFragment.this.extension.getTargetId(), conversation.getSentTime(), null);
                    }
                } catch (Resources.NotFoundException e) {
                    RLog.e(TAG, "onCreate rc_read_receipt not found in rc_config.xml", e);
                } catch (NullPointerException e) {
                    RLog.e(TAG, "conversation is broken ", e);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

    }

    /**
     * Delegates to the extension, so it needs onCreateView to have run.
     */
    public EditText getInputEditText(){
        return extension.getInputEditText();
    }
    /**
     * GONE removes the input area from layout as well as hiding it.
     */
    public void hideExtension(){
        extension.setVisibility(View.GONE);
    }

    /**
     * Switches from voice input back to text input and saves NORMAL as the extension bar state, so
     * the conversation reopens in text mode. It does nothing unless the voice input toggle is
     * currently visible.
     */
    public void resetVoiceToggle(){
        if(audioInputToggle!=null&&audioInputToggle.getVisibility()==View.VISIBLE){
            // Returns here before changing anything, because the saved state below needs the
            // activity as context.
            if(getActivity() == null){
                return;
            }
            voiceToggle.setImageResource(io.rong.imkit.R.drawable.rc_voice_toggle_selector);
            audioInputToggle.setVisibility(View.GONE);
            // The state key is a short MD5 of current user id, target id and conversation type
            // name, so the saved bar state is per user and per conversation.
            String draftString = DeviceUtils.ShortMD5(new String[]{ImManager.rongIm.getCurrentUserId(), getTargetId(), getConversationType().getName()});
            ExtensionHistoryUtil.setExtensionBarState(getActivity(), draftString, getConversationType(),
                    ExtensionHistoryUtil.ExtensionBarState.NORMAL);
        }
    }
    /**
     * Clears the text selection on every visible text message row, using resetNoCallback so no
     * selection listener fires.
     */
    public void resetVoiceViews(){
        // The loop runs up to the adapter's count, but getChildAt only returns visible rows;
        // indexes past the last child give null and are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            try{
                View view = messageList.getChildAt(i);
                if (view == null)
                    continue;
                // The kit's row holder is stored as the view tag. Rows without one, or without a
                // content view, are skipped.
                MessageListAdapter.ViewHolder viewHolder = (MessageListAdapter.ViewHolder) view.getTag();
                if (viewHolder == null || viewHolder.contentView == null) {
                    continue;
                }

                // Only rows whose inflated content was made by TextMessageProvider have a
                // selectHelper to reset.
                if (viewHolder.contentView.getCurrentInflateView().getTag() instanceof TextMessageProvider.ViewHolder) {
                    TextMessageProvider.ViewHolder viewHolder1 = (TextMessageProvider.ViewHolder) viewHolder.contentView.getCurrentInflateView().getTag();
                    viewHolder1.selectHelper.resetNoCallback();
                }
            }catch (Exception e){
                Logger.e(e.toString());
                e.printStackTrace();
            }
        }
    }
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }
    /**
     * A pending quote is dropped on back, and in that case back counts as consumed even when super
     * did not consume it, so the screen stays open.
     */
    @Override
    public boolean onBackPressed() {
        boolean isConsume =  super.onBackPressed();
        if (referenceMessage != null) {
            referenceMessage = null;
            referenceView.clearReference();
            isConsume = true;
        }
        return isConsume;
    }

    /**
     * Caches the kit's views and inserts the reference bar. Other methods rely on these fields, so
     * it has to run before them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the kit's conversation layout has a RelativeLayout root.
        rootLayout = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        extension = (RongExtension) rootLayout.findViewById(R.id.rc_extension);
        containerLayout =(ViewGroup) extension.findViewById(R.id.rc_container_layout);
        audioInputToggle = extension.findViewById(R.id.rc_audio_input_toggle);
        voiceToggle = (ImageView) extension.findViewById(R.id.rc_voice_toggle);
        // The list is looked up in two steps: first its container rc_layout_msg_list, then rc_list
        // inside it.
        messageList = (AutoRefreshListView) findViewById(findViewById(rootLayout,R.id.rc_layout_msg_list), R.id.rc_list);

        // Inserted at child index 1 of the extension's parent. That parent is assumed to be a
        // RelativeLayout, which RelativeLayout.addView gives default RelativeLayout.LayoutParams
        // that the next lines adjust.
        referenceView = new ReferenceView(getActivity());
        ((RelativeLayout) extension.getParent()).addView(referenceView, 1);
        // The ABOVE rule keeps the quote bar directly on top of the input extension.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) referenceView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.rc_extension);
        referenceView.setLayoutParams(layoutParams);
        // Hidden until startReference shows it, after a short delay.
        referenceView.setVisibility(View.GONE);
        // The cancel button drops both the displayed quote and the pending referenceMessage, so
        // the next send is a plain text message.
        referenceView.setCancelListener(new ReferenceView.CancelListener() {
            @Override
            public void cancelClick() {
                if (referenceView != null) {
                    referenceView.clearReference();
                }
                referenceMessage = null;
            }
        });
        // Paired with removeGroupNotifyListener in onDestroy.
        GroupTask.getInstance().addGroupNotifyListener(this);
        // Runs after rootLayout is assigned, because the watermark is set as its background.
        applyWaterMark();
        extension.getInputEditText().setMinHeight(getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_36));
        return rootLayout;
    }

    /**
     * Reads the voice message's JSON extra with fastjson. An empty or null extra means the text is
     * not shown. The cast assumes a VoiceMessage, which both voice action filters check before
     * calling this.
     */
    private static boolean isVoiceTextShown(UIMessage message) {
        String extra = ((VoiceMessage) message.getContent()).getExtra();
        return !TextUtils.isEmpty(extra) && JSON.parseObject(extra, VoiceMessageExtra.class).isShowVoice2text();
    }

    /**
     * Undoes what the view setup registered, because the long-click manager is shared and outlives
     * this fragment.
     */
    @Override
    public void onDestroy() {
        historyCursorTime = -1;
        // longClickAction is null-checked because it is only assigned in onViewCreated.
        if (longClickAction != null) {
            RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(longClickAction);
        }
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(voiceConvertAction);
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(voiceConvertDisableAction);
        super.onDestroy();
        GroupTask.getInstance().removeGroupNotifyListener(this);
    }

    /**
     * A reference long click raised elsewhere starts the same quote flow as the long-press menu
     * entry.
     */
    public void onEventMainThread(Event.OnReferenceLongClickEvent event) {
        startReference(event.getUiMessage());
    }

    /**
     * rootIndex selects a top-level menu item. A subIndex of 0 or more selects a child of that
     * item, and a negative subIndex means the top-level item itself.
     */
    @Override
    public void onMenuClick(int rootIndex, int subIndex) {
        if (getActivity() == null || publicServiceProfile == null) {
            return;
        }

        PublicServiceMenu menu = publicServiceProfile.getMenu();
        PublicServiceMenuItem item = menu.getMenuItems().get(rootIndex);
        // Example: rootIndex 1 with subIndex 0 gives the first sub-item of the second menu;
        // rootIndex 1 with subIndex -1 gives the second menu item.
        if (subIndex >= 0) {
            item = item.getSubMenuItems().get(subIndex);
        }
        // For View items, a registered menu click listener is tried first; when it does not
        // consume the click, the item's URL opens in RceWebViewActivity.
        if (item.getType().equals(PublicServiceMenu.PublicServiceMenuItemType.View)) {
            IPublicServiceMenuClickListener listener = RongContext.getInstance().getPublicServiceMenuClickListener();
            boolean isConsumed = false;

            if (listener != null) {
                isConsumed = listener.onClick(getConversationType(), getTargetId(), item);
            }

            // setPackage limits the intent to this app's own package.
            if (!isConsumed) {
                Intent intent = new Intent(getContext(), RceWebViewActivity.class);
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra(ExtraKeys.url, item.getUrl());
                getActivity().startActivity(intent);
            }
        }
        // A command message for the item is sent for every item type, View items included, after
        // any page has been opened.
        PublicServiceCommandMessage message = PublicServiceCommandMessage.obtain(item);
        RongIMClient.getInstance().sendMessage(getConversationType(), getTargetId(), message, null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                       LogHelper.logDebug(TAG, "text is null");
                    }

                    @Override
                    public void onSuccess(Message message) {
                       LogHelper.logVerbose(TAG, "text is null");
                        Log.e("","");
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                       LogHelper.logDebug(TAG, "text is null");
                    }
                });
    }

    /**
     * Only group messages open the read-receipt detail screen, with the message passed as an
     * extra. Other types do nothing here.
     */
    @Override
    public void onReadReceiptStateClick(Message message) {
        if (message.getConversationType() == Conversation.ConversationType.GROUP)
            getActivity().startActivity(new Intent(getActivity(), ReadReceiptDetailActivity.class).putExtra(ExtraKeys.message, message));
    }

    /**
     * ReferenceMessage content is resent directly through RongIM instead of the kit's default
     * resend path.
     */
    @Override
    public void onResendItemClick(Message message) {
        if (message.getContent() instanceof ReferenceMessage) {
            RongIM.getInstance().sendMessage(message, null, null, null);
            return;
        }
        super.onResendItemClick(message);
    }

    /**
     * Keeps the adapter it returns in the public field, so later calls use the same instance the
     * kit displays.
     */
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        adapter = new ChatMessageListAdapter(context);
        return adapter;
    }

    /**
     * Burn-after-reading mode is left entirely to super. Otherwise the text is sent either as a
     * TextMessage or as a ReferenceMessage quoting the pending message.
     */
    @Override
    public void onSendToggleClick(View v, String text) {
        if (extension.isFireStatus()) {
            super.onSendToggleClick(v, text);
            return;
        }
        // Blank text is not sent; for example "   " trims to empty and returns here.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
           LogHelper.logDebug("ChatFragment", "text is null");
            return;
        }
        // The mention info from the mention manager is attached in both branches before
        // Message.obtain wraps the content for this target.
        if (referenceMessage == null) {
            TextMessage textMessage = TextMessage.obtain(text);
            applyMentionedInfo(textMessage);
            Message message = Message.obtain(getTargetId(), getConversationType(), textMessage);
            RongIM.getInstance().sendMessage(message, null, null, null);
        } else {
            // After sending, the quote state, the quote bar and the extension panel are all reset,
            // so the next message is plain text again.
            ReferenceMessage messageContent = referenceMessage.buildSendText(text);
            applyMentionedInfo(messageContent);

            Message message = Message.obtain(getTargetId(), getConversationType(), messageContent);
            RongIM.getInstance().sendMessage(message, null, null, null);
            referenceMessage = null;
            referenceView.clearReference();
            extension.collapseExtension();
        }
    }

    /**
     * When super leaves the audio input toggle hidden after switching, any pending quote is
     * dropped.
     */
    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
        super.onSwitchToggleClick(v, inputBoard);
        if (audioInputToggle.getVisibility() != View.VISIBLE) {
            if (referenceView != null) {
                referenceView.clearReference();
            }
            referenceMessage = null;
        }
    }

    /**
     * Registers this fragment's long-press actions and the voice handlers on the adapter. These
     * all need the views and adapter from the kit's setup, so super runs first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Entries already titled as the reference action are removed first, so only the instance
        // built below stays in the shared manager.
        Iterator<MessageItemLongClickAction> iterator = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions().iterator();
        while (iterator.hasNext()) {
            MessageItemLongClickAction action = iterator.next();
            // Matching is by the localized title text, not by object identity.
            if (getContext().getString(R.string.rce_reference).equals(action.getTitle(getContext()))) {
                iterator.remove();
            }
        }
        // The reference action starts the quote flow. Its filter decides for which messages the
        // entry appears in the long-press menu.
        longClickAction =
                new MessageItemLongClickAction.Builder()
                        .titleResId(R.string.rce_reference)
                        .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                            @Override
                            public boolean onMessageItemLongClick(Context context, final UIMessage message) {
                                startReference(message);
                                return true;
                            }
                        })
                        .showFilter(new MessageItemLongClickAction.Filter() {
                            @Override
                            public boolean filter(UIMessage message) {
                                // This flag is true when the message did not fail to send.
                                boolean isFailed = message.getMessage().getSentStatus() != Message.SentStatus.FAILED;
                                boolean isPublic = message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) || message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE);
                                boolean isCustomer = message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED);
                                // Messages in the file-transfer robot's conversation cannot be
                                // quoted.
                                boolean isFileTransfer = message.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId());

                                // Only these content types can be quoted; voice messages, for
                                // example, are not in the list.
                                boolean isTypeSupport = (message.getContent() instanceof TextMessage) ||
                                        (message.getContent() instanceof ImageMessage) ||
                                        (message.getContent() instanceof FileMessage) ||
                                        (message.getContent() instanceof RichContentMessage) ||
                                        (message.getContent() instanceof ReferenceMessage) ||
                                        (message.getContent() instanceof CustomLinkMessage) ||
                                        (message.getContent() instanceof CustomNewsLinkMessage);
                                //销毁消息不可引用
                                boolean isRead = message.getContent().isDestruct();

                                // Recalled (CANCELED) and still-sending messages are excluded as
                                // well.
                                boolean isRecallMessage = message.getMessage().getSentStatus() == Message.SentStatus.CANCELED;
                                boolean isSending = message.getMessage().getSentStatus() == Message.SentStatus.SENDING;
                                if (message.getContent() instanceof ImageMessage) {
                                    ImageMessage imageMessage = (ImageMessage) message.getContent();
                                    Uri mediaUrl = imageMessage.getMediaUrl();
                                    if (mediaUrl != null) {
                                        mediaUrl.toString();
                                    }
                                }
                                if (message.getContent() instanceof FileMessage) {
                                    FileMessage fileMessage = (FileMessage) message.getContent();
                                    Uri fileUrl = fileMessage.getFileUrl();
                                    if (fileUrl != null) {
                                        fileUrl.toString();
                                    }
                                }

                                // Example: a sent TextMessage in a private chat that is not
                                // destruct shows the entry. The same message in a PUBLIC_SERVICE
                                // conversation, or while SENDING, does not.
                                return isFailed && isTypeSupport && !isPublic && !isFileTransfer && !isCustomer && !isRead && !isRecallMessage && !isSending;
                            }
                        })
                        .build();
        // The action is inserted at position 3 of the manager's list, which sets its place in the
        // long-press menu.
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(longClickAction,3);
        // Voice to text: "转文字" converts a voice message and shows the text under it, "取消转文字"
        // hides the text again.
        voiceConvertAction = new MessageItemLongClickAction.Builder().title("转文字")
                .actionListener(new VoiceConvertLongClickListener(this))
                .showFilter(message -> message.getContent() instanceof VoiceMessage && !isVoiceTextShown(message)).build();
        // The two voice filters are opposites on isVoiceTextShown, so a voice message shows
        // exactly one of the two entries.
        voiceConvertDisableAction = new MessageItemLongClickAction.Builder().title("取消转文字")
                .actionListener(new VoiceConvertDisableListener(this))
                .showFilter(message -> message.getContent() instanceof VoiceMessage && isVoiceTextShown(message)).build();
        // Added without a position, unlike the reference action.
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(voiceConvertAction);
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(voiceConvertDisableAction);

        // Logs every registered action title, followed by a separator line.
        List<MessageItemLongClickAction> actionList = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions();
        for(MessageItemLongClickAction action:actionList){
           LogHelper.logVerbose("MessageItemLongClickAction",action.getTitle(getContext()));
        }
       LogHelper.logVerbose("MessageItemLongClickAction","-----------------------------------");
        // Initialized with the application context before any recall can reach handleMessageRecall
        // and write to the cache.
        RecallMessageCache.init(getContext().getApplicationContext());
        // A convert click and a click after a failed conversion both call convertVoiceMsg, so the
        // second acts as a retry.
        adapter.setOnVoiceMsgHandlerListener(new MessageListAdapter.OnVoiceMsgHandlerListener() {
            @Override
            public void onVoiceMessageConvertClick(UIMessage uiMessage) {
                convertVoiceMsg(uiMessage);
            }

            @Override
            public void onVoiceMessageConvertFailedClick(UIMessage uiMessage) {
                convertVoiceMsg(uiMessage);
            }

            // Shows a three-entry popup over the transcribed text. The order of the entries added
            // below fixes the positions 0, 1 and 2 that onPopupListClick checks.
            @Override
            public void onVoiceTextLongClickListener(final UIMessage uiMessage, View view, int position) {
                final UIMessage item = adapter.getItem(position);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                List<String> popupListMenuItems = new ArrayList<>();
                popupListMenuItems.add("复制");
                popupListMenuItems.add("转发");
                    popupListMenuItems.add("收藏");
                // Padding and text size are given in dp and converted to pixels for the view's
                // display.
                PopupList LongClickDialog = new PopupList(view.getContext());
                    LongClickDialog.setTextPadding(
                            SizeUtils.dp2px(view.getContext(), 10),
                            SizeUtils.dp2px(view.getContext(), 8),
                            SizeUtils.dp2px(view.getContext(), 10),
                            SizeUtils.dp2px(view.getContext(), 8));
                LongClickDialog.setTextSize(SizeUtils.dp2px(view.getContext(), 14));
                LongClickDialog.setDividerHeight(-1);
                // Anchored at the horizontal centre of the pressed view, 10dp above its top edge
                // on screen.
                LongClickDialog.showPopupListWindow(
                        view,
                        getViewPosInList(uiMessage),
                        x + view.getWidth() / 2,
                        y - SizeUtils.dp2px(view.getContext(), 10),
                        popupListMenuItems,
                        new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }
                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position) {
                                // Every action reads the transcription from the voice message's
                                // JSON extra; when the extra is empty, nothing happens.
                                if (uiMessage.getContent() instanceof VoiceMessage) {
                                    VoiceMessage voiceMessage = (VoiceMessage) uiMessage.getContent();
                                    // Position 0 puts the transcribed text on the clipboard as
                                    // unlabeled plain text.
                                    if (position == 0) {
                                        ClipboardManager cm = (ClipboardManager) getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (!TextUtils.isEmpty(voiceMessage.getExtra())) {
                                            VoiceMessageExtra extra = JSON.parseObject(voiceMessage.getExtra(),VoiceMessageExtra.class);
                                            cm.setPrimaryClip(ClipData.newPlainText(null, extra.getVoice2textResult()));
                                        }
                                    } else if (position == 1) {
                                        // Position 1 sets forwardVoiceText in the extra and writes
                                        // the JSON back into this in-memory VoiceMessage before
                                        // calling voiceTextForward.
                                        if (!TextUtils.isEmpty(voiceMessage.getExtra())) {
                                            VoiceMessageExtra extra = JSON.parseObject(voiceMessage.getExtra(),VoiceMessageExtra.class);
                                            extra.setForwardVoiceText(true);
                                            voiceMessage.setExtra(JSON.toJSONString(extra));
                                            voiceTextForward(uiMessage);
                                        }
                                    } else if (position == 2) {
                                        // Position 2 saves the transcription as a favorite. The
                                        // favorite holds a TextMessage carrying the voice
                                        // message's user info, mentions and destruct settings,
                                        // with the create time also used as the update time.
                                        List<FavoritesInfo> favoritesList = new ArrayList<>();
                                        FavoritesInfo favoritesInfo = new FavoritesInfo();
                                        favoritesInfo.setCreateDate(System.currentTimeMillis());
                                        favoritesInfo.setUpdateDate(favoritesInfo.getCreateDate());
                                        favoritesInfo.setScope("message");

                                        if (!TextUtils.isEmpty(voiceMessage.getExtra())) {
                                            VoiceMessageExtra extra = JSON.parseObject(voiceMessage.getExtra(), VoiceMessageExtra.class);
                                            TextMessage textMessage = TextMessage.obtain(extra.getVoice2textResult());
                                            textMessage.setUserInfo(voiceMessage.getUserInfo());
                                            textMessage.setMentionedInfo(voiceMessage.getMentionedInfo());
                                            textMessage.setDestruct(voiceMessage.isDestruct());
                                            textMessage.setDestructTime(voiceMessage.getDestructTime());

                                            // The favorite's type is the MessageTag value of
                                            // TextMessage, read through reflection from its
                                            // annotation.
                                            MessageTag tag = textMessage.getClass().getAnnotation(MessageTag.class);
                                            favoritesInfo.setType(tag.value());
                                            favoritesInfo.setSearchContent(extra.getVoice2textResult());

                                            FavoritesContentInfo favoritesContentInfo= new FavoritesContentInfo();
                                            favoritesContentInfo.setSenderId(uiMessage.getSenderUserId());
                                            favoritesContentInfo.setSourceType(FavoritesMessageUtils.toSourceType(extension.getConversationType()));
                                            favoritesContentInfo.setTargetId(uiMessage.getTargetId());
                                            favoritesContentInfo.setContentId(uiMessage.getUId());

                                            // The wrapped Message takes the original message's
                                            // UId, sender, target and conversation type, so the
                                            // favorite points back to the voice message while its
                                            // content is text.
                                            Message rongMessage = Message.obtain(uiMessage.getTargetId(),uiMessage.getConversationType(), textMessage);
                                            rongMessage.setUId(uiMessage.getUId());
                                            // The object name is set explicitly to TextMessage's
                                            // tag, matching the content replaced below.
                                            MessageTag messageTag = TextMessage.class.getAnnotation(MessageTag.class);
                                            rongMessage.setObjectName(messageTag.value());
                                            rongMessage.setSenderUserId(uiMessage.getSenderUserId());
                                            rongMessage.setTargetId(uiMessage.getTargetId());
                                            rongMessage.setConversationType(uiMessage.getConversationType());
                                            rongMessage.setContent(textMessage);

                                            // The serialized Message becomes the favorite's
                                            // content string.
                                            String contentStr = FavoritesMessageUtils.serializeContent(ChatFragment.this.getActivity(), rongMessage);
                                            favoritesContentInfo.setContent(contentStr);

                                            favoritesInfo.setFavoritesContentInfo(favoritesContentInfo);
                                            favoritesList.add(favoritesInfo);

                                            // Success and failure are each shown as a short toast.
                                            FavoritesTask.getInstance().addFavorites(favoritesList, new SimpleResultCallback<InternalFavoritesListInfo>() {
                                                @Override
                                                public void onSuccessOnUiThread(InternalFavoritesListInfo result) {
                                                    Toast.makeText(ChatFragment.this.getActivity(), ChatFragment.this.getActivity().getString(R.string.rce_favorites_message_success), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFailOnUiThread(RceErrorCode error) {
                                                    Toast.makeText(ChatFragment.this.getActivity(), ChatFragment.this.getActivity().getString(R.string.rce_favorites_message_failure), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            // Clears the dialog and message the shared manager keeps for the
                            // current long press.
                            @Override
                            public void onPopupListDismiss() {
                                RongMessageItemLongClickActionManager.getInstance().setLongClickDialog(null);
                                RongMessageItemLongClickActionManager.getInstance().setLongClickMessage(null);
                            }
                        });
            }
        });
    }

    /**
     * Super handles the recall first. Then, if the user who recalled a message is the author of
     * the quoted message, the pending quote is dropped.
     */
    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.RemoteMessageRecallEvent remoteMessageRecallEvent){
        super.onEventMainThread(remoteMessageRecallEvent);
        if (referenceMessage == null)
            return;
        // The match is on the recall operator's id against the quoted message's user id, not on
        // the message id.
        if (remoteMessageRecallEvent.getRecallNotificationMessage().getOperatorId().equals(referenceMessage.getUserId())) {
            if (referenceView != null) {
                referenceMessage = null;
                referenceView.clearReference();
            }
        }

    }


    /**
     * Returns true for group quit and kick notices, which are removed from remote history. The one
     * exception is when the current user is the group manager and is among the notice's target
     * users. Any other action or content type returns false.
     */
    private boolean shouldSkipGroupMessage(Message message) {
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof GroupMemberChangedNotifyMessage){
            GroupMemberChangedNotifyMessage notifyMessage = (GroupMemberChangedNotifyMessage) messageContent;
            GroupMemberChangedNotifyMessage.GroupActionType action = notifyMessage.getActionType();
            String managerId = GroupTask.getInstance().getGroupManagerId(notifyMessage.getGroupId());
            // Example: member U quits and the viewer is any member, so the notice is skipped. If
            // the viewer is the manager and the target list contains the viewer's own id, it is
            // kept.
            switch (action){
                case ACTION_QUIT:
                case ACTION_KICK:
                    if (managerId != null && ImManager.rongIm.getCurrentUserId().equals(managerId) && notifyMessage.getTargetUserIds().contains(ImManager.rongIm.getCurrentUserId())){
                        return false;
                    }
                    return true;
                // Any other member change action is kept in history.
                default:
                    return false;

            }
        }
        return false;
    }

    /**
     * Starts composing a quote. It does nothing when referenceView cannot build a reference from
     * the message.
     */
    private void startReference(UIMessage uiMessage) {
        // Setting the field first means that even within the 200 ms delay, a send already uses the
        // quote.
        referenceMessage = referenceView.buildReference(uiMessage);
        if (referenceMessage != null) {
            if (extension != null) {
                extension.collapseExtension();
            }
            // performClick on the voice toggle switches from voice input back to text input, so
            // the quote can be typed against.
            if (audioInputToggle.getVisibility() == View.VISIBLE) {
                voiceToggle.performClick();
            }

            // View.getHandler returns null while the view is not attached, so this needs
            // referenceView to be in the window. After 200 ms the soft keyboard opens and the
            // quote bar appears.
            referenceView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (extension != null) {
                        extension.showSoftInput();
                    }
                    referenceView.setVisibility(View.VISIBLE);
                }
            }, 200);

        }
    }
    /**
     * Passes the long-pressed message to setMoreActionState.
     */
    public void onEventMainThread(Event.OnCustomLongClickEvent event){
        setMoreActionState(event.getUiMessage());
    }
    /**
     * On the first message event after creation, the target is added to recent contacts using the
     * name from the cached user info.
     */
    @Override
    public void onEventMainThread(Message message) {
        super.onEventMainThread(message);

        // The flag is set before the lookup, so when no cached user info exists no request is made
        // and no later message retries.
        if(!userInfoSynced){
            userInfoSynced=true;
            // Uses only locally cached user info for the target id; no fetch is started here.
            UserInfo userInfo= RongUserInfoManager.getInstance().getUserInfo(getTargetId());
            if(userInfo!=null){
                StaffManager.getInstance().addRecentContact(getTargetId(), userInfo.getName(), new SimpleResultCallback<Object>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode error) {
                        // Resetting the flag on failure lets the next message event try again.
                        super.onFailOnUiThread(error);
                        userInfoSynced=false;
                    }

                    @Override
                    public void onSuccessOnUiThread(Object result) {
                        userInfoSynced=true;
                    }
                });
            }

        }

    }
    /**
     * Replaces the filter on every action titled as the reference action. When disabled, the entry
     * never appears; when enabled, it uses the same rules as the filter set in onViewCreated.
     */
    public void setReferenceFilter(final boolean enabled) {
        // Returns early when detached, because resources and the activity are needed to compare
        // titles.
        if (getActivity() == null || !isAdded())
            return;
        List<MessageItemLongClickAction> lists = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions();
        for (MessageItemLongClickAction action : lists) {
            if (action.getTitle(getActivity()).equals(getResources().getString(R.string.rce_reference))) {
                // The filter field is assigned directly, so the change takes effect the next time
                // a long-press menu is built.
                action.filter = new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // enabled is captured as a final value; a later call installs a new filter
                        // rather than changing this one.
                        if (enabled) {
                            boolean isFailed = message.getMessage().getSentStatus() != Message.SentStatus.FAILED;
                            boolean isPublic = message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) || message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE);
                            boolean isCustomer = message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED);
                            boolean isFileTransfer = message.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId());

                            boolean isTypeSupport = (message.getContent() instanceof TextMessage) ||
                                    (message.getContent() instanceof ImageMessage) ||
                                    (message.getContent() instanceof FileMessage) ||
                                    (message.getContent() instanceof RichContentMessage) ||
                                    (message.getContent() instanceof CustomLinkMessage) ||
                                    (message.getContent() instanceof CustomNewsLinkMessage) ||
                                    (message.getContent() instanceof ReferenceMessage);
                            //销毁消息不可引用
                            boolean isRead = message.getContent().isDestruct();
                            boolean isRecallMessage = message.getMessage().getSentStatus() == Message.SentStatus.CANCELED;
                            boolean isSending = message.getMessage().getSentStatus() == Message.SentStatus.SENDING;


                            return isFailed && isTypeSupport && !isPublic && !isFileTransfer && !isCustomer && !isRead && !isRecallMessage && !isSending;
                        }

                        // With quoting disabled, every message is filtered out.
                        return false;
                    }
                };
            }
        }
    }
    /**
     * Appends the event's text to the input box, unless the more-actions panel is open, and makes
     * sure the text input is showing.
     */
    public void onEventMainThread(Event.ReeditEvent event){
        // While the more-actions panel is shown, the event is ignored completely.
        if(!this.extension.isMoreActionShown()){
            getInputEditText().append(event.getMsgText());

            try {
                // RongExtension's getEditTextLayout is reached through reflection and made
                // accessible so its visibility can be checked.
                Class cls = Class.forName("io.rong.imkit.RongExtension");
                Method method = cls.getDeclaredMethod("getEditTextLayout");
                method.setAccessible(true);
                View editTextLayout = (View)method.invoke(extension);
                // When the edit text layout is not visible, the extension state's click handler
                // for the voice toggle is invoked to switch back to text input.
                if(editTextLayout.getVisibility()!=View.VISIBLE){
                    extension.getRongExtensionState().onClick(extension, voiceToggle);
                }
            } catch (Exception e) {
                Log.e(ChatFragment.class.getSimpleName(), e.toString());
                extension.getRongExtensionState().onClick(extension, voiceToggle);
            }
            // The keyboard is opened after the text has been appended and the input mode switched.
            extension.showSoftInput();
        }
    }

    /**
     * Passes mode to the adapter's setMemberCount and then redraws every row.
     */
    public void setAdapterMode(int mode) {
        adapter.setMemberCount(mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * setBackground exists from API 16; older versions use the deprecated setBackgroundDrawable
     * with the same effect.
     */
    public void setRootBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            rootLayout.setBackground(drawable);
        } else {
            rootLayout.setBackgroundDrawable(drawable);
        }
    }
    /**
     * Attaches the pending @-mentions to outgoing content. Null content, or no mention info from
     * the mention manager, leaves the content unchanged.
     */
    private void applyMentionedInfo(MessageContent content) {
        if (content == null)
            return;

        // Mention info comes from the mention manager at the moment of sending.
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo == null)
            return;

        // When "ALL" appears together with specific ids, only the first "ALL" entry is removed.
        // The remaining ids are written as Gson JSON of MentionedInfoBean into the content's extra,
        // overwriting it, and the type is still set to ALL. Example: [ALL, u1, u2] gives type ALL,
        // list [u1, u2], and the extra holds the JSON of [u1, u2]. For content types other than
        // TextMessage and ReferenceMessage, the extra is not written.
        if (mentionedInfo.getMentionedUserIdList().contains("ALL") && mentionedInfo.getMentionedUserIdList().size() > 1) {

            // Only the first "ALL" entry is removed; the break stops at the first match.
            Iterator<String> iterator = mentionedInfo.getMentionedUserIdList().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (id.equals("ALL")) {
                    iterator.remove();
                    break;
                }
            }
            Gson gson = new Gson();
            MentionedInfoBean mentionedInfoBean = new MentionedInfoBean(mentionedInfo.getMentionedUserIdList());
            String mentionedInfoJson = gson.toJson(mentionedInfoBean);

            mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
            if (content instanceof TextMessage) {
                ((TextMessage) content).setExtra(mentionedInfoJson);
            } else if (content instanceof ReferenceMessage) {
                ((ReferenceMessage) content).setExtra(mentionedInfoJson);
            } else {
               LogHelper.logVerbose("ChatFragment", "onSendToggle set message mentioned info to extra error,MessageContent type is not TextMessage or ReferenceMessage");
            }
        } else if (mentionedInfo.getMentionedUserIdList().contains("ALL")) {
            // An "ALL" that stands alone becomes type ALL and the list is left as it is.
            mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
        } else {
            // Without "ALL", the mention is PART; for example [u1, u2] mentions just those two
            // users.
            mentionedInfo.setType(MentionedInfo.MentionedType.PART);
        }
        // The same MentionedInfo object, after the changes above, is set on the content.
        content.setMentionedInfo(mentionedInfo);
    }

    /**
     * Redraws only the row of the updated message, if it is on screen, instead of refreshing the
     * whole list.
     */
    public void onEventMainThread(Event.UpdateMsgItemEvent event) {
        if (this.messageList != null && adapter != null) {
            int firstPos = this.messageList.getFirstVisiblePosition();
            int headerViewCount = this.messageList.getHeaderViewsCount();
            int position = this.adapter.findPosition(event.getMsgId());
            // This converts an adapter position into a child index of the visible rows. Example:
            // position 10, one header view, and first visible position 5 give child index 6. An id
            // not found by findPosition gives a negative position, and nothing is rebound.
            int viewPos = position + headerViewCount - firstPos;

            final View view = this.messageList.getChildAt(viewPos);
            int lastPos = this.messageList.getLastVisiblePosition();
            // Rows that are off screen are not touched; they are rebound normally when they scroll
            // into view.
            if (position >= 0 && view != null && viewPos <= lastPos) {
                // Passing the existing row as the convert view makes the adapter rebind it in
                // place.
                this.adapter.getView(position, view, this.messageList);
            }
        }
    }

    /**
     * handleMessageRecall runs before super, so it reads the adapter item before the superclass
     * handles the recall.
     */
    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.MessageRecallEvent recallEvent) {
        handleMessageRecall(recallEvent);
        super.onEventMainThread(recallEvent);
    }

    /**
     * Reacts to a notice about the open group. Non-custom groups get a dialog that cannot be
     * cancelled, and its confirm button closes the screen. Custom groups are refreshed, and the
     * screen closes when the result is null or the current user is its manager.
     */
    @Override
    public void onGroupNotify(final GroupNotifyMessage message) {
        // Notices that arrive after the fragment is detached are ignored.
        if (isDetached())
            return;
        // Posted to the fragment's handler so the dialog and view changes run on that handler's
        // thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String targetId = extension.getTargetId();
                // Notices for any other group are ignored.
                if (targetId != null && targetId.equals(message.getGroupId())) {
                    // For any group type other than CUSTOM, the notice is treated as the group
                    // being dismissed.
                    if (message.getGroupType() != GroupInfo.GroupType.CUSTOM) {
                        PromptDialog promptDialog = PromptDialog.newInstance(getActivity(), getString(R.string.rce_group_dismissed_dialog));
                        promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                getActivity().finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
                        // The dialog can only be closed with its buttons, and the negative button
                        // does nothing.
                        promptDialog.disableCancel();
                        promptDialog.setCancelable(false);
                        promptDialog.show();

                        // Input is cleared only when the host is ChatActivity.
                        if(getActivity() instanceof ChatActivity){
                            ((ChatActivity)getActivity()).clearEditText();
                        }
                    } else {
                        if(getActivity() instanceof ChatActivity){
                            ((ChatActivity)getActivity()).clearEditText();
                            // For CUSTOM groups, the input is cleared and the group info refreshed
                            // only when the host is ChatActivity.
                            GroupTask.getInstance().refreshGroupInfo(message.getGroupId(), (ResultCallback<GroupInfo>) new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo result) {
                                    // A result whose manager is someone else is posted as
                                    // GroupInfoUpdateEvent. A null result, or one managed by the
                                    // current user, closes the activity if it still exists.
                                    if (result != null && !result.getManagerId().equals(ImManager.rongIm.getCurrentUserId())) {
                                        EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(result));
                                    } else {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the text of a recalled text message in RecallMessageCache, keyed by its UId and stored
     * with its local message id, so the text can be read back later.
     */
    private void handleMessageRecall(io.rong.imkit.model.Event.MessageRecallEvent event) {
        // Failed recalls store nothing.
        if (!event.isRecallSuccess())
            return;
        int messageId = event.getMessageId();
        // -1 means the recalled message is not in this conversation's adapter.
        int position = adapter.findPosition(messageId);
        if (position == -1) {
            return;// 未找到撤回消息在当前consation中
        }
        UIMessage uiMessage = adapter.getItem(position);
        MessageContent messageContent = uiMessage.getContent();
        // Only TextMessage content is cached; other recalled types are skipped.
        if (messageContent instanceof TextMessage) {
            String text = ((TextMessage) messageContent).getContent();
            LogHelper.logError(TAG, text);
            String key = uiMessage.getUId();
           LogHelper.logError(TAG, key);
            // The text is also logged at error level together with the UId before saving.
            RecallMessageCache.saveRecallMessage(key, text,messageId);
        }
    }

    /**
     * Always true, so the more-click item is offered for every message.
     */
    @Override
    public boolean showMoreClickItem() {
        return true;
    }
}
